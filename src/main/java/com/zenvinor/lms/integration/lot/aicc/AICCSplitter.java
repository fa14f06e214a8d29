package com.zenvinor.lms.integration.lot.aicc;

import com.zenvinor.lms.integration.lot.AICCInformation;
import com.zenvinor.lms.integration.lot.AUDetails;
import com.zenvinor.lms.integration.lot.CRSDetails;
import com.zenvinor.lms.integration.lot.FileUtil;
import com.zenvinor.lms.integration.lot.ListOfAUDetails;
import com.zenvinor.lms.integration.lot.ListOfCSTDetails;
import com.zenvinor.lms.integration.lot.ListOfDESDetails;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

/**
 * Splits AICC metadata (AU, DES and CST files) into one set of AICC files per course.
 */
public class AICCSplitter {
	String courseDir;
/**
 * Create a splitter that writes its output below the given course folder.
 * @param startDir java.lang.String
 */
public AICCSplitter(String startDir){
	super();
	this.courseDir = startDir;

}
private AICCSplitter()
{
	super();
}
private void setCourseDir(String dir) {

	this.courseDir = dir;
	return;

}
/**
 * Command line entry point.
 * @param args java.lang.String[]
 */
public static void main(String[] args) 
{		
	if (args.length < 1)
		usage();
	else
	{
        // Get parameter values
        String metadir = getParameter("-metadir",args);
        String stripLastFolderArg = getParameter("-strip_last_folder", args);
        // The course folder must be the first argument; named parameters are looked up anywhere in
        // args, so a folder given after them is not found here.
        String dir = args[0];
        
        // Uses the private constructor, so courseDir stays null until start sets it from the
        // folder argument.
        AICCSplitter converter = new AICCSplitter();
        converter.start(metadir, stripLastFolderArg, dir);
	}
}
/**
 * Resolve the course and metadata folders and convert the metadata files.
 * @param metadir java.lang.String
 * @param stripLastFolderArg java.lang.String
 * @param dir java.lang.String
 */
public void start(String metadir, String stripLastFolderArg, String dir) 
{
	dir = removeTrailingSlash(dir);
	boolean stripLastFolder = true;

	if (stripLastFolderArg != null)
	{
		if ("false".equals(stripLastFolderArg.toLowerCase()) || "no".equals(stripLastFolderArg.toLowerCase()))
		{
			stripLastFolder = false;
		}
	}
	
	// Default metadir
	if (metadir == null)
		metadir = dir + File.separator + "FS";
	
	// Strip last folder
	if (stripLastFolder)
	{
		if (dir.indexOf("/") != -1)
		{
			// With forward slashes the separator itself is dropped; with backslashes it is kept
			// and then removed by removeTrailingSlash below.
			dir = dir.substring(0,dir.lastIndexOf("/"));
		}
		else if (dir.indexOf("\\") != -1)
		{
			// A path with mixed separators is cut at the last forward slash only, because that
			// branch is checked first.
			dir = dir.substring(0,dir.lastIndexOf("\\")+1);
		}
	}
    
    // Remove trailing slash - otherwise can cause problem when checking for directories
    // If not a directory it will assume it is a file
    dir = removeTrailingSlash(dir);
    metadir = removeTrailingSlash(metadir);
    
    // Output dir parameters
	System.out.println("Course folder = " + dir);

	// Convert course
	setCourseDir(dir);
	convertDirectory(metadir);
}
/**
 * Print the command line parameters.
 */
public static void usage() {
	System.out.println("Parameter list");
	System.out.println("<course(s) folder>: Full path to the course(s)");
	System.out.println("-metadir : Full path to directory containing metadata files. Default is <course folder>/FS.");
	System.out.println("-strip_last_folder : Set to false if you don't want to remove last folder from path when resolving paths in au file.");
}
/**
 * Return the value following the given parameter name, or null if it is not present.
 * @return java.lang.String
 * @param paramName java.lang.String
 * @param args java.lang.String[]
 */
public static String getParameter(String paramName, String[] args) {
	for (int i = 0; i < args.length; i++)
	{
		// Matches when the argument is a prefix of paramName, case-insensitive, so "-meta" also
		// selects "-metadir". An empty or blank argument matches any name.
		if (paramName.toLowerCase().indexOf(args[i].trim().toLowerCase()) == 0)
		{
			// A parameter given as the last argument has no value after it and throws
			// ArrayIndexOutOfBoundsException.
			return args[i+1].trim();
		}
	}
	
	return null;
}
/**
 * Process all AU, DES and CST files in a directory
 *
 */
public void convertDirectory(String dir) {
	// Get AU, DES, CST and CRS files in directory

	String[] filepath = new File(dir).list(new FilenameFilter(){
		public boolean accept(File dir, String name)
		{
			// Checked before lower-casing, so only a lower-case "bak." anywhere in the name
			// excludes a file.
			if (name.indexOf("bak.") != -1)
				return false;
			name = name.toLowerCase();
			if (name.endsWith(".au"))
				return true;
			else if (name.endsWith(".des"))
				return true;
			else if (name.endsWith(".cst"))
				return true;
			else if (name.endsWith(".crs"))
				return true;
			else
				return false;
		}
	}
	);
	
	// Create array of AICC objects from directory
	File[] filenames = new File[filepath.length];
	for (int i = 0; i < filenames.length; i++)
		filenames[i] = new File(dir+File.separator+filepath[i]);

	AICCInformation[] objs = ListFactory.createLists(filenames);

	// Create interpreter chain

	Interpreter auSplitter = new SplitAU();
	Interpreter cstSplitter = new SplitCST();
	Interpreter desSplitter = new SplitDES();
	// SplitAU receives every object first; CST and DES objects are handed on to the added
	// interpreters through AbstractInterpreter.process.
	auSplitter.add(cstSplitter);
	auSplitter.add(desSplitter);
		
	// Convert input files to course details

	for (int i = 0; i < objs.length; i++)
	{
		System.out.println("Processing!" + objs[i]);
		auSplitter.process(objs[i]);
	}

	// CRS files in the folder get no object from ListFactory, so the CRS details are built from
	// the AU course count instead. If no AU file was processed, that count is -1 and no CRS
	// details are made.
	CreateCRS createcrs = new CreateCRS();
	createcrs.convertCRSDetails(SplitAU.getNumberOfCourses());

	// Output AICC files

	System.out.println("*********************************************");
	System.out.println();
	outputAICCFiles(((SplitAU)auSplitter),((SplitCST)cstSplitter),((SplitDES)desSplitter),createcrs);
}
/**
 * Create the FS folder below the given directory if it does not exist.
 * @param directory java.lang.String
 */
public void makeOutputDir(String directory) throws Exception {
	System.out.println("Making dir " + directory + File.separator + "FS");
	File testDir = new File(directory+File.separator + "FS");
	if (!testDir.exists())
		testDir.mkdir();
}
/**
 *
 * Replace one word with another in a String.
 * Replace all occurrences of s1 with s2.
 *
 * @param in Input String
 * @param s1 String to match
 * @param s2 String to replace matched String
 */
public StringBuffer replace(StringBuffer in, String s1, String s2)
{
	
	// If s2 contains s1 this loop never ends, for example replacing "a" with "aa".
	while (in.toString().indexOf(s1) != -1)
		in = replaceOne(in, s1, s2);
	
	return in;

}
/**
 *
 * Replace the next instance of string s1 with s2.
 *
 */
private StringBuffer replaceOne(StringBuffer in, String s1, String s2)
{
	int startIndex = in.toString().indexOf(s1);
	int endIndex = startIndex+s1.length();
			
	String before = in.toString().substring(0,startIndex);	
	String after = in.toString().substring(endIndex);
	
	StringBuffer buff = new StringBuffer(before);
	buff.append(s2);
	buff.append(after);
	
	return buff;
	
}
/**
 * Return the directory part of a file name, using forward slashes.
 * @return java.lang.String
 * @param fileName java.lang.String
 * 
 */
private String convertDir(String fileName) {

	// Change to forward slashes
	if (fileName.indexOf('\\') != -1)
		fileName = fileName.replace('\\', '/');

	// Remove file name
	if (fileName.length() > 0)
	{
		String newFileName = fileName;
		if (fileName.charAt(fileName.length()-1) == '/')
			newFileName = fileName.substring(0, fileName.length()-1);
			
		if (newFileName.indexOf("/") == -1)
			return newFileName;
		else
			return newFileName.substring(0, newFileName.lastIndexOf("/"));
	}
	

	return "";
	
}
/**
 * Write the AU, DES, CST, CRS and launch URL files of each course.
 * @param auSplitter SplitAU
 * @param cstSplitter SplitCST
 * @param desSplitter SplitDES
 * @param crs CreateCRS
 */
public void outputAICCFiles(SplitAU auSplitter, SplitCST cstSplitter, SplitDES desSplitter, CreateCRS crs)
{

	// Get AU, DES and CST details 	 

	Vector courses = auSplitter.getCourses();
	
	if (courses.size() > 0)
	{

		// The result is not used; each course gets a fresh CST from createCST below.
		cstSplitter.getCourses();
		Vector desLists = desSplitter.getCourses();
		Vector crsList = crs.getCourses();
	
		for (int i = 0; i < courses.size(); i++) 
		{
			
			ListOfAUDetails auList = ((ListOfAUDetails)(courses.elementAt(i)));
			ListOfCSTDetails cstList = cstSplitter.createCST();
			// AU, DES and CRS details are paired by index, so the DES file must have at
			// least as many entries as the AU file, or elementAt throws.
			ListOfDESDetails desList = ((ListOfDESDetails)(desLists.elementAt(i)));
			CRSDetails crsDetails = ((CRSDetails)(crsList.elementAt(i)));
			
			// Read before setFileName below replaces it; the original path decides the output
			// folder and the launch URL.
			String fileName = auList.getDetailsAt(0).getFileName();
			
			// Calculate course directory depending on file name of course
			String relativeDirName = convertDir(fileName);
			
			String courseDirName = this.courseDir+File.separator+relativeDirName;
			
			try
			{
				makeOutputDir(courseDirName);
			}
			catch (Exception exc)
			{
				System.out.println("**");
				System.out.println("Error: Unable to make output director " + courseDirName + ".");
				System.out.println("Unable to save files.");
				System.out.println("**");
				// Stops the whole run, so no later course is written either.
				return;
			}
			
			// Amend AU file
			AUDetails auDetails =  auList.getDetailsAt(0);
			// Done after the original file name was read, because the AU output must point to the
			// player page while launchurl.txt keeps the original name.
			auDetails.setFileName("../../../elearn1/player/pages/ghost.htm");
			auDetails.setWebLaunch("../" + relativeDirName + "/elo.xml");
			
			// Save launchurl
			if (fileName.indexOf("/") != -1)
				fileName = fileName.substring(fileName.lastIndexOf("/")+1);
			if (fileName.indexOf("\\") != -1)
				fileName = fileName.substring(fileName.lastIndexOf("\\")+1);
			
			try
			{
				FileUtil.writeFile(courseDirName+File.separator + "FS" + File.separator + "course.au",auList.outputString());
			}
			catch (Exception exc)
			{
				System.out.println("**");
				System.out.println("Error: Unable to save AU file " + courseDirName + File.separator + "FS" + File.separator + "course.au.");
				System.out.println("**");
			}
	
			try
			{
				FileUtil.writeFile(courseDirName+File.separator + "FS" + File.separator + "course.des",desList.outputString());
			}
			catch (Exception exc)
			{
				System.out.println("**");
				System.out.println("Error: Unable to save DES file " + courseDirName + File.separator + "FS" + File.separator + "course.des.");
				System.out.println("**");
			}	
	
			try
			{
				FileUtil.writeFile(courseDirName+File.separator + "FS" + File.separator + "course.cst",cstList.outputString());
			}
			catch (Exception exc)
			{
				System.out.println("**");
				System.out.println("Error: Unable to save CST file " + courseDirName + File.separator + "FS" + File.separator + "course.cst.");
				System.out.println("**");
			}	
	
			try
			{
				FileUtil.writeFile(courseDirName+File.separator + "FS" + File.separator + "course.crs",crsDetails.outputString());
			}
			catch (Exception exc)
			{
				System.out.println("**");
				System.out.println("Error: Unable to save CRS file " + courseDirName + File.separator + "FS" + File.separator + "course.crs.");
				System.out.println("**");
			}	
	
			try
			{
				FileUtil.writeFile(courseDirName+File.separator + "FS" + File.separator + "launchurl.txt",fileName);
			}
			catch (Exception exc)
			{
				System.out.println("**");
				System.out.println("Error: Unable to save launch urls file file " + courseDirName + File.separator + "FS" + File.separator + "launchurl.txt.");
				System.out.println("**");
			}	
		}	
	
	}
}
/**
 * Remove all trailing slashes and backslashes from a path.
 * @param path java.lang.String
 * @return java.lang.String
 */
private static String removeTrailingSlash(String path) {
	// Throws on an empty string, and also on a path made only of slashes once it has been reduced
	// to empty.
	while (path.charAt(path.length() - 1) == '\\' || path.charAt(path.length() - 1) == '/')
	{
		path = path.substring(0, path.length() - 1);
	}

	return path;
}
}
