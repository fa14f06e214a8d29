/*
 * Wraps a Xerces DOM parser that validates and does not expand external general entities, and acts
 * as its own SAX error handler. Warnings and recoverable errors are reported and parsing goes on;
 * fatal errors are reported and rethrown, so parse fails. Reports go to standard error, or, when a
 * collector buffer was given, are appended to it, each followed by the separator. parse returns
 * the parser's document, and main is a small command-line check that prints the root element's
 * name and attributes.
 */
package com.zenvinor.lms.integration.lot;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;

public class DOMParser
    implements DOMParserWrapper, ErrorHandler {
    /**
     * Null with the default constructor, which sends reports to standard error instead.
     */
    StringBuffer errorString;
    String separator;
    /**
     * One parser per instance, reused by every parse call.
     */
    org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();

    //
    // Constructors
    //
    /** Default constructor. */
    public DOMParser() {
        // If the first feature cannot be set, the second is skipped; the error handler is
        // registered either way.
        try {
            parser.setFeature("http://xml.org/sax/features/validation", true);
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (SAXException e) {
            System.out.println("error in setting up parser feature");
        }

        parser.setErrorHandler(this);
    }

    public DOMParser(StringBuffer errorString, String separator) {
        this.errorString = errorString;
        this.separator = separator;

        try {
            parser.setFeature("http://xml.org/sax/features/validation", true);
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (SAXException e) {
            System.out.println("error in setting up parser feature");
        }

        parser.setErrorHandler(this);
    }

    //
    // DOMParser methods
    //

    /**
     * Parses the specified file.
     *
     * @param systemId The system identifier (URI).
     *
     * @exception org.xml.sax.SAXException Throws exception on SAX error.
     * @exception java.io.IOException Throws exception on i/o error.
     */
    public Document parse(String systemId)
        throws Exception {
        // parse the document.
        parser.parse(systemId);

        // getDocument gives the document just parsed by this reused parser.
        return parser.getDocument();
    }

    /**
     * The InputSource gets no system ID, so location strings may lack a file name.
     */
    public Document parse(InputStream systemId)
        throws Exception {
        // parse the document.
        parser.parse(new InputSource(systemId));

        return parser.getDocument();
    }

    public void setFeature(String featureId, boolean state)
        throws SAXNotRecognizedException, SAXNotSupportedException {
        parser.setFeature(featureId, state);
    }

    /**
     * Does not throw, so parsing continues after a warning.
     */
    public void warning(SAXParseException ex) {
        if (errorString == null) {
            System.err.println("[Warning] " + getLocationString(ex) + ": " + ex.getMessage());
        } else {
            errorString.append("[Warning] " + getLocationString(ex) + ": " + ex.getMessage());
            errorString.append(separator);
        }
    }

    /** Error. */
    public void error(SAXParseException ex) {
        // Recoverable errors such as validation failures are recorded but not thrown, so parse can
        // still return a document.
        if (errorString == null) {
            System.err.println("[Error] " + getLocationString(ex) + ": " +
                ex.getMessage());
        } else {
            errorString.append("[Error] " + getLocationString(ex) + ": " + ex.getMessage());
            errorString.append(separator);
        }
    }

    /** Fatal error. */
    public void fatalError(SAXParseException ex)
        throws SAXException {
        if (errorString == null) {
            System.err.println("[Fatal Error] " + getLocationString(ex) + ": " +
                ex.getMessage());
        } else {
            errorString.append("[Fatal Error] " + getLocationString(ex) + ": " + ex.getMessage());
            errorString.append(separator);
        }

        // Rethrown after recording so parse ends with this exception.
        throw ex;
    }

    //
    // Private methods
    //

    /** Returns a string of the location. */
    private String getLocationString(SAXParseException ex) {
        StringBuffer str = new StringBuffer();

        String systemId = ex.getSystemId();

        if (systemId != null) {
            int index = systemId.lastIndexOf('/');

            if (index != -1) {
                systemId = systemId.substring(index + 1);
            }

            str.append(systemId);
        }

        str.append(':');
        str.append(ex.getLineNumber());
        str.append(':');
        str.append(ex.getColumnNumber());

        return str.toString();
    } // getLocationString(SAXParseException):String

    /** Main program entry point. */
    public static void main(String[] argv) {
        // Parses the file named by the first argument and prints the root's name, value and
        // attributes; the value of an element node is null in DOM.
        try {
            DOMParser parser = new DOMParser();
            System.out.println("Loading for " + argv[0]);

            Document doc = parser.parse(argv[0]);
            Element root = doc.getDocumentElement();
            System.out.println("root name = " + root.getNodeName());
            System.out.println("root value = " + root.getNodeValue());

            NamedNodeMap namedNodeMap = root.getAttributes();

            for (int i = 0; i < namedNodeMap.getLength(); i++) {
                Node node = namedNodeMap.item(i);
                String name = node.getNodeName();
                String value = node.getNodeValue();
                System.out.println("Attribute name = " + name + ". Attribute value = " + value);
            }

            return;
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    } // main(String[])
}
