package com.zenvinor.lms.integration.passive;

import com.zenvinor.lms.integration.CommandLine;
import com.zenvinor.lms.integration.ConversionException;
import com.zenvinor.lms.integration.lot.FileUtil;
import com.zenvinor.lms.integration.netg.AICCGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class can be used to convert a batch of Passive content directories to 
 * passive courses. See main() method for full use.
 */
public class PassiveCourseBatchCreator
{
  private static final String CLASS_NAME = "PassiveCourseBatchCreator";

  private static final String CL_STOP_AFTER_ERROR_ARG = "-stopAfterError";
  private static final String CL_EXTERNAL_CONTENT_ARG = "-externalContent";
  private static final boolean CL_STOP_AFTER_ERROR_DEFAULT = true;
  private static final String CL_PLAYER_VERSION_DEFAULT = "1.0.0";  

  private static final String[] CL_EXTRA_OPTIONS = { CL_STOP_AFTER_ERROR_ARG, };

  private static final int CL_NO_OF_MANDATORY_ARGS = 2;

  private static final int NO_OF_TOKENS_EXPECTED = 9;
  private static final int NO_OF_MANADORY_TOKENS = 7;
  private static final int NO_OF_OPTIONAL_PARAMS = 21;

  private static StringBuffer message = new StringBuffer();

  /** 
   * specifies the location of the folder containing the content to be converted
   */
  private static final String CL_PASSIVE_DIR_ARG = "-passiveContentDir";

  /** player version to use for this course */
  private static final String CL_PLAYER_VERSION_ARG = "-playerVersion";

  /** the approximate running time of this course in minutes */
  private static final String CL_DURATION_ARG = "-duration";

  /** the summary template HTML file to be used for this course */
  private static final String CL_SUMMARY_TEMPLATE_ARG = "-summaryTemplate";

  /** vendor of this course */
  private static final String CL_VENDOR_ARG = "-vendor";

  /** launch location of the player of this content */
  private static final String CL_LOCATION_ARG = "-playerLocation";

  /** 
   * path from player folder to folder containing individual passive course folders; used to
   * build parameter string 
   */
  private static final String CL_RELATIVE_PATH_TO_COURSE_ROOT = "-relativePathToCourseRoot";

  /** is the complete parameter string required by the passive content and not generated */
  private static final String CL_PARAMETER_STRING_ARG = "-parameterString";

  /** classname of start handler */
  private static final String CL_START_HANDLER_ARG = "-startHandler";

  /** classname of result handler */
  private static final String CL_RESULT_HANDLER_ARG = "-resultHandler";

  /** classname of RUM result handler */
  private static final String CL_RUM_RESULT_HANDLER_ARG = "-rumResultHandler";

  /** flag to create ZIP file */
  private static final String CL_ZIP_FILE_EXPORT = "-zipFile";

  /** student guide flag */
  private static final String CL_STUDENT_GUIDE = "-sg";
  
  /** flag for DownloadAllow attribute */
  public static final String CL_DOWNLOAD_ALLOW = "-downloadable";

  /** arguments for overall scoring */
  private static final String CL_OVERALLSCORE_SHORT_DESC_ARG = "-overallScoreShortDescription";
  private static final String CL_OVERALLSCORE_LONG_DESC_ARG = "-overallScoreLongDescription";
  private static final String CL_OVERALLSCORE_COMPLETE_DESC_ARG = "-overallCompletionDescription";

  /** content version for the associated course */
  private static final String CL_CONTENT_VERSION_ARG = "-contentVersion";
  
  /** optional popup window parameters */
  private static final String CL_WINDOW_PARAMS_ARG = "-windowParameters";

  /** ISO language code - default is "enUS" */
  private static final String CL_LANGUAGE_ARG = "-language";
  
  /** optional Download Type */
  private static final String CL_DOWNLOAD_TYPE_ARG = "-downloadType"; 

  /** Live Learning flag; passed on its own, without a value */
  public static final String CL_LIVE_LEARNING = "-LL";

