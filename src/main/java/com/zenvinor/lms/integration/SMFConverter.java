/*
 * Reads course data from SMF sources for the AICC level-one conversion: the course description,
 * the course number and the player skin. The description entry in crsResults may be a nested
 * Hashtable or a plain value, and either way it goes through CourseDescriptionParser. The inner
 * SummaryPageParser reads a summary page line by line, trimming each line. It collects the
 * audience, duration and prerequisite values from script variable assignments and stops once all
 * three keys are seen or the file ends. It stores them in buffers that its getters return.
 */
package com.zenvinor.lms.integration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Contains functionality common to all SMF converters.
 */
public abstract class SMFConverter
	extends AiccL1Converter
{
	/**
	 * Option names looked up in the command line; getSkin reads SKIN and falls back to
	 * DEFAULT_SKIN.
	 */
	public static final String LAUNCHPAGE_FILENAME = "-summaryFile";
	public static final String SKIN = "-skin";
	public static final String DEFAULT_SKIN = "english";
	/**
	 * Not assigned in this class.
	 */
	protected String COURSE_SUMMARY_TEMPLATE_FILENAME;
	protected String RUM_RESULT_HANDLER_CLASSNAME;

	public SMFConverter(String courseFoldername_,
						String outputFilename_,
						String dtdFilename_,
						String errorLogFilename_,
						String companyName_,
						CommandLine cl_)
	{
		super(courseFoldername_, outputFilename_, dtdFilename_,
			  errorLogFilename_, companyName_, cl_);
	}

	protected String getCourseDescriptionText() throws ConversionException
	{
		// The description value is either a Hashtable holding a "coursedescription" property or an
		// object whose string form is the description.
		Object tmp = crsResults.get("course_description");
		CourseDescriptionParser cdp;

		if (tmp instanceof Hashtable) // smf may nest the description in a table,
		{ // so get the value we really want.
			Hashtable descriptionTable = (Hashtable) tmp;
			String actualDescription =
				getProperty(descriptionTable, "coursedescription", crsFile, null);

			cdp = new CourseDescriptionParser(actualDescription);
		}
		else
		{ // Otherwise, we'll just use the toString
			cdp = new CourseDescriptionParser(tmp.toString());
		}

		return cdp.getCourseDescription();
	}

	protected String getCourseNumber(java.util.Hashtable h) throws ConversionException
	{
		// The course id is lowercased, so "JAVA101" becomes "java101".
		return getProperty(h, "course_id", crsFile, null).toLowerCase();
	}

	/**
	 * Not supported.
	 */
	 protected Element createGlobalAggregateContent(Element content, Document doc)
	 {
		 // Returns the given element untouched, so no global aggregate content is added.
		 return content;
	 }

	 protected String getSkin()
	 {
		// A null raw option means -skin was not given, so "english" is used.
		if (cl.getRawOption(SKIN) == null)
		{
			return DEFAULT_SKIN;
		}
		return cl.getRawOption(SKIN);
	}

	class SummaryPageParser
	{
		private String targetAudienceKey = "var sAudience =";
		private String durationKey = "var sCourseDuration =";
		private String prereqKey = "var sPrerequisites =";

		private String alternate_targetAudienceKey = "var sAudience = new Array";
		private String alternate_durationKey = "var sCourse_Duration = new Array";
		private String alternate_prereqKey = "var sPrerequisites = new Array";

		private StringBuffer targetAudience = new StringBuffer("");
		private StringBuffer duration = new StringBuffer("");
		private StringBuffer prerequisites = new StringBuffer("");

		private BufferedReader br;

		private boolean foundPrerequisites = false;
		private boolean foundTargetAudience = false;
		private boolean foundDuration = false;

		private String summaryPageFilename;

		/**
		 * Key types returned by findKey: NO_KEY means no match, 1 to 3 are the standard forms and
		 * 4 to 6 the array forms, and setKeyValue picks the parse rule from them.
		 */
		private final int NO_KEY                    = 0;
		private final int PREREQUISITES             = 1;
		private final int TARGET_AUDIENCE           = 2;
		private final int DURATION                  = 3;
		private final int ALTERNATE_PREREQUISITES   = 4;
		private final int ALTERNATE_TARGET_AUDIENCE = 5;
		private final int ALTERNATE_DURATION        = 6;

		public SummaryPageParser(String summaryPageFilename)
		{
			this.summaryPageFilename = summaryPageFilename;

			try
			{
				// If the file cannot be opened, or none is given, nothing is parsed and every getter
				// returns an empty string.
				if (summaryPageFilename == null)
				{
					throw new IOException("no summary page");
				}
				// The encoding comes from the ENCODING system property.
				InputStreamReader isr = openInputFile(summaryPageFilename, System.getProperty("ENCODING"));
				br = new BufferedReader(isr);
			}
			catch (IOException e)
			{
				writeToErrorLog("Could not open file. " + summaryPageFilename);
				return;
			}

			// Parsing runs only when the file was opened.
			parse();
		}

		public String getPrerequisites()
		{
			return prerequisites.toString();
		}

		public String getTargetAudience()
		{
			return targetAudience.toString();
		}

		public String getDuration()
		{
			return duration.toString();
		}

		public String getSummaryPageFilename()
		{
			return summaryPageFilename;
		}

		public void parse()
		{
			String fromFile;
			// Ends once all three keys have been seen, or at end of file.
			while (stillLooking())
			{
				fromFile = getLine();
				if (fromFile == null) // Then, the file has ended - i.e. EOF
				{
					printCannotFindKeysError();
					break;
				}

				compareWithKeys(fromFile);
			}
			try
			{
				// Closed whichever way the loop ended; a close failure is ignored.
				br.close();
			}
			catch (IOException e)
			{
			}
		}

		private boolean stillLooking()
		{
			// True while any of the three keys is still unseen.
			if (!foundPrerequisites) return true;
			if (!foundTargetAudience) return true;
			if (!foundDuration) return true;
			return false;
		}


		private String getLine()
		{
			try
			{
				String line = br.readLine();
				if (line == null)
				{
					return null;
				}

				// Trimmed so leading indentation does not stop the startsWith checks.
				return line.trim();
			}
			catch (IOException e)
			{
				// a read error is treated like the end of the file
				return null;
			}
		}

		private void printCannotFindKeysError()
		{
			StringBuffer errorMessage =
				new StringBuffer("WARN: Summary page file terminated before all keys were found.");

			errorMessage.append("Could not find:");
			// Checks the buffers, not the found flags, so a key whose line had no quoted value is
			// still reported as missing.
			if (prerequisites.length() == 0) errorMessage.append(prereqKey);
			if (targetAudience.length() == 0) errorMessage.append(targetAudienceKey);
			if (duration.length() == 0) errorMessage.append(durationKey);

			writeToErrorLog(errorMessage.toString());
		}

		private void compareWithKeys(String stringToCompare)
		{
			int keyType = findKey(stringToCompare);
			if (keyType == NO_KEY) return;
			setKeyValue(keyType, stringToCompare);
		}

		private int findKey(String s)
		{
			// A key counts as found as soon as its prefix matches, even if no value can be taken
			// from the line.
			if (s.startsWith(alternate_prereqKey))
			{
				foundPrerequisites = true;
				return ALTERNATE_PREREQUISITES;
			}
			// The alternate keys start with the standard keys,
			// so they have to be checked first.
			if (s.startsWith(alternate_targetAudienceKey))
			{
				foundTargetAudience = true;
				return ALTERNATE_TARGET_AUDIENCE;
			}
			if (s.startsWith(alternate_durationKey))
			{
				foundDuration = true;
				return ALTERNATE_DURATION;
			}

			if (s.startsWith(prereqKey))
			{
				foundPrerequisites = true;
				return PREREQUISITES;
			}
			if (s.startsWith(targetAudienceKey))
			{
				foundTargetAudience = true;
				return TARGET_AUDIENCE;
			}
			if (s.startsWith(durationKey))
			{
				foundDuration = true;
				return DURATION;
			}

			return NO_KEY;
		}

		private void setKeyValue(int keyType, String stringFromFile)
		{
			if (keyType == PREREQUISITES || keyType == DURATION || keyType == TARGET_AUDIENCE)
			{
				parseStandardKeyType(keyType, stringFromFile);
			}
			else // an alternate key, whose value is the second array element
			{
				parseAlternateKeyType(keyType, stringFromFile);
			}
		}

		private void parseStandardKeyType(int keyType, String stringFromFile)
		{
			// The value lies between the first two double quotes: for the line var sCourseDuration
			// = "2 hours"; this yields 2 hours. With fewer than two quotes nothing is stored.
			int firstQuoteIndex = stringFromFile.indexOf("\"");
			int lastQuoteIndex = -1;

			if (firstQuoteIndex > -1)
			{
				lastQuoteIndex = stringFromFile.indexOf("\"", firstQuoteIndex + 1);

				if (lastQuoteIndex > -1)
				{
					setValue
						(
						keyType,
						stringFromFile.substring(firstQuoteIndex + 1, lastQuoteIndex)
						);
				}
			}
		}

		private void parseAlternateKeyType(int alternateKeyType, String stringFromFile)
		{
			// The value starts after the first comma-quote pair: for var sAudience = new
			// Array("x","Managers"); the match is at ,"Managers and the value is Managers. The
			// first array element is skipped.
			int firstQuoteIndex = stringFromFile.indexOf(",\"");
			int lastQuoteIndex = -1;

			if (firstQuoteIndex > -1)
			{
				lastQuoteIndex = stringFromFile.indexOf("\"", firstQuoteIndex + 2);

				if (lastQuoteIndex > -1)
				{
					setValue
						(
						alternateKeyType,
						stringFromFile.substring(firstQuoteIndex + 2, lastQuoteIndex)
						);
				}
			}
		}


		/**
		 * Values are appended, not replaced, so a key met twice before the loop ends gives both
		 * values joined. The standard and array forms of a key share one buffer.
		 */
		private void setValue(int keyType, String keyValue)
		{
			if (keyType == DURATION)
			{
				duration.append(keyValue);
			}
			else if (keyType == TARGET_AUDIENCE)
			{
				targetAudience.append(keyValue);
			}
			else if (keyType == PREREQUISITES)
			{
				prerequisites.append(keyValue);
			}
			else if (keyType == ALTERNATE_DURATION)
			{
				duration.append(keyValue);
			}
			else if (keyType == ALTERNATE_TARGET_AUDIENCE)
			{
				targetAudience.append(keyValue);
			}
			else if (keyType == ALTERNATE_PREREQUISITES)
			{
				prerequisites.append(keyValue);
			}
		}
	}

}
