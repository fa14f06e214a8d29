/*
 * Builds a course folder from passive HTML content. main reads six positional arguments plus
 * options into a CommandLine and hands them to createPassiveCourse. That method names the folder
 * after the course code, moves the content file or content directory into it, and has
 * PassiveContentConverter write an XML descriptor in an spcsf subfolder. It then writes
 * version.properties and install.inf and can zip the result. A second createPassiveCourse overload
 * takes the same data from a PassiveDataFile with a synthesized CommandLine and always calls
 * zipCourse. The static tempFolder is shared by main's -temp option and by unzipCourse and
 * rezipCourseUsingWinZip, which unpack to and rebuild from a per-course folder under it.
 */
package com.zenvinor.lms.integration.passive;

import com.zenvinor.lms.integration.CommandLine;
import com.zenvinor.lms.integration.ConversionException;
import com.zenvinor.lms.integration.PassiveContentConverter;
import com.zenvinor.lms.integration.passive.template.SGPage;
import com.zenvinor.util.RunCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/*****

 <b>Purpose:</b> Typical entry point for Java clients wanting to use passive content converter.
<br>Converts passive content into a course folder, optionally zipped.
Delegates to PassiveContentConverter for the actual conversion.


 *****/

public class PassiveCourseCreator
{
	/**
	 * Program name shown in the usage line that main prints when too few arguments are given.
	 */
	private final static String CLASS_NAME = "PassiveContentCreator";

	private final static String CL_PASSIVE_DIR_ARG =    			    "-passiveContentDir";
	private final static String CL_EXTERNAL_CONTENT_ARG =    			"-externalContent";
	private final static String CL_PLAYER_VERSION_ARG =    			    "-playerVersion";
	private final static String CL_ZIP_FILE_EXPORT =    			    "-zipFile";
	private final static String CL_STUDENT_GUIDE =    			     	"-sg";
	
	public final static String CL_DOWNLOAD_ALLOW =    	     		 	"-downloadable";
	
	public final static String CL_LIVE_LEARNING =    	        	 	"-LL";

	private final static String CL_DURATION_ARG =    			        "-duration";
	private final static String CL_SUMMARY_TEMPLATE_ARG =    			"-summaryTemplate";
	private final static String CL_VENDOR_ARG =    			            "-vendor";
	private final static String CL_LOCATION_ARG	=    					"-playerLocation";
	private final static String CL_RELATIVE_PATH_TO_COURSE_ROOT	=    	"-relativePathToCourseRoot";
	private final static String CL_PARAMETER_STRING_ARG	=    		    "-parameterString";
	private final static String CL_START_HANDLER_ARG =    			    "-startHandler";
	private final static String CL_RESULT_HANDLER_ARG =    			    "-resultHandler";
	private final static String CL_RUM_RESULT_HANDLER_ARG =    		    "-rumResultHandler";

	private final static String CL_PLAYER_VERSION_DEFAULT =    		    "1.0.0";
	/**
	 * Extra option names passed to processCommonOptions together with the count of positional
	 * arguments; -temp, read later in main, is not among them.
	 */
	private final static String[] CL_EXTRA_OPTIONS = 	new String[]{CL_PASSIVE_DIR_ARG, CL_PLAYER_VERSION_ARG, CL_EXTERNAL_CONTENT_ARG, CL_DURATION_ARG, CL_SUMMARY_TEMPLATE_ARG,
																	 CL_VENDOR_ARG, CL_LOCATION_ARG, CL_RELATIVE_PATH_TO_COURSE_ROOT, CL_PARAMETER_STRING_ARG,
																	 CL_START_HANDLER_ARG, CL_RESULT_HANDLER_ARG, CL_RUM_RESULT_HANDLER_ARG, CL_ZIP_FILE_EXPORT,
																	 CL_STUDENT_GUIDE, CL_DOWNLOAD_ALLOW, CL_LIVE_LEARNING};
	/**
	 * Positional arguments main requires, in this order: output dir, content file, title,
	 * description, course code, course version.
	 */
	private final static int  CL_NO_OF_MANDATORY_ARGS = 		6;

	/**
	 * Prepended to the lower-cased course code to name the course folder and descriptor, e.g. code
	 * JavaRef1 yields _pc_javaref1; validateCourseCode rejects codes already starting with it, so
	 * the prefix cannot appear twice.
	 */
	private final static String COURSE_ID_PREFIX = "_pc_";
	private final static String PASSIVE_FOLDER = "passive";
	private final static String CONTENT_FOLDER = "content";
	/**
	 * Subfolder of the course folder that createSPCSFFile recreates empty and fills with
	 * <courseID>.xml.
	 */
	private final static String SPCSF_FOLDER_NAME = "spcsf";
	/**
	 * INI-style file written by writeCourseVersionFile at the course folder root.
	 */
	private final static String COURSE_VERSION_FILENAME = "install.inf";
	/**
	 * Holds one line, PASSIVE_PLAYER_VERSION=<version>, written by createPlayerVersionFile.
	 */
	private final static String VERSION_FILENAME = "version.properties";
	private final static String VERSION_TAG_NAME= "PASSIVE_PLAYER_VERSION";


	protected String m_strPassiveFilename = null;
	protected String m_strCourseCode = null;
	
