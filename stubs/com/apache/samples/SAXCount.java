/*
 * Stand-in for the SAXCount sample program that the converters call to validate their output
 * (outside code that can't be had here). It parses each file named on its command line with
 * Xerces' SAX parser, validating against the DTD the file declares when "-v" is given, prints
 * each warning and error with its line, then the counts of elements, attributes and characters.
 */
package com.apache.samples;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXCount extends DefaultHandler {
  private long elements, attributes, characters, errors;

  public void startElement(String uri, String localName, String qName, Attributes attrs) {
    elements++;
    attributes += attrs.getLength();
  }

  public void characters(char[] ch, int start, int length) {
    characters += length;
  }

  public void ignorableWhitespace(char[] ch, int start, int length) {
    characters += length;
  }

  public void warning(SAXParseException e) {
    report("Warning", e);
  }

  public void error(SAXParseException e) {
    errors++;
    report("Error", e);
  }

  public void fatalError(SAXParseException e) throws SAXParseException {
    errors++;
    report("Fatal Error", e);
    throw e;
  }

  private void report(String type, SAXParseException e) {
    System.err.println("[" + type + "] " + e.getSystemId() + ":" + e.getLineNumber() + ":"
        + e.getColumnNumber() + ": " + e.getMessage());
  }

  public static void main(String[] argv) throws Exception {
    boolean validate = false;
    for (int i = 0; i < argv.length; i++) {
      if (argv[i].equals("-v")) {
        validate = true;
        continue;
      }
      SAXParserFactory factory = SAXParserFactory.newInstance(
          "org.apache.xerces.jaxp.SAXParserFactoryImpl", null);
      factory.setValidating(validate);
      SAXParser parser = factory.newSAXParser();
      SAXCount counter = new SAXCount();
      long time = System.currentTimeMillis();
      try {
        parser.parse(new java.io.File(argv[i]), counter);
      } catch (SAXParseException e) {
        // already reported
      }
      time = System.currentTimeMillis() - time;
      System.out.println(argv[i] + ": " + time + " ms (" + counter.elements + " elems, "
          + counter.attributes + " attrs, " + counter.characters + " chars, "
          + counter.errors + " errors)");
    }
  }
}
