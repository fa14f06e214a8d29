package com.zenvinor.lms.integration;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <h3>Converts E3 to Skillportal lot courses.</h3>
 *
 * <b>Command Line Usage:</b><br>
 * <code>
 * java com.zenvinor.lms.integration.LOTModuleSMFConverter
 *    &lt;courseFolder&gt; &lt;auFile&gt; &lt;crsFile&gt;
 *    &lt;cstFile&gt; &lt;desFile&gt;
 *    -moduleFile &lt;moduleFile&gt;
 *    [-urlPrefix &lt;urlPrefix&gt; -ortfile &lt;ortfile&gt; -skin &lt;lang&gt; -target &lt;target&gt;
 *     -prerequisites &lt;prerequisites&gt; -duration &lt;minutes&gt; -assessment_data &lt;true|false&gt;]
 * </code>
 * <br>
 * Where: <code>courseFolder</code> is a full path to the course folder.<br>
 * Where: <code>auFile, crsFile, cstFile, desFile</code> are full paths to the identically named entities.<br>
 * <br>
 * <code>-moduleFile</code> is the path to the <code>module.xml</code> file of the course.<br>
 *
 * The course folder is renamed to the developer id contained in desFile.
 */
public class LOTModuleSMFConverter extends SMFConverter {

	/** Identifies the e3 module file on the command line */
	public static final String MODULE_FILENAME = "-moduleFile";

  private static final String E3PREFIX = "sf3_";
	private ModuleFileParser modParser;

    /** SPCSF target field, if known. */
    public static final String TARGET = "-target";

    public static final String PREREQUISITES = "-prerequisites";

    /** Course duration, in minutes. */
	public static final String DURATION = "-duration";

	public static final String COURSE_FOLDER = "-coursefolder";

	public static final String ASSESSMENT_DATA = "-assessment_data";

	// Handlers used when the assessment data is given on the command line
	// ("known assessments"); the *_UNKNOWN ones are used otherwise.
    static final String SUMMARIZE_HANDLER_ASSESSMENTS_KNOWN =
        "com.zenvinor.lms.integration.E3SMFSummarizeHandler";

    static final String SUMMARIZE_HANDLER_ASSESSMENTS_UNKNOWN =
        "com.zenvinor.lms.integration.LOTSMFSummarizeHandler";

    static final String RESULT_HANDLER_ASSESSMENTS_KNOWN =
        "com.zenvinor.lms.integration.E3SMFResultHandler";

    static final String RESULT_HANDLER_ASSESSMENTS_UNKNOWN =
    	"com.zenvinor.lms.integration.LOTModuleSMFResultHandler";

    static final String RUM_RESULT_HANDLER_ASSESSMENTS_KNOWN =
    	"com.zenvinor.lms.bcd.server.E3SMFRUMResultHandler";

    static final String RUM_RESULT_HANDLER_ASSESSMENTS_UNKNOWN =
    	"com.zenvinor.lms.bcd.server.E3SMFRUMResultHandler";

    String targ;
    String prereq;
    String dur;

    static String courseFolder;