	public static final String	EXPRESS_PROPERTIES = "express.properties";
	public static final String	TEMP =	"temp";
	/**
	 * Defaults to the JVM temp directory; main replaces it with a non-empty -temp value, and
	 * unzipCourse and rezipCourseUsingWinZip both derive tempFolder/<course> from it, so they must
	 * run with the same value.
	 */
	static String				tempFolder = System.getProperty("java.io.tmpdir");


	/**
	 * Flags for printError: true ends the JVM with status 1 after printing.
	 */
	private final static boolean EXIT_AFTER_ERROR = 		true;
	private final static boolean DONT_EXIT_AFTER_ERROR = 	false;

	/**
		  Displays default usage for the passive content converter

		 @param cl to access optional parameters specified at the command line
	 */

	public static void showUsage(String programName, CommandLine cl)
	{
		System.out.println("usage: " + programName + "  <outPutDir> <passiveContentFilename> <title> <desc> <courseCode> <courseVersion> [ " +
						   CL_PASSIVE_DIR_ARG + " <path> " + CL_PLAYER_VERSION_ARG + " <version>" + PassiveContentConverter.getOptionalArgList(cl) + "]");
			System.out.println("Where:");
			System.out.println("<outPutDir>: Where the converted courses are places -MANDATORY-");
			System.out.println("<passiveContentFilename>: the FULL PATH to summary passive content html file, or the URL if the content is external -MANDATORY-");
			System.out.println("<title>: full title of course -MANDATORY-");
			System.out.println("<desc>: description of course -MANDATORY-");
			System.out.println("<courseCode>: lowercase alphanumeric code (example: javaref1) -MANDATORY-");
			System.out.println("<courseVersion>: major number followed by minor number (example: 1.1) -MANDATORY-");
			System.out.println(CL_PASSIVE_DIR_ARG + ": directory path containing passive files to copy to course folder");
			System.out.println(CL_PLAYER_VERSION_ARG + ": format string for player, format = \"X.X.X\" (default is " + CL_PLAYER_VERSION_DEFAULT + ")");
			System.out.println(CL_ZIP_FILE_EXPORT + ": yes|no export converted course as zip file");
			System.out.println(CL_STUDENT_GUIDE + ": yes|no required if course is Student Guide content");
			System.out.println(CL_LIVE_LEARNING + ": conversion for Live Learning");

			// Appended so the converter's own options are listed next to the ones this class
			// reads.
			System.out.println(PassiveContentConverter.getOptionalUsageText(cl));
	}

	public static void main(String[] args)
	{
		// Starting at 1 lets args[curArg-1] read the output dir while the post-increments walk
		// indices 1 to 5; after the course version is read curArg is 6, the mandatory count.
		int curArg = 1;

		CommandLine cl = new CommandLine();

		String outPutDirName = null;
		String strPassiveFileName = null;
		String strPassiveFileNamePath = null;
		String strTitle = null;
		String strDescription = null;
		String strCourseCode = null;
		String strCourseVersion = null;
		String strInputDir =   null;
		String strPlayerVersion = null;


		try
		{
			// With fewer than six arguments the usage is printed and the process exits with status
			// 1 before any args index is read.
			if (args.length < CL_NO_OF_MANDATORY_ARGS)
			{
				printError("Not enough arguments provided",DONT_EXIT_AFTER_ERROR);
				showUsage(CLASS_NAME, cl);
				System.exit(1);
			}

			//---- special arguments

			cl.processCommonOptions(args, CL_NO_OF_MANDATORY_ARGS, CL_EXTRA_OPTIONS);
			// -temp replaces the static tempFolder only when non-empty; an empty value keeps
			// java.io.tmpdir.
			String temp = cl.getOption("-temp");
			if (temp != null && temp.length() > 0)
				tempFolder = temp;
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			// An out-of-range index during option parsing is printed and ends the process with
			// status 1.
			printError(e,EXIT_AFTER_ERROR);
		}


		outPutDirName = args[curArg-1];
		strPassiveFileName = args[curArg++];
		strTitle = args[curArg++];
		strDescription = args[curArg++];
		strCourseCode =args[curArg++];
		strCourseVersion = args[curArg++];
		// May be null when -passiveContentDir is absent; createPassiveCourse treats null and empty
		// alike and then handles only the single content file.
		strInputDir =  cl.getOption(CL_PASSIVE_DIR_ARG);
		// Null or malformed values fall back to 1.0.0 in createPlayerVersionFile.
		strPlayerVersion = cl.getOption(CL_PLAYER_VERSION_ARG);

		PassiveCourseCreator create = new PassiveCourseCreator();
		try
		{
			 // Any failure reaches here as a ConversionException, because createPassiveCourse
			 // rewraps other exceptions, and is printed before exiting with status 1.
			 create.createPassiveCourse(outPutDirName, strPassiveFileName, strInputDir, strPlayerVersion,
									   strTitle, strDescription, strCourseCode, strCourseVersion, cl);
		}
		catch(ConversionException ex)
		{
			printError(ex,EXIT_AFTER_ERROR);
		}
	}


	private static void printError(String msg, boolean exitAfterError)
	{
		// Writes "ERROR: " plus the message to stderr; with exitAfterError true, code after the
		// call does not run.
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("ERROR: ").append(msg);
		System.err.println(strBuffer.toString());

		if (exitAfterError)
			System.exit(1);
	}

