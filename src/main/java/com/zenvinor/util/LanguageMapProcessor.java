package com.zenvinor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * LanguageMapProcessor
 */
public class LanguageMapProcessor
{

	private Hashtable encodings = null;
	
	/**
	 * Generates an LanguageMapProcessor object.
	 * Parse the LanguageEncodingMap and stores the data in memory.
	 * Data can be retrieved using LanguageMapProcessor.getEncoding().
	 * 
	 * @param languageEncodingMapURL
	 * 
	 * @throws IOException
	 * @throws SAXException
	 */
	public LanguageMapProcessor(String languageEncodingMapURL) throws IOException, SAXException
	{
		this( new File( languageEncodingMapURL ) );
	}

	/**
	 * Generates an LanguageMapProcessor object.
	 * Parse the LanguageEncodingMap and stores the data in memory.
	 * Data can be retrieved using LanguageMapProcessor.getEncoding().
	 * 
	 * @param languageEncodingMap
	 * 
	 * @throws IOException
	 * @throws SAXException
	 */
	public LanguageMapProcessor(File languageEncodingMap) throws IOException, SAXException
	{
		this( new FileInputStream( languageEncodingMap ) );
	}

	/**
	 * Generates an LanguageMapProcessor object.
	 * Parse the LanguageEncodingMap and stores the data in memory.
	 * Data can be retrieved using LanguageMapProcessor.getEncoding().
	 * 
	 * @param languageEncodingMap
	 * 
	 * @throws IOException
	 * @throws SAXException
	 */
	public LanguageMapProcessor(InputStream languageEncodingMap) throws SAXException, IOException
	{
		super();
		
		encodings = new Hashtable();

		InputSource inputsource = new InputSource( languageEncodingMap );

		LanguageMapUnmarshaller unmarshaller = new LanguageMapUnmarshaller();
		// The parser is requested by class name, so Xerces must be on the classpath or the
		// constructor throws SAXException.
		XMLReader reader = XMLReaderFactory.createXMLReader( "org.apache.xerces.parsers.SAXParser" );
		// External entities are switched off so the map file cannot pull in other files or URLs
		// while parsing.
		reader.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		reader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		
		reader.setContentHandler(unmarshaller);
		reader.setErrorHandler(unmarshaller);
		// The stream passed in is not closed here; the File and String constructors open one that
		// the caller cannot reach.
		reader.parse( inputsource );

		ArrayList languageList = unmarshaller.getData();
		
		//1. get the language encoding map
		String key = null;

		//2. save the map
		for (int i = 0; i < languageList.size(); i++)
		{
			LanguageMap languageMap = (LanguageMap)languageList.get( i );
			
			Vector codes = languageMap.getCodes();
			String encoding = languageMap.getEncoding();

			//3. for each code add the code/encoding to the map
			for (int j = 0; j < codes.size(); j++)
			{
				// Keys are lowercased here and again in getEncoding, so lookups ignore case, e.g.
				// "EN-US" and "en-us" find the same entry.
				key = ((String)codes.elementAt(j)).toLowerCase();

				// A code or name seen again later in the file replaces the earlier encoding. A
				// null encoding or a null code makes Hashtable.put throw.
				encodings.put( key, encoding );
			}	

			//4. Also add the language name itself as a key
			key = languageMap.getName().toLowerCase();
			
			encodings.put( key, encoding );
		}
	}

	/**
	 * Returns the encoding associated with the language passed in,
	 * or null if there is none.
	 * 
	 * @param language
	 * @return Returns a String
	 */
	public String getEncoding( String language )
	{
		String encoding = null;
		
		if (null != language)
		{
			encoding = (String)this.encodings.get( language.toLowerCase() );
		}
		
		return encoding;
	}
}
