/*
 * Post-processes an installed content directory. For each course folder under Web/cbtlib that has
 * a metadata folder, it writes an SPCSF XML file per skin, builds a per-skin course zip with a
 * manifest, extracts that zip into a temporary folder and rebuilds it with the external wzzip
 * command. It then packs the player files into Web/client/E3Player/e3player.zip. The constructor
 * loads converter defaults and a skin-to-language map from properties files, and processDir drives
 * everything else. The spcsf flag stops course and player zips from being built, but the
 * extract-and-rezip step still runs. The extract, rezip and cleanup steps all read the static
 * tempFolder, so it must be changed before processDir.
 */
package com.zenvinor.e3;

import com.zenvinor.classic.FileUtilities;
import com.zenvinor.lms.integration.CommandLine;
import com.zenvinor.lms.integration.ConversionException;
import com.zenvinor.lms.integration.E3SMFConverter;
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

/**************************************************************************************************************
 *  E3PostInstall expects an E3 content directory as input and generates zips, spcsf, and player zip as needed
.
 *
**************************************************************************************************************/
public class E3PostInstall 
{

	private String	 contentDir;
	private String jandsDirStr;
	private String jDirStr;
	
	/**
	 * Maps a skin prefix (the text before the first underscore) to a language code for
	 * generateSPCSF. It stays empty if ISOtoISO.properties could not be loaded, and then every
	 * skin falls back to "enUS".
	 */
	private Properties skinProps;
	/**
	 * Defaults for the SPCSF converter options, read from E3PostInstall.properties. If loading
	 * fails it stays empty, and the literal defaults in generateSPCSF apply.
	 */
	private Properties spcsfProps;
	
	/**
	 * When true, an existing course zip and manifest are deleted and rebuilt. When false, an
	 * existing zip is kept and only a missing manifest is regenerated from it.
	 */
	private boolean deleteCourseZip;
	/**
	 * When true, zipCourse builds no course zips and processDir skips the player zip; SPCSF files
	 * are still written.
	 */
	private boolean spcsf;
	
	/**
	 * Path of contentDir/Web/cbtlib ending with a separator. processCourses passes it as the root,
	 * and several methods append a course name straight after that root, so the trailing separator
	 * is required.
	 */
	private String webStr;
	
	private String langxmllocation;

	/**
	 * Shared by all instances. It defaults to the JVM temporary directory, and main replaces it
	 * with the -temp argument before any instance is created.
	 */
	static String tempFolder = System.getProperty("java.io.tmpdir");
	
	
	/**************************************************************************************************************
	 *	Constructor
	**************************************************************************************************************/
	public E3PostInstall(String initDir, boolean deleteCourseZip, boolean spcsf, String langxmllocation)
	{
		
		// With configPath and the skin stream both null, both properties files are read from the
		// working directory.
		this(initDir, deleteCourseZip, spcsf, langxmllocation, null, null);
	}
	