	private static void printError(Exception e, boolean exitAfterError)
	{
		StringBuffer strBuffer = new StringBuffer();
		// Class.toString adds a "class " prefix, e.g. "class java.io.IOException: Access denied".
		strBuffer.append(e.getClass().toString()).append(": ").append(e.getMessage());
		printError(strBuffer.toString(),exitAfterError);
	}


	/**
	 * Command-line path: names the course folder, moves content in, works out the content
	 * reference relative to the course root, then writes the spcsf XML, version.properties and
	 * install.inf, zipping at the end if -zipFile is yes. A ConversionException passes through
	 * unchanged; any other exception is rewrapped keeping only its message.
	 */
	public void createPassiveCourse( String destinationDir, String strPassiveFileName, String strInputDir, String playerVersion,
	                                String strTitle, String strDescription, String strCourseCode, String strCourseVersion,
	                                CommandLine cl ) throws ConversionException {

		int curArg = 0;
		String destinationDirName = null;
		File passiveContent = null;
		File extraPassiveFiles = null;

		PassiveContentConverter passiveContentConverter = null;
		try
		{
			String key = "";
			destinationDirName = destinationDir;
			boolean bIsContentExternal = isContentExternal(cl);
			String isLiveLearning = cl.getOption(CL_LIVE_LEARNING);
			

			String transportFileName = "";
			// Live Learning keeps the course code exactly as given, with no prefix, lower-casing
			// or validation, e.g. JavaRef1 stays JavaRef1; otherwise it becomes _pc_javaref1.
			if (isLiveLearning.equalsIgnoreCase("yes")) 
				transportFileName = strCourseCode;
			else
				transportFileName = createCourseID(strCourseCode);
			
			// createCourseFolder deletes any existing folder of that name first, so rerunning with
			// the same code replaces the earlier output.
			File converterOutputDir = createCourseFolder(destinationDirName, transportFileName);
			
			String sg = cl.getOption(CL_STUDENT_GUIDE);

			if (bIsContentExternal == false)
			{
				//---- copy passive content files (html and misc) to course folder

				passiveContent = new File(strPassiveFileName);
				// For a student guide (-sg yes) a missing file is not an error: the name is
				// retried relative to the content directory, and if still missing a generic page
				// is produced below.
				if (passiveContent.exists() == false)
				{
					if (!sg.equalsIgnoreCase("yes"))
						throw new ConversionException("Passive content file \"" + strPassiveFileName + "\" does not exist");
					else
					{
						if (sg.equalsIgnoreCase("yes"))
						{
							// E.g. directory /in and name index.html give /in/index.html, joined
							// with the platform separator.
							strPassiveFileName = strInputDir + File.separator + strPassiveFileName; 
							passiveContent = new File(strPassiveFileName);
						}
					
					}

				}

				// A given directory must exist and be a directory; otherwise conversion stops with
				// a ConversionException.
				if ((strInputDir != null) && (strInputDir.length() > 0))
				{
					extraPassiveFiles = new File(strInputDir);
					if ( (extraPassiveFiles.exists() == false) || (extraPassiveFiles.isDirectory() == false) )
						throw new ConversionException("Passive content dir \"" + strInputDir + "\" is invalid");
				}

				//---- ask for a generic student guide page
				if (sg.equalsIgnoreCase("yes") && !passiveContent.exists())
				{
					// Only for student guides whose file is still missing after the retry;
					// template files are copied into the content directory and SGPage is asked for
					// a page there, so that directory must be given.
					createStudentPage(extraPassiveFiles);
				}

				// When a directory is given its whole tree is transferred and the content file is
				// not handled separately, so it must lie inside that directory.
				copyPassiveFiles(converterOutputDir, passiveContent, extraPassiveFiles);
			}

			//---- create spcsf folder and content xml file

			String str = "";

			// str becomes the content reference written into the descriptor: the URL as given for
			// external content, otherwise a path relative to the course folder.
			if (bIsContentExternal)
			{
				str = strPassiveFileName;
			}
			else if ((strInputDir != null) && (strInputDir.equalsIgnoreCase("") == false))
			{
				
				// Outside Live Learning both paths are lower-cased before matching, so the match
				// ignores case and the resulting relative path is lower-case.
				if (!isLiveLearning.equalsIgnoreCase("yes")) {
					strPassiveFileName = strPassiveFileName.toLowerCase();
					strInputDir = strInputDir.toLowerCase();
				}
				
				String fullFilePath = strPassiveFileName; 
				int contextStartIx = -1;
				
				// strPassiveFileName must contain a separator here; otherwise substring(0, -1)
				// throws and the method fails with a ConversionException carrying that message.
				String partPath = strPassiveFileName.substring(0, strPassiveFileName.lastIndexOf(File.separator));
				
				// The directory string may match anywhere in the parent path, not only at its
				// start; contextStartIx marks where the match begins.
				contextStartIx = partPath.indexOf(strInputDir);
				

				// When no match is found only a message is printed and str stays empty, so the
				// descriptor receives an empty content reference.
				if (contextStartIx == -1)
					System.out.println("Constraint broken: The 'PassiveContentFile' must be contained within the folder specified by the 'PassiveContentDir' parameter.");
				else if (strPassiveFileName.equalsIgnoreCase(strInputDir) || strInputDir.equalsIgnoreCase(""))
				{
					// Taken when the file path and the directory are the same string; the
					// reference is then just the file's name.
					str = strPassiveFileName;
					if (!bIsContentExternal) str = passiveContent.getName();
				}
				else
				{
					str = strPassiveFileName;
					if (!bIsContentExternal) {
						// Cuts everything up to the end of the matched directory, e.g. file
						// /in/sub/page.html with dir /in gives /sub/page.html, and the leading
						// separator is then dropped to leave sub/page.html.
						String fileName = strPassiveFileName.substring( contextStartIx+strInputDir.length(), strPassiveFileName.length());
						if (fileName.indexOf(File.separator) == 0)
							fileName = fileName.substring(1, fileName.length());

						str = fileName;
					}
					
				}
				// Gives URL-style separators, e.g. sub\page.html becomes sub/page.html.
				str = str.replace('\\', '/');
			}
			else
				str = passiveContent.getName();


			// The descriptor goes to spcsf/<transportFileName>.xml inside the course folder.
			createSPCSFFile(converterOutputDir, transportFileName, str, strTitle,
			                strDescription, strCourseCode, cl);

			//---- add course version file

			createPlayerVersionFile(converterOutputDir, playerVersion);
			// Throws for a version not in major.minor form or with a zero major, after
			// version.properties has already been written.
			createCourseVersionFile(converterOutputDir, strCourseVersion, strTitle, transportFileName);
			

			//---- zip course files
			if (cl.getOption(CL_ZIP_FILE_EXPORT).equalsIgnoreCase("yes"))
			{
				// The archive is written as <folderName>.zip beside the course folder, and the
				// folder is then deleted so only the archive remains.
				zipCourse(converterOutputDir.getParent(), converterOutputDir.getAbsolutePath(), converterOutputDir.getName(), true);
				FileUtilities.deleteDir(converterOutputDir);
			}
		}
		catch (ConversionException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			String msg = ex.getMessage();
			throw new ConversionException(msg);
		}

	}


