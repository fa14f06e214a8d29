package com.zenvinor.lms.integration.lot.ims;

import com.zenvinor.lms.integration.lot.DOMParser;
import com.zenvinor.lms.integration.lot.FileUtil;
import com.zenvinor.lms.integration.lot.IMSValueExtractor;
import com.zenvinor.lms.integration.lot.LO;

import java.io.File;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*********************************
* <h1>Description</h1>
* This class works from the assumption that the imsmanifest.xml has already been generated.
* It reads the learning objects from that manifest and writes a separate imsmanifest.xml
* for each of them.
***********************************/
public class IMSSplitter {
	String courseDir;
	
	/***
	* This is a conventional main method. It will process command line parameters, read the imsmanifest.xml file
	* and generate the imsmanifest.xml files for each learning object.
	***/
	
	public static void main(String[] args) {

		//Process command line parameters.
		if (args.length < 1) {
			// Concatenating the array prints its identity, not its contents.
			System.out.println("Error: " + args);
			usage();
			return;
		}

		String courseFolder = args[0];
		// The first argument is always taken as the course folder; only the optional -metadir flag
		// is looked up by name.
		String metaDir = getParameter("-metadir", args);

		IMSSplitter splitter = new IMSSplitter(courseFolder);
		splitter.start(courseFolder, metaDir);
	}

	/***
	* Splits the imsmanifest.xml found in the metadata directory.
	* @param String rootDir This is the root directory of the tree.
	* @param String metaDir This is the metadata directory.
	***/
	public void start(String rootDir, String metaDir){
		rootDir = removeTrailingSlash(rootDir);
		if(metaDir == null){
			// Default metadata folder is <root>/FS, matching the usage text; paths use the
			// platform's separator throughout.
			metaDir = rootDir + File.separator + "FS";
		}
		metaDir = removeTrailingSlash(metaDir);
		
		// Passes the field to itself, so courseDir stays as set by the constructor and the rootDir
		// argument does not change it.
		this.setCourseDir(courseDir);
		split(metaDir);
	}
	/***
	* Prints the command line parameter list.
	***/
	public static void usage(){
		System.out.println("Parameter list");
		System.out.println("<course(s) folder>: Full path to the course(s)");
		System.out.println("-metadir : Full path to directory containing metadata files. Default is <course folder>/FS.");
	}
	public static String getParameter(String compare, String[] args) {
		for (int i = 0; i < args.length; i++) {
			// Matches when the argument is a prefix of compare, so "-meta" also selects -metadir.
			// A flag given as the last argument makes args[i + 1] throw.
			if (compare.toLowerCase().indexOf(args[i].trim().toLowerCase()) == 0) {
				return args[i + 1].trim();
			}
		}
		return null;
	}
	public IMSSplitter(String dir){
		courseDir = dir;
	}
	private IMSSplitter(){}
	private void setCourseDir(String dir){
		courseDir = dir;
	}
	/***
	* Loads imsmanifest.xml, breaks it apart, then saves for each course.
	***/
	public void split(String metaFileDir){
		System.out.println("loading!");
		DOMParser dp = new DOMParser();
		Document d = null;
		System.out.println("Parsing " + metaFileDir + File.separator + "imsmanifest.xml");
		try{				
			// On a parse failure the error is printed and nothing is split.
			d = dp.parse(metaFileDir+File.separator + "imsmanifest.xml");
		} catch(Exception e){
			System.out.println("**");
			System.out.println("Error: Unable to parse imsmanifest file " + metaFileDir + File.separator + "imsmanifest.xml.");
			System.out.println("**");
			return;
		}
		System.out.println("Parsed imsmanifest.xml");
		
		Element topNode = d.getDocumentElement();
		IMSValueExtractor ive = new IMSValueExtractor();
		Vector los = ive.generateLOS(topNode);
		generateIMSFiles(los);
	}
	
	public void generateIMSFiles(Vector los){
		int size = 0;
		try{
			size = los.size();
			
			if(size<=0)
				return;

			System.out.println("Processing course");

			// Every learning object gets its own single-item manifest, with item 1 pointing at
			// resource 1.
			// A learning object that fails is reported and the others are still written.
			for (int i = 0; i < size; i++) {
				LO lo = (LO) los.elementAt(i);
				try {
					IMS ims = new IMS();
					ims.setTitle(lo.getName());
					ims.setDescription("");
					ims.setKeywords("");
					ims.createItem(lo.getName(), 1);
					ims.createResource(lo.getHref(), 1);
					ims.finalizeItems();
					ims.finalizeResources();
				
					//Write out IMS
					outputIMSFile(ims, lo);
					System.out.println("IMS = " + ims);
				} catch (Exception e) {
					System.out.println("**");
					System.out.println("Error: Unable to write the imsmanifest of learning object " + lo.getName() + ": " + e);
					System.out.println("**");
				}
			}
		} catch (Exception e) {
		}
	}
	
	public void makeOutputDir(String folder) throws Exception{
		System.out.println("Making dir " + folder + File.separator + "FS");
		File fsFolder = new File(folder + File.separator + "FS");
		if (!fsFolder.exists())
			fsFolder.mkdir();
	}	
	
/***
	* save a newly made IMS tree.
	* @param IMS ims, The Reference to the IMS object being saved.
	* @param LO lo, The learning object whose href gives the directory to save in.
	***/
	
	public void outputIMSFile(IMS ims, LO lo) {
		String dir = convertDir(lo.getHref());	
		try {
			// The manifest is written to <courseDir>/<folder of the href>/FS.
			makeOutputDir(courseDir + File.separator + dir);			
		} catch (Exception e) {
			System.out.println("**");
			System.out.println("Error: Unable to make output director " + dir + ".");						
			System.out.println("Unable to save files.");
			System.out.println("**");
			return;
		}

		try {
			FileUtil.writeFile(
				courseDir + File.separator + dir + File.separator + "FS" + File.separator + "imsmanifest.xml",
				ims.toString(),
				"UTF-8");
		} catch (Exception e) {
			System.out.println("**");
			System.out.println("Error: Unable to save imsmanifest.xml file " + dir + File.separator + "FS" + File.separator + "imsmanifest.xml.");
			System.out.println("**");
		}		
	}
	/**
	 * Returns the folder part of a path with the platform's separators: "a/b/index.htm" gives
	 * "a/b", and a trailing separator is dropped first, so "a/b/" gives "a". A bare filename is
	 * returned whole.
	 */
	private String convertDir(String path){
		path = path.replace('/',File.separatorChar);
		if(path.length()<=0)
			return "";
		String first = path;
		if(path.charAt(path.length()-1) == File.separatorChar){
			first = path.substring(0,path.length()-1);
		}
		if(first.indexOf(File.separator) == -1)
			return first;
		return first.substring(0,first.lastIndexOf(File.separator));		
	}
	/**
	 * Strips all trailing separators; an empty string, or one made only of separators, throws.
	 */
	private static String removeTrailingSlash(String s){
		while(true){
			if((s.charAt(s.length()-1) == '\\') || (s.charAt(s.length()-1) == '/'))
				s = s.substring(0,s.length()-1);
			else
				return s;
		}
	}
}
