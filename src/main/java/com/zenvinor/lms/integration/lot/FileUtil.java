/*
 * Reads text files either into one newline-joined String or into a Vector of line Strings, and
 * writes a String out to a file. Each operation has a platform-default-charset form and a form
 * that takes a named charset. Every reader wraps its source in a BufferedReader, pulls lines with
 * readLine until it returns null at end of input, and closes the reader before returning. The
 * writers flush and close after a single write.
 */
package com.zenvinor.lms.integration.lot;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

/**
 * Wrapper class used to load and write files.
 */
public class FileUtil {

	/**
	 * Each line is given a "\n" terminator again, so line endings are normalised and non-empty
	 * output ends in a newline: a file holding "a\r\nb" returns "a\nb\n". FileReader decodes with
	 * the platform default charset.
	 */
	public static String loadFileToString(String inFileName) throws FileNotFoundException, IOException {
		BufferedReader br = new BufferedReader(new FileReader(inFileName));
		String documentString = "";
		String line = "";
		while (line != null) {
			line = br.readLine();
			if (line != "" && line != null) {
				documentString += line + "\n";
			} else {
				line = null;
			}
		}
		br.close();
		return documentString;
	}

	/**
	 * FileOutputStream creates the file or truncates an existing one, so the previous contents are
	 * replaced, not appended to. Characters are encoded with the platform default charset.
	 */
	public static void writeFile(String inFileName, String inString) throws FileNotFoundException, IOException {
		FileOutputStream fileOut = new FileOutputStream(inFileName);
		Writer out = new OutputStreamWriter(fileOut);
		out.write(inString);
		out.flush();
		out.close();
	}

	/**
	 * Uses the same line loop as loadFileToString, but each line is stored as its own Vector
	 * element, in file order and without a terminator.
	 */
	public static Vector loadFileToVector(String inFileName) throws FileNotFoundException, IOException {
		BufferedReader br = new BufferedReader(new FileReader(inFileName));
		String line = "";
		Vector fileVector = new Vector();
		while (line != null) {
			line = br.readLine();
			if (line != "" && line != null) {
				fileVector.addElement(line);		
			} else {
				line = null;
			}
		}
		br.close();
		return fileVector;
	}
	
	/**
	 * Identical to the String-path overload, except that the file is given as a File object.
	 */
	public static Vector loadFileToVector(File inFileName) throws FileNotFoundException, IOException {
		BufferedReader br = new BufferedReader(new FileReader(inFileName));
		String line = "";
		Vector fileVector = new Vector();
		while (line != null) {
			line = br.readLine();
			if (line != "" && line != null) {
				fileVector.addElement(line);		
			} else {
				line = null;
			}
		}
		br.close();
		return fileVector;
	}
	
	/**
	 * InputStreamReader resolves the named charset. An unknown name raises
	 * UnsupportedEncodingException, which is an IOException, before any line is read.
	 */
	public static String loadFileToString(String inFileName, String encoding) throws FileNotFoundException, IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFileName),encoding));
		String documentString = "";
		String line = "";
		while (line != null) {
			line = br.readLine();
			if (line != "" && line != null) {
				documentString += line + "\n";
			} else {
				line = null;
			}
		}
		br.close();
		return documentString;
	}

	/**
	 * Encodes with the named charset. As with the other writer, an existing file is truncated
	 * first.
	 */
	public static void writeFile(String inFileName, String inString, String encoding) throws FileNotFoundException, IOException {
		FileOutputStream fileOut = new FileOutputStream(inFileName);
		Writer out = new OutputStreamWriter(fileOut, encoding);
		out.write(inString);
		out.flush();
		out.close();
	}

	public static Vector loadFileToVector(String inFileName, String encoding) throws FileNotFoundException, IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFileName),encoding));
		String line = "";
		Vector fileVector = new Vector();
		while (line != null) {
			line = br.readLine();
			if (line != "" && line != null) {
				fileVector.addElement(line);		
			} else {
				line = null;
			}
		}
		br.close();
		return fileVector;
	}
	
	public static Vector loadFileToVector(File inFileName, String encoding) throws FileNotFoundException, IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFileName),encoding));
		String line = "";
		Vector fileVector = new Vector();
		while (line != null) {
			line = br.readLine();
			if (line != "" && line != null) {
				fileVector.addElement(line);		
			} else {
				line = null;
			}
		}
		br.close();
		return fileVector;
	}	
	
}