	public void createPassiveCourse( String destinationDir, PassiveDataFile passiveContents ) throws ConversionException
	{
		// Same as the three-argument form, with no window parameters.
		this.createPassiveCourse( destinationDir, passiveContents, null );
	}

	/**
	 * PassiveDataFile path: required fields are checked, the destination must already exist, and
	 * the code always gets the _pc_ prefix. The content file must exist, with no student-guide
	 * fallback. Unlike the command-line path, the unzipped folder is left in place after zipping.
	 */
	public void createPassiveCourse( String destinationDir, PassiveDataFile passiveContents, String windowParameters ) throws ConversionException
	{
		int curArg = 0;
		File converterOutputDir = null;
		String destinationDirName = null;
		File passiveContent = null;
		File extraPassiveFiles = null;
		PassiveContentConverter passiveContentConverter = null;

		try
		{
			checkDataFile(passiveContents);
			destinationDirName = checkDestinationDir(destinationDir);
			boolean bIsContentExternal = passiveContents.getExternalContentFlag();

			String transportFileName = createCourseID(passiveContents.getCourseCode());

			converterOutputDir = createCourseFolder( destinationDirName, transportFileName );

			if (bIsContentExternal == false)
			{
				//---- copy passive content files (html and misc) to course folder
				passiveContent = new File(passiveContents.getContentFilename());
				if (passiveContent.exists() == false)
				{
					throw new ConversionException("Passive content file \"" + passiveContents.getContentFilename() + "\" does not exist");
				}

				String contentDir = passiveContents.getContentDir();
				if ((contentDir != null) && (contentDir.length() > 0))
				{
					extraPassiveFiles = new File(contentDir);
					if ( (extraPassiveFiles.exists() == false) || (extraPassiveFiles.isDirectory() == false) )
						throw new ConversionException("Passive content dir \"" + contentDir + "\" is invalid");
				}

				copyPassiveFiles(converterOutputDir, passiveContent, extraPassiveFiles);
			}

			//---- create spcsf folder and content xml file

			String str = passiveContents.getContentFilename();
			if (bIsContentExternal == false)
			{
				str = passiveContent.getName();
			}

			// Built after the content is in place but before the descriptor, since createSPCSFFile
			// hands it to the converter.
			CommandLine cl = createCommandFromDataFile( passiveContents, windowParameters );

			createSPCSFFile(converterOutputDir, transportFileName, str, passiveContents.getTitle(),
			                passiveContents.getDesc(), passiveContents.getCourseCode(), cl);

			//---- add course version file
			createPlayerVersionFile(converterOutputDir, passiveContents.getPlayerVersion());
			
			createCourseVersionFile(converterOutputDir, passiveContents.getCourseVersion(), 
														passiveContents.getTitle(), transportFileName);


			//---- zip course files
			zipCourse(converterOutputDir.getParent(), converterOutputDir.getAbsolutePath(), converterOutputDir.getName(), true);

		}
		catch (ConversionException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			String msg = ex.getMessage();
			throw new ConversionException(msg);
		}
	}