  /**
   * Command line entry point.
   */
  public static void main (String args[]) {
    String auFile = "";
    String crsFile = "";
    String cstFile = "";
    String desFile = "";
    String spcsfFile = "";

    CommandLine commandLine = new CommandLine();

    String legalArgs[] = new String[9];
    legalArgs[0] = "-urlPrefix";
    legalArgs[1] = "-ortfile";
    legalArgs[2] = MODULE_FILENAME;
    legalArgs[3] = "-skin";
    legalArgs[4] = TARGET;
    legalArgs[5] = PREREQUISITES;
    legalArgs[6] = DURATION;
    legalArgs[7] = ASSESSMENT_DATA;
    legalArgs[8] = COURSE_FOLDER;

    // Runs before courseFolder is set from args[0], so the static field is still null here and
    // this builds and creates the folder "null/SPCSF/" relative to the working directory.
    spcsfFile = courseFolder + File.separator + "SPCSF" + File.separator;
    makeDir(spcsfFile);

    try {
    	 // Trailing separators are stripped first so that removeOldFolderName cuts off the course
    	 // folder name itself and not an empty last segment; "/courses/abc/" becomes
    	 // "/courses/abc".
    	 courseFolder = removeTrailingSlash(args[0]);
         auFile = args[1];
         crsFile = args[2];
         cstFile = args[3];
         desFile = args[4];

         System.out.println ("Course folder = " + courseFolder);
         spcsfFile = courseFolder + File.separator + "SPCSF" + File.separator;
         makeDir(spcsfFile);

         // Positional arguments occupy indexes 0 to 4, so option parsing starts at index 5; fewer
         // than five positional arguments throw ArrayIndexOutOfBoundsException above and show the
         // usage text.
         commandLine.processCommonOptions(args, 5, legalArgs);
         if (commandLine.getRawOption(COURSE_FOLDER) != null) {
        	 commandLine.setOption(COURSE_FOLDER, removeTrailingSlash(commandLine.getRawOption(COURSE_FOLDER)));
         }
    }
    catch (ArrayIndexOutOfBoundsException e) /* too few arguments */ {
      showUsage("com.zenvinor.lms.integration.LOTModuleSMFConverter", commandLine);
      System.exit(1);
    }

    try {
    	 SpcsfConverter converter =
             new LOTModuleSMFConverter(auFile, crsFile, cstFile, desFile,
                 spcsfFile, commandLine);
    	 System.out.println ("Course folder = " + courseFolder);
    	 if (courseFolder == null) {
             showUsage("com.zenvinor.lms.integration.LOTModuleSMFConverter", commandLine);
             System.exit(1);
         }
    	 // The order matters: parseData fills desResults, which renameFolder and setSPCSFFileName
    	 // read for developer_id, and renameFolder may reset spcsfFile before setSPCSFFileName
    	 // appends the file name, all before emitCSF writes the output.
    	 converter.parseData();
    	 ((LOTModuleSMFConverter)converter).renameFolder();
    	 ((LOTModuleSMFConverter)converter).setSPCSFFileName();
    	 converter.emitCSF();
    }
    catch (ConversionException ce) {
      ce.printStackTrace();
    	SpcsfConverter.error("Input files not in compliance, " +
    			spcsfFile + " not generated\n");
    }
    catch (SAXException se) {
          se.printStackTrace();
        	SpcsfConverter.error("Input files not in compliance, " +
        			spcsfFile + " not generated\n");
    }
    catch (Exception e) {
      e.printStackTrace();
      SpcsfConverter.error(spcsfFile + " not generated\n");
    }
  }

  /**
   * Show the command line arguments.
   *
   * @param className the classname of the program being invoked.
   * @param commandLine the command line arguments to expect to see.
   */
  protected static void showUsage(String className, CommandLine commandLine) {
    System.out.println("usage: " + className + " <auFile> <crsFile> <cstFile> <desFile> <spcsfFile> "
        + "[-urlPrefix <urlPrefix> -ortfile <ortfile> -summaryFile <course.htm> -skin <langcode>"
        + commandLine.getShortUsageText() + "]");
    System.out.println("Where:");
    System.out.println("<courseFolder>: Full path to the course");
    System.out.println("<auFile>: pathname to a specific .AU file");
    System.out.println("<crsFile>: pathname to a specific .CRS file");
    System.out.println("<cstFile>: pathname to a specific .CST file");
    System.out.println("<desFile>: pathname to a specific .DES file");
    System.out.println("-urlPrefix: prefix specified value to the File_Name argument in the .AU file. This allows you to generate absolute URLs to the content.");
    System.out.println("-ortfile: path to an optional .ORT file");
    System.out.println("-moduleFile: full path to <lang>/module.xml\n");
    System.out.println("-skin: SmartForce classic language code (default is english)\n");
    System.out.println("-target: Value for SPCSF target field\n");
    System.out.println("-prerequisites: Value for SPCSF prerequisites field\n");
    System.out.println("-duration: Course duration\n");
    System.out.println("-coursefolder: Name of the folder containing the course\n");
    System.out.println("-assessment_data: True if we have data on availability of assessments \n");

    System.out.println(commandLine.getLongUsageText());

  }

