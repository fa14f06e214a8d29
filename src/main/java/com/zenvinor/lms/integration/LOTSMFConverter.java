package com.zenvinor.lms.integration;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Converts a LOT course (FS files plus module.xml) into an SPCSF file.
 */
public class LOTSMFConverter extends SMFConverter {

    //MODULE FILES	
	public static final String MODULE_FILENAME = "-moduleFile";
	private static final String E3PREFIX = "sf3_";
	
	//optionals
	public static final String TARGET = "-target";
	public static final String PREREQUISITES = "-prerequisites";
	public static final String DURATION = "-duration";
	public static final String COURSE_FOLDER = "-coursefolder";
	
	// processed data
	String targ;
	String prereq;
	String dur;
	String courseFolder;

	String coursePath = ""; // includes course folder
		
	private LRNModuleFileParser modParser;
	/**
	 * Main method
	 * 
	 * @param args <Main Course Folder> [-urlPrefix <urlPrefix> -ortfile <ortfile>
	 *             -skin <langcode> -target <target> -prerequisites
	 *             <prerequisites> -duration <duration>
	 *             -coursefolder <coursefolder>]
	 */
	public static void main(String[] args) {

		String courseroot = "";
		String au = ""; 
		String crs = "";
		String cst = "";
		String des = "";
		String spcsf = "";
		CommandLine cl = new CommandLine();

		String[] options = new String[] { "-urlPrefix", "-ortfile",
				"-skin", TARGET, PREREQUISITES, DURATION,
					COURSE_FOLDER };
		try {
			// A missing course folder argument throws ArrayIndexOutOfBoundsException here, and the
			// catch below prints the usage text.
			courseroot = removeTrailingSlash(args[0]);
			// The input files are looked up in the FS subfolder, and the output goes to an SPCSF
			// subfolder created up front.
			au = courseroot + File.separator + "FS" + File.separator + "course.au";
			crs = courseroot + File.separator + "FS" + File.separator + "course.crs";
			cst = courseroot + File.separator + "FS" + File.separator + "course.cst";
			des = courseroot + File.separator + "FS" + File.separator + "course.des";
			spcsf = courseroot + File.separator + "SPCSF" + File.separator;
			makeDir(spcsf);

			// Ensure common command line options are set and repeatable opts
			// are set
			cl.processCommonOptions(args, 1, options);
			
			// Remove trailing "/" char from course folder, if necessary
			if(cl.getRawOption(COURSE_FOLDER) != null) {
				// The course folder is stored without trailing separators. renameFolder and
				// getLaunchParameters take substrings by its length, so a stray separator would
				// shift their offsets.
				cl.setOption(COURSE_FOLDER, removeTrailingSlash(cl.getRawOption(COURSE_FOLDER)));
			}
			
		} catch (ArrayIndexOutOfBoundsException e) {
			showUsage("com.zenvinor.lms.integration.LOTSMFConverter", cl);
			return;
		}

		// The order matters. parseData fills desResults, which supplies the developer_id.
		// renameFolder may then repoint spcsfFile at the renamed folder. setSPCSFFileName appends
		// the file name to whatever spcsfFile holds at that point.
		try {
			SpcsfConverter smfconverter = new LOTSMFConverter(courseroot, au, crs, cst, des,
					spcsf, cl);
			smfconverter.parseData();
			//rename the course folder and point the SPCSF file at it
			((LOTSMFConverter)smfconverter).renameFolder();
			((LOTSMFConverter)smfconverter).setSPCSFFileName();
			smfconverter.emitCSF();

		} catch (ConversionException e) {
			e.printStackTrace();
			error("Input files not in compliance, " + spcsf
					+ " not generated\n");

		} catch (SAXException e) {
			e.printStackTrace();
			error("Input files not in compliance, " + spcsf
					+ " not generated\n");
		} catch (Exception e) {
			e.printStackTrace();
			error(spcsf + " not generated\n");
		}
	}
	/**
	 * Sets the name of the SPCSF file from the developer_id so it's unique.
	 */
	private void setSPCSFFileName() {
		
		// The developer_id comes from the "A0000" system row of the .des results. The same lookup
		// is used for the folder name and for the launch URL.
		Hashtable systemRow = findByID("system_id", desResults, "A0000");
		
		try {
			spcsfFile = spcsfFile + File.separator + getProperty(systemRow, "developer_id", desFile, null) + ".xml";
			
		} catch (ConversionException ce) {
			
			// If the developer_id cannot be read, the file falls back to the fixed name "lot.xml".
			spcsfFile = spcsfFile + "lot.xml"; 
			
		} 
		
	}
	