	/**
	 * Only null fields are rejected, empty strings pass; the order of checks decides which message
	 * is reported when several fields are missing.
	 */
	private void checkDataFile(PassiveDataFile pData) throws ConversionException {
		if (pData.getContentFilename() == null)
			throw new ConversionException("Error: no passive content root filename defined");
		if (pData.getTitle() == null)
			throw new ConversionException("Error: no passive course title defined");
		if (pData.getDesc() == null)
			throw new ConversionException("Error: no passive course description defined");
		if (pData.getCourseCode() == null)
			throw new ConversionException("Error: no passive course code defined");
		if (pData.getCourseVersion() == null)
			throw new ConversionException("Error: no passive course version defined");
	}

	/**
	 * Builds a CommandLine holding the same option names main would parse, so the converter reads
	 * the same options on both paths.
	 */
	private CommandLine createCommandFromDataFile( PassiveDataFile pData, String windowParameters ) throws ConversionException
	{
		CommandLine cl = new CommandLine();

		boolean isExternalContentFlag = pData.getExternalContentFlag();
		String externalContentVal = "no";
		if (isExternalContentFlag)
			externalContentVal = "yes";

		cl.setOption(CL_EXTERNAL_CONTENT_ARG, externalContentVal);

		String duration = pData.getDuration();

		if (duration != null)
		{
			String duraStr;
			try
			{
				// Integer.decode accepts decimal, 0x or # hex and leading-zero octal, so "0x1E"
				// becomes "30" and "010" becomes "8"; a non-numeric duration fails the whole
				// conversion.
				duraStr = ((Integer)(Integer.decode(duration))).toString();
			}
			catch (Exception e)
			{
				throw new ConversionException( e.getMessage() );
			}

			cl.setOption(CL_DURATION_ARG, duraStr);
		}

		String str = pData.getVendor();
		if (str != null)
		{
			cl.setOption(CL_VENDOR_ARG, str);
		}

		str = pData.getLangCode();
		if (str != null)
		{
			// -language and -windowParameters are set only on this path; neither is in
			// CL_EXTRA_OPTIONS.
			cl.setOption("-language", str);
		}

		if ( (windowParameters != null) && (windowParameters.length() > 0) )
		{
			cl.setOption("-windowParameters", windowParameters);
		}


		return cl;
	}

	private String checkDestinationDir( String destDir ) throws ConversionException
	{
		String outputDir = destDir;
		String outputDirName_wo_backslash = null;

		// Returns the form without the trailing slash, so later joins with File.separator do not
		// double it; the directory must already exist.
		outputDirName_wo_backslash = FileUtilities.removeTrailingSlashIfAny(outputDir);
		File f = new File(outputDirName_wo_backslash);
		if ( (f.exists() == false) || (f.isDirectory() == false) )
		{
			throw new ConversionException("Destination directory " + destDir + " is invalid");
		}
		else
		{
			return outputDirName_wo_backslash;
		}
	}

	private boolean isContentExternal( CommandLine cl )
	{
		boolean bRetVal = false;

		String externalAsStr = cl.getOption(CL_EXTERNAL_CONTENT_ARG);
		// A value counts as external when its first letter is y or Y, e.g. yes, Y or yep; an empty
		// value does not.
		if (   (externalAsStr != "")
			&& (externalAsStr.length() > 0)
			&& (externalAsStr.toLowerCase().charAt(0) == 'y') )
		{
			bRetVal = true;
		}

		return bRetVal;
	}

	private String checkContentServerDirectory( String serverDir ) throws ConversionException
	{
		String srvRootDir = serverDir;
		String srvContentDir = null;

		srvContentDir = srvRootDir + File.separator + "web";
		File f = new File(srvContentDir);
		if ( (f.exists() == false) || (f.isDirectory() == false) )
		{
			throw new ConversionException("Content directory " + serverDir + " is invalid");
		}

		//---- attempt to create passive sub folder in case it doesn't exists yet

		srvContentDir += File.separator + "passive";
		File f1 = new File(srvContentDir);
		if ( (f1.exists() == false) )
		{
			f1.mkdir();
		}

		//---- attempt to create content sub folder in case it doesn't exists yet

		srvContentDir += File.separator + "content";
		File f2 = new File(srvContentDir);
		if ( (f2.exists() == false) )
		{
			f2.mkdir();
		}

		return srvContentDir;
	}

	private String createCourseID( String strCourseCode )
	  throws ConversionException
	{
		String strCourseID =  null;
		String validatedCourseCode = null;

		validatedCourseCode = validateCourseCode(strCourseCode);
		strCourseID = COURSE_ID_PREFIX + validatedCourseCode;

		return strCourseID;
	}

	private File createCourseFolder( String strOutputDir, final String strCourseID )
	  throws ConversionException
	{
		StringBuffer strBuffer = new StringBuffer();

		strBuffer.append(strOutputDir).append(File.separator).append(strCourseID);

		File converterOutputDir = new File( strBuffer.toString() );
        if ( (converterOutputDir.exists()) && (converterOutputDir.isDirectory()) )
        {
			// Any existing folder is removed recursively before mkdir, so earlier output is
			// replaced rather than merged.
			FileUtilities.deleteDirectoryRecusively(converterOutputDir);
		}
		converterOutputDir.mkdir();

		return converterOutputDir;
	}