  private static final String[] CL_EXTRA_OPTIONS_TO_CONVERT_SINGLE_COURSE =
  {
	  CL_PASSIVE_DIR_ARG,
    CL_PLAYER_VERSION_ARG,
    CL_EXTERNAL_CONTENT_ARG,
    CL_DURATION_ARG,
    CL_SUMMARY_TEMPLATE_ARG,
    CL_VENDOR_ARG,
    CL_LOCATION_ARG,
    CL_RELATIVE_PATH_TO_COURSE_ROOT,
    CL_PARAMETER_STRING_ARG,
    CL_START_HANDLER_ARG,
    CL_RESULT_HANDLER_ARG,
    CL_RUM_RESULT_HANDLER_ARG,
    CL_OVERALLSCORE_SHORT_DESC_ARG,
    CL_OVERALLSCORE_LONG_DESC_ARG,
    CL_OVERALLSCORE_COMPLETE_DESC_ARG,
    CL_CONTENT_VERSION_ARG,
    CL_WINDOW_PARAMS_ARG,
    CL_LANGUAGE_ARG,
    CL_DOWNLOAD_TYPE_ARG,
    CL_ZIP_FILE_EXPORT,
    CL_STUDENT_GUIDE,
    CL_DOWNLOAD_ALLOW,
    CL_LIVE_LEARNING,
  };

  private static final int CL_NO_OF_MANDATORY_ARGS_FOR_SINGLE = 7;
  private static PassiveCourseCreator m_creator = null;

  /** defaults shown in the usage text for the optional parameters */
  private static final String SPCSF_VENDOR_DEFAULT = "Zenvinor";
  private static final String SPCSF_LOCATION_DEFAULT = "passive/player/passiveplayer.html";
  private static final String SPCSF_PARAM_STR_REL_PATH_DEFAULT = "../content/";
  private static final String SPCSF_START_HANDLER_DEFAULT = "com.zenvinor.lms.integration.PassiveContentStartHandler";
  private static final String SPCSF_RESULT_HANDLER_DEFAULT = "com.zenvinor.lms.integration.PassiveContentResultHandler";
  private static final String SPCSF_RUM_RESULT_HANDLER_DEFAULT = "";
  private static final long SPCSF_DURATION_DEFAULT = 0L;
  private static final String SPCSF_SUMMARY_TEMPLATE_DEFAULT = "PassiveContentSummary.htm";
	
  /**
   * Starts the conversion process.
   *
   */
  public static void main(String[] args)
  {
    // Cleared either when too few arguments are given or when reading them throws; any false value
    // leads to the usage text and exit code 1.
    boolean ok = true;
    CommandLine cl = new CommandLine();

    String batchFile = null;
    String contentDir = null;
    boolean stopAfterError = CL_STOP_AFTER_ERROR_DEFAULT;

    try
    {
      if (args.length < CL_NO_OF_MANDATORY_ARGS)
      {
        ok = false;
      }
      if (ok)
      {
        cl.processCommonOptions(args, CL_NO_OF_MANDATORY_ARGS, CL_EXTRA_OPTIONS);
      }

      // With fewer than two arguments this read throws ArrayIndexOutOfBoundsException, and the
      // catch below sends the run to the usage text.
      contentDir = args[0];
      batchFile = args[1];
      // optional for non-default stopAfterError value
      String optionValue = cl.getOption( CL_STOP_AFTER_ERROR_ARG );
      // Only "yes" or "no" (any case) change the setting; any other value keeps the default of
      // stopping after an error.
      if ( optionValue.compareToIgnoreCase( "yes" ) == 0 )
      {
        stopAfterError = true;
      }
      else if ( optionValue.compareToIgnoreCase( "no" ) == 0 )
      {
        stopAfterError = false;
      }
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      ok = false;
    }

    if ( !ok )
    {
      showUsage( CLASS_NAME );
      System.exit( 1 );
    }

    try 
    {
      PassiveCourseBatchCreator converter = new PassiveCourseBatchCreator();
      converter.processBatch( contentDir, batchFile, stopAfterError );
      // The log is written only after the whole batch has run, so it holds every message gathered
      // in the shared buffer.
      FileUtil.writeFile( AICCGenerator.getLogPath() + File.separator + AICCGenerator.getLogFile(CLASS_NAME), message.toString());
    }
    catch (Exception e)
    {
      // The final true makes printError end the process with exit code 1.
      printError(0, e, "Exception while processing batch file", true);
    }
  }