	/**
	 * Util method to chop any trailing slashes off the end of the pathname
	 * @param pathname
	 * @return the pathname without trailing slashes
	 */
	private static String removeTrailingSlash(String pathname) {
		// Strips every trailing separator, not just one, and accepts both slash kinds:
		// "C:\\course\\\\" becomes "C:\\course".
		while(pathname.charAt(pathname.length()-1) == '\\' || pathname.charAt(pathname.length()-1) == '/')  {
			pathname = pathname.substring(0,pathname.length()-1);			
		}
		return pathname;
	}

	/**
	 * Rename the root folder based on developer_id.
	 */
	private void renameFolder() {
		String cf = cl.getRawOption(COURSE_FOLDER);
		
		System.out.println("Course folder = " + cf);
		
		String offset = "";
		
		if(cf == null) {
			//defaults to the course path
			System.out.println("Setting course folder to " + coursePath);
			cf = coursePath;
					
		} else {
			// This is the part of coursePath below the given course folder. For example, with cf
			// "/c/abc" and coursePath "/c/abc/sub", the offset is "/sub", so the output
			// becomes "/c/DEV/sub/SPCSF".
			offset = coursePath.substring(cf.length()); //get any folder trailing the specified course folder
		}
		try {
			String newLocation = removeOldFolderName(cf);
			System.out.println("New folder name = " + newLocation);
	
			File newFile = new File(newLocation);
			// An existing target folder is never overwritten. In that case, and when the rename
			// fails, spcsfFile keeps its original location.
			if(!newFile.exists()) {
				System.out.println("Renaming folder " + cf);
				File oldFile = new File(cf);
				System.out.println("Oldfolder exists = " + oldFile.exists());
				if(oldFile.renameTo(newFile)) {
					System.out.println("Renamed folder successfully!");
					// spcsfFile only moves after a successful rename, because the old path no
					// longer exists then.
					spcsfFile = newLocation + offset + File.separator + "SPCSF"; //append offset, if there
				} else {				
					System.out.println("Folder renaming failed. Please rename:" + cf + " to: " + newLocation);		
				}
			}
		} catch (ConversionException ce) {
			ce.printStackTrace();
		}

	}
	
	/**
	 * Replaces the last path element of the folder with the developer_id.
	 * @param cf
	 * @return the new folder path
	 * @throws ConversionException 
	 */
	private String removeOldFolderName(String cf) throws ConversionException {
		Hashtable systemRow = findByID("system_id", desResults, "A0000");
		String s = cf;
		// Cuts at the last separator of either kind, so mixed separators still drop only the
		// final element. For example, "C:\\x/old" becomes "C:\\x\\DEV" when the developer_id is
		// DEV.
		int cut = Math.max(s.lastIndexOf("/"), s.lastIndexOf("\\"));
		if(cut != -1) {
			s = s.substring(0,cut);
		}
		
		
		return s + File.separator + getProperty(systemRow, "developer_id", desFile, null);
	}
	
	/** makes directory if it hasn't already been made */
	public static void makeDir(String directory) {
		System.out.println("Making dir " + directory);
		File dir = new File(directory);
		// An existing directory is left as is. Only the last path element is created, not missing
		// parents.
		if (!dir.exists()) {
			dir.mkdir();
		}
	}
	
	

