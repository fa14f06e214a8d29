package com.zenvinor.classic;

import com.zenvinor.lms.integration.ClassicSMFConverter;
import com.zenvinor.lms.integration.CommandLine;
import com.zenvinor.lms.integration.ConversionException;
import com.zenvinor.lms.integration.SpcsfConverter;
import com.zenvinor.util.RunCommand;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Post-processes an installed Classic content tree: generates SPCSF files for
 * each course and zips courses, player files and language skins
 */
public class ClassicPostInstall
{
	private final String classicInstallInfFile = "install.inf";
	private String contentDir;
	private String jandsDirStr;
	private String jDirStr;
	private String zipStart = "cbtlib";
	private Properties skinProps;
	private Properties spcsfProps;
	private boolean deleteCourseZip;
	private boolean spcsfOnly;
	private boolean playerInstalled = true;
	private OutputStreamWriter logFile = null;
	private String langxmllocation;
	static String tempFolder = System.getProperty("java.io.tmpdir");
	
	/**
	*  Constructor for the ClassicPostInstall object
	*
	*@param  contentDir        directory where content lives on file system
	*@param  deleteCourseZip   delete course zip file before zipping again
	*@param  spcsfOnly         only generate SPCSF file(no zipping)
	*@param  langxmllocation   location of the lang2encoding.xml file
	*/
	public ClassicPostInstall(String contentDir,boolean deleteCourseZip, boolean spcsfOnly, String langxmllocation)
	{
		this(contentDir,deleteCourseZip,spcsfOnly,null,null,langxmllocation);
	}


	/**
	*  Constructor for the ClassicPostInstall object
	*
	*@param  contentDir        directory where content lives on file system
	*@param  deleteCourseZip   delete course zip file before zipping again
	*@param  spcsfOnly         only generate SPCSF file(no zipping)
	*@param  propsDir          directory where properties files lie
	*@param  skinStream        stream to getSkinToISO properties
	*@param  langxmllocation   location of the lang2encoding.xml file
	*/
	public ClassicPostInstall(String contentDir,
		boolean deleteCourseZip,
		boolean spcsfOnly,
		String propsDir,
		InputStream skinStream,
		String langxmllocation)
	{
		this.contentDir = contentDir;
		this.spcsfOnly = spcsfOnly;
		this.deleteCourseZip = deleteCourseZip;
		this.langxmllocation = langxmllocation;
		InputStream is = null;
		spcsfProps = new Properties();
		try
		{
			if ((propsDir != null) && !propsDir.equals(""))
			{
				is = new FileInputStream(new File(propsDir + File.separator + "ClassicPostInstall.properties"));
			}
			else
			{
				is = new FileInputStream(new File("ClassicPostInstall.properties"));
			}
			// Missing or unreadable properties leave spcsfProps empty, and generateSPCSF then uses
			// its defaults.
			spcsfProps.load(is);
			is.close();
		}
		catch (Exception x)
		{
			System.out.println("Error loading converter properties for SPCSF defaults");
		}
		//load the SkinToISO properties
		is = null;
		skinProps = new Properties();
		try
		{
			// A supplied skinStream takes precedence over propsDir and the working directory.
			if (skinStream != null)
			{
				is = skinStream;
			}
			else if ((propsDir != null) && !propsDir.equals(""))
			{
				is = new FileInputStream(new File(propsDir + File.separator + "SkinToISO.properties"));
			}
			else
			{
				is = new FileInputStream(new File("SkinToISO.properties"));
			}
			skinProps.load(is);
			is.close();
		}
		catch(Exception x)
		{
			x.printStackTrace();
			System.out.println("Error loading SkinToISO.properties file");
		}
	}

	/**
	*  Summary of processDir
	*  Does the following:
	*  1.  Calls processCourses method for processing courses
	*  2.  If Classic Player installed, zips player files and language skins
	*/
	public void processDir()
	{
		//open log files
		logFile = FileUtilities.createOutputStreamWriter(new File("error.log"));	
		//get course directory and set up jcb directories
		String cbtlibDir = contentDir +File.separator+"Web"+File.separator+"cbtlib"+File.separator;
		jandsDirStr = cbtlibDir+File.separator+"jcb"+File.separator+"jands"+File.separator;
		jDirStr = cbtlibDir+File.separator+"jcb"+File.separator+"j"+File.separator;
		// Without the j directory the player and skins are not zipped, though courses are still
		// processed.
		if (! FileUtilities.isDirectory(jDirStr))
		{
			playerInstalled = false;
			System.out.println("No Jasmine Player detected, not zipping player files and skins");
		}
		//do courses
		processCourses(cbtlibDir);
		//if player installed, zip up player and language skins
		if ((! spcsfOnly) && playerInstalled)
		{
			System.out.println("Zipping player files");
			zipPlayerFiles(cbtlibDir);
			System.out.println("Zipping language skins");
			zipLanguageSkins(cbtlibDir);
		}
		// The log is closed last, after all writeError calls made while processing courses.
		try
		{
			logFile.close();
		}
		catch (Exception x)
		{}
	}