  /**
   * Construct a new SPCSF converter for E3 module courses.
   *
   * @param auFile the course metadata, describing the nature of the course and its content
   * @param crsFile the course metadata, describing the topic summary information
   * @param cstFile the course metadata, describing the course content in detail
   * @param desFile the course metadata, describing the metadata of the course, meant for developers
   * @param spcsfFile the resulting spcsf file
   * @param commandLine the command-line options to be used
   */
  public LOTModuleSMFConverter(String auFile, String crsFile, String cstFile,
      String desFile, String spcsfFile, CommandLine commandLine) {
    super(auFile, crsFile, cstFile, desFile, spcsfFile, commandLine);

    start_handler_classname = "com.zenvinor.lms.integration.E3SMFStartHandler";
    report_handler_classname = "com.zenvinor.lms.integration.E3SMFReportHandler";
    summarize_handler_classname = SUMMARIZE_HANDLER_ASSESSMENTS_KNOWN;
    result_handler_classname = RESULT_HANDLER_ASSESSMENTS_KNOWN;

    COURSE_SUMMARY_TEMPLATE_FILENAME = "E3SMFCourseSummary.htm";
    RUM_RESULT_HANDLER_CLASSNAME = RUM_RESULT_HANDLER_ASSESSMENTS_KNOWN;

    try {
			String theModFile = commandLine.getRawOption(MODULE_FILENAME);
			if (theModFile == null || theModFile.length() == 0) {
				writeToErrorLog("Error: No module file specified with -moduleFile option.");
				throw new ConversionException("No module file specified with -moduleFile option");
			}
			modParser = new ModuleFileParser(theModFile);
			prereq = commandLine.getRawOption(PREREQUISITES);
			targ = commandLine.getRawOption(TARGET);
			dur = commandLine.getRawOption(DURATION);
			String ad = commandLine.getRawOption(ASSESSMENT_DATA);
			// Any value other than "true", ignoring case and surrounding spaces, and a missing
			// option alike switch to the handlers for unknown assessments; the RUM handler
			// constant has the same value in both cases.
			if (ad == null || "true".equals(ad.toLowerCase().trim()) == false) {
				System.out.println("Using unkown!");
				summarize_handler_classname = SUMMARIZE_HANDLER_ASSESSMENTS_UNKNOWN;
			    result_handler_classname = RESULT_HANDLER_ASSESSMENTS_UNKNOWN;
			    RUM_RESULT_HANDLER_CLASSNAME = RUM_RESULT_HANDLER_ASSESSMENTS_UNKNOWN;
			}
			// A missing duration becomes "0", so getDuration yields "00:00" and getNumericDuration
			// yields "0".
			if (dur == null) {
				writeToErrorLog("Error: No course duration specified. Defaulting to zero");
				dur = "0";
			}

		} catch (java.io.IOException e) {
			writeToErrorLog("Error: could not convert course.");
			throw new ConversionException(e.toString());
		}
    }

   /** Navigate to the course and change the folder name to the developer id.
    */
   private void renameFolder() {
	  System.out.println ("Course folder = " + courseFolder);
     try
     {
       String newFolderName = removeOldFolderName(courseFolder);
       System.out.println ("New folder name = " + newFolderName);
       File f = new File(newFolderName);
       // The rename is only tried when the target folder does not exist yet; if it already exists,
       // spcsfFile keeps pointing at the SPCSF folder under the old course folder.
       if (!f.exists()) {

    	   System.out.println ("Renaming folder " + courseFolder);
           File oldFolderName = new File(courseFolder);
           boolean test = oldFolderName.exists();
           System.out.println ("Oldfolder exists = " + test);
           if (oldFolderName.renameTo(f)) {
        	    System.out.println ("Renamed folder successfully!");
        	    // Set without a trailing separator because setSPCSFFileName prepends one before
        	    // the developer id.
        	    spcsfFile = newFolderName + File.separator + "SPCSF";
           } else {
           	System.out.println ("Folder renaming failed. Please rename:" + courseFolder + " to: " +
           			newFolderName);
           }
       }
     }
     catch (ConversionException e)
     {
       e.printStackTrace();
     }
   }

    /** Remove the old course folder name needed for converting the course folder name
	 *  to the developer id.
	 */
	private String removeOldFolderName(String newName) throws ConversionException {
		// "A0000" is the system_id of the desFile record that holds developer_id.
		Hashtable desHash = findByID("system_id", desResults, "A0000");

		// Cuts the path at its last separator of either kind, so the result is the parent
		// folder; "/courses/abc" gives "/courses/<developer_id>". A name with no separator is kept
		// whole and the developer id is appended under it.
		int index = Math.max(newName.lastIndexOf("/"), newName.lastIndexOf("\\"));
		String temp = newName;
		if (index != -1) {
			temp = temp.substring(0, index);
		}
		String finalName = temp + File.separator +
							getProperty(desHash, "developer_id", desFile, null);
		return finalName;
	}

