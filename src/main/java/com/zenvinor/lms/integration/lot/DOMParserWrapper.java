/*
 * Abstraction over a DOM parser that parses a document from a system ID and sets parser features.
 */
package com.zenvinor.lms.integration.lot;

import org.w3c.dom.Document;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public interface DOMParserWrapper {

    Document parse(String systemId) throws Exception;

    void setFeature(String featureId, boolean state)
		throws SAXNotRecognizedException, SAXNotSupportedException;

}