	/**
	 * Displays correct usage
	 * 
	 * @param className
	 * @param cl
	 */
	protected static void showUsage(String className, CommandLine cl) {
		System.out
				.println("usage: "
						+ className
						+ " <Main Course Folder>"
						+ " [-urlPrefix <urlPrefix>"
						+ " -ortfile <ortfile>"
						+ "  -skin <langcode>"
						+ " -target <target>"
						+ " -prerequisites <prerequisites>"
						+ " -duration <duration>"
						+ " -coursefolder <coursefolder>"
						+ cl.getShortUsageText() + "]");
		System.out.println("Where:");
		System.out
				.println("<Main Course Folder>: The main folder for course, normally contains FS directory and index.html (if present).\n");
		System.out
				.println("-urlPrefix: prefix specified value to the File_Name argument in the .AU file. This allows you to generate absolute URLs to the content.");
		System.out.println("-ortfile: path to an optional .ORT file");
		System.out
				.println("-skin: SmartForce classic language code (default is english)\n");
		System.out.println("-target: Value for SPCSF target field\n");
		System.out
				.println("-prerequisites: Value for SPCSF prerequisites field\n");
		System.out.println("-duration: Course duration\n");
		System.out.println("-coursefolder: Name of the folder containing the course\n");
		
		

		System.out.println(cl.getLongUsageText());
	}

	/**
	 * Constructor.
	 */
	public LOTSMFConverter(String coursepath, String au, String crs, String cst, String des, String spcsf,
			CommandLine cl) {
		super(au, crs, cst, des, spcsf, cl);

		coursePath = coursepath; // includes course folder
		
		
		
		start_handler_classname = "com.zenvinor.lms.integration.LOTSMFStartHandler";
		
		this.report_handler_classname = "com.zenvinor.lms.integration.LOTSMFReportHandler";
		
		this.summarize_handler_classname = "com.zenvinor.lms.integration.LOTSMFSummarizeHandler";

		this.result_handler_classname = "com.zenvinor.lms.integration.LOTSMFResultHandler";
		
		this.COURSE_SUMMARY_TEMPLATE_FILENAME = "LOTSMFCourseSummary.htm";
		
		this.RUM_RESULT_HANDLER_CLASSNAME =	"com.zenvinor.lms.bcd.server.LOTSMFRUMResultHandler";
		
		try {
			String mod = coursePath + File.separator + "module.xml";
			// mod always has the "module.xml" suffix, so this branch is never taken.
			if (mod == null || mod.length() == 0) {
				writeToErrorLog("Error: No module file specified with -moduleFile option.");
			}
			// The module file is parsed in full inside the constructor. createAdditionalNode later
			// only reads the cached object list.
			modParser = new LRNModuleFileParser(mod);
			

			prereq = cl.getRawOption(PREREQUISITES);
			targ = cl.getRawOption(TARGET);
			dur = cl.getRawOption(DURATION);
	
			// A missing duration defaults to "0" minutes, so getDuration yields "00:00" instead of
			// null.
			if (dur == null) {
				writeToErrorLog("Error: No course duration specified. Defaulting to zero");
				dur = "0";
			}
		
		
		} catch (IOException e) {
			writeToErrorLog("Error: could not convert course.");
			throw new ConversionException(e.toString());
		}
	}
		
	/** Adds the LOT launch location, parameters and handler to the SCO args. */
	protected Hashtable buildScoArgs(String classId, Hashtable auContentRow, Hashtable auRow, Hashtable scoData)
	throws Exception {
		// The LOT launch values are added after the superclass arguments, so they override any
		// entries the superclass set under the same keys.
		Hashtable scoArgs = super.buildScoArgs(classId, auContentRow, auRow, scoData);
		scoArgs.put("location", getLaunchLocation());
		scoArgs.put("parameterString", getLaunchParameters()); 
		
		scoArgs.put("_rumResultHandlerClassname", RUM_RESULT_HANDLER_CLASSNAME);
		
		scoArgs.put("_downloadType", "LOT");
		
		return scoArgs;
	
	}
	