	private void copyPassiveFiles(File converterOutputDir, File passiveContent,
								  File extraPassiveFiles) throws ConversionException
	{
		//---- copy any misc passive files

		if (extraPassiveFiles != null) {
			String strInputDirName = extraPassiveFiles.getAbsolutePath();
			String  strCourseCreateFolder = converterOutputDir.getAbsolutePath();
			int i =0;
			// Each listed path is joined to both the input directory and the course folder, so the
			// tree keeps its layout inside the course folder.
			Vector v = FileUtilities.listFilesRecursively(strInputDirName);
			String currentFile;
			String filterTypes[] = null;
			String filterOptions[] = null;
			for (i=0; i<v.size(); i++)
			{
			    currentFile = (String)v.get(i);
			    FileUtilities.move(strInputDirName + File.separator + currentFile,
			    					strCourseCreateFolder + File.separator + currentFile,false);
			}
		}

		// The content file is moved on its own only when no directory is given, to the course
		// root, and only if no file of that name is already there.
		if (extraPassiveFiles == null)
		{
			File passiveContentNewLocation = new File( converterOutputDir.getAbsolutePath() + File.separator + passiveContent.getName() );
			if (!passiveContentNewLocation.exists())
				FileUtilities.move(passiveContent.getAbsolutePath(),
				 converterOutputDir.getAbsolutePath() + File.separator + passiveContent.getName(), false);
		}
	}


	private void createSPCSFFile( File converterOutputDir, String strCourseID, String strPassiveFileNamePath,
	                              String strTitle, String strDescription, String strCourseCode, CommandLine cl )
	 throws ConversionException
	{
		StringBuffer strBuffer = new StringBuffer();

		strBuffer.append(converterOutputDir.getAbsolutePath()).append(File.separator).append(SPCSF_FOLDER_NAME);

		File spcsfFolder = new File( strBuffer.toString() );
		// The spcsf folder is recreated empty each time, so a descriptor left by an earlier run
		// cannot remain beside the new one.
		if ( (spcsfFolder.exists()) && (spcsfFolder.isDirectory()) )
		{
			FileUtilities.deleteDirectoryRecusively(spcsfFolder);
	   	}

	   	spcsfFolder.mkdir();

		// Reuses the buffer to build spcsf/<courseID>.xml, the path handed to the converter as its
		// output file.
		strBuffer.setLength(0);
		strBuffer.append(spcsfFolder.getAbsolutePath()).append(File.separator).append(strCourseID).append(".xml");

		PassiveContentConverter converter = new PassiveContentConverter(converterOutputDir.getAbsolutePath(),
																		strPassiveFileNamePath, strTitle,
																		strDescription, strCourseCode,
																		strBuffer.toString(), cl);

		try
		{
			converter.emitCSF();
		}
		catch (Exception ex)
		{
			// Any failure from emitCSF is rewrapped keeping only its message.
			throw new ConversionException(ex.getMessage());
		}
	}

	private String validateCourseCode( String strCourseCode )
	  throws ConversionException
	{
		String strValidCode = null;

		if (strCourseCode == null)
		{
			throw new ConversionException("There must be a course code defined");
		}
		else if (strCourseCode == "")
		{
			throw new ConversionException("There must be a course code defined");
		}

		// The prefix check runs after lower-casing, so _PC_Java becomes _pc_java and is rejected;
		// Java1 is returned as java1.
		strValidCode = strCourseCode.toLowerCase();
		if (strValidCode.startsWith(COURSE_ID_PREFIX))
		{
			StringBuffer  strBuffer = new StringBuffer();
			strBuffer.append("Course code ").append(strValidCode).append(" starts with course ID prefix ");
			strBuffer.append(COURSE_ID_PREFIX);
			throw new ConversionException(strBuffer.toString());
		}

		return strValidCode;
	}

	private String getFilePostfix( File passiveContent )
	{
		String strPostfix = null;

		String name = passiveContent.getName();
		int ix = name.lastIndexOf('.');
		if (ix > 0)
		{
			strPostfix = name.substring(++ix);
		}

		return strPostfix;
	}

	private void createPlayerVersionFile( File converterOutputDir, String strPlayerVersion ) throws ConversionException
	{
		String playerVersion =  CL_PLAYER_VERSION_DEFAULT;

		// Falls back to 1.0.0 when the value is null, empty or not three dot-separated numbers,
		// e.g. 2.1 writes PASSIVE_PLAYER_VERSION=1.0.0 while 2.1.3 is kept.
		if ((strPlayerVersion != null) && (strPlayerVersion.length() > 0) && (isVersionFormatOK(strPlayerVersion)))
			playerVersion = strPlayerVersion;

		try
		{
			File versionFile = new File( converterOutputDir.getAbsolutePath() + File.separator + VERSION_FILENAME );
			FileWriter fileWriter = new FileWriter(versionFile);
			fileWriter.write(VERSION_TAG_NAME + "=" + playerVersion);
			fileWriter.close();
       }
		catch (IOException ex)
		{
			throw new ConversionException( ex.getMessage() );
		}
	}