	public E3PostInstall(String initDir, boolean deleteCourseZip, boolean spcsf, String langxmllocation,
		String configPath, InputStream isSkinProps)
	{
		contentDir = initDir;
		this.langxmllocation = langxmllocation;
		this.spcsf = spcsf;
		webStr = contentDir + File.separator + "Web" + File.separator + "cbtlib" + File.separator;
		this.deleteCourseZip = deleteCourseZip;

		InputStream fis = null;
		spcsfProps = new Properties();
		try 
		{
			// A non-empty configPath names the folder holding both properties files; otherwise
			// they are resolved against the working directory.
			if (configPath != null && !configPath.equals(""))
			{
				fis = new FileInputStream(new File(configPath + File.separator + "E3PostInstall.properties"));
			}
			else
			{
				fis = new FileInputStream(new File("E3PostInstall.properties"));
			}
			spcsfProps.load(fis);
			fis.close();
		} 
		catch (Exception e) 
		{
			// Any failure, including a missing file, is only reported, and construction continues
			// with empty defaults.
			System.out.println("Error loading converter properties for SPCSF defaults");			
		}
		
		fis = null;
		skinProps = new Properties();
		try 
		{
			if (isSkinProps != null)
			{
				// A supplied stream takes precedence over any file, and it is closed here after
				// loading.
				fis = isSkinProps;
			}
			else if (configPath != null && !configPath.equals(""))
			{
				fis = new FileInputStream(configPath + File.separator + "ISOtoISO.properties");
			}
			else
			{
				fis = new FileInputStream("ISOtoISO.properties");
			}
			skinProps.load(fis);
			fis.close();
		} 
		catch (Exception e) 
		{
			System.out.println("Error loading ISOtoISO.properties file");			
		}
		
	}
	
	
	/**************************************************************************************************************
	 *	processDir
	**************************************************************************************************************/
	public void processDir()
	{
		// The player zip is built from this elearn1 folder.
		String webElearnStr = contentDir + File.separator + "Web" + File.separator + "cbtlib" +
							  File.separator + "elearn1" + File.separator;
		
		processCourses(webStr);
				
		System.out.println("Zipping player files");		

		// In SPCSF-only mode nothing is zipped here, although the message above is still printed.
		if (!spcsf)
		{
			zipPlayerFiles(webElearnStr);
		}
		
	}

	
	/**************************************************************************************************************
	 *	processCourses
	 *
	 *  List out the courses in source/Web/cbtlib and process them
	**************************************************************************************************************/
	private void processCourses(String initDir)
	{
		// Each immediate subfolder is a candidate course. Only those with a metadata folder are
		// processed, and each subfolder of metadata is treated as one skin.
		String[] courses = FileUtilities.getDirectoryList(initDir);
		if (courses != null)
		{			
			for (int i=0; i < courses.length; i++)
			{
				String courseRoot = initDir + File.separator + courses[i] + File.separator;
				File metaDir = new File(courseRoot+"metadata");
				if (metaDir.exists())
				{
					System.out.println("Zipping course files for " +courses[i]);
					// The per-course order matters. zipCourse writes the SPCSF files and per-skin
					// zips, unzipCourseLocales extracts each zip under tempFolder/course/skin, and
					// rezipCourseUsingWinZip rebuilds each zip from that extraction and then
					// deletes it. Where a zip is missing, unzipCourse prints the error and
					// returns.
					zipCourse(initDir, courseRoot, courses[i], deleteCourseZip, spcsf);
					unzipCourseLocales(initDir, courses[i]);
					rezipCourseUsingWinZip(initDir, courses[i]);
				}
			}
		}
		
	}

	
	
	/**************************************************************************************************************
	* Unzip course locales into temporary directory using  WinZip
	**************************************************************************************************************/
	public void unzipCourseUsingWinZip(String rootDir, String courseName) 
	{		
		// Uses the same skin list and zip location as zipCourse. rootDir must end with a
		// separator, because the zip path appends courseName to it directly.
		String[] skins = FileUtilities.getDirectoryList(rootDir+File.separator + courseName + File.separator
																		+ "metadata");
		for (int j=0; j < skins.length; j++)
		{			
			String skinLang = skins[j];
			String courseZip = rootDir + courseName + File.separator + courseName + "_" + skinLang + ".zip";

			// Extracts into tempFolder/course/skin, the same folder rezipCourseUsingWinZip reads
			// from.
			String unzipcommandline = "cmd /c start wzunzip " + courseZip + " " + tempFolder +
					File.separator + courseName + File.separator + skinLang + File.separator +  "*.* -ybc";
			try
			{
				Process proc = Runtime.getRuntime().exec(unzipcommandline);
				proc.waitFor();
				int val = proc.exitValue();
				// A nonzero exit is only reported, and the loop moves on to the next skin.
				if(val !=0)
					System.out.println("Error unzipping course using winzip " + courseName + "_" + skins[j]);
			} catch (Exception e)
			{
				e.printStackTrace();
				System.out.println("Unable to unzip course " + courseName + "_" + skins[j]);
			}
		}
	}

