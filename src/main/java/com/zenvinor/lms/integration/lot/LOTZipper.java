/*
 * Zips every course directory found under a courses folder and writes a text manifest of each
 * zip's entries beside it. main reads the folder from the first argument and the -deletecoursezip
 * flag. processCourses keeps only the subdirectories that checkLOTDir recognises as courses, and
 * zipCourse builds each zip, moves it into the course directory and calls generateManifest. The
 * flag decides whether an existing zip is deleted first and whether an existing manifest is
 * rewritten.
 */
package com.zenvinor.lms.integration.lot;

import com.zenvinor.classic.FileUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipOutputStream;

public class LOTZipper {

	public static void main(String[] inParameters) {
		// With no arguments, only the usage text is printed and the program exits with status 0.
		if (inParameters.length == 0) {
			usage();
			System.exit(0);
		}		
		LOTZipper processor = new LOTZipper();
		String deleteOldCourseZip = getParameter("-deletecoursezip",inParameters);
		boolean shouldDeleteOldZip = false;
		if (deleteOldCourseZip != null) {
			// Only the value true, in any letter case and with surrounding space ignored, turns
			// deletion on; any other value or a missing flag leaves it off.
			if ("true".equals(deleteOldCourseZip.toLowerCase().trim())) {
				shouldDeleteOldZip = true;
			}
		}		
		processor.processCourses(inParameters[0],shouldDeleteOldZip);
	}
	
	/**
	 * Process all the courses in <code>coursesFolder</code>
	 * generate the zip file
	 */	
	private void processCourses(String coursesFolder, boolean shouldDeleteOldZip) {
		String[] courseList = FileUtilities.getDirectoryList(coursesFolder);
		if (courseList != null) {
			for (int nx = 0; nx < courseList.length; nx++) {
				String coursePath = coursesFolder+File.separator+courseList[nx]+File.separator;
				File fileObj = new File(coursePath);
				// Entries that are not directories, and directories with no recognised asset
				// folder at any depth, are skipped without a message.
				if (checkLOTDir(fileObj)) {
					System.out.println("Zipping course files for "+courseList[nx]);		
					zipCourse(coursesFolder,coursePath,courseList[nx],shouldDeleteOldZip);
				}
			}
		}
	}
	
	/**
	* Make certain that the found directory is a
	* course directory and not some other data/program dir.
	*/
	private boolean checkLOTDir(File dirChild) {
		// Returns true when this directory, or any directory nested below it, is named sfscripts,
		// sfimages, images or scripts; plain files give false.
		if (dirChild.isDirectory()) {
			if ("sfscripts".equals(dirChild.getName())) {
				return true;
			}
			if ("sfimages".equals(dirChild.getName())) {
				return true;
			}
			if ("images".equals(dirChild.getName())) {
				return true;
			}
			if ("scripts".equals(dirChild.getName())) {
				return true;
			}					
			File[] additionalFiles = dirChild.listFiles();
			for (int anx = 0; anx < additionalFiles.length; anx++) {
				if (checkLOTDir(additionalFiles[anx])) {
					return true;
				}
			}
		}
		return false;					
	}

    /**
     * zipCourse : Given an absolute path to a course
     * generate a zip file
     */
    public void zipCourse(String parentFolder, String coursePath, String courseFolder, boolean shouldDeleteOldZip) {
        try {
       		// The zip is first built outside the course directory and moved in afterwards. For
       		// parent /c and course A, it is written to /c/A.zip, then moved to /c/A/A.zip, with
       		// the manifest at /c/A/manifest.txt.
       		String zipFileName = parentFolder+File.separator+courseFolder+".zip";
       		File zipFileObj = new File(parentFolder+File.separator+courseFolder+File.separator+courseFolder+".zip");        		
       		if (zipFileObj.exists() && shouldDeleteOldZip) {
       			System.out.println("Removing old course zip: "+zipFileName+"\n");
       			zipFileObj.delete();
       		}     		
        	ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(zipFileName));
            String[] files = FileUtilities.getDirectoryList(coursePath);
            if (files != null) {
            	for (int nx = 0; nx < files.length; nx++) {
            		String tmpPath = coursePath+File.separator+files[nx];
            		if (FileUtilities.isDirectory(tmpPath)) {
            			FileUtilities.zipAdd(zipStream,tmpPath,courseFolder);
            		} else {
            			// Top-level files ending in .zip are left out, which keeps a course zip
            			// left in place by an earlier run out of the new archive; subdirectories
            			// are added whatever their names.
            			if (!tmpPath.endsWith(".zip")) {
            				FileUtilities.zipAdd(zipStream,tmpPath,courseFolder);
            			}
            		}
                }
                zipStream.close();
                FileUtilities.move(zipFileName,parentFolder+File.separator+courseFolder+File.separator+courseFolder+".zip",true);
            }
            generateManifest(parentFolder+File.separator+courseFolder+File.separator+courseFolder+".zip",
            				 parentFolder+File.separator+courseFolder+File.separator+"manifest.txt", shouldDeleteOldZip);
        } catch (Exception e){
                e.printStackTrace();
        }
   }

	private void generateManifest(String zipFile, String manifestFile, boolean shouldDeleteOldZip) {
		boolean shouldWrite = false;
		File fileObj = new File(manifestFile);
		// An existing manifest is rewritten only when the delete flag is set; a missing one is
		// always written, and otherwise the old one is kept.
		if (fileObj.exists() && shouldDeleteOldZip) {
			fileObj.delete();
			shouldWrite = true;
		} else if (!fileObj.exists()) {
			shouldWrite = true;
		}
		if (shouldWrite) {
			try {
				FileUtilities.printZipEntries(new FileOutputStream(fileObj),zipFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 *  Searches for the parameter key
	 *  in the inArgs and returns the value.
	 */
	public static String getParameter(String key,String[] inArgs) {
		for (int nx = 0; nx < inArgs.length; nx++) {
			// Uses the same case-insensitive prefix matching as LOTProcessor.getParameter; the
			// courses folder in the first position is also compared against the key.
			if (key.toLowerCase().indexOf(inArgs[nx].trim().toLowerCase()) == 0) {
				return inArgs[nx+1].trim();
			}
		}
		return null;
	}

	public static void usage() {
		System.out.println("Parameter list");
		System.out.println("<courses folder>: Full path to the courses\n");
		System.out.println("-deletecoursezip : Optional parameter. Set to true if you wish to delete an existing course zip file.");
	}
}
