package com.zenvinor.util;

import java.util.Vector;

/**
 * Holds one language entry parsed from the map: a name, its codes and one encoding. Fields start
 * null, so toString, addCode and removeCode need setCodes called first.
 */
public class LanguageMap
{
	String name = null;
	Vector codes = null;
	String encoding = null;

	/**
	 * LanguageMap
	 */
	LanguageMap()
	{
		super();
	}

	/**
	 * Gets the name
	 * @return Returns a String
	 */
	public String getName() 
	{
		return this.name;
	}

	/**
	 * Sets the name
	 * @param Name The name to set
	 */
	public void setName( String Name ) 
	{
		this.name = Name;
	}

	/**
	 * Gets the codes
	 * @return Returns a Vector
	 */
	public Vector getCodes() 
	{
		return this.codes;
	}

	/**
	 * Sets the codes
	 * @param codes The codes to set
	 */
	public void setCodes( Vector codes ) 
	{
		this.codes = codes;
	}

	/**
	 * @param code to remove
	 */
	public void removeCode( String code )
	{
		this.codes.remove( code );
	}

	/**
	 * @param code to add
	 */
	public void addCode( String code )
	{
		this.codes.add( code );
	}

	/**
	 * Gets the encoding
	 * @return Returns a String
	 */
	public String getEncoding() 
	{
		return this.encoding;
	}

	/**
	 * Sets the encoding
	 * @param encoding The encoding to set
	 */
	public void setEncoding( String encoding ) 
	{
		this.encoding = encoding;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		String temp = "Name: " + this.name + " Encoding: " + this.encoding + " Codes: ";
		
		// Each code is followed by a space, so the result always ends in a space when there is at
		// least one code.
		for (int i = 0; i < this.codes.size(); i++)
		{
			temp += this.codes.elementAt( i ) + " ";
		}
		
		return temp;
	}
}