	/**************************************************************************************************************
	 * Rezip course using WinZip
	**************************************************************************************************************/
	public void rezipCourseUsingWinZip(String rootDir, String courseName) 
	{		
		// Expects tempFolder/course/skin to already hold the extracted files left there by
		// unzipCourseLocales.
		String[] skins = FileUtilities.getDirectoryList(rootDir+File.separator + courseName + File.separator
					  									  														    + "metadata");

		for (int j=0; j < skins.length; j++)
		{			
			String skinLang = skins[j];
			String courseZip = rootDir + courseName + File.separator + courseName + "_" + skinLang + ".zip";

			// first set the old course zip aside;
			File courseZipFile = new File(courseZip);
			File backup = new File(courseZip + ".bak");
			// The old zip is set aside first so wzzip builds a fresh archive instead of adding to
			// the old one; it is put back if wzzip fails.
			courseZipFile.renameTo(backup);

			// wzzip reads the extracted folder under tempFolder and writes to the original zip
			// path, which the rename above has just freed.
			String[] commandLine = {"wzzip", "-rp", courseZip, tempFolder +
					File.separator + courseName + File.separator + skinLang + File.separator +  "*.*", "-ybc"};
			
			try
			{
				// On a nonzero result or an exception, whatever wzzip wrote is deleted and the
				// backup is renamed back, so the course keeps its previous zip.
				if (RunCommand.processCommandLine(commandLine, new StringBuffer()) !=0)
				{
					System.out.println("Error ziping course using winzip " + courseName + "_" + skins[j]);
					courseZipFile.delete();
					backup.renameTo(courseZipFile);
				}
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				System.out.println("Unable to zip course using winzip " + courseName + "_" + skins[j]);
				courseZipFile.delete();
				backup.renameTo(courseZipFile);
			}
			// After a successful rebuild the backup is no longer needed. After a restore, the
			// rename has already moved it back into place.
			backup.delete();
			
			// now delete course copy:
			FileUtilities.deleteDir(new File(tempFolder+File.separator +  courseName + File.separator + skinLang +File.separator));
		}
		
	}

	
	/**************************************************************************************************************
	 * Unzip each localized course zip into the temporary directory
	**************************************************************************************************************/
	public void unzipCourseLocales(String rootDir, String courseName) 
	{		
		String[] skins = FileUtilities.getDirectoryList(rootDir+File.separator + courseName + File.separator
																		+ "metadata");
		for (int j=0; j < skins.length; j++)
		{			
			String skinLang = skins[j];
			String courseZip = rootDir + courseName + File.separator + courseName + "_" + skinLang + ".zip";
			
			// Each skin gets its own folder, tempFolder/course/skin, and unzipCourse further
			// prefixes the entries inside it with the course name.
			unzipCourse(courseZip, tempFolder +
					File.separator + courseName + File.separator + skinLang , courseName);
		}
		
	}

	
	/************************************************************************************************************************
	* Unzip course zip into the destination directory, prefixing entry paths with the course name
	************************************************************************************************************************/
	public void unzipCourse(String zipFile, String destDirectory, String courseName) {
	   // get the zip file content
		FileInputStream fis = null;
		try {
			// A missing zip is reported and skipped before the destination folder is created.
			fis = new FileInputStream(zipFile);
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
			return;
		}
	   ZipInputStream zis = new ZipInputStream(fis);
	   // get the zipped file list entry
	   ZipEntry ze = null;
	   File newFile =null;
	   byte[] buffer = new byte[1024*4];

	   // The destination is created before reading so that its canonical path can serve as the
	   // containment prefix below.
	   new File(destDirectory).mkdirs();
	   try {
		// The trailing separator stops a sibling folder from matching by text alone. For example,
		// /tmp/c1/english does not pass the check for /tmp/c1/en.
		String destPrefix = new File(destDirectory).getCanonicalPath() + File.separator;

		while((ze = zis.getNextEntry()) != null){
			try {
				 String fileName = ze.getName();
				 // An entry not already starting with the course name has its first path segment
				 // replaced by it. With courseName "c1", "pkg/a/b.htm" becomes "c1/a/b.htm",
				 // "readme.txt" becomes "c1/readme.txt", and "c1/x.js" stays as it is. A name that
				 // only starts with the same text, such as "c1old/x.js", is also kept.
				 if (!fileName.startsWith(courseName))
				 {
					 // strip off existing course name
					 String path = File.separator;
					 // Zip entry names normally use "/", so if the platform separator is absent
					 // that character is used instead. An entry at the root with no separator at
					 // all, e.g. "readme.txt", is put below the course name as it is.
					 if (fileName.indexOf(path) == -1)
					 {
						 path = "/";
					 }
					fileName = courseName + (fileName.indexOf(path) == -1 ? "/" + fileName : fileName.substring(fileName.indexOf(path), fileName.length()));
				 }
				 
				 String newFileName = destDirectory + File.separator  + fileName;
				 // Canonical resolution removes ".." segments, so an entry like "c1/../../x" that
				 // would land outside destDirectory is skipped rather than aborting the
				 // extraction.
				 if (!new File(newFileName).getCanonicalPath().startsWith(destPrefix))
				 {
					 System.out.println("Skipping entry outside destination directory: " + ze.getName());
					 continue;
				 }
			
				 if (ze.isDirectory())
				 	{
					 newFile = new File(newFileName);
					 newFile.mkdirs();
					 continue;
					}
				 
				 
			
				// Parent folders are created here because a zip need not carry separate directory
				// entries.
				newFile = new File(newFileName);
				(new File(newFile.getParent())).mkdirs();
		        FileOutputStream fos = new FileOutputStream(newFile);             
		   
		        int len;
		        // Reads until the end of the current entry; getNextEntry then advances to the next
		        // one.
		        while ((len = zis.read(buffer)) != -1) {
		           fos.write(buffer, 0, len);
		        }
        
		        fos.close();   
			} catch (IOException e)
			{
				// An I/O error on one entry is printed, and extraction continues with the next
				// entry.
				e.printStackTrace();
				continue;
			}
	        
	    }
	    // An exception from getNextEntry skips this close and goes to the outer catch.
	    fis.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
	}
		
	
	/********************************************************************************************************************
	 *	zipPlayerFiles - zip up player files
	********************************************************************************************************************/
	private void zipPlayerFiles(String destDir)
	{		
		// The order matters. version.properties is written into destDir and launchlocalE3.htm is
		// moved into Web/cbtlib before zipping, so both end up in e3player.zip. Only afterwards is
		// version.properties moved next to the zip.
		try
		{
			
			// E3 version.properties
			createVersionFiles(destDir);
			
			movePlayerFiles();
			// zip up E3Player
			String playerZipPath = contentDir + File.separator + "Web"+File.separator+"client"
											  + File.separator+"E3Player"+File.separator;
			// If createDirectory returns null, no player zip is written and version.properties
			// stays in destDir.
			File zipDir = FileUtilities.createDirectory(playerZipPath);
			if (zipDir != null)
			{
				File zipFile = new File(zipDir + File.separator + "e3player.zip");
				ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
				
				System.out.print("...zipping " + destDir + "\n");			
				
				FileUtilities.zipAdd(zos, destDir, "cbtlib", "help_508");
				FileUtilities.zipAdd(zos, webStr + File.separator +"launchlocalE3.htm","cbtlib");
				
				// move version.properties location
				FileUtilities.move(destDir + File.separator + "version.properties", 
								   playerZipPath +"version.properties", false);
				zos.close();
			}
		}
		catch(Exception e)
		{
			// Failures are only printed; main still goes on to print "Done."
			System.out.println(e);
		}
	}

	/********************************************************************************************************
	 * 	launchlocalE3.htm moved to Web/cbtlib
	********************************************************************************************************/
	private void movePlayerFiles()
	{
		System.out.println("Moving player files...");
		String srcFile = "launchlocalE3.htm";
		// The source file is resolved against the working directory.
		FileUtilities.move(srcFile, webStr + File.separator + srcFile, false);
	}


	/****************************************************************************************************************
	 *	createVersionFiles - create version.properties file
	****************************************************************************************************************/
	private void createVersionFiles(String destDir)
		throws Exception
	{
		
		// version.properties collects up to three lines: player, ghost and UAE versions. Each
		// source is read independently, and a null reader simply leaves its line out.
		File versionProps = new File(destDir + File.separator  + "version.properties");
		
		String contentFolderStr  = destDir + File.separator + "content_js_files" + File.separator;
		OutputStreamWriter outputVersion = FileUtilities.createOutputStreamWriter(versionProps);
		System.out.println("...Creating version.properties file");

		// E3 Player Version
		BufferedReader	in = FileUtilities.getBufferedReader(contentFolderStr + "version.ini");
		String line;
		String version = "";
		String sfngiBuild = "";
		StringTokenizer st = null;
		if(in != null)
		{
			line=in.readLine();
			while(line != null)
			{
				int index = -1;
				// Keys are matched by prefix, and the value is everything after the first "=". For
				// example, "version=3.1" and "build=42" give E3_PLAYER_VERSION=3.1_42. The line is
				// written once both are found, and the loop then stops.
				if(line.startsWith("version"))
				{
					index = line.indexOf("=");
					version = line.substring(index + 1, line.length());
				}
				else if(line.startsWith("build"))
				{
					index = line.indexOf("=");
					sfngiBuild = line.substring(index+1, line.length());
				}
				
				if(version != "" && sfngiBuild != "")
				{
					outputVersion.write("E3_PLAYER_VERSION=" + version + "_" + sfngiBuild + "\n");
					break;
				}
				line = in.readLine();
			}
			in.close();
		}
		
		// Ghost Version
		String ghostFolderStr = destDir + File.separator + "player" + File.separator +"js";
		BufferedReader ghostIn = FileUtilities.getBufferedReader(ghostFolderStr +File.separator + "ghost.js");
		String ghostVersion = "";
		String ghostPlayerId = "";
		int startIndex;
		int endIndex;	
		String tok = "";
		if(ghostIn != null)
		{
			line = ghostIn.readLine();
			while(line != null)
			{
				// find version
				if(line.startsWith("sfGhost.versionInfo"))
				{
					// 9 is the length of " Version ", so the text starts right after that word.
					// The first token of the rest is the version, so "... Version 2.0 beta" gives
					// "2.0".
					startIndex = line.indexOf(" Version ") + 9;
					tok = line.substring(startIndex);
					st = new StringTokenizer(tok, " \\n");
					ghostVersion = st.nextToken();
				}
				
				// find player id
				if(line.startsWith("sfGhost.playerId"))
				{
					// The id is the text between the first and last double quote, so
					// sfGhost.playerId = "p7"; gives "p7". The loop ends at this line, so a
					// versionInfo line appearing after it is never read.
					startIndex = line.indexOf("\"") + 1;
					endIndex = line.lastIndexOf("\"");
					ghostPlayerId = line.substring(startIndex, endIndex);
					// got both so break
					break;
				}
				line = ghostIn.readLine();
			}
			ghostIn.close();
			
			// Write it
			if(ghostVersion != "" && ghostPlayerId != "")
			{
				outputVersion.write("E3_GHOST_VERSION=" + ghostVersion + "_" + ghostPlayerId + "\n");
			}
		}
		 
		// UAE version
		String uaeFolderStr = destDir + File.separator + "UAE" + File.separator;
		BufferedReader uaeIn = FileUtilities.getBufferedReader(uaeFolderStr + File.separator + "uae.properties");
		String	uaeVersion = "";
		String uaeSfngiBuild = "";
		
		if (uaeIn != null)
		{
			line = uaeIn.readLine();
			while(line != null)
			{
				// From "UAE v1.2 Build 7", the version is the text between "UAE v" and " Build"
				// ("1.2"), and the build is the text after " Build " ("7"). The first such line
				// ends the scan.
				if(line.startsWith("UAE v"))
				{
					// this is the line we want
					uaeVersion = line.substring(line.indexOf("UAE v") + 5, line.indexOf(" Build"));
					uaeSfngiBuild = line.substring(line.indexOf(" Build ") +7);
					
					
					if(uaeVersion != ""  && uaeSfngiBuild != "")
					{
						outputVersion.write("E3_UAE_VERSION=" + uaeVersion + "_" + uaeSfngiBuild + "\n");
					}
					break;
				}
				line = uaeIn.readLine();
			}
			uaeIn.close();
		}
		outputVersion.close();	
	}	



	/**************************************************************************************************************
	 *	zipCourse
	**************************************************************************************************************/
	public void zipCourse(String initDir, String courseRoot, String courseName, 
							boolean deleteCourseZip, boolean spcsf)
	{
		// zipped records whether this skin got a new zip in this run. If it stays 0, the manifest
		// is regenerated from whatever zip already sits in the course folder.
		int zipped = 0;
		boolean generateZip = false;
		try
		{
			String[] skins = FileUtilities.getDirectoryList(initDir+File.separator + courseName + File.separator
																			+ "metadata");
			if (skins!= null)
			{
				for (int j=0; j < skins.length; j++)
				{
					String skinLang = skins[j];
					generateZip = false;
					zipped = 0;
					// The new zip is written in initDir beside the course folder and moved into
					// the course folder afterwards, where the existence check and the later steps
					// look for it.
					String courseZip = initDir+File.separator + courseName + "_" + skinLang + ".zip";
					
					// first check to see if zip already exists
					File oldCourseZip = new File(initDir+File.separator + courseName + File.separator + courseName + "_" + skinLang + ".zip");
					
					// A zip is built only when none exists or when deleteCourseZip has just
					// removed the old one. Without -d, an existing zip is left untouched.
					if (oldCourseZip.exists() && deleteCourseZip)
					{
						System.out.println("Removing old course zip: " + courseZip + "\n");
						oldCourseZip.delete();
						generateZip = true;
					}
					// zip doesn't exist - must have been deleted by script
					else if (!oldCourseZip.exists())
					{
						generateZip = true;
					}
					
					// call create spcsf regardless of whether zip exists
					generateSPCSF(skinLang, courseRoot, courseName);
					
					if (generateZip && !spcsf)
					{
						// initDir ends with a separator, so initDir + courseName names the course
						// folder. The old manifest is removed so the new one reflects only this
						// zip.
						File oldManifest = new File(initDir + courseName + File.separator + "manifest_" + skinLang + ".txt");
						if(oldManifest.exists())
						{
							oldManifest.delete();
						}
						
						
						ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(courseZip));
						// The entry list that later becomes the manifest is reset before this
						// zip's first add.
						FileUtilities.resetZipEntries();
						
						// Add our localized metadata first
						FileUtilities.zipAdd(zos, courseRoot + File.separator + skinLang,courseName);

						// Add the rest of the course
						String[] locs = FileUtilities.getDirectoryList(courseRoot);
						if(locs != null)
						{
							// From each subfolder of the course root, only its subfolder named for
							// this skin is added; for skin "english" that means metadata/english.
							// The SPCSF folder contributes only course_skin.xml. Other subfolders
							// without a skin folder are left out, and root files go in except .zip
							// files.
							for(int k=0; k < locs.length; k++)
							{
								String path = courseRoot + File.separator + locs[k];
								if(FileUtilities.isDirectory(path))
								{
									String path2 = courseRoot + File.separator + locs[k] + File.separator + skinLang;
									File locDir = new File(path2);
									if(locDir.exists())
									{
										FileUtilities.zipAdd(zos, path2, courseName);
									}
									else if(path.endsWith("SPCSF"))
									{
										// Add localized SPCSF file
										String spcsfFile = path + File.separator + courseName +"_"+skinLang + ".xml";
										FileUtilities.zipAdd(zos, spcsfFile, courseName);
										System.out.println("Adding: " + spcsfFile);
									}
								} // locales
								else
								{
									// Add root files except course zips
									if (!path.endsWith(".zip"))
									{
										FileUtilities.zipAdd(zos, path, courseName);
									}
								}
							} // for root directory
						}
						zipped = 1;
						
						// Create manifest file for legacy metadata
						FileUtilities.writeFile(initDir + courseName + File.separator + "manifest_" + skinLang + ".txt",
												FileUtilities.getZipEntries());
										
						// The manifest is written from the entries collected so far and then added
						// itself, so it does not list its own entry.
						FileUtilities.addFileToZip(new File(initDir + courseName + File.separator + "manifest_" + skinLang + ".txt"),
												   zos, courseName);
						
						zos.close();
						
						// Move temp zip file to original folder with lang
						FileUtilities.move(courseZip, initDir+ courseName + File.separator + courseName + "_" + skinLang + ".zip", true);
					}
					
					// When no zip was built for this skin, the manifest is rebuilt from the
					// existing zip.
					if (zipped == 0)
					{
						// Regenerate manifest file.
						generateManifest(initDir+ courseName + File.separator + courseName + "_" + skinLang + ".zip", 
								initDir + courseName + File.separator + "manifest_" + skinLang + ".txt");
						zipped = 1;
					}

				} // skin folder
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		

	}
	
	/**************************************************************************************************************
	 *	generateManifest - generate manifest file if zip already exists
	**************************************************************************************************************/
	private void generateManifest(String courseZip, String manifestFile)
	{
		boolean generateFile =false;
		
		File oldManifest = new File(manifestFile);
		
		// Follows the same rule as zips: an existing manifest is replaced only when
		// deleteCourseZip is set, and is otherwise written only when missing.
		if (oldManifest.exists() && deleteCourseZip)
		{	
			oldManifest.delete();
			generateFile = true;
		}
		else if (!oldManifest.exists())
		{
			generateFile = true;
		}
		
		if (generateFile)
		{
			try
			{
				// Failures are printed and do not stop zipCourse from moving on to the next skin.
				FileUtilities.printZipEntries(new FileOutputStream(oldManifest), courseZip);
			} 
			catch (Exception e)
			{

				e.printStackTrace();
			}
		}
	}
	
	
	
	/**************************************************************************************************************
	 *	generateSPCSF
	**************************************************************************************************************/
	public void generateSPCSF(String currentSkin, String courseRoot, String courseName)
	{
		// start with E3 defaults and override as needed
	    String urlPrefix = spcsfProps.getProperty("URL_PREFIX", "cbtlib/");
	    String windowParameters = spcsfProps.getProperty("WINDOW_PARAMS","toolbar=0,menubar=0,width=788,height=569");
	    String downloadType = spcsfProps.getProperty("DOWNLOAD_TYPE","E3");
	    String overallScoreShortDescription = spcsfProps.getProperty("OVERALL_SCORE_SHORT_DESC",
	    														 "");
	    String overallScoreLongDescription = spcsfProps.getProperty("OVERALL_SCORE_LONG_DESC","");
	    String overallCompletionDescription = spcsfProps.getProperty("OVERALL_SCORE_COMPLETION_DESC","");
	    String contentVersion = spcsfProps.getProperty("CONTENT_VERSION","");
	    String language = null;
		String skinLang = currentSkin;

	    // Only the part before the first underscore is looked up in skinProps. Skin "english_uk"
	    // looks up "english", and a missing key gives "enUS". A LANGUAGE property in spcsfProps
	    // overrides this lookup for every skin.
	    if (skinLang.indexOf("_") != -1)
	    {
	    	skinLang = skinLang.substring(0, skinLang.indexOf("_"));
	    }
		language = spcsfProps.getProperty("LANGUAGE", skinProps.getProperty(skinLang, "enUS"));

		System.out.println("Generating files for " + courseName);
		
		// Prepare outputFilePath for creating subdirectory if it does not already exist
		File testDir = new File(courseRoot + "SPCSF");
		if (!testDir.exists())
		{
			testDir.mkdir();
		}
		// courseRoot ends with a separator, so SPCSF sits inside the course folder. A plain file
		// with that name is replaced by a folder so the converter can write its output there.
		if (!testDir.isDirectory())
		{
			testDir.delete();
			testDir.mkdir();
		}
		
		
		File oldSPCSF = new File(courseRoot + "SPCSF" + File.separator + courseName +"_"+ currentSkin + ".xml");
		// The old file is deleted first, so a failed conversion leaves no result from an earlier
		// run for zipCourse to pack.
		if (oldSPCSF.exists())
		{	
			System.out.println("Removing old SPCSF: " + oldSPCSF);
			oldSPCSF.delete();
		}

		
		// Inputs come from metadata/<skin>: the aicc_<course> .au, .crs, .cst, .des and .ort
		// files, plus <course>.htm. module.xml is read from the <skin> folder directly under the
		// course root.
		String metaDataPath = courseRoot + File.separator + "metadata" + File.separator + currentSkin + File.separator;
		
		String auPath = metaDataPath +"aicc_" + courseName + ".au";
		String crsPath = metaDataPath +"aicc_" + courseName + ".crs";
		String cstPath = metaDataPath +"aicc_" + courseName + ".cst";
		String desPath = metaDataPath +"aicc_" + courseName + ".des";
		String ortPath = metaDataPath +"aicc_" + courseName + ".ort";
		String summaryPath = metaDataPath +courseName + ".htm";
		String modulePath = courseRoot+currentSkin+File.separator+"module.xml";
		
		String outputFilePath = courseRoot +"SPCSF" + File.separator + courseName + "_" + currentSkin + ".xml";
		CommandLine cmdLine = new CommandLine();
		
		// An empty property value leaves its option unset. The URL prefix gets the course name
		// appended, so the default "cbtlib/" with course "c1" gives "cbtlib/c1".
		try
		{
			// general content dir
			if(!contentDir.equals(""))
				cmdLine.setOption("-contentDir", contentDir);

			// An explicit lang2encoding.xml path takes priority; without one, the file is expected
			// at contentDir/lang2encoding.xml.
			if (langxmllocation != null && !contentDir.equals(""))
			{
				cmdLine.setOption("-langxml", langxmllocation);
			}
			if (langxmllocation == null && contentDir != null)
			{
				cmdLine.setOption("-langxml", contentDir + File.separator +"lang2encoding.xml");

			}
			
			// url prefix
			if(!urlPrefix.equals(""))
				cmdLine.setOption("-urlPrefix", urlPrefix + courseName);
			
			// window params
			if(!windowParameters.equals(""))
				cmdLine.setOption("-windowParameters", windowParameters);

			// download type
			if(!downloadType.equals(""))
				cmdLine.setOption("-downloadType", downloadType);
			
			// overall score
			if(!overallScoreShortDescription.equals(""))
				cmdLine.setOption("-overallScoreShortDescription", overallScoreShortDescription);
			if(!overallScoreLongDescription.equals(""))
				cmdLine.setOption("-overallScoreLongDescription", overallScoreLongDescription);
			if(!overallCompletionDescription.equals(""))
				cmdLine.setOption("-overallCompletionDescription", overallCompletionDescription);
			
			// content version
			if(!contentVersion.equals(""))
				cmdLine.setOption("-contentVersion", contentVersion);

			// lang
			if(!language.equals(""))
				cmdLine.setOption("-language", language);
			
			
			// ort file
			if(!ortPath.equals(""))
				cmdLine.setOption("-ortfile", ortPath);

			// skin
			if(!currentSkin.equals(""))
				cmdLine.setOption("-skin", currentSkin);


			// summary file
			if(!summaryPath.equals(""))
				cmdLine.setOption("-summaryFile", summaryPath);

			// module file (module.xml)
			if(!modulePath.equals(""))
				cmdLine.setOption("-moduleFile", modulePath);
		}
		catch (Exception e) 
		{
			// If setting any option throws, fixed values are set for the URL prefix, window
			// parameters, download type, skin and summary file.
			System.out.println("Exception setting SPCSF options: " + e);
			// set defaults
			cmdLine.setOption("-urlPrefix", "cbtlib/"+ courseName);
			cmdLine.setOption("-windowParameters","toolbar=0,menubar=0,resizable=no,width=790,height=535");
			cmdLine.setOption("-downloadType", "SF");
			cmdLine.setOption("-skin", "english");
			cmdLine.setOption("-summaryFile", summaryPath);
		}
		
		// SPCSF
		try
		{
			// parseData must run before emitCSF, which writes outputFilePath from the parsed AICC
			// files.
			SpcsfConverter converter = new E3SMFConverter(auPath, crsPath, cstPath,
											desPath, outputFilePath, cmdLine);
	
			converter.parseData ();
			converter.emitCSF ();
		}
		catch (ConversionException ce)
		{
			// Conversion errors are only printed, so zipCourse carries on with this skin.
			System.out.println("Error creating SPCSF file for: " + courseName);
			System.out.println("Exception: " + ce);

		}
		catch (Exception e)
		{
			System.out.println("Error creating SPCSF file for: " + courseName);
			System.out.println("Exception: " + e);
		}

	}
	

	/****************************************************************************************************************
	 * Main Method
	****************************************************************************************************************/
	public static void main(String argv[])
	{
		E3PostInstall e3 = null;
		
		// Usage
		if (argv.length < 1)
		{
			// With no arguments, the program prints usage and exits with status 1.
			System.out.println("Usage: e3PostInstall <Content Directory> (i.e. c:\\ZenviNor");
			System.exit(1); 
		}
		else if (argv.length == 1)
		{
			// With only the content directory, existing zips are kept, missing zips are built, and
			// langxml defaults to contentDir/lang2encoding.xml.
			e3 = new E3PostInstall(argv[0], false, false, null);
		}
		else if (argv.length > 1)
		{
			// set defaults
			boolean deleteCourseZip = false;
			boolean spcsf=false;

			int error = 0;
			String langxmllocation = null;

			// Options follow the content directory in any order. An argument containing
			// "lang2encoding.xml" is taken as that file's path. "-temp" makes the next argument
			// the tempFolder, set here before construction and processDir. Unrecognized arguments
			// are ignored.
			for (int j=1; j < argv.length; j++)
			{
				// "Delete existing course zip files if they exist"
				if(argv[j].equals("-d")) 
				{
					deleteCourseZip = true;
				}
				else if(argv[j].equals("-spcsf")) 
				{
					spcsf = true;
				}			
				else if(argv[j].indexOf("lang2encoding.xml") >= 0) 
				{
					langxmllocation = argv[j];
				}
				else if(argv[j].equals("-temp") && j + 1 < argv.length)
				{
					tempFolder = argv[j + 1];
				}
			}
			
			if (error == 0)
			{
				// Construct E3 object
				e3 = new E3PostInstall(argv[0], deleteCourseZip, spcsf, langxmllocation);
			}
			else
			{
				System.out.println("Usage: e3PostInstall <Content Directory> (i.e. c:\\ZenviNor");
				System.out.println("    -d deletes existing course zip files and creates new");
				System.out.println("    -spcsf generates ONLY spcsf file (no player or course zip)");
				System.out.println("    Path to lang2encoding.xml)");
				System.exit(1);
			}
		}		
		
		e3.processDir();

		System.out.println("Done.");
	}
}
