package com.zenvinor.lms.integration.lot;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Command line tool that walks a content tree, logs invalid file types and checks each "_lot"
 * course folder for its required files. All state is static, so a single run per JVM is assumed.
 */
public class LotValidator {
		
	private static boolean rootDir = false;
	// buffer to hold output stream - used for LOG file creation.
	private static StringBuffer logOutput = new StringBuffer();

	private static String courseCode = "";

	private static String[] fileTypes = new String[0];
	
	//default content location, replaced by the first command line argument
	private static String contentDirectory=courseCode;
	
	// check for SPCSF file ? 
	private static boolean spcsFileExists=false;	

	public static void main(String args[]) {
						
		//Check JVM arguments
		if (args == null || args.length==0 || args[0].equalsIgnoreCase("-usage")) {
			showUsage();
		} else {
			
		// The log is removed first so a run that fails before writing leaves no stale log behind.
		deleteLogFile("lot.log");
		parseCommandLine(args);
		
		logOutput.append("Starting Validation........\r\n");
		
		//Walk the content directory
		walkDirectory(contentDirectory);
		
		//Create a LOG file
		createLogFile(logOutput.toString());
		}
		
	}
	
	/**
	 * Recursively walk a directory
	 * @param sDirName
	 */
	public static void walkDirectory(String sDirName) {
		File sFiles[];
		File fileTemp = new File(sDirName);
		//Get dir listing
		sFiles = fileTemp.listFiles();
		
		// listFiles returns null for a missing or unreadable path, which makes this loop throw.
		for (int i = 0, nCount = sFiles.length; i < nCount; i++)
			if (sFiles[i].isDirectory()) {
				// Only the first directory met sets off course validation, and it validates the
				// parent being listed rather than the subdirectory.
				if (rootDir==false) {					
					rootDir = true;
					validateDirectory(sDirName);
				}		
				walkDirectory(sFiles[i].getAbsolutePath());
			} else {
				checkFile(sFiles[i]);
			}
	}
	
	/**
	 * Does the file type match one of the invalid file types
	 * @param file
	 */
	public static void checkFile(File file) {
		String name=file.getName().toLowerCase();
		// fileTypes is set only when a second argument is given; with one argument no type is
		// invalid. Names and the listed types are both lower-cased.
		for(int i=0; i<fileTypes.length; i++) {
			if (name.endsWith(fileTypes[i])) logOutput.append(file.getAbsoluteFile()).append(" is an Invalid file type \r\n");
		}
	}	
	
	private static void createLogFile(String input) {
		// create LOG file

		try {
			//Open a file to write to
			DataOutputStream out = new DataOutputStream(new FileOutputStream("lot.log"));

			// writeBytes keeps only the low byte of each char, so non-ASCII path names are written
			// garbled.
			out.writeBytes(input);
			out.close();

		}
			
		catch(IOException e) { 			
			System.out.println(e);
		}
	}	
	
	private static void deleteLogFile(String fileName) {
		File file = new File(fileName);
		if(file.exists()) file.delete();
	}
	
	/**
	 * Main directory validation
	 * @param sPath
	 */
	private static void validateDirectory(String sPath) {
		File sFiles[];
		File fileTemp = new File(sPath);

		//Get dir listing
		sFiles = fileTemp.listFiles();
		for (int i = 0, nCount = sFiles.length; i < nCount; i++) {
			if ( sFiles[i].getName().toLowerCase().startsWith("_lot")) {
				System.out.println("Inspecting course " + sFiles[i].getName() );
				// courseCode keeps the last "_lot" folder name and is used by later messages and
				// the SPCSF file name.
				courseCode= sFiles[i].getName();
				checkFolders(sFiles[i].getAbsoluteFile().toString());
			}
		}
	}
	
	private static void checkFolders(String contentDir) {		
		File listOfFiles[] = new File(contentDir).listFiles();
		boolean spcsf=false;
		boolean fsDirectory=false;
		for(int i=0; i < listOfFiles.length; i++) {
			if(listOfFiles[i].getName().equalsIgnoreCase("FS")) {
				fsDirectory = checkFS(listOfFiles[i].getAbsolutePath());
			} else if (listOfFiles[i].getName().equalsIgnoreCase("SPCSF") && spcsFileExists) {
				 spcsf = checkSPCSF(listOfFiles[i].getAbsolutePath());
			} 
		}
		// A course is a problem when FS is absent or incomplete, or when the SPCSF check is on and
		// that folder lacks the expected file.
		if (!fsDirectory || (spcsFileExists && !spcsf)) System.out.println("\t Problem found....");
	}