	/**
	 * Move Player Files from CBTLib directory to the content directory
	 * @param destDir
	 */
	private void copyPlayerFiles(String destDir)
	{
		System.out.println("Moving player files...");
		String sourceDir = "cbtlib" + File.separator + "jcb" +File.separator;
		String[] fileList = FileUtilities.getDirectoryList(sourceDir);
		if (fileList != null)
		{
			for (int x =0; x < fileList.length; x++)
			{
				System.out.println("..."+fileList[x]);
				FileUtilities.move(sourceDir+fileList[x],destDir+File.separator+"jcb"
					+ File.separator+fileList[x],false);
			}
		}
	}

	/**
	*  Process each course in cbtlib directory
	*  Does the following:
	* 1.  Checks that the course directory is a Classic (not E3) course
	* 2.  Calls checkForAiccFile to check for required files
	* 3. Calls generateSPCSF() Method to generate SPCSF file
	* 4.  Calls zipCourse() to zip classic course, then re-zips it using WinZip
	*
	*/
	private void processCourses(String cbtlibDir)
	{
		String[] fileList = FileUtilities.getDirectoryList(cbtlibDir);
		if (fileList != null)
		{
			for (int x=0; x < fileList.length; x++)
			{
				String courseDir = cbtlibDir +File.separator+fileList[x]+File.separator;
				File installInfFile = new File(courseDir+classicInstallInfFile);
				// Only directories containing install.inf are treated as Classic courses; others,
				// including jcb, are logged and skipped.
				if (! installInfFile.exists())
				{
					writeError("Non classic course directory found: "+fileList[x]);
					continue;
				}
				File metaDataDir = new File(courseDir+"metadata");
				// A metadata directory marks an E3 course, which is logged and not processed.
				if (metaDataDir.exists())
				{
					writeError("E3 course found: "+fileList[x]);
				}
				else
				{
					String [] exts ={".au",".crs",".cst",".des",".ort"};
					boolean errorFound = false;
					for (int y =0; y < exts.length;y++ )
					{
						// Each of the five AICC extensions is checked; the course name is written
						// to the log once, before its first problem.
						String reply = checkForAiccFile(cbtlibDir,fileList[x],exts[y]);
						if (reply .length() > 0)
						{
							if (! errorFound)
							{
								writeError("Course: "+fileList[x]);
								errorFound = true;
							}
							writeError(reply);
						}
					}
					if (errorFound)
					{
						writeError("\n");
					}
					// SPCSF is generated even when checkForAiccFile reported missing files; those
					// problems are only logged.
					generateSPCSF(courseDir,fileList[x]);
					if (! spcsfOnly)
					{
						System.out.println("Zipping course files for "+fileList[x]);
						// Order matters: zipCourse places the zip in the course folder,
						// unzipCourse extracts it to tempFolder, and the WinZip step replaces the
						// zip from that extraction.
						zipCourse(cbtlibDir, courseDir, fileList[x],deleteCourseZip);
						//unzip the course files 
						unzipCourse(cbtlibDir, fileList[x]);
						//Re-zip the course using Winzip
						rezipCourseUsingWinZip(cbtlibDir, fileList[x]);
					}
				}
			}
		}
	}