    public static void makeDir(String dirName) {
        System.out.println ("Making dir " + dirName);
		File f = new File (dirName);
		if (!f.exists()) {
			f.mkdir();
		}
	}

    private void setSPCSFFileName() {
		Hashtable desHash = findByID("system_id", desResults, "A0000");
	  	try {
			// The developer id becomes the output file name, for example ".../SPCSF/D123.xml".
			spcsfFile += File.separator + getProperty(desHash, "developer_id", desFile, null) + ".xml";
		} catch (ConversionException e) {
			// spcsfFile normally ends in a separator when the rename did not happen, so this gives
			// ".../SPCSF/lot.xml".
			spcsfFile += "lot.xml";
		}
	}

	private static String removeTrailingSlash(String name) {
		String temp = name;
		// Loops until no '\' or '/' remains at the end; an empty string, or one made only of
		// separators, ends in StringIndexOutOfBoundsException.
		while (temp.charAt(temp.length() -1) == '\\' || temp.charAt(temp.length() -1) == '/')  {
			temp = temp.substring(0, temp.length() -1);
		}
		return temp;
	}

   protected Hashtable buildScoArgs(String scoId,
	        Hashtable auHash,
	        Hashtable desResults,
	        Hashtable cstScoResults
	    )
	    throws Exception
	  {
	  Hashtable sco = super.buildScoArgs(scoId, auHash, desResults, cstScoResults);
      sco.put("location", getLaunchLocation());
	  // The launch parameters are derived from the course number in the AU data; see
	  // getLaunchParameters.
	  sco.put("parameterString", getLaunchParameters(getCourseNumber(auHash)));
	  System.out.println ("***********************************************");
	  System.out.println ("Parameter = " + getLaunchParameters(getCourseNumber(auHash)));
	  System.out.println ("***********************************************");
	  sco.put("_rumResultHandlerClassname", RUM_RESULT_HANDLER_CLASSNAME);
	  sco.put("_downloadType", "E3");
	  return sco;
	  }

	  /**
	   * Add course duration, target audience, prerequisites and skin attributes to SPCSF.
	   */
	  protected Hashtable populateRootArgs(
	        Hashtable auResults,
	        Hashtable crsResults,
	        Hashtable cstResults,
	        Hashtable desResults,
	        CommandLine commandLine
	    ) throws ConversionException
	    {
	    	Hashtable map = super.populateRootArgs(auResults, crsResults,
							  cstResults, desResults,
							  commandLine);
	        map.put("_courseDuration", getDuration());
	        map.put("_courseDurationNumeric", getNumericDuration());

	        String target = getTargetAudience();
			if (target != null) {
	            map.put("_targetAudience", target);
	    	}

	    	String prereq = getPrerequisites();
	    	if (prereq != null) {
	           map.put("_prerequisites", prereq);
	    	}

	        map.put("_skin", getSkin());

	    	// We'll override the display of summary info
		    map.put("_courseSummaryTemplateFilename", COURSE_SUMMARY_TEMPLATE_FILENAME);
		    return map;
	    }

	  /**
	   * Create additional E3 topic list items.
	   */
	  protected Object createAdditionalNode(Object doc)
	  throws IOException
	  {
		  Document theDoc = (Document)doc;
		  Element topicsElement = null;
		  Object topicNode = null;
		  Object topicSequenceElement = null;
		  Element topicNameElement = null;
		  Element topicAssElement = null;

		  Enumeration objList = modParser.getObjectList().elements();
		  if (objList.hasMoreElements()) {
		      topicsElement = theDoc.createElement("_E3_Topics");
		  }
		  while (objList.hasMoreElements()) {
			  E3ObjectInfo info = (E3ObjectInfo)objList.nextElement();
			  topicNode = theDoc.createElement("_E3_Topic");
			  Attr attr = theDoc.createAttribute("id");
			  // Topic ids carry the sf3_ prefix, so an xmlfile id "t01" becomes "sf3_t01".
			  attr.setValue(E3PREFIX + info.getId());
			  ((Element)topicNode).setAttributeNode(attr);
			  topicSequenceElement = theDoc.createElement("_sequence");
			  ((Element)topicSequenceElement).appendChild(theDoc.createTextNode(Integer.toString(info.getSequence())));
			  ((Element)topicNode).appendChild((Node)topicSequenceElement);
			  topicNameElement = theDoc.createElement("_name");
			  ((Element)topicNameElement).appendChild(theDoc.createTextNode(info.getName()));
			  ((Element)topicNode).appendChild((Node)topicNameElement);
			  topicAssElement = theDoc.createElement("_assessment");
			  // The flag is written as "1" or "0" text.
			  if (info.hasAssessments()) {
			  	((Element)topicAssElement).appendChild(theDoc.createTextNode("1"));
			  } else {
			  	((Element)topicAssElement).appendChild(theDoc.createTextNode("0"));
			  }
			  ((Element)topicNode).appendChild((Node)topicAssElement);
			  topicsElement.appendChild((Node)topicNode);
		  }
		  return topicsElement;
	  }