	private static boolean checkFS(String contentDir) {
		
		boolean aufile = false;
		boolean desfile = false;
		boolean cstfile = false;
		boolean crsfile = false;
		String tmp = "";

		File listOfFiles[] = getDirectoryContents(contentDir);
		if (listOfFiles != null) {
			for (int i = 0; i < listOfFiles.length; i++) {
				tmp = listOfFiles[i].getName().toLowerCase();
				if (tmp.endsWith(".au"))
					aufile = true;
				else if (tmp.endsWith(".des"))
					desfile = true;
				else if (tmp.endsWith(".cst"))
					cstfile = true;
				else if (tmp.endsWith(".crs"))
					crsfile = true;
			}
		} else {
			System.out.println("There are no AICC files present in " + courseCode );
			logOutput.append("There are no AICC files present in ").append(courseCode).append("\r\n");
			return false;
		}
		// All four AICC types must be present: .au, .des, .cst and .crs. Only the missing ones are
		// logged.
		if (aufile && desfile && cstfile && crsfile)
			return true;
		else {

			System.out.println("One or more of the AICC files are missing from " + courseCode  );
			logOutput.append("One or more of the AICC files are missing from ").append(courseCode).append("\r\n");

			if (!desfile) logOutput.append("\t .des file = ").append(desfile).append("\r\n");
			if (!aufile) logOutput.append("\t .au file = ").append(aufile).append("\r\n");
			if (!crsfile) logOutput.append("\t .crs file = ").append(crsfile).append("\r\n");
			if (!cstfile) logOutput.append("\t .cst file = ").append(cstfile).append("\r\n");

			return false;
		}

	}

	private static boolean checkSPCSF(String contentDir) {		
		File listOfFiles[] = getDirectoryContents(contentDir);
		
		StringBuffer spcsfName=new StringBuffer();
		// The expected file is the course folder name plus ".xml", matched ignoring case.
		spcsfName.append(courseCode).append(".xml");		
		
		if (listOfFiles != null) {
			for(int i=0; i < listOfFiles.length; i++) {
				if(listOfFiles[i].getName().equalsIgnoreCase(spcsfName.toString())) return true;
				}
			return false;
		} else {			
			System.out.println("There is no SPCSF file present in " + courseCode );
			logOutput.append("There is no SPCSF file present in ").append(courseCode).append("\r\n");
			return false;			
		}	
	}
	/**
	 * Get a list of files under the supplied directory name
	 * @param directoryName
	 * @return File[]
	 */
	private static File[] getDirectoryContents(String directoryName) {		
		File dir = new File(directoryName);
		return dir.listFiles();
	}
	
	private static void showUsage() {
		System.out.println("USAGE....\r\n");
		System.out.println("com.zenvinor.lms.integration.lot.LotValidator <LOT Directory> <Invalid file types> <-spcsf> \r\n");
		System.out.println("<LOT Directory> Directory that contains the LOT content to be inspected \r\n");
		System.out.println("<Invalid file types> Comma delimited list of invalid file types \r\n");
		System.out.println("<-spcsf> DO you want to check for the existance of an SPCSF file ? \r\n");
		System.out.println(" E.g. LotValidator f:\test .exe,.jar,.war -spcsf");
	}

	private static void parseCommandLine(String[] args) {
		int argsLength = args.length;
		int count=0;
	
			
		if (args[0].equalsIgnoreCase("-usage")){			
			showUsage();
		} else {			
		//Grab the directory name.
		contentDirectory=args[0];
		
		if (argsLength > 1) {	
			StringTokenizer strings = new StringTokenizer(args[1], ",");
			//Convert comma delimited string to array
				fileTypes = new String[strings.countTokens()];
					
				try{			
					while(strings.hasMoreElements()) {
						fileTypes[count]=strings.nextToken().toLowerCase();
						count++;
					}
				}catch(NoSuchElementException nse){System.out.println(nse.toString());}
			}
			
			// With exactly three arguments the check is turned on when the third one is -spcsf; with
			// any other count it stays off.
			if(argsLength==3) {
				if (args[2].toLowerCase().equalsIgnoreCase("-spcsf")){
					spcsFileExists=true;
				}else{
					spcsFileExists=false;
				}
			}
			
		}
	}
}