	/** Adds duration, target audience, prerequisites, skin and summary template to the root args. */
	protected Hashtable populateRootArgs(Hashtable rootArgs, Hashtable auRow, Hashtable partials, Hashtable totals, CommandLine cl) 
	    		throws ConversionException {
		  Hashtable courseSitemap = super.populateRootArgs(rootArgs, auRow, partials, totals, cl);
			
			courseSitemap.put("_courseDuration", getDuration());
			courseSitemap.put("_courseDurationNumeric", getNumericDuration());

			String t = getTargetAudience();
			// The target audience and prerequisites keys are omitted entirely when no value was
			// given, rather than stored empty.
			if (t != null)
				courseSitemap.put("_targetAudience", t);

			t = getPrerequisites();
			if (t != null)
				courseSitemap.put("_prerequisites", t);			
			
			courseSitemap.put("_skin",getSkin());
			courseSitemap.put("_courseSummaryTemplateFilename",COURSE_SUMMARY_TEMPLATE_FILENAME);
			
			return courseSitemap;

		}

	
	/** Builds the _E3_Topics node from the module's objects, or null if there are none. */
	protected Object createAdditionalNode(Object documentObj)
		throws IOException {

		Document doc = (Document) documentObj;
		Element topics = null;

		Enumeration objects = modParser.getObjectList().elements();
		if (objects.hasMoreElements()) {
			topics = doc.createElement("_E3_Topics");
		}

		while (objects.hasMoreElements()) {
			E3ObjectInfo info = (E3ObjectInfo) objects.nextElement();
			Element topic = doc.createElement("_E3_Topic");

			Attr idAttr = doc.createAttribute("id");
			// Topic ids get the "sf3_" prefix. For example, an xmlfile id "t1" becomes "sf3_t1".
			idAttr.setValue(E3PREFIX + info.getId());
			topic.setAttributeNode(idAttr);

			Element sequence = doc.createElement("_sequence");
			// The sequence is the 1-based document order of the xmlfile elements, as assigned in
			// parseObjectList.
			sequence.appendChild(doc.createTextNode(Integer.toString(info.getSequence())));
			topic.appendChild(sequence);

			Element name = doc.createElement("_name");
			name.appendChild(doc.createTextNode(info.getName()));
			topic.appendChild(name);

			Element assessment = doc.createElement("_assessment");
			// An assessment is written as "1" or "0", from whether the xmlfile had a non-empty
			// assessment attribute.
			if (info.hasAssessments()) {
				assessment.appendChild(doc.createTextNode("1"));
			} else {
				assessment.appendChild(doc.createTextNode("0"));
			}
			topic.appendChild(assessment);

			topics.appendChild(topic);
		}

		return topics;

	}
	

	/**
	 * Returns the target audience, or null if none was given
	 */
	protected String getTargetAudience() {
		if (targ == null || targ.length() == 0) {
			return null;
		}

		return targ;
	}

	/** Get duration in hh:mm from the duration in minutes,
	 * or null if it isn't numeric
	 */
	protected String getDuration() {

		if (dur != null) {
			try {
				// dur is read as whole minutes. For example, 135 gives "02:15" and 600 gives
				// "10:00". Hours are padded to two digits only, so 6000 gives "100:00".
				// Non-numeric text returns null.
				int mins = new Integer(dur).intValue();
				int hours = mins / 60;
				mins = mins%60;
				String h = "";
				String m = ""; 
				
				if (hours < 10) {
					h = "0"+hours;
				} else {
					h= ""+hours;
				}
				
				if (mins<10) {
					m="0"+mins;
				} else {
					m=""+mins;
				}
				
				return h + ":" + m;

			} catch (Exception e) {

			}
		}

		return null;

	}
	
