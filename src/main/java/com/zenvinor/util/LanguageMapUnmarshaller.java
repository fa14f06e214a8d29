/*
 * Turns a language encoding map XML document, read through SAX callbacks, into a list of
 * LanguageMap objects. startElement records the current lowercased element name and resets the
 * per-language fields at each language start. characters stores text under that element, and
 * endElement appends finished codes or builds a LanguageMap. getData returns the list, filled only
 * after a parse has run.
 */
package com.zenvinor.util;

import java.util.ArrayList;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LanguageMapUnmarshaller extends DefaultHandler
{
	ArrayList languageMaps = null;
	String name = null, code = null, encoding = null, element = null;
	Vector codes = null;

	public LanguageMapUnmarshaller()
	{
		super();
		languageMaps = new ArrayList();
		codes = new Vector();
	}

	public ArrayList getData()
	{
		return this.languageMaps;
	}

	/**
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	
	public void startElement(String uri, String name, String qname, Attributes attributes) throws SAXException
	{
		if (name.toLowerCase().equals( "language" ))
		{
			this.name = null;
			this.code = null;
			this.encoding = null;
			
			// A fresh Vector per language matters because setCodes keeps this reference, so
			// reusing one would share codes between languages.
			this.codes = new Vector();		
		}	

		this.element = name.toLowerCase();
	}

	/**
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		String text = new String( ch, start, length );
		
		// Text outside name, code or encoding elements, such as whitespace between tags, is
		// ignored.
		if (this.element.equals( "name" ))
		{
			this.name = text;
		}
		else if (this.element.equals( "code" ))
		{
			this.code = text;
		}
		else if (this.element.equals( "encoding" ))
		{
			this.encoding = text;
		}

		// only the first text chunk after an element start is taken
		this.element = "";			
	}
	
	/**
	 * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */

	public void endElement(String uri, String name, String qname) throws SAXException
	{
		if (name.toLowerCase().equals( "language" ))
		{
			LanguageMap language = new LanguageMap();
			language.setName( this.name );
			language.setCodes( this.codes );
			language.setEncoding( this.encoding );
			
			this.languageMaps.add( language );
		}
		else if (name.toLowerCase().equals( "code" ))
		{
			// If a code element had no text, null is added here.
			this.codes.add( this.code );
			this.code = null;
		}
	}	
}