	private void createCourseVersionFile( File converterOutputDir, String strCourseVersion,  String strCourseName, String strCourseID) throws ConversionException
	{
		long majorVersion = 0L;
		long minorVersion = 0L;
		String strMajorVersion = null;
		String strMinorVersion = null;
		boolean foundVersion = false;
		int ixDot = 0;

		try {
			ixDot = strCourseVersion.indexOf('.');
			// Splits at the first dot: 1.1 gives major 1 and minor 1. The format exception follows
			// for 0.5 (zero major), "1." (nothing after the dot), 1 (no dot), or 1.x and 1.2.3
			// (minor fails to parse, printed without exiting).
			if (ixDot != -1 && ixDot < strCourseVersion.length() - 1) {
				strMajorVersion = strCourseVersion.substring(0, ixDot);
				majorVersion = (new Long(strMajorVersion)).longValue();
				strMinorVersion = strCourseVersion.substring(ixDot + 1);
				minorVersion = (new Long(strMinorVersion)).longValue();
				if (majorVersion!=0)
					foundVersion = true;
			}
		} catch (Exception e) {
			printError(e, false);
		}

		if (foundVersion == false)
			throw new ConversionException( "Bad format for course version: expect <major#>.<minor#>" +
											   ", instead got >" + strCourseVersion + "<" );

		writeCourseVersionFile(converterOutputDir, majorVersion, minorVersion , strCourseName, strCourseID);
	}

	/**
	 * Writes a section named after the course ID, then CourseName, MajorVersion, MinorVersion and
	 * CourseCode, each ended by the platform line separator; CourseCode holds the course ID, e.g.
	 * [_pc_javaref1] and CourseCode=_pc_javaref1.
	 */
	private void writeCourseVersionFile( File converterOutputDir, long majorVersion,
											long minorVersion, String strCourseName, String strCourseID )
		   throws ConversionException
	{
		try
		{
			File versionFile = new File( converterOutputDir.getAbsolutePath() + File.separator + COURSE_VERSION_FILENAME );
			FileWriter fileWriter = new FileWriter(versionFile);
			String CRLF = System.getProperty("line.separator");
			fileWriter.write("[" + strCourseID + "]" + CRLF);
			fileWriter.write("CourseName=" + strCourseName + CRLF);
			fileWriter.write("MajorVersion=" + Long.toString(majorVersion) + CRLF);
			fileWriter.write("MinorVersion=" + Long.toString(minorVersion) + CRLF);
			fileWriter.write("CourseCode=" + strCourseID + CRLF);
			fileWriter.close();
       }
		catch (IOException ex)
		{
			throw new ConversionException( ex.getMessage() );
		}
	}

	private boolean isVersionFormatOK( String strVersion )
	{
		boolean bOk=false;
		int ixDot = 0;
		int endIx = 0;

		int beginIx= 0;
		long versionNb = 0L;
		String sub = null;

		try
		{
			ixDot = strVersion.indexOf('.');
			if (ixDot != -1)
			{
				endIx = ixDot;
				versionNb = Long.decode(strVersion.substring(0, endIx)).longValue();

				ixDot = strVersion.indexOf('.', ixDot+1);
				if (ixDot != -1)
				{
					beginIx = endIx;
					endIx = ixDot;
					versionNb = Long.decode(strVersion.substring(beginIx+1, endIx)).longValue();

					if (strVersion.lastIndexOf('.') == endIx)
					{
						beginIx = endIx;
						versionNb = Long.decode(strVersion.substring(beginIx+1)).longValue();
						bOk = true;
					}
				}
			}
		}
		catch (NumberFormatException nfx)
		{
		}

		return bOk;
	}
	
	/**
	 * Builds a zip archive of all the course content specified including sub directories.
	 * Each course entry in the zip file is rooted at the course name directory to look 
	 * like common directory structure.
	 * 
	 * @param zipOutputFolder - The folder to place the zip archive in
	 * @param courseInputFolder - The folder containing the course to zip
	 * @param courseName - The name of the course being zipped
	 * @param deleteOld - Should the old zip be deleted if it already exists?
	 */
	public void zipCourse(final String zipOutputFolder, final String courseInputFolder, final String courseName, boolean deleteOld)
	{

		// The archive goes to <zipOutputFolder>/<courseName>.zip.
		String zipURLName = zipOutputFolder + File.separator + courseName + ".zip";
		boolean zipIt = false;

		File oldZip = new File(zipOutputFolder + File.separator + courseName + File.separator  + 
															   courseName + ".zip");
		// Zipping is skipped only when the file checked above exists and deleteOld is false;
		// otherwise that file is deleted if present and the archive is built.
		if  (oldZip.exists() && deleteOld)
		{
			//---- delete old course zip before creating a new one

		    System.out.println("Removing old course zip: " +  zipURLName + '\n');
		   	oldZip.delete();
			zipIt = true;
		}
		else if (!oldZip.exists())
		{
			zipIt = true;
		}

		if (zipIt)
		{
			FileUtilities.zip(zipURLName, courseInputFolder, courseName,  courseName + "z.exe");
		}
	}
	
	/**
	 * Rebuilds the course zip with the WinZip command line tool from the unpacked
	 * copy of the course in the temp folder, then deletes that unpacked copy.
	 * 
	 * @param zipOutputFolder - The folder whose course sub folder receives the zip archive
	 * @param courseName - The name of the course being zipped
	 */
	public void rezipCourseUsingWinZip(final String zipOutputFolder, final String courseName)
	{
		// Expects the tree unzipCourse leaves at tempFolder/<course>; the target zip is deleted
		// first so the tool creates the archive fresh.
		String zipURLName = zipOutputFolder + File.separator + courseName + File.separator + courseName + ".zip";
		new File(zipURLName).delete();
		String[] command = {"wzzip", "-rp", zipURLName, tempFolder + File.separator + courseName + File.separator + "*.*", "-ybc"};
		try	
		{
			// A non-zero exit code only prints a message; the temp tree is deleted in either case,
			// and only an exception becomes a ConversionException.
			if ((RunCommand.processCommandLine(command, new StringBuffer()) != 0))
				System.out.println("Error ziping course using winzip " + courseName);

	
			FileUtilities.deleteDir(new File(tempFolder + File.separator + courseName + File.separator)); 
		}
		catch (Exception ex)
		{
			throw new ConversionException( "Unable to zip course using winzip " + courseName);	
		}

	}
	