	/** Returns the duration in minutes as a string, or null if it isn't numeric. */
	protected String getNumericDuration() {
		if(dur != null) {
			try {
				// Normalises the number through int, so "090" is returned as "90". Non-numeric
				// text returns null.
				int mins = new Integer(dur).intValue();
				return ""+mins;
				
			} catch(Exception e) {
				
			}
		}
		return null;
	}

	/**
	 * Returns the prerequisites, or null if none were given
	 */
	protected String getPrerequisites() {

		if (prereq == null || prereq.length() == 0)
			return null;

		return prereq;
	}
	
	/**
	 * @return _location
	 */
	protected String getLaunchLocation() {
            	      
		return "cbtlib/elearn1/player/pages/ghost.html";
		
	}
	/**
	 * @return the launch parameter string pointing at the course's elo1.xml
	 */
	protected String getLaunchParameters() { 
	
		// Placeholder kept in the URL when the developer_id lookup fails.
		String developer = "ERROR!";

		try {
			Hashtable systemRow = findByID("system_id", desResults, "A0000");
			developer = getProperty(systemRow, "developer_id", desFile,null);
		} catch (ConversionException ce) {
		}
		
		String cf = cl.getRawOption(COURSE_FOLDER); //specified course folder
		if(cf == null) {
			//defaults to the course path
			cf = coursePath;					
		} 
		
		System.out.println("CourseFolder " + cf);
		System.out.println("CoursePath " + coursePath);
		
		
		String add = "";
		// add is the path below the course folder, with its leading separator skipped by the +1.
		// It is used only when coursePath is longer than the course folder.
		if(coursePath.length() > cf.length()) {
			add = coursePath.substring(cf.length()+1).replace(File.separatorChar,'/'); //get any folder trailing the specified course folder
		}
		
		System.out.println("Addition = " + add);
		
		if(add.length() > 0)
			developer = developer + "/" + add;
		
		// A plain "&": the DOM serializer escapes it when the string is written into the SPCSF XML.
		String s = "XML_URL=../" +  developer + "/elo1.xml&online=false";
		return s;
	}
	
	private String parseDuration(org.w3c.dom.Document doc) {
		NodeList nodes;

		// check duration
		nodes = doc.getElementsByTagName("topic");

		// Reads the duration attribute of the first topic element, or "" if it has none.
		return getAttribute(nodes.item(0), "duration");
	}
	
    private Vector parseObjectList(org.w3c.dom.Document doc) {
        Vector v = new Vector();
        
        NodeList nodes = doc.getElementsByTagName("xmlfile");        
        
        for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                
                boolean hasAssessment = false;

                String id =getAttribute(node, "id");
                String name = getAttribute(node, "name");
                String assessment = getAttribute(node, "assessment");
                
                // Any non-empty assessment attribute counts as having assessments, whatever its
                // value.
                if (assessment != null && assessment.length() > 0) hasAssessment = true;
                
                // Sequence numbers start at 1 and follow document order.
                v.addElement (new E3ObjectInfo(id, name, i+1, hasAssessment));
        }
        