  protected static void showUsage( String name )
  {
    // Keep this text in step with CL_STOP_AFTER_ERROR_ARG and CL_NO_OF_MANDATORY_ARGS, which main
    // actually checks.
    System.out.println( "usage: " + name + " <contentDir> <batchFile> [ " + CL_STOP_AFTER_ERROR_ARG + " [yes|no] ]" );
    System.out.println( "Where:" );
    System.out.println( "<contentDir>: content server root directory" );
    System.out.println( "<batchFile>: the path to the comma seperated batch file" );
    System.out.println( CL_STOP_AFTER_ERROR_ARG + ">: if 'no', continue processing batch after error, if possible" );
    System.out.println( "" );
    System.out.println( "	The batch file format is as follows:" );
    // The column order shown here must match the token indexes read in createPassiveCourse (0 to
    // 6).
    System.out.println( "	<passiveContentFile>,<playerVersion>,<passiveContentDir>,<title>,<desc>,<courseCode>,<courseVersion>" );
    System.out.println( "	Where:" );
    System.out.println( "	<passiveContentFile>: path or URL (if external) to passive content file" );
    System.out.println( "	<playerVersion>: version string of required player with format \"X.X.X\" [can be kept empty] (default is " + CL_PLAYER_VERSION_DEFAULT + ")" );
    System.out.println( "	<PassiveContentDir>: files within this directory will become part of course folder [can be kept empty]" );
    System.out.println( "	<title>: full title of course" );
    System.out.println( "	<desc>: description of course" );	
    System.out.println( "	<courseCode>: lowercase alphanumeric code (example: javaref1)" );
    System.out.println( "	<courseVersion>: course version in format <major#>.<minor#>" );
    System.out.println( "	The last entry in the Batch file is optional and is of the following format:" );
    System.out.println( "	-parameterName parameterValue -parameterName parameterValue" );
    System.out.println( getOptionalUsageText() );
  }

  public static String getOptionalUsageText()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append( "~~~~~ The Optional Parameter~~~~~\n" );
    buffer.append( "There is one addition optional parameter. This parameter is of the format ' -parameterName parameterValue -parameterName parameter value etc'\n" );
    buffer.append( "The following are optional parameternames that can occur in this param.\n" );

    buffer.append( CL_DURATION_ARG + ": number of minutes course typically takes to complete (default:" 
      + SPCSF_DURATION_DEFAULT + ")\n" );

    buffer.append( CL_SUMMARY_TEMPLATE_ARG + ": path to the passive content summary " 
      + "template file (default:" + SPCSF_SUMMARY_TEMPLATE_DEFAULT + ")\n" );

    buffer.append( CL_VENDOR_ARG + ": vendor of this course (default:" 
      + SPCSF_VENDOR_DEFAULT + ")\n" );

    buffer.append( CL_LOCATION_ARG + ": launch location URL (default:" 
      + SPCSF_LOCATION_DEFAULT + ")\n" );

    buffer.append( CL_RELATIVE_PATH_TO_COURSE_ROOT + ": relative path from player folder to " 
      + "folder containing individual passive course folders; used to build parameter string " 
      + "(default:" + SPCSF_PARAM_STR_REL_PATH_DEFAULT + ")\n" );

    buffer.append( CL_START_HANDLER_ARG + ": classname of start handler " 
      + "(default:" + SPCSF_START_HANDLER_DEFAULT + ")\n" );

    buffer.append( CL_RESULT_HANDLER_ARG + ": classname of result handler " 
      + "(default:" + SPCSF_RESULT_HANDLER_DEFAULT + ")\n" );

    buffer.append( CL_RUM_RESULT_HANDLER_ARG + ": classname of rum result handler " 
      + "(default:" + SPCSF_RUM_RESULT_HANDLER_DEFAULT + ")\n" );

    buffer.append( CL_CONTENT_VERSION_ARG + ": content version for the associated course\n" );

    buffer.append( CL_WINDOW_PARAMS_ARG + ": window.open parameters for the PLAY URL\n" );

    buffer.append( CL_LANGUAGE_ARG + ": ISO language code (default enUS)\n" );

    buffer.append( CL_DOWNLOAD_TYPE_ARG + ": optional string for indicating SCM download behavior\n" );
    
