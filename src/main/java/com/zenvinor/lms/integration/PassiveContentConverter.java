package com.zenvinor.lms.integration;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The purpose of this class is to convert a passive content course delivered by ZenviNor
 * into a CSF.
 *
 */
public class PassiveContentConverter
	extends SpcsfConverter
{
	private static final String CLASS_NAME = "PassiveContentConverter";

	//command line option flags.
	private static final String CL_EXTERNAL_CONTENT_ARG       = "-externalContent";
	private static final String CL_DURATION_ARG               = "-duration";
	private static final String CL_SUMMARY_TEMPLATE_ARG       = "-summaryTemplate";
	private static final String CL_VENDOR_ARG                 = "-vendor";
	private static final String CL_LOCATION_ARG               = "-playerLocation";
	private static final String CL_RELATIVE_PATH_TO_COURSE_ROOT = "-relativePathToCourseRoot";
	private static final String CL_PARAMETER_STRING_ARG       = "-parameterString";
	private static final String CL_START_HANDLER_ARG          = "-startHandler";
	private static final String CL_RESULT_HANDLER_ARG         = "-resultHandler";
	private static final String CL_RUM_RESULT_HANDLER_ARG     = "-rumResultHandler";

	private static final String[] CL_EXTRA_OPTIONS = {CL_EXTERNAL_CONTENT_ARG, CL_DURATION_ARG, CL_SUMMARY_TEMPLATE_ARG, CL_VENDOR_ARG, CL_LOCATION_ARG, CL_RELATIVE_PATH_TO_COURSE_ROOT, CL_PARAMETER_STRING_ARG, CL_START_HANDLER_ARG, CL_RESULT_HANDLER_ARG, CL_RUM_RESULT_HANDLER_ARG, "-downloadable"};
	/**
	 * The first six arguments are positional, so optional flags are only looked for from index 6
	 * onward; main reads args[0]..args[5] on that assumption.
	 */
	private static final int CL_NO_OF_MANDATORY_ARGS = 6;

	private static final String SPCSF_BLOCK_ID_DEFAULT = "Root";
	private static final String SPCSF_SCO_ID_DEFAULT = "A0000";
	private static final String SPCSF_TYPE_DEFAULT = "COURSE";
	private static final String SPCSF_LANG_DEFAULT = "enUS";
	private static final long   SPCSF_DURATION_DEFAULT = 0;
	private static final String SPCSF_SUMMARY_TEMPLATE_DEFAULT = "PassiveContentSummary.htm";
	private static final String SPCSF_VENDOR_DEFAULT = "Zenvinor";
	private static final String SPCSF_DOWNLOAD_TYPE_DEFAULT = "PAS";
	private static final String SPCSF_LOCATION_DEFAULT = "passive/player/passiveplayer.html";
	private static final String SPCSF_WINDOW_PARAMS_DEFAULT = "toolbar=no,resize=no,menubar=0,width=788,height=569";
	private static final String SPCSF_PARAM_STR_ARG_NAME_DEFAULT = "PASSIVE_CONTENT";
	private static final String SPCSF_PARAM_STR_REL_PATH_DEFAULT = "../content/";
	private static final String SPCSF_START_HANDLER_DEFAULT = "com.zenvinor.lms.integration.PassiveContentStartHandler";
	private static final String SPCSF_REPORT_HANDLER_DEFAULT = "com.zenvinor.lms.integration.PassiveContentReportHandler";
	private static final String SPCSF_SUMMARIZE_HANDLER_DEFAULT = "com.zenvinor.lms.integration.PassiveContentSummarizeHandler";
	private static final String SPCSF_RESULT_HANDLER_DEFAULT = "com.zenvinor.lms.integration.PassiveContentResultHandler";
	private static final String SPCSF_RUM_RESULT_HANDLER_DEFAULT = "";

	protected String m_strCourseFolder = null;
	protected String m_strPassiveFilename = null;
	protected String m_strTitle = null;
	protected String m_strDesc = null;
	protected String m_strCourseCode = null;
	protected String m_strSPCSFFile = null;

	private CommandLine m_cl = null;

	private static final boolean EXIT_AFTER_ERROR = true;
	private static final boolean DONT_EXIT_AFTER_ERROR = false;

	/**
	 * Prints out the usage of the program.
	 *
	 * @param programName	the name of the executable
	 */
	public static void showUsage(String programName, CommandLine cl)
	{
		System.out.println("usage: " + programName + " <courseFolder> <passiveContentFilename> <title> <desc> <courseCode> <spcsfFile> [" + getOptionalArgList(cl) + "]");
		System.out.println("Where:");
		System.out.println("<courseFolder>: the full path to the course folder -MANDATORY-");
		System.out.println("<passiveContentFilename>: " +
											 "the filename of the passive file, or if the optional 'externalContent' argument is 'yes', this value is the full URL -MANDATORY-");
		System.out.println("<title>: full title of course -MANDATORY-");
		System.out.println("<desc>: description of course -MANDATORY-");
		System.out.println("<courseCode>: lowercase alphanumeric code (example: javaref1) -MANDATORY-");
		System.out.println("<spcsfFile>: output filename -MANDATORY-");
		System.out.println(getOptionalUsageText(cl));
	}

	/**
	 * Returns the usage string for any optional arguments (see showUsage).
	 *
	 * @return String  a formatted string comprising all information on the optional arguments.
	 */
	public static String getOptionalArgList(CommandLine cl)
	{
		return CL_EXTERNAL_CONTENT_ARG + " [yes|no] " +
			CL_DURATION_ARG+" <NoOfMins> " +
			CL_SUMMARY_TEMPLATE_ARG+" <templateFile> " +
			CL_VENDOR_ARG+" <vendorName> " +
			CL_LOCATION_ARG+" <location> " +
			CL_RELATIVE_PATH_TO_COURSE_ROOT + " <path> " +
			CL_START_HANDLER_ARG+" <className> " +
			CL_RESULT_HANDLER_ARG+" <className> " +
			CL_RUM_RESULT_HANDLER_ARG + " <className>" +
			cl.getShortUsageText();
	}


	/**
	 * Returns a formatted string comprising all information on the optional arguments.
	 *
	 * @return String  formatted string comprising all information on the optional arguments.
	 */
	public static String getOptionalUsageText(CommandLine cl)
	{
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(CL_EXTERNAL_CONTENT_ARG + ": for passive URL course set to 'yes': passive content held off the content server [specified by setting a URL in the <passiveContentFilename> argument] (default:no)\n");
		strBuffer.append(CL_DURATION_ARG + ": number of minutes course typically takes to complete (default:"+SPCSF_DURATION_DEFAULT+")\n");
		strBuffer.append(CL_SUMMARY_TEMPLATE_ARG + ": path to the passive content summary template file (default:"+SPCSF_SUMMARY_TEMPLATE_DEFAULT+")\n");
		strBuffer.append(CL_VENDOR_ARG + ": vendor of this course (default:"+SPCSF_VENDOR_DEFAULT+")\n");
		strBuffer.append(CL_LOCATION_ARG + ": launch location URL (default:"+SPCSF_LOCATION_DEFAULT+")\n");
		strBuffer.append(CL_RELATIVE_PATH_TO_COURSE_ROOT+ ": relative path from player folder to the " +
										 "folder containing individual passive course folders; used to build parameter " +
										 "string (default:"+SPCSF_PARAM_STR_REL_PATH_DEFAULT+")\n");
		strBuffer.append(CL_START_HANDLER_ARG + ": classname of start handler (default:"+SPCSF_START_HANDLER_DEFAULT+")\n");
		strBuffer.append(CL_RESULT_HANDLER_ARG + ": classname of result handler (default:"+SPCSF_RESULT_HANDLER_DEFAULT+")\n");
		strBuffer.append(CL_RUM_RESULT_HANDLER_ARG + ": classname of rum result handler (default:"+ SPCSF_RUM_RESULT_HANDLER_DEFAULT+")\n");
		strBuffer.append("-contentVersion: content version for the associated course\n");
		strBuffer.append("-windowParameters: window.open parameters for the PLAY URL\n");
		strBuffer.append("-language: ISO language code (default "+SPCSF_LANG_DEFAULT+")\n");
		strBuffer.append("-deleteSessionIdOnExit: 0 or 1. 0 means the CMI should not ever delete the result session id on CBT shutdown (e.g. exitAU in AICC parlance). 1 means the CMI can cleanup on CBT shutdown and delete the associated result session id.\n");
		strBuffer.append("-downloadType: optional string for indicating SCM download behavior\n");
		strBuffer.append("**NOTE**: if no window parameters are given, then the standard ghost player parameters are used (" +
										 SPCSF_WINDOW_PARAMS_DEFAULT +
										 ")");
		return strBuffer.toString();
	}

	/**
	 * Main.
	 *
	 */
	public static void main(String[] args)
	{
		int returnStatus = 1;
		CommandLine cl = new CommandLine();
		String strCourseFolder = null,
					strPassiveFilename = null,
					strTitle = null,
					strDesc = null,
					strCourseCode = null,
					strSPCSFFile = null;

	    // If validation fails the process exits here, so the second block only runs with all six
	    // positional values set.
	    try
		{
			//can throw ConversionException
			cl = validateCommandLine(args);
			// args has at least CL_NO_OF_MANDATORY_ARGS entries once validateCommandLine returns,
			// so these indexes cannot go out of bounds.
			strCourseFolder = (String)args[0];
			strPassiveFilename = (String)args[1];
			strTitle = (String)args[2];
			strDesc = (String)args[3];
			strCourseCode = (String)args[4];
			strSPCSFFile = (String)args[5];

		} catch (ConversionException e)
		{
			// Usage must print after the error and before exiting, so the process is not stopped
			// here.
			printError(e, e.getMessage(), DONT_EXIT_AFTER_ERROR);
			showUsage("PassiveContentConverter", cl);
			System.exit(1);
		}

		try
		{
			PassiveContentConverter converter = new PassiveContentConverter(strCourseFolder, strPassiveFilename, strTitle, strDesc, strCourseCode, strSPCSFFile, cl);
			// parseData does nothing for passive content; the CSF is built only from the command
			// line values.
			converter.parseData();
			converter.emitCSF();
		} catch (ConversionException e)
		{
			printError(e, e.getMessage(), EXIT_AFTER_ERROR);
		} catch (Exception e)
		{
			printError(e, e.getMessage(), EXIT_AFTER_ERROR);
		}
	}

	/**
	 * Validates the command line args: checks the number of mandatory args
	 * and processes the optional ones.
	 *
	 * @param commandLineArgs   an array of the command line args (strings).
	 * @exception  com.zenvinor.lms.integration.ConversionException  if any problems occur.
	 */
	private static CommandLine validateCommandLine(String commandLineArgs[]) throws ConversionException
	{
		CommandLine cl = new CommandLine();

        // An ArrayIndexOutOfBoundsException from option processing, such as a flag given without a
        // value, is reported as a ConversionException so main prints usage.
        try
		{
            // check that we have valid number of command line options
            if (commandLineArgs.length < CL_NO_OF_MANDATORY_ARGS)
			{
                throw new ConversionException("Invalid number of arguments");
			}

			// check any extra command line options
			cl.processCommonOptions(commandLineArgs, CL_NO_OF_MANDATORY_ARGS, CL_EXTRA_OPTIONS);

		} catch (ArrayIndexOutOfBoundsException e)
		{
			throw new ConversionException(e.getMessage());
		}

		return cl;
	}

	/**
	 * Prints the error message.
	 *
	 * @param strMessage the message to print
	 */
	private static void printError(String strMessage, boolean bExit)
	{
		printError(null, strMessage, bExit);
	}

	/**
	 * Prints the error message.
	 *
	 * @param strMessage the message to print
	 */
	private static void printError(Exception exception, String strMessage, boolean bExit)
	{
		System.err.println("ERROR: " + strMessage);
		if (bExit)
		{
			System.exit(1);
		}
	}

	/**
	 * Creates a converter for the passive content file.
	 *
	 * @param strCourseFolder   the path to the course folder (its name is used to build the parameter string).
	 * @param strPassiveFilename   the passive file name (either the name of the file, or the full URL if the content is to be held off the content server.
	 * @param strTitle   the title for the SPCSF.
	 * @param strDesc   the description for the SPCSF.
	 * @param strCourseCode   the course code.
	 * @param strSPCSFFile   the full path of the output file.
	 * @param cl   the command line arguments.
	 */
	public PassiveContentConverter(String strCourseFolder, String strPassiveFilename,
								   String strTitle, String strDesc, String strCourseCode,
								   String strSPCSFFile, CommandLine cl)
	{
		m_cl = cl;
		m_strCourseFolder = strCourseFolder;
		m_strPassiveFilename = strPassiveFilename;
		m_strTitle = strTitle;
		m_strDesc = strDesc;
		m_strCourseCode = strCourseCode;
		m_strSPCSFFile = strSPCSFFile;
	}

	public void emitCSF() throws Exception
	{
		Object manifest = null;
		Object block = null;
		Vector children = null;
		Element blockElement = null;
		// Passing nulls creates an empty document; the same document is passed again below with
		// content, so both calls must use this doc.
		Document doc = createDocument(null, null, null);

		// The SCO is built first because the block wraps it as its only child, and the block in
		// turn is the only child of the content.
		blockElement = (Element)createPassiveSCO(doc);
		block = createPassiveBlock(doc, blockElement);
		children = new Vector();
		children.addElement(block);
		// the same attribute table is shared by the content and the document
		Hashtable atts = new Hashtable();
		manifest = createContent(doc, atts, children);
		manifest = createDocument(doc, atts, manifest);

		// This must run after the whole tree is built, because it rewrites a description node that
		// already exists.
		fixupCourseDescription(doc, m_strDesc);
		writeDocument(doc, m_strSPCSFFile);
	}

	/**
	 * Creates the passive sco object.
	 */
	private Object createPassiveSCO(Document doc) throws Exception
	{
		Object passiveSco = null;
		Hashtable atts = buildScoArgs();

		passiveSco = createSco(doc, atts, new Vector());
		return passiveSco;
	}

	/**
	 * Builds the Hashtable parameter that is used to initialize the sco.
	 */
	private Hashtable buildScoArgs()
	{
		Hashtable atts = new Hashtable();

		atts.put("id", SPCSF_SCO_ID_DEFAULT);
		atts.put("title", m_strTitle);
		atts.put("description", m_strDesc);
		atts.put("_vendorAssignedID", m_strCourseCode);

		// An absent option is read as an empty string, which selects the default; a null here
		// would throw.
		String vendorArg = m_cl.getOption(CL_VENDOR_ARG);
		if(vendorArg.length() == 0)
		{
			vendorArg = SPCSF_VENDOR_DEFAULT;
		}
		atts.put("_vendor", vendorArg);

		String langArg = m_cl.getOption("-language");
		if(langArg.length() == 0)
		{
			langArg = SPCSF_LANG_DEFAULT;
		}
		atts.put("_language", langArg);

		String launchLocationArg = m_cl.getOption(CL_LOCATION_ARG);
		if(launchLocationArg.length() == 0)
		{
			launchLocationArg = SPCSF_LOCATION_DEFAULT;
		}
		atts.put("location", launchLocationArg);

		String downloadableArg = m_cl.getOption("-downloadable");
		// Only "yes" or "no", in any case, are stored; any other value leaves "allow" unset.
		if(downloadableArg != null && ("yes".equalsIgnoreCase(downloadableArg) || "no".equalsIgnoreCase(downloadableArg)))
		{
			atts.put("allow", downloadableArg);
		}

		// set parameterString and the handler classnames on sco.
		atts.put("parameterString", buildParamterString());

		String startHandlerArg = m_cl.getOption(CL_START_HANDLER_ARG);
		if(startHandlerArg.length() == 0)
		{
			startHandlerArg = SPCSF_START_HANDLER_DEFAULT;
		}
		atts.put("_startHandlerClassname", startHandlerArg);

		String resultHandlerArg = m_cl.getOption(CL_RESULT_HANDLER_ARG);
		if(resultHandlerArg.length() == 0)
		{
			resultHandlerArg = SPCSF_RESULT_HANDLER_DEFAULT;
		}
		atts.put("_resultHandlerClassname", resultHandlerArg);
		
		String rumResultHandlerArg = m_cl.getOption(CL_RUM_RESULT_HANDLER_ARG);
		if (rumResultHandlerArg.length() == 0)
		{
			rumResultHandlerArg = SPCSF_RUM_RESULT_HANDLER_DEFAULT;
		}
		atts.put("_rumResultHandlerClassname", rumResultHandlerArg);

		atts.put("_reportHandlerClassname", SPCSF_REPORT_HANDLER_DEFAULT);
		atts.put("_summarizeHandlerClassname", SPCSF_SUMMARIZE_HANDLER_DEFAULT);

		String downloadType = m_cl.getOption("-downloadType");
		if (downloadType.length() == 0)
		{
			downloadType = SPCSF_DOWNLOAD_TYPE_DEFAULT;
		}
		atts.put("_downloadType", downloadType);

		String durationArg = m_cl.getOption(CL_DURATION_ARG).trim();
		if(durationArg.length() == 0)
		{
			// Integer.decode also accepts "0x" or "#" hex and a leading "0" as octal, so "010"
			// gives 8 minutes, not 10.
			durationArg = Long.toString(SPCSF_DURATION_DEFAULT);
		}

		// convert the duration time from string to int and back again.
		int durationTimeInt = 0;
		try
		{
			// A value that is not a number is dropped silently and the duration becomes 0. The
			// value is trimmed, as in buildBlockArgs, so " 30" gives 30 here.
			durationTimeInt = (Integer.decode(durationArg)).intValue();
		} catch (NumberFormatException ignore)
		{
		}

		atts.put("_duration", Integer.toString(durationTimeInt));

		String windowParamsArg = m_cl.getOption("-windowParameters");
		if(windowParamsArg.length() == 0)
		{
			windowParamsArg = SPCSF_WINDOW_PARAMS_DEFAULT;
		}
		atts.put("_windowParameters", windowParamsArg);
		atts.put("_type", SPCSF_TYPE_DEFAULT);
		// No default is applied, so an absent content version is stored as an empty string.
		atts.put("_contentVersion",m_cl.getOption("-contentVersion"));


		return atts;
	}

  /**
   * Builds the parameter string passed to the player, e.g.
   *	PASSIVE_CONTENT=../content/java101/index.html
   * For external content the passive filename (a full URL) is used as is. A -parameterString
   * given on the command line is the complete parameter string and is used instead.
   */
  private String buildParamterString()
  {
		if (m_cl.getOption(CL_PARAMETER_STRING_ARG).length() > 0)
		{
			return m_cl.getOption(CL_PARAMETER_STRING_ARG);
		}
		String argName = SPCSF_PARAM_STR_ARG_NAME_DEFAULT + "=";
		// Only the last part of the course folder path is used, e.g. "/courses/java101" gives
		// "java101".
		String courseFolderName = (new File(m_strCourseFolder)).getName();
		String param;

		if (isContentExternal(m_cl))
		{
			param = argName + m_strPassiveFilename;
		} else
		{
			String pathArg = m_cl.getOption(CL_RELATIVE_PATH_TO_COURSE_ROOT);
			if (pathArg.length() == 0)
			{
				pathArg = SPCSF_PARAM_STR_REL_PATH_DEFAULT;
			}

			// With the defaults, folder "/courses/java101" and file "index.html" this gives
			// "PASSIVE_CONTENT=../content/java101/index.html". The relative path must end in "/"
			// because no separator is added before the folder name.
			param = argName + pathArg + courseFolderName + "/" +	m_strPassiveFilename;
		}
		return param;
  }

  private boolean isContentExternal(CommandLine cl)
  {
		boolean bIsContentExternal = false;
		String externalContentArgValue = cl.getOption(CL_EXTERNAL_CONTENT_ARG);
		// Only the first character is tested, so "yes", "Y" and "yellow" all count as external
		// content.
		if(externalContentArgValue != "" &&
			 externalContentArgValue.length() > 0)
		{
			if(externalContentArgValue.toLowerCase().charAt(0) == 'y')
			{
				bIsContentExternal = true;
			}
		}
		return bIsContentExternal;
  }

	/**
	 * Creates the passive block object.
	 */
	private Object createPassiveBlock(Document doc, Object sco) throws ConversionException
	{
		Object passiveBlock = null;
		Hashtable atts = buildBlockArgs();
		Vector children = new Vector();
		children.addElement(sco);
		try
		{
			passiveBlock = createBlock(doc, atts, children);
		}
		catch (IOException e)
		{
			throw new ConversionException(e.getMessage());
		}
		return passiveBlock;
	}

	/**
	 * Builds the arguments for the block.
	 *
	 * @return Hashtable  the block arguments.
	 */
	protected Hashtable buildBlockArgs()
	{
		Hashtable atts = new Hashtable();

		atts.put("id", SPCSF_BLOCK_ID_DEFAULT);
		atts.put("title", m_strTitle);
		atts.put("description", m_strDesc);
		atts.put("_vendorAssignedID", m_strCourseCode);

		String vendorArg = m_cl.getOption(CL_VENDOR_ARG);
		if(vendorArg.length() == 0)
		{
			vendorArg = SPCSF_VENDOR_DEFAULT;
		}
		atts.put("_vendor", vendorArg);

		String summaryTemplateArg = m_cl.getOption(CL_SUMMARY_TEMPLATE_ARG);
		if(summaryTemplateArg.length() == 0)
		{
			summaryTemplateArg = SPCSF_SUMMARY_TEMPLATE_DEFAULT;
		}
		atts.put("_courseSummaryTemplateFilename", summaryTemplateArg);

		String langArg = m_cl.getOption("-language");
		if(langArg.length() == 0)
		{
			langArg = SPCSF_LANG_DEFAULT;
		}
		atts.put("_language", langArg);

		// Trimmed so that a padded value still parses; the same trimmed text is passed on to
		// createDurationText.
		String durationArg = m_cl.getOption(CL_DURATION_ARG).trim();
		if(durationArg.length() == 0)
		{
			durationArg = Long.toString(SPCSF_DURATION_DEFAULT);
		}

		// convert the duration time from string to int and back again.
		int durationTimeInt = 0;
		try
		{
			durationTimeInt = (Integer.decode(durationArg)).intValue();
		} catch (NumberFormatException ignore)
		{
		}

		atts.put("_courseDurationNumeric", Integer.toString(durationTimeInt));
		// The text form comes from the raw argument, not the parsed int, so a value that fails to
		// parse gives "n/a" and a warning rather than "0".
		atts.put("_courseDuration", createDurationText(durationArg));

		return atts;
	}

	/**
	 * Fixes up the course/description value in the DOM.  Because of the
	 * character escaping issues, we have to alter the DOM to carry
	 * the value in a CDATA section.  We do this by replacing the node
	 * holding the target value in the DOM.
	 *
	 * @param doc	the DOM
	 * @param descriptionValue	the description value
	 */
	private void fixupCourseDescription(Document doc, String descriptionValue)
	{
		// the DOM normalizer will complain that the description element
		// contains data that is under char entity control
		// so to combat that, put the description inside a CDATA section
		NodeList nList = doc.getElementsByTagName("description");
		Node oldNode = null;

		// The document holds a description on both the SCO and the block, so the fix is applied
		// only when there is more than one; the first match in document order is replaced.
		if (nList.getLength() > 1)
		{
			// find the node holding the course description
			Node descrNode = nList.item(0);

			if (descrNode.hasChildNodes())
			{
				// Only the first child is replaced, so the description must be held as a single
				// text node.
				oldNode = descrNode.getFirstChild();
				descrNode.replaceChild(doc.createCDATASection(descriptionValue), oldNode);
			}
		}
	}

	public void parseData() throws IOException, ConversionException
	{
	}

	/**
	 * Return a string corresponding to the given length of time.
	 *
	 * @param strDuration   the length of time, in minutes, as a string.
	 * @return String  the description of the given length of time (i.e. n hour(s) m minute(s)).
	 */
	public String createDurationText(String strDuration)
	{
		String duration = "n/a";

		try
		{
			// convert to a number and create text
			strDuration = strDuration.trim();
			// Zero or negative durations fall through and give "n/a".
			int minDuration = (Integer.decode(strDuration)).intValue();

			if (minDuration > 0)
			{
				// convert mins to hrs + mins
				int hrs = minDuration / 60;
				int mins = minDuration % 60;
				String hrsText = "";
				String minsText = "";

				// check for hrs
				if (hrs > 0)
				{
					hrsText = Integer.toString(hrs) + " hour";

					if (hrs > 1)
					{
						// plural
						hrsText += "s";
					}
				}

				// check for mins
				if (mins > 0)
				{
					minsText = Integer.toString(mins) + " minute";

					if (mins > 1)
					{
						// plural
						minsText += "s";
					}
				}

				// Worked numbers: 90 gives "1 hour 30 minutes" and 120 gives "2 hours " with a
				// trailing space. 45 gives " 45 minutes" with a leading space, since the separator
				// is always added.
				duration = hrsText + " " + minsText;
			}
		} catch (NumberFormatException e)
		{
			printError(e, "The given duration value is not an integer (" + strDuration + ")", DONT_EXIT_AFTER_ERROR);
		}

		return duration;
	}
}