	/**
	*  Check for the presence of files needed for the current course
	*
	*@param  cbtlibDir   cbtlib directory
	*@param  courseName  name of the course directory
	*@param  fileType    extension of the aicc file
	*@return String containing error messages from checking the files
	*/
	private String checkForAiccFile(String cbtlibDir, String courseName, String fileType)
	{
		String aiccFileStr = cbtlibDir+File.separator+courseName+File.separator+"aicc_"+courseName+fileType;
		StringBuffer errorBuffer = new StringBuffer("");
		File aiccFile = new File(aiccFileStr);
		if (! aiccFile.exists())
		{
			errorBuffer.append(" Possible invalid course - valid " +fileType+" not found: "+aiccFileStr+"\n");
			//file not found, try other possibilities
			File courseDir = new File(cbtlibDir+File.separator+courseName);
			int altFound = 0;
			String[] sourceDirList = courseDir.list();
			String altFileFound="";
			// courseDir.list() returns null if the directory cannot be read.
			for (int x=0; x <sourceDirList.length;x++)
			{
				if (sourceDirList[x].endsWith(fileType))
				{
					errorBuffer.append("   Found alternate file "+sourceDirList[x]);
					altFileFound = sourceDirList[x];
					altFound++;
				}
			}
			// An alternate file is moved into place only when exactly one candidate has the
			// extension; zero or several leave the course as it is.
			if (altFound == 1)
			{
				errorBuffer.append("   Copying "+altFileFound+" to aicc_"+courseName+fileType);
				FileUtilities.move(cbtlibDir+File.separator+courseName+File.separator+altFileFound, aiccFileStr,false);
			}
		}
		return errorBuffer.toString();
	}
	
	
	//**  Utility for writing errors to the log file
	private void writeError(String error)
    {
	    try
	    {
		    logFile.write(error+"\n");
		}
		catch (Exception x)
		{
			System.out.println("error writing to log file");
		}
	}                                                           
	
	//**********************************
	//				Player Processing           *
	//**********************************
	//  					
	//  Zip the player files and language skins if Classic Player is installed