	/**
	 * Unpacks a zipped course into a folder named after the course inside the
	 * temp folder.
	 * 
	 * @param zipOutputFolder - The folder with the zip archive 
	 * @param courseName - The name of the course being unzipped
	 */
	public void unzipCourse(final String zipOutputFolder, final String courseName)
	{
		// Entries end up under "<temp>/<course>/". A missing zip only prints a stack trace and
		// returns without unpacking.
		String zipURLName = zipOutputFolder + File.separator +  File.separator + courseName + ".zip";
		// The same tempFolder/<course> folder that rezipCourseUsingWinZip later zips and deletes.
		String unpackFolder = tempFolder + File.separator + courseName + File.separator;
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(zipURLName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
            return;
		}

		ZipInputStream zis = new ZipInputStream(fis);

		ZipEntry ze = null;

		byte[] b = new byte[4096];

		// Creates the unpack folder before the loop so directory checks and writes below have a
		// base.
		new File(unpackFolder).mkdirs();
        try {
			while ((ze = zis.getNextEntry()) != null) {
				// An IOException on one entry is printed and the loop continues with the next
				// entry.
				try {
					String courseZipName = ze.getName(); 
					
					// Entries not starting with the course name get it in place of their first
					// path segment, e.g. in course java1 the entry docs/a.html becomes
					// java1/a.html; / is searched when the entry lacks the platform separator.
					if (!courseZipName.startsWith(courseName))
					{
						String fileSeparator = File.separator;
						if (courseZipName.indexOf(fileSeparator) == -1)
							fileSeparator = "/";
						courseZipName = courseName + courseZipName.substring(courseZipName.indexOf(fileSeparator),courseZipName.length()); 
					}
						

					// Since unpackFolder already ends in the course name, files land under
					// tempFolder/<course>/<course>/.
					String courseFilename = unpackFolder + File.separator + courseZipName;
					// Canonical paths resolve .. segments, so an entry whose path leaves
					// unpackFolder raises an IOException, printed before the next entry is read.
					if (!isInsideFolder(new File(unpackFolder), new File(courseFilename)))
						throw new IOException("Zip entry \"" + ze.getName() + "\" lies outside of " + unpackFolder);
					if (ze.isDirectory())
					{
						new File(courseFilename).mkdirs();
						continue;
					}

					// Get folder that is assumed to be only folder in path
					new File(courseFilename).getParentFile().mkdirs();

					FileOutputStream fos = new FileOutputStream(courseFilename);
					int bytes_read;
					// read returns -1 at the end of the current entry, not of the whole archive,
					// so each file receives only its own bytes.
					while ((bytes_read = zis.read(b)) != -1) 
						fos.write(b, 0, bytes_read);

					fos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
	        
			fis.close();

		} catch (IOException e1) {
			e1.printStackTrace();
		} 
	
	}

	private static boolean isInsideFolder( File folder, File file ) throws IOException
	{
		// Appending the separator stops a sibling such as /tmp/java10 from matching the base
		// /tmp/java1.
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	private void cleanUpAfterError( File converterOutputDir )
	{
		if (converterOutputDir != null)
		{
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append("An error has occured. Attempting to delete course folder >");
            strBuffer.append(converterOutputDir).append("<");
            printError(strBuffer.toString(),DONT_EXIT_AFTER_ERROR);
			FileUtilities.deleteDirectoryRecusively(converterOutputDir);
		}
	}
	private String createStudentPage( File extraPassiveFiles)
	{
		String htmlString = "";
		try
		{
			// The Template folder in the working directory is tried first.
			String sourcePath = System.getProperty("user.dir") + File.separator + "Template";
			File templateFolder = new File(sourcePath);
			// The fallback to Template beside the working directory applies when the working
			// directory has none but itself exists; the fallback folder is not checked before use.
			if(!templateFolder.exists() && templateFolder.getParentFile().exists())
			{
				// fall back to a Template folder beside the working directory
				File userDirFile = new File( System.getProperty("user.dir") );
				sourcePath = userDirFile.getParentFile().getAbsolutePath()+File.separator +"Template";
			}
			

			// copy style files, graphics to course folder
			FileUtilities.copyCourseFiles(sourcePath, extraPassiveFiles.getAbsolutePath());
			SGPage sgpage= new SGPage();
			// The caller ignores the returned HTML; only the files the copy and SGPage leave in
			// the content directory are used by the later transfer.
			htmlString = sgpage.createStudentGuidePage(extraPassiveFiles, sourcePath);

		}
		catch (Exception ex)
		{
			// Any failure, including a null content directory, is rewrapped keeping only its
			// message.
			throw new ConversionException( ex.getMessage() );
		}
		return htmlString;
	}
}