	  /**
	   * Return the target audience, or null if none was given.
	   */
	  protected String getTargetAudience() {
		  if (targ != null && targ.length() != 0) {
			  return targ;
		  } else {
			  return null;
		  }
	  }

	/**
	 * Format the course duration, given in minutes.
	 *
	 * @return The course duration in HH:MM format.
	 */
	protected String getDuration() {
		String durHHMM = null;
		if (dur != null) {
			try {
			  // A non-numeric value makes the Integer constructor throw, and the catch below
			  // returns null; 135 minutes gives 2 and 15, formatted as "02:15". Hours are padded
			  // to two digits only, so 6000 minutes gives "100:00".
			  int duration = (new Integer(dur)).intValue();
			  int hours = duration / 60;
			  int minutes = duration % 60;

			  String hoursFormatted = "";
			  String minutesFormatted = "";
				if (hours < 10) {
					hoursFormatted = "0" + hours;
				} else {
					hoursFormatted = "" + hours;
				}
				if (minutes < 10) {
					minutesFormatted = "0" + minutes;
			    } else {
					minutesFormatted = "" + minutes;
			    }
				durHHMM = hoursFormatted + ":" + minutesFormatted;
			} catch (Exception e) {
				durHHMM = null;
			}
		}
		return durHHMM;
	}


	  /**
	 * Find the numeric course duration.
	 *
	 * @return The course duration as a plain number string, or null if it is not numeric.
	 */
	protected String getNumericDuration() {
		String numericDuration = null;
		if (dur != null) {
			try {
			  // Round-trips through int so that only a valid integer is returned; " 90" or "1.5"
			  // return null.
			  int duration = (new Integer(dur)).intValue();
			  numericDuration = "" + duration;
			} catch (Exception e) {
				numericDuration = null;
			}
		}
		return numericDuration;
	}


	/**
	 * Return the prerequisites setting.
	 *
	 * @return The prerequisite string.
	 */
	protected String getPrerequisites() {
	    if (prereq != null && prereq.length() != 0) {
	        return prereq;
	    } else {
	        return null;
	    }
	}


	/***
	 * This method must find and return the path where the course lives on the server,
	 * complete with the filename being referenced.
	 *
	 * @return the launch string URL : cbtlib/elearn1/player/pages/ghost.html
	 */
	protected String  getLaunchLocation() {
	  return "cbtlib/elearn1/player/pages/ghost.html";
	}

   protected String getLaunchParameters(String courseNumber) {
	   if (courseNumber == null) {
		   writeToErrorLog("Error: getLaunchParameters() null courseNumber or langCode."); }
	   // A null course number is only logged and then fails here with NullPointerException; "abc "
	   // gives "XML_URL=../abc/module.xml".
	   String parameters = "XML_URL=../" + courseNumber.trim() + "/module.xml";
	   // Course numbers starting with "tp", ignoring case, also get DIRECTTEST=TRUE appended.
	   if (courseNumber.toLowerCase().startsWith("tp")) {
		   parameters += "&DIRECTTEST=TRUE";
	   }
	   return parameters;
	}

    private String parseDuration(Document doc){
		String duration = "";
		Node topic_node;
		NodeList list = doc.getElementsByTagName("topic");
		// Only the first topic element is read; if the document has none, list.item(0) is null and
		// getAttribute throws NullPointerException.
		topic_node = list.item(0);
		duration = getAttribute(	topic_node, "duration");
		return duration;
	}

	private class E3ObjectInfo {
			private String id;
			private String name;
			private int sequence;
			private boolean hasAssessments;
			public E3ObjectInfo(String id, String name, int seq, boolean hasA) {
				this.id = id;
				this.name = name;
				this.sequence = seq;
				this.hasAssessments = hasA;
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
				StringBuffer sb = new StringBuffer();
				sb.append("id=" + id);
				sb.append(" name=" + name);
				sb.append(" sequence=" + sequence);
				sb.append(" hasAssessments=" + hasAssessments);
				return sb.toString();
			}
		}