        return v;
    }

    private class E3ObjectInfo {

        private String id;

        private String name;
        
        private int sequence;
        
        private boolean hasAssessments;

        public E3ObjectInfo(String id, String name, int sequence, boolean assessments) {
                this.id = id;
                this.name = name;
                this.sequence = sequence;
                hasAssessments = assessments;
        }

        public String getId() {
                return id;
        }

        public String getName() {
                return name;
        }

        public boolean hasAssessments() {
                return hasAssessments;
        }
        
        public int getSequence() {
                return sequence;
        }

        public String toString() {
                StringBuffer buf = new StringBuffer();
                buf.append("id=" + id);
                buf.append(" name=" + name);
                buf.append(" sequence=" + sequence);
                buf.append(" hasAssessments=" + hasAssessments);
                return buf.toString();
        }

    }
    
    /**
     * output attribute from document
     * 
     * @param node
     * @param name
     * @return the attribute's text, or "" if absent
     */
    public String getAttribute(org.w3c.dom.Node node, String name) {
            // A missing attribute yields "" rather than null.
            String value = "";

            NamedNodeMap nnm = node.getAttributes();

            org.w3c.dom.Node nnode = nnm.getNamedItem(name);
            if (nnode != null)
                    value = getTextValue(nnode);

            return value;
    }

    /**
     * convert to text
     * 
     * @param node
     * @return the value of the node's first child, or ""
     */
    public String getTextValue(org.w3c.dom.Node node) {
            String value = "";

            // Only the first child's value is returned. A node with no children gives "".
            if (node.getFirstChild() != null)
                    value = node.getFirstChild().getNodeValue();

            return value;
    }

 
    
    /**
     * Reads the duration and the list of E3 objects from a LOT module.xml file
     */
    class LRNModuleFileParser {
    	
    	private StringBuffer duration;
        private Vector courseObjects;
        /** moduleFilename is the actual name of the module file */
    	private String moduleFilename;
    	private BufferedReader br;
    
    	public LRNModuleFileParser(String mod) throws IOException {

            duration = new StringBuffer("");
            courseObjects = new Vector ();

    		InputStreamReader isr=null;
    		try {
    			moduleFilename = mod;
    			
    			// module.xml files are always read as UTF-8. Other files use the encoding from the
    			// ENCODING system property.
    			if(mod.toLowerCase().endsWith("module.xml")) {
    				isr = openInputFile (mod, "UTF-8");
    			} else {
    				isr = openInputFile(mod, System.getProperty("ENCODING"));
    			}			
    			
    			br = new BufferedReader(isr);
    		} catch (IOException ioe) {
    			writeToErrorLog("Could not open file. " + mod);
    			// An open failure is logged and then rethrown, so the constructor's caller sees
    			// the IOException.
    			throw ioe;
    		}
    		// parse() throws a ConversionException on failure, after closing the reader.
    		parse();
    	}
    	
        /**
         * Returns the E3 objects read from the module file
         */
        public Vector getObjectList() {
        	return courseObjects;
        }
        
    	/**
    	 * Returns duration in mm:ss format
    	 */
    	public String getDuration() {
    		String s;
    		if (duration.length() != 0) {
                System.out.println("duration = " + duration);
    			int SECONDS_PER_MIN = 60;
    			int mins = 0;
    			int seconds = 0;

    			// Here the stored value is in seconds. For example, 125 gives "2:05" and 60 gives
    			// "1:00". An empty value gives "0:0".
    			int value = Integer.parseInt(duration.toString());
    			mins = value / SECONDS_PER_MIN;
    			seconds = value % SECONDS_PER_MIN;

    			if (seconds < 10) {

    				s = mins + ":0" + seconds;

    			} else {

    				s = mins + ":" + seconds;

    			}
    		} else {
    			s = "0:0";
    		}

    		return s;
    	}

    	public String getNumericDuration() {
    		return duration.toString();
    	}

    	/**
    	 * Start the parsing
    	 */
    	private void parse() {

    		try {
    			processFileContents(br);
    		} catch (Exception e) {
    			writeToErrorLog("exception in parse.");
    			try { br.close(); } catch (IOException x) {}
    			throw new ConversionException(moduleFilename, "exception in parse: " + e);
    		}

    	}

    	// processing
    	private void processFileContents(BufferedReader br) throws Exception {

    		org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();
    		// No validation, and external entities and external DTDs are not loaded. module.xml is
    		// parsed only from its own content.
    		parser.setFeature("http://xml.org/sax/features/validation", false);
    		parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", true);
    		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    		InputSource input = new InputSource(br);
    		parser.parse(input);
    		org.w3c.dom.Document doc = parser.getDocument();

    		duration = new StringBuffer(parseDuration(doc));
            courseObjects = parseObjectList(doc);        		

    		// The reader is closed here after a successful parse, and by parse() when parsing throws.
    		br.close();
    		
    		
    	}

    } // end main inner class
    
}