    return( buffer.toString() );
  }
  
  // flags and values for printing errors
  private static final boolean EXIT_AFTER_ERROR = true;
  private static final boolean DONT_EXIT_AFTER_ERROR = false;
  private static final long NO_LINE_NO = 0;

  
  /**
  * Consistent way of printing errors - mainly because lineNo is not always required.
  * The message is logged as an error.
  * This method exits the program if the exitAfter flag is true.
  */
  private static void printError( long lineNo, String message, boolean exitAfter )
  {
    printError( lineNo, null, message, exitAfter );
  }

  /**
  * Consistent way of printing errors - mainly because lineNo is not always required.
  * The message is logged as an error, with the exception message appended if given.
  * This method exits the program if the exitAfter flag is true.
  */
  private static void printError( long lineNo, Exception  e, String message, boolean exitAfter )
  {
    String errorStart = "";
    // A line number of 0 (NO_LINE_NO) leaves out the "[Batch line n]" prefix, for errors not tied
    // to a batch line.
    if ( lineNo != NO_LINE_NO )
    {
      errorStart = "[Batch line " + Long.toString( lineNo ) + "] "; 
    }

    String finalMsg = errorStart + "ERROR: " + message;
    if ( e != null )
    {
      finalMsg = finalMsg + " (" + e.getMessage() + ")";
    }

    // Level 1 marks the entry as an error in both stderr and the log buffer.
    log(finalMsg,1); 

    // With exitAfter true this never returns, so callers must not count on running any code after
    // it.
    if ( exitAfter )
    {
      // The messages gathered so far are written to the log file before the process ends.
      try
      {
        FileUtil.writeFile( AICCGenerator.getLogPath() + File.separator + AICCGenerator.getLogFile(CLASS_NAME), PassiveCourseBatchCreator.message.toString());
      }
      catch (Exception x)
      {
      }
      System.exit( 1 );
    }
  }

  /**
  * Builds an error message the same way as printError, but returns it
  * instead of logging it.
  */
  private static String getErrorMessage( long lineNo, Exception  e, String message )
  {
    String errorStart = "";
    if ( lineNo != NO_LINE_NO )
    {
      errorStart = "[Batch line " + Long.toString( lineNo ) + "] "; 
    }

    String finalMsg = errorStart + "ERROR: " + message;
    if ( e != null )
    {
      finalMsg = finalMsg + " (" + e.getMessage() + ")";
    }

    return( finalMsg ); 
  }

  /**
  * Same as getErrorMessage(long, Exception, String ) but without the exception
  */
  private static String getErrorMessage( long lineNo,  String message )
  {
    return( getErrorMessage(lineNo, null, message ) );
  }

	/**
	 * Processes the batch file line by line. Errors on a single line are logged
   * and, unless stopAfterError is set, processing continues with the next line.
	 */
	public void processBatch(String contentDir, String batchFile, boolean stopAfterError )
	{
    // Counts only non-empty lines, because it is increased only when a line is handed on; blank
    // lines do not move the reported number.
    long lineNumber = 1;
    String currentLine;
    BufferedReader reader = null;
    FileInputStream byteInput = null;
    InputStreamReader charInput = null;

    // check batch file exists
    try
    {
      File batchFileDI = new File( batchFile );

      if ( ! batchFileDI.exists() )
      {
        // Exits the process, so the reader below is only opened for a file that exists.
        printError( 0, "batch file " + batchFile + " not found", EXIT_AFTER_ERROR );
      }

      reader = createReader( batchFileDI );
      currentLine = reader.readLine();
      while(currentLine != null)
      {
        try	
        {
          // Empty lines are skipped without any message.
          if (currentLine.length() > 0)
            processBatchLine( contentDir, currentLine, lineNumber++, stopAfterError );
	      }
	      catch(Exception e)
        {
          // A failure on one line is logged; the loop goes on with the next line unless
          // stopAfterError is set.
          log(e.getMessage(),1);
          if (stopAfterError)
            break;
        }
        currentLine = reader.readLine();
      }
      reader.close();
    }
    catch (SecurityException e)
    {
      // SecurityException and IOException stop the whole run, unlike per-line failures.
      printError( lineNumber, e, "batch file (" +batchFile+ ") security error", EXIT_AFTER_ERROR );
    }
    catch (IOException e)
    {
      printError( lineNumber, e, "error reading batch file " +batchFile  , EXIT_AFTER_ERROR );
    }
	}

	/**
	 * Processes a batch entry and creates the passive course.
	 */
	private void processBatchLine(String contentDir, String currentLine, long lineNo, boolean stopAfterError) throws IOException
	{

		int paramIndex = 0;
		BufferedReader strReader = null; 
		//passiveContentFile,playerVersion,passiveContentDir,title,desc,courseCode,courseVersion,optionalParams


    try {
      // standard CSV parser
      Vector tokens = FileUtilities.parseCSVRecord( currentLine, false, false );

		  boolean doDownloadableFlagOK = true;

		  // Seven columns (passiveContentFile up to courseVersion) are required; any columns after
		  // them are optional parameter strings.
		  if(tokens.size() < NO_OF_MANADORY_TOKENS)
      {
        doDownloadableFlagOK = false;
        String errorStr = "Invalid number of tokens in batch line, was expecting " + 
          Integer.toString( NO_OF_MANADORY_TOKENS );
        throw new ConversionException( getErrorMessage( lineNo, errorStr ));
      }

      if(doDownloadableFlagOK)
      {
		    // convert
		    createPassiveCourse(contentDir, tokens);
		    log("Line " + Long.toString(lineNo) + " done.",0);
      }
    } 
    catch (ConversionException e)
    {
      // The caught message already has its line prefix, so the rethrown text carries the line
      // number twice.
      throw new ConversionException( getErrorMessage( lineNo, e, "conversion error" ));
    }
  }

	private void validateCourseArgs(Vector details)
	{

		String passiveContentFileName = (String)details.get(0); 
		String url = (String)details.get(1); 

		String passiveContentDir = (String)details.get(2); 
    String title = (String)details.get(3);
    String desc = (String)details.get(4);
		String contentCode = (String)details.get(5);
		String contentVersion = (String)details.get(6);
		String courseHandlingLevel = (String)details.get(7);
		String verVersion = "";

		if (details.size() >= NO_OF_TOKENS_EXPECTED )
			verVersion = (String)details.get(8);
	}

	private void createPassiveCourse(String creatorClient, Vector details) throws ConversionException
	{
		try
		{
			CommandLine cl = new CommandLine();
			// A single PassiveCourseCreator is built lazily and reused for every batch line.
			if ( m_creator == null )
			{
				m_creator = new PassiveCourseCreator();
			}

			String[] optParamsAsArray;
			String currentTokenValue = "";
			int size = details.size();

			if(size >= NO_OF_MANADORY_TOKENS)
			{
				// Each column from index 7 on is parsed on its own and fed into the same
				// CommandLine, so later columns add to or overwrite earlier options.
				for (int i=NO_OF_MANADORY_TOKENS; i<size; i++ )
				{
					currentTokenValue = (String)details.get(i);
					optParamsAsArray = null;
					// "-LL" is a bare flag with no value, so it is passed as a one-element array
					// instead of going through parseOptionalArgs.
					if (!currentTokenValue.equalsIgnoreCase(CL_LIVE_LEARNING))
					{
						optParamsAsArray = parseOptionalArgs(currentTokenValue);
					}// end if
					else
					{
						optParamsAsArray = new String[1];
						optParamsAsArray[0] = currentTokenValue;
					}
					cl.processCommonOptions(optParamsAsArray, 0, CL_EXTRA_OPTIONS_TO_CONVERT_SINGLE_COURSE);
					// Must run before the setOption below: it clears any passiveContentDir or
					// externalContent given in the optional string, so the values from the fixed
					// columns win.
					checkForAndDisableDuplicateParams(cl);
					// Sets the external-content option from column 1, the same value passed as
					// playerVersion below.
					cl.setOption(CL_EXTERNAL_CONTENT_ARG, (String)details.get(1));
				}//end for
			}
			// Note the order: column 2 (passiveContentDir) is passed before column 1
			// (playerVersion).
			m_creator.createPassiveCourse(
				creatorClient,							//creatorClient
				(String)details.get(0),				// passiveContentFile
        (String)details.get(2),       // passiveContentDir
				(String)details.get(1),				// playerVersion
				(String)details.get(3),				// title
				(String)details.get(4),				// desc
				(String)details.get(5),				// courseCode
				(String)details.get(6),				// courseVersion
				cl									//optionalParams
   	  	);
		}
		catch(Exception ex)
		{
			// Any failure, including runtime exceptions, becomes a ConversionException with only
			// the original message; the stack trace is dropped.
			throw new ConversionException(ex.getMessage());
		}
	}
	// end of createPassiveCourse

	private String[] parseOptionalArgs(String line)
	{
		StringTokenizer argLine = null;
		String[] optionParams = null;
		String token = "";
		String option = "";
		String value = "";
		int i = 0;
		// Splits on every '-', so a value that contains a hyphen is cut into extra options.
		// Example: "-duration 30 -vendor Acme" gives tokens "duration 30 " and "vendor Acme", and
		// the result ["-duration","30","-vendor","Acme"].
		argLine = new StringTokenizer(line,"-");
		// Two slots per token, one for the option name and one for its value; every branch below
		// fills both.
		optionParams = new String[argLine.countTokens()*2];
		while(argLine.hasMoreTokens())
		{
			token = argLine.nextToken().toString();
			int spacePosition = token.indexOf(" ");
			if(spacePosition!=-1)
			{
				option = "-" + token.substring(0,spacePosition);
				optionParams[i] = option;
				i++;
				// The substring starts at the space itself, so the value begins with a space until
				// it is trimmed.
				value = token.substring(spacePosition,token.length());
				if((value == null)||(value.trim().length() == 0))
				{
					log("Error: Null or Empty value set for optional parameter: " + option + "  in batch File.",2);
					log("command:" + option + " value:" + value,2);
					value=" ";
				}
				else
				{
					value = value.trim();
				}
				optionParams[i] = value;
				i++;
			}// end if
			else
			{
				token = token.substring(0,token.length());
				option = "-" + token;
				optionParams[i] = option;
				i++;
				// An option with no space after it gets a single-space value, so the name/value
				// pairs stay aligned.
				value = " ";
				optionParams[i] = value;
				i++;
				log("Error: Null or Empty value set for optional parameter: " + option + "  in batch File.",2);
			}// end of else
		} // end of while
		return optionParams;
	}// end of parseOptionalArgs

	private BufferedReader createReader(File inputFile) throws FileNotFoundException, SecurityException
	{
    FileInputStream byteInput = null;
    InputStreamReader charInput = null;
    BufferedReader reader = null;

    // The reader uses the platform default charset; callers close it.
    byteInput = new FileInputStream(inputFile); 	
		charInput = new InputStreamReader(byteInput);	
		reader = new BufferedReader(charInput);
		return reader;
	}
	//end of createReader part

	private static void checkForAndDisableDuplicateParams(CommandLine cl)
	{
		try
		{
			// Clears options that must come only from the fixed batch columns; any exception here
			// is ignored and the options are kept.
			String passiveContentDirValue = cl.getOption(CL_PASSIVE_DIR_ARG);
			String externalContentValue = cl.getOption(CL_EXTERNAL_CONTENT_ARG);
			if(passiveContentDirValue!="")
			{
				System.out.println("Warning: the parameter passiveContentDir cannot be used in the optional parameter list: it will be ignored");
				cl.setOption(CL_PASSIVE_DIR_ARG,"");
			}
			if(externalContentValue!="")
			{
				cl.setOption(CL_EXTERNAL_CONTENT_ARG,"");
			}
		}
			catch(Exception ex)
			{
				//ignore
			}
	}//end check for and disable duplicate Params

  public static void log(String logText, int errorLevel)
	{
    // Only levels 0 (normal), 1 (error) and 2 (warning) are written; any other level is dropped.
    if ( errorLevel == 1 )
    {
      // Each entry goes to stderr and into the shared buffer that main writes to the log file at
      // the end.
      logText = AICCGenerator.getLogHeaderString("Error: ") + logText + "\r\n";
      System.err.println(logText);
      message.append(logText);
    } else if ( errorLevel == 0 )
    {
      logText = AICCGenerator.getLogHeaderString("Normal: ") + logText + "\r\n";
      System.err.println(logText);
      message.append(logText);
    }
    else if(errorLevel == 2)
    {
      logText = AICCGenerator.getLogHeaderString("Warning: ") + logText + "\r\n";
      System.err.println(logText);
      message.append(logText);
    }
	}// end of log
}