	//* zip the Classic player files:
	private void zipPlayerFiles(String cbtlibDir)
	{
		try
		{
			// Version files must exist before zipping, since version.properties is added to the
			// player zip below.
			createVersionFiles(cbtlibDir);
			BufferedReader in = FileUtilities.getBufferedReader("Classic.list");
			//Construct output directory and create if needed 
			String zipDir = contentDir+File.separator+"Web"+File.separator+"client"+File.separator+"ClassicPlayer"+File.separator;
			File outDir = FileUtilities.createDirectory(zipDir);
			if (outDir == null)  return;                                                      
			String zipOutput = outDir +File.separator+"classicplayer.zip";
			ZipOutputStream zStream = new ZipOutputStream (new FileOutputStream(zipOutput));
			String jcbDir =contentDir+File.separator+"Web"+File.separator+"cbtlib"+File.separator+"jcb"+File.separator;
			String line = null;
			//loop through file and add to zip
			while ( (line = in.readLine()) != null)
			{
				// The result of replace is discarded, so the line is used unchanged.
				line.replace(File.separatorChar,'/');
				//**** May need to check for valid input line
				FileUtilities.zipAdd(zStream,cbtlibDir+File.separator+line.trim(),zipStart);
			}
			addJarsCabs(zStream,jandsDirStr);
			addJarsCabs(zStream,jDirStr);
			//Add jands files to zip
			String jandsSuffixStr = jandsDirStr+"com";
			System.out.println("...zipping "+jandsSuffixStr);
			FileUtilities.zipAdd(zStream,jandsSuffixStr,zipStart);
			jandsSuffixStr = jandsDirStr+"javax";
			System.out.print("...zipping "+jandsSuffixStr+"\n");
			FileUtilities.zipAdd(zStream,jandsSuffixStr,zipStart);
			//Add english jands files
			jandsSuffixStr = jandsDirStr+"cbtlang"+File.separator+"english";
			System.out.println("...zipping "+jandsSuffixStr);
			FileUtilities.zipAdd(zStream,jandsSuffixStr,zipStart);
			//Add j files to zip
			String suffix = jDirStr+"com";
			System.out.println("...zipping "+suffix);
			FileUtilities.zipAdd(zStream,suffix,zipStart);
			suffix = jDirStr+"javax";
			System.out.print("...zipping "+suffix+"\n");
			FileUtilities.zipAdd(zStream,suffix,zipStart);
			//Add english j files
			suffix = jDirStr+"cbtlang"+File.separator+"english";
			System.out.println("...zipping "+suffix);
			FileUtilities.zipAdd(zStream,suffix,zipStart);
			//Add version.properties
			FileUtilities.zipAdd(zStream,cbtlibDir+File.separator+"jcb"+File.separator+"version.properties",zipStart);
			
			// version.properties is moved to the player folder only after it was added to
			// classicplayer.zip and, through zipLanguageSkins... though zipLanguageSkins runs
			// later and reads it from jcb again.
			FileUtilities.move(cbtlibDir+File.separator+"jcb"+File.separator+"version.properties",zipDir+"version.properties",false);
			zStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
	}

	private void createVersionFiles(String cbtlibDir)
	{
		try
		{
			File versionPropsFile = new File(cbtlibDir+File.separator+"jcb"+File.separator+"version.properties");
			File versionJSFile = new File(cbtlibDir+File.separator+"jcb"+File.separator+"JasmineVersion.js");
			OutputStreamWriter version = FileUtilities.createOutputStreamWriter(versionPropsFile);
			OutputStreamWriter versionJS = FileUtilities.createOutputStreamWriter(versionJSFile);
			System.out.println("...Creating version.properties file");
			
						//**Add JasmineVersion
			String[] dirList = FileUtilities.getDirectoryList(jandsDirStr);
			
			if (dirList != null)
			{
				for (int x =0; x < dirList.length;x++)
				{
					// The first file starting with "js" and ending with "cab" supplies the
					// version, e.g. "js1234.cab" gives "1234"; later matches are ignored.
					if (dirList[x].toLowerCase().endsWith("cab") && dirList[x].toLowerCase().startsWith("js"))
					{
						int index = dirList[x].indexOf(".");
						String jasmineVersion = dirList[x].substring(2,index);
						version.write("CLASSIC_PLAYER_VERSION="+jasmineVersion+"\n");
						versionJS.write("JasmineArchive="+'"'+"js"+jasmineVersion+'"'+";");
						break;
					}
				}
			}
			String cbtlangStr = jandsDirStr+File.separator+"cbtlang"+File.separator;
			BufferedReader in = FileUtilities.getBufferedReader(cbtlangStr+"version.ini");  
			//Add cbtlang version
			if (in != null)
			{
				String line = in.readLine();
				while (line != null)
				{
					if (line.startsWith("cbtlang version"))
					{
						StringTokenizer st = new StringTokenizer(line," ");
						String cbtlangVersion = null;
						// The third space-separated token is taken, e.g. "cbtlang version 5.2"
						// gives "5.2"; with fewer tokens the last one seen is used.
						for (int y =0; y < 3; y++)
						{
							if (st.hasMoreTokens())  cbtlangVersion = st.nextToken();
						}
						version.write("CLASSIC_CBTLANG_VERSION="+cbtlangVersion+"\n");
						break;
					}
					line = in.readLine();
				}
				in.close();
			} 
			//Add version for each language
			//Write in descending order for version.properties
			String[] directories = FileUtilities.getDirectoryList(cbtlangStr);
			// Languages are written from the end of the listing backwards, giving descending order
			// in version.properties.
			for (int x = directories.length-1 ; x >= 0;x--)
			{
				if ( (! directories[x].equals("version.ini")))
				{
					String versionLang = getLangVersion(cbtlangStr,directories[x]);
					if (versionLang != null)
					{
						String langStr = directories[x].toUpperCase();
						version.write("CLASSIC_CBTLANG_"+langStr+"_VERSION="+versionLang+"\n");
					}
				}
			}
			BufferedReader input = FileUtilities.getBufferedReader("cbtlib"+File.separator+"jcb"+File.separator+"support_files.properties");
			if (input != null)
			{
				version.write("\n");
				String line = null;
				while ((line = input.readLine()) != null)
				{
					// Lines starting with "#" are dropped; all other lines are copied as they are.
					if ( !(line.startsWith("#")))
					{
						version.write(line);
						version.write("\n");
					}
				}
				input.close();
			}
			// Writers are closed only on success; an exception earlier leaves them open.
			if (version != null) version.close();
			if (versionJS != null) versionJS.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Obtain the major version of the language pack from its <name>.ini file
	 * @param langDir main language directory
	 * @param name language name; ('en')
	 * @return the trimmed value of the first "major" entry, or null if none found
	 */
	private String getLangVersion(String langDir,String name)
	{
		String major = null;
		File file = new File(langDir+name+File.separator+name+".ini");
		if (file.isFile())
		{
			BufferedReader in = FileUtilities.getBufferedReader(file);
			try
			{
				String line = null;
				while ((line = in.readLine()) != null)
				{
					// Keys are matched case-insensitively and the first "major" with a value wins,
					// e.g. "major = 3" gives "3".
					StringTokenizer st = new StringTokenizer(line,"=");
					if (st.hasMoreTokens())
					{
						String key = st.nextToken().trim();
						if (key.equalsIgnoreCase("major"))
						{
							if (st.hasMoreTokens())
							{
								major= st.nextToken();
								return major.trim();
							}
						}
					}
				}
			}
			catch (IOException e)
			{
				//ignore
			}
		}
		return major;                         
	}
	
	/**
	 * Add player archive,jar files in the given dir
	 * @param zipStream outputstream for zipped file
	 * @param dir directory to take the jar and cab files from
	 */
	private void addJarsCabs(ZipOutputStream zipStream,String dir)
	{
		//**add jar and cab files from dir
		String[] dirList = FileUtilities.getDirectoryList(dir);
		if (dirList != null)
		{
			for(int y =0; y < dirList.length;y++)
			{
				// Jar and cab files whose names start with "M" or "m" are left out of the player
				// zip.
				if ((dirList[y].endsWith("jar") || dirList[y].endsWith("cab")) && (! dirList[y].startsWith("M")) && (! dirList[y].startsWith("m")))
				{
					FileUtilities.zipAdd(zipStream,dir+dirList[y],zipStart);
				}
			}
		}
	}
	
	/**
	 * Moves jar and cab archive files for installed player
	 */
	private void moveFiles()
	{
		String[] installerFiles = FileUtilities.getDirectoryList(jDirStr);
		if (installerFiles != null)
		{
			for (int x =0; x < installerFiles.length;x++)
			{
				// Only jar files whose names start with "jre" are moved from j to jands.
				if (installerFiles[x].endsWith("jar") && installerFiles[x].startsWith("jre"))
				{
					FileUtilities.move(jDirStr+installerFiles[x],jandsDirStr+installerFiles[x],false);
				}
			}
		}

	}
	
	  /**
	 *  Summary of zipCourse
	 *  @param  cbtlibDir     cbtlib directory
	 *  @param  courseDir     Directory in which the course files live
	 *  @param  courseName    Name of the course directory
	 *  @param  deleteZips    Delete zip file if found?
	 */
	public void  zipCourse(String cbtlibDir, String courseDir, String courseName,boolean deleteZips)
	{
		boolean makeZip = false;
		// The zip is first built next to the course directory and then moved inside it, so it is
		// not being written into the folder being zipped.
		String zipOutput = cbtlibDir+File.separator+courseName+".zip";
		File oldZip = new File(cbtlibDir+File.separator+courseName+File.separator+courseName+".zip");
		//remove old zip?
		if (oldZip.exists() && deleteZips)
		{
			System.out.println("Removing old course zip: "+zipOutput+"\n");
			oldZip.delete();
			makeZip = true;  //Should always create a zip as old one deleted
		}
		else if (! oldZip.exists())
		{
			makeZip = true;
		}
		if (makeZip)
		{ 
			String zFile = courseName+"z.exe";
			FileUtilities.zip(zipOutput,courseDir,courseName,zFile);
			//Move zip to the course Directory
			FileUtilities.move(zipOutput,cbtlibDir + courseName + 
			                               File.separator+courseName+".zip",true);
		}
	}
	
	//  Replaces the course zip with one created by WinZip from the extracted course files
	public void rezipCourseUsingWinZip(String cbtlibDir, String courseName)
	{
		String zipOutput = cbtlibDir+File.separator+courseName+File.separator+courseName+".zip";
		File courseZip = new File(zipOutput);
		File backup = new File(zipOutput+".bak");
		
		StringBuffer msg = new StringBuffer();
		// The course zip is set aside before wzzip runs, so the new archive holds only what
		// unzipCourse extracted to the temp folder; it is put back if wzzip fails.
		courseZip.renameTo(backup);
		
		//create command to zip course 		
		String[] command  = {"wzzip", "-rp", zipOutput, tempFolder+ File.separator+ courseName + File.separator+"*.*", "-ybc"};
		try
		{
			if (RunCommand.processCommandLine(command, msg) != 0)
			{
				System.out.println("Error ziping course using winzip " + courseName );					
				courseZip.delete();
				backup.renameTo(courseZip);
			}
			//delete the extracted course folder			
			File extractedCourseDir = new File(tempFolder+File.separator+courseName+File.separator);
			FileUtilities.deleteDir(extractedCourseDir);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("Unable to zip course using winzip "+ courseName);
			courseZip.delete();
			backup.renameTo(courseZip);
		}					
		backup.delete();
    }
	
	//Construct each language zip
	private void zipLanguageSkins(String cbtlibDir)
	{
		int x = 0;
		String zipOutput = null;
		String languagesDisplayStr = jandsDirStr+"cbtlang"+File.separator;
		String cbtLangStr =  jDirStr+"cbtlang"+File.separator;
		String playerDir = contentDir+File.separator+"Web"+File.separator+"client"+File.separator+"ClassicPlayer"+File.separator;
		
		String[] langSkins = FileUtilities.getDirectoryList(languagesDisplayStr);
		if (langSkins != null)
		{
			for (x =0; x < langSkins.length;x++)
			{
				File possLangDir = new File(languagesDisplayStr+langSkins[x]);
				if (possLangDir.isDirectory())
				{
					//construct zip name
					zipOutput = playerDir+langSkins[x]+".zip";
					File oldZip = new File(playerDir + File.separator + langSkins[x]+".zip");
					if (oldZip.exists())
					{
						System.out.println("Removing old language zip : "+oldZip);
						oldZip.delete();
					}
					//open the zip starting with version.ini from the jands directory
					ZipOutputStream zipStream = FileUtilities.zipOpen(zipOutput,languagesDisplayStr+"version.ini",zipStart);
					//write version to zip
					FileUtilities.zipAdd(zipStream,cbtlibDir+File.separator+"jcb"+File.separator+"version.properties",zipStart);
				
					System.out.println("...Creating zip for language "+langSkins[x]+"\n");
					FileUtilities.zipAdd(zipStream,languagesDisplayStr+langSkins[x],zipStart);
					FileUtilities.zipAdd(zipStream,cbtLangStr+langSkins[x],zipStart);
					try
					{
						zipStream.close();
					}
					catch (Exception e)
					{
						System.out.println(e);
					}
				}
			}
	    }
	}
	
	/**
	 *  get language name from aicc install.inf
	 *@param  file     file name of install.inf
	 *@return 		   Language name 
	 */
	private String getSkinLanguage(File file)
	{
		String language = "english";
		String line  = null;
		BufferedReader bInputStream = null;
		try
		{
			bInputStream = FileUtilities.getBufferedReader(file);
			while ((line = bInputStream.readLine()) != null)
			{
				if (line.startsWith("Language"))
				{
					// Everything after the first "=" is the language; with no "Language" line the
					// default "english" is kept.
					language = line.substring((line.indexOf("=")+1),line.length());
					break;
				}
			}
			if (language != null)
			{
				language = language.trim().toLowerCase();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return language;
	}


	//*******************************
	//       SPCSF file Generator         *
	//*******************************
	public void generateSPCSF(String courseDir,String courseName)
	{
		//***get course language from aicc install.inf
		String courseLanguage = getSkinLanguage(new File(courseDir+classicInstallInfFile));
		//get properties  
		String urlPrefix =  spcsfProps.getProperty("URL_PREFIX","cbtlib/");
		//Set urlPrefix for cbtlib/courseName
		String windowParameters = spcsfProps.getProperty("WINDOW_PARAMS","toolbar=0,resizable=no,menubar=0,width=231,height=100");
		String downloadType = spcsfProps.getProperty("DOWNLOAD_TYPE","SF");
		String overallscoreshortDesc = spcsfProps.getProperty("OVERALL_SCORE_SHORT_DESC","");
		String overallscorelongDesc = spcsfProps.getProperty("OVERALL_SCORE_LONG_DESC","");
		String overallcompletionDesc  = spcsfProps.getProperty("OVERALL_SCORE_COMPLETION_DESC","");
		String contentVersion = spcsfProps.getProperty("CONTENT_VERSION","");
		// A LANGUAGE property overrides the skin mapping; otherwise the course language is looked
		// up in SkinToISO, falling back to "enUS".
		String language = spcsfProps.getProperty("LANGUAGE",skinProps.getProperty(courseLanguage, "enUS"));
		System.out.println("Generating files for "+courseName);
		//SPCSF Directory must exist
		File file = new File(courseDir + "SPCSF");
		if (! file.exists())
		{
			file.mkdir();
		}
		// A plain file named SPCSF is replaced by a directory.
		if (! file.isDirectory())
		{
			file.delete();
			file.mkdir();
		}
		String spcsfFile = courseDir +"SPCSF" + File.separator + courseName + ".xml";
		file = new File(spcsfFile);
		//remove old spcsf
		if (file.exists())
		{
			System.out.println("Removing old SPCSF: "+file);
			file.delete();
		}
		String auFile = courseDir +File.separator+"aicc_"+courseName+".au";
		String crsFile = courseDir + File.separator+"aicc_"+courseName+".crs";
		String cstFile = courseDir + File.separator+"aicc_"+courseName+".cst";
		String desFile = courseDir + File.separator+"aicc_"+courseName+".des";
		String ortFile = courseDir + File.separator + "aicc_"+ courseName+".ort";
		String summaryFile = courseDir+File.separator+courseName+".htm";

		CommandLine commandLine = new CommandLine();
		try
		{
		   if (! contentDir.equals(""))
			  {
				  commandLine.setOption("-contentDir",contentDir);
			  }
		   
		   
		    if (langxmllocation != null)
	     		commandLine.setOption("-langxml",langxmllocation);
		    
		    // Without an explicit lang2encoding.xml location, the one in contentDir is used.
		    if (langxmllocation == null && contentDir != null) 
		    	commandLine.setOption("-langxml",contentDir+File.separator+"lang2encoding.xml");
		    
		      if (! urlPrefix.equals(""))
			  {
				  commandLine.setOption("-urlPrefix",urlPrefix+courseName);
			  }
			  if (! windowParameters.equals(""))
			  {
				  commandLine.setOption("-windowParameters",windowParameters);
			  }
			  if (! downloadType.equals(""))
			  {
				  commandLine.setOption("-downloadType",downloadType);
			  }
			  if (! overallscoreshortDesc.equals(""))
			  {
				  commandLine.setOption("-overallScoreShortDescription",overallscoreshortDesc);
			  }
			  if (! overallscorelongDesc.equals(""))
			  {
				  commandLine.setOption("-overallScoreLongDescription",overallscorelongDesc);
			  }
			  if (! overallcompletionDesc.equals(""))
			  {
				  commandLine.setOption("-overallCompletionDescription",overallcompletionDesc);
			  }
			  if (! contentVersion.equals(""))
			  {
				  commandLine.setOption("-contentVersion",contentVersion);
			  }
			  if (! language.equals(""))
			  {
				  commandLine.setOption("-language",language);
			  }
			  if (! ortFile.equals(""))
			  {
				  commandLine.setOption("-ortfile",ortFile);
			  }
			  if (! courseLanguage.equals(""))
			  {
				  commandLine.setOption("-skin",courseLanguage);
			  }
			  if (! summaryFile.equals(""))
			  {
				  commandLine.setOption("-summaryFile",summaryFile);
			  }
			}
				catch (Exception e)
				{
					System.out.println("Exception setting SPCSF options: "+e);
					commandLine.setOption("-urlPrefix","cbtlib/"+courseName);
					commandLine.setOption("-windowParameters","toolbar=0,resizable=no,menubar=0,width=231,height=100");
					commandLine.setOption("-downloadType","SF");
					commandLine.setOption("-skin","english");
					commandLine.setOption("-summaryFile",summaryFile);
					commandLine.setOption("-langxml",langxmllocation);
				}
			SpcsfConverter converter = new ClassicSMFConverter(auFile,crsFile,cstFile,desFile,spcsfFile,commandLine);    
			try
			{
		    converter.parseData();
		    converter.emitCSF();
			}
			catch (ConversionException x)
			{
				System.out.println("Error creating SPCSF file for: "+courseName);
				System.out.println("Exception: "+x);
				writeError(courseName+": Error creating SPCSF file");
				writeError("   Exception: "+x);
			}
			catch (Exception e)
			{
				System.out.println("Error creating SPCSF file for: "+courseName);
				System.out.println("Exception: "+e);
				writeError(courseName+": Error creating SPCSF file");
				writeError("   Exception: "+e);
			}
		    // The converter's error log is recorded even when parseData or emitCSF failed.
		    String errorLog = converter.getErrorLog();
		    if ((errorLog != null) && (errorLog.length() != 0))
		    {
				writeError("   "+courseName+": "+errorLog);
		    }
	}
	
	//***********************************
	//        Utility Methods                  *
	//***********************************
	/**  Main method-processes command line arguments */
	public static void main(String[] argv)
	{
		ClassicPostInstall pi = null;
		if (argv.length < 1)
		{
			System.out.println("Usage: ClassicPostInstall <Content Directory> (i.e. c:\\ZenviNor");
			System.exit(1);
		}
		else if (argv.length == 1)
		{
			pi = new ClassicPostInstall(argv[0],false, false,null);
		}
		else if (argv.length > 1)
		{
			boolean deleteExistingZips = false;
			boolean spcsfOnly = false;
			int x = 1;
			int usageError = 0;
			String langxmllocation = null;
			for (; x < argv.length; x++)
			{
				if (argv[x].equals("-d"))
				{
					deleteExistingZips = true;
				}
				else if (argv[x].equals("-spcsf"))
				{
					spcsfOnly = true;
				} else if (argv[x].indexOf("lang2encoding.xml") >= 0)
				{
					langxmllocation = argv[x];
					
				}
				else if (argv[x].equals("-temp"))
				{
					// The value after -temp is used but not skipped, so it is also checked against
					// the other options.
					if ((x+1) < argv.length )
						tempFolder = argv[x+1];
				}
			}
			// usageError is never set, so the usage text in the else branch is not reached.
			if (usageError == 0)
			{
				pi = new ClassicPostInstall(argv[0],deleteExistingZips,spcsfOnly, langxmllocation);
			}
			else 
			{
				System.out.println("Usage: classicPostInstall <Content Directory> (i.e. c:\\ZenviNor");
				System.out.println("    -d deletes existing course zip files and creates new");
				System.out.println("    -spcsf generates ONLY spcsf file (no player or course zip)");
				System.exit(1);
			}
		}
		pi.processDir();
		System.out.println("Done.");
	}
	
	/**
	 * Unzip course files from Zip file to the temp folder
	 * this will be used for recreating zip files using windows zip utility
	 * @param cbtlibDir  cbtlib directory
	 * @param courseName name of the course directory
	 */
	public void unzipCourse(String cbtlibDir, String courseName) 
	{
		// cbtlibDir is expected to end with a separator here, since none is added before
		// courseName; processDir supplies one.
		String zipName = cbtlibDir+courseName+File.separator+courseName+".zip";
		// The unzip and the wzzip call in rezipCourseUsingWinZip agree on the same path.
		String creationDir = tempFolder+File.separator+courseName+File.separator;
		InputStream is = null;
		try { is = new FileInputStream(zipName); } 
		catch (FileNotFoundException e) {e.printStackTrace();return;}
	 
		ZipInputStream zis = new ZipInputStream(is);
		ZipEntry entry;
		byte data[] = new byte[4096];
		int count;
	 
		// Make the directory
		new File(creationDir).mkdirs();
	 
		try
		{
			String basePath = new File(creationDir).getCanonicalPath();
			while((entry=zis.getNextEntry())!=null)
			{
				try
				{
					String fileName = entry.getName();
					/*
					 * The root directory might change, like aicc_classic to aicc_classic_jap in 
					 * course zip files. Always put the files in the respective 
					 * course directory when unzipping.
					 */				
					
					// if file name does not begin with the course name
					if(fileName.startsWith(courseName)==false)
					{
						//find the next file or dir separator
						String fileSep = File.separator;
						if(fileName.indexOf(fileSep)==-1)
						{						
							fileSep="/";												
						}
						// Entries not under the course name are re-rooted: the first path segment
						// is swapped for the course name, e.g. "aicc_classic_jap/a/b.htm" becomes
						// "<courseName>/a/b.htm". File.separator is tried first and "/" only when
						// the name has no File.separator. An entry at the root with no separator at
						// all, e.g. "readme.txt", is put below the course name as it is.
						String restPath = fileName.indexOf(fileSep)==-1 ? "/"+fileName : fileName.substring(fileName.indexOf(fileSep),fileName.length());													
						fileName = courseName+ restPath;
					}				
					String destination = creationDir + File.separator + fileName;
					String destPath = new File(destination).getCanonicalPath();
					// Any entry whose canonical destination is not creationDir itself or below it
					// is skipped, so names containing ".." cannot write outside the temp course
					// folder.
					if (!destPath.equals(basePath) && !destPath.startsWith(basePath + File.separator))
					{
						System.out.println("Skipping zip entry outside of " + creationDir + ": " + entry.getName());
						continue;
					}
					
					if(entry.isDirectory())
					{
						//create the directory
						new File(destination).mkdirs();  
					}
					else 
					{
						// create the containing dirs
						new File(destination).getParentFile().mkdirs();
						FileOutputStream fos = new FileOutputStream(destination);
						// The same buffer is reused for every entry; read returns -1 at the end of
						// the current entry, not of the whole zip.
						while ((count = zis.read(data)) != -1)
						{
							fos.write(data, 0, count);
						}
						fos.close();
					}								
				 } 
				 catch(IOException ex) { ex.printStackTrace(); }
			 }
			 is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