	private Vector parseObjectList(Document doc){
		String assess = "";
		Vector coll = new Vector();
		boolean hasAssessments;
		Node xmlfileNode;
		NodeList list;
		list = doc.getElementsByTagName("xmlfile");
		int count = list.getLength();
		for (int i = 0; i < count; i++) {
			xmlfileNode = list.item(i);
			hasAssessments = false;
			String id = getAttribute(xmlfileNode, "id");
			String name = getAttribute(xmlfileNode, "name");
			assess = getAttribute(xmlfileNode, "assessment");
			// Any non-empty value other than "no", ignoring case and surrounding spaces, counts as
			// having assessments; a missing attribute reads as "" and counts as none.
			if  (assess != null
					&& assess.length() > 0
					&& !"no".equalsIgnoreCase(assess.trim())) {
				hasAssessments = true;
			}
			// Sequence numbers are 1-based, following document order.
			coll.add(new E3ObjectInfo(id, name, i + 1, hasAssessments));
		}
		return coll;
	}

	public String getAttribute(Node  topic_node, String attr_tag) {
		String result="";
		// Returns "" rather than null when the attribute is absent or has no text child.
		Node namedItem = topic_node.getAttributes().getNamedItem(attr_tag);
		if (namedItem != null) {
			result = getTextValue(namedItem);
		}
		return result;
	}

	public String getTextValue(Node node) {
		String result="";
		if(node.getFirstChild() != null) {
			result = node.getFirstChild().getNodeValue();
		}
		return result;
	}

	class ModuleFileParser {
		private String moduleFilename;
		private BufferedReader br;
		private StringBuffer duration = new StringBuffer("");
		private Vector courseObjects = new Vector();

		public ModuleFileParser(String f) throws IOException {
			try {
				moduleFilename = f;
				InputStreamReader isr = null;
				// Files named module.xml are always read as UTF-8; any other file uses the
				// ENCODING system property.
				if (f.toLowerCase().endsWith("module.xml")) {
					isr = openInputFile(f, "UTF-8");
				} else {
					isr = openInputFile(f, System.getProperty("ENCODING"));
				}
				br = new BufferedReader (isr);
			} catch (IOException e) {
				writeToErrorLog("Could not open file. " + f);
				throw e;
			}
			// Parsing happens in the constructor, so getObjectList and getDuration see the parsed
			// data as soon as the object exists; a parse failure throws a ConversionException.
			parse();
		}

		public Vector getObjectList() {
			return courseObjects;
		}

		public String getDuration() {
			String formattedDuration = null;
			final int SECONDS_PER_MINUTE = 60;
			int durationInt =
				Integer.parseInt(duration.toString());
			int minutes = durationInt / SECONDS_PER_MINUTE;
			int seconds = durationInt % SECONDS_PER_MINUTE;
			if (seconds < 10) {
				formattedDuration = minutes + ":0" + seconds;
			} else {
				formattedDuration = minutes + ":" + seconds;
			}
			return formattedDuration;
		}

		public String getNumericDuration() {
			return duration.toString();
		}

	    /** Parse the module.xml file. */
	    private void parse() {
	    	try {

				processFileContents(br);
			} catch (Exception e) {
				writeToErrorLog("exception in parse.");
				try { br.close(); } catch (IOException x) {}
				throw new ConversionException(moduleFilename, "exception in parse: " + e);
			}
		}

	    private void processFileContents(java.io.BufferedReader br) throws Exception {
			DOMParser	modXML;

			modXML = new DOMParser();
			modXML.setFeature("http://xml.org/sax/features/validation", false);
	        // Entity expansion from outside the file is turned off below, so module.xml is parsed
	        // without reading external resources.
	        modXML.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", true);
	        // Do not resolve external entities
	        modXML.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        modXML.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			InputSource	input = new InputSource(br);
	        modXML.parse(input);
	        //Get the module document
	        Document module = modXML.getDocument();
	        duration =
	        	new StringBuffer(parseDuration(module));
	        courseObjects = parseObjectList(module);
			// The reader is closed here when parsing succeeds, and by parse() when it throws.
			br.close();
		}

	}

}
