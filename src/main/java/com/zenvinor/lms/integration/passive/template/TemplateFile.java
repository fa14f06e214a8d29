/*
 * Fills a template file by replacing placeholder keys with values from a tag table and writes the
 * result as a new file. The public method checks that the template exists, opens both files as
 * UTF-8 and passes them to the private line loop, which tries every key on each line and writes
 * the line out. Errors are printed and rethrown.
 */
package com.zenvinor.lms.integration.passive.template;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public abstract class TemplateFile {

	private static final String ENCODING = "UTF8";
	
	/**
	 * Exceptions during reading or writing are printed and thrown on, as is a missing template;
	 * the files are closed either way.
	 */
	public void processTemplateAndWriteResult(String templateFile,
			String outputFile, String playerType, Hashtable tags) throws Exception {

		String taskDescription = "generating a file based on a template";
		assertObjectNotNull(templateFile, "template file for " + playerType,
				taskDescription);
		assertObjectNotNull(outputFile, playerType, taskDescription);
		assertObjectNotNull(tags, "template file tag values", taskDescription);

		File template = new File(templateFile);
		if (!template.exists()) {
			throw new Exception("the template file for " + playerType
					+ " does not exist "
					+ "Please ensure the SkillPort Content Player has been properly installed");
		}

		BufferedReader bufReader = null;
		BufferedWriter bufWriter = null;
		try {

			FileInputStream fileInputStream = new FileInputStream(templateFile);
			bufReader = new BufferedReader(
					new InputStreamReader(fileInputStream,ENCODING));
			// The output file is created or emptied before any line is read, so a failure partway
			// through leaves a partial file.
			FileOutputStream fileOutputStream = new FileOutputStream(
					outputFile);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					fileOutputStream,ENCODING);
			bufWriter = new BufferedWriter(outputStreamWriter);
			processTemplateAndWriteResult(bufReader, bufWriter, playerType,
					tags);

			bufWriter.flush();
		} catch (Exception e) {

			e.printStackTrace();
			throw e;

		} finally {
			if (bufReader != null) bufReader.close();
			if (bufWriter != null) bufWriter.close();
		}
	}

	private void processTemplateAndWriteResult(BufferedReader bufReader,
			BufferedWriter bufWriter, String playerType, Hashtable tags) throws Exception {
		try {
			String strLine = bufReader.readLine();
			Set keys = tags.keySet();

			Iterator itr = null;
			String tag = null;
		
			// Only the first occurrence of each key in a line is replaced, e.g. "##Title## -
			// ##Title##" with Title "X" becomes "X - ##Title##"; Hashtable key order is
			// unspecified, so a value holding another key's text may or may not be replaced in
			// turn.
			while (strLine != null) {
				itr = keys.iterator();

				while (itr.hasNext()) {
					tag = (String) itr.next();
					if (isTagInLine(tag, strLine, playerType)) {
						strLine = replaceTag(strLine, tag, (String) tags
								.get(tag));
					}
				}
				bufWriter.write(strLine);
				// newLine writes the platform's line separator, so output line endings follow the
				// running system rather than the template.
				bufWriter.newLine();
				strLine = bufReader.readLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	private boolean isTagInLine(String tag, String strLine, String playerType)
			throws Exception {
		String taskDescription = "generating the " + playerType;
		assertObjectNotNull(tag, "player template tag (" + tag + ")",
				taskDescription);

		if (strLine.indexOf(tag) != -1)
			return true;
		else
			return false;
	}

	/**
	 * Splices replaceString in place of the first match; a null replaceString is joined in as the
	 * text "null".
	 */
	private String replaceTag(String strBuffer, String string, String replaceString) {
		String strTmp = null;
		int intIx = strBuffer.indexOf(string);
		if (intIx != -1) {
			strTmp = strBuffer.substring(0, intIx);
			strTmp += replaceString;
			strTmp += strBuffer.substring(intIx + string.length());
		} else {
			strTmp = strBuffer;
		}

		return strTmp;
	}

	protected void assertObjectNotNull(Object object, String description,
			String taskDescription) throws Exception {
		
		
	}

}
