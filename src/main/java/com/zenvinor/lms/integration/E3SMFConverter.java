/*
 * Converts an E3 course into CSF output. It reads five positional paths (.AU, .CRS, .CST, .DES and
 * the output file), plus a module XML file, a summary HTML page and an optional per-course control
 * XML file. The constructor requires -moduleFile and -summaryFile and parses the module file at
 * once through ModuleFileParser, which fills the topic list and numeric duration and sets the
 * inherited courseLang. When populateRootArgs runs, it parses the control XML, and values found
 * there override the summary page for duration, target audience and prerequisites. The other
 * overrides swap in E3 launch parameters, a topic list node and fixed creator and system values.
 */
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
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class E3SMFConverter extends SMFConverter {

	/**
	 * Option name for the module file path; it is both registered in main and read back with
	 * getRawOption by the constructor and getControlFilePath.
	 */
	public static final String MODULE_FILENAME = "-moduleFile";

	/**
	 * Built by the constructor; its topic list feeds createAdditionalNode and its raw duration
	 * feeds _courseDurationNumeric.
	 */
	private ModuleFileParser modParser;

	/**
	 * Summary page source for fallback duration, target audience and prerequisites, and for the
	 * language directory used in launch parameters.
	 */
	private SummaryPageParser launchPageParser;

	/**
	 * Prepended to each topic id in the _E3_Topic id attribute, so module id "t1" becomes
	 * "sf3_t1".
	 */
	private static final String E3PREFIX = "sf3_";

	/**
	 * This and the next two fields are set only by NodeDetails; each stays null when the control
	 * file is missing, unparsable or lacks that element, which makes populateRootArgs fall back to
	 * other sources.
	 */
	private String controlTargetAudience = null;

	private String controlPrerequisites = null;

	private String controlDuration = null;

	/**
	 * Set as a side effect of getControlFilePath and used in the missing-control-file log message.
	 */
	private String courseName = null;

    /**
     * Main method, expects 5 arguments: 1) .AU file 2) .CRS file 3) .CST file
     * 4) .DES file 5) output file name. This method generates the transformed
     * CSF file. It will echo errors as appropriate.
     */
    public static void main(String[] argv) {

        // init stage
        String auFile = "";
        String crsFile = "";
        String cstFile = "";
        String desFile = "";
        String spcsfFile = "";

        // Options are read from index 5 onward, with these names passed to processCommonOptions.
        CommandLine cl = new CommandLine();
        String[] optionConstants = new String[] { "-urlPrefix",
                "-ortfile", MODULE_FILENAME,
                "-summaryFile", "-skin",
                "-langxml"};

        try {
            // Any of the five positional arguments being absent throws
            // ArrayIndexOutOfBoundsException, which prints usage and exits with status 1.
            auFile = argv[0];
            crsFile = argv[1];
            cstFile = argv[2];
            desFile = argv[3];
            spcsfFile = argv[4];
            cl.processCommonOptions(argv, 5, optionConstants);
        } catch (ArrayIndexOutOfBoundsException e) {
            showUsage("com.zenvinor.lms.integration.E3SMFConverter", cl);
            System.exit(1);
        }

        try {
            // The constructor declares no checked exceptions, so the ConversionException it throws
            // for a missing option or a bad module file is unchecked and is caught by the first
            // handler below.
            SpcsfConverter converter = new E3SMFConverter(auFile, crsFile,
                    cstFile, desFile, spcsfFile, cl);

            // parseData runs before emitCSF; the overridden hooks such as populateRootArgs and
            // createAdditionalNode supply the E3-specific content.
            converter.parseData();
            converter.emitCSF();
        } catch (ConversionException ce) {
            ce.printStackTrace();
            error("Input files not in compliance, " + spcsfFile
                    + " not generated\n");
        } // try
        catch (SAXException se) {
            se.printStackTrace();
            error("Input files not in compliance, " + spcsfFile
                    + " not generated\n");
        } // catch
        catch (Exception e) {
            e.printStackTrace();
            error(spcsfFile + " not generated\n");
        }
    }

    /**
     * Prints the fixed argument list followed by the short and long usage texts supplied by
     * CommandLine.
     */
    protected static void showUsage(String className, CommandLine cl) {
        System.out
                .println("usage: "
                        + className
                        + " <auFile> <crsFile> <cstFile> <desFile> <spcsfFile> "
                        + "[-urlPrefix <urlPrefix> "
                        + "-ortfile <ortfile> "
                        + "-summaryFile <course.htm> "
                        + "-skin <langcode>"
                        + cl.getShortUsageText() + "]");
        System.out.println("Where:");
        System.out.println("<auFile>: pathname to a specific .AU file");
        System.out.println("<crsFile>: pathname to a specific .CRS file");
        System.out.println("<cstFile>: pathname to a specific .CST file");
        System.out.println("<desFile>: pathname to a specific .DES file");
        System.out.println("<spcsfFile>: output filename");
        System.out
                .println("-urlPrefix: prefix specified value to the File_Name argument in the .AU file. "
                        + "This allows you to generate absolute URLs to the content.");
        System.out.println("-ortfile: path to an optional .ORT file");
        System.out.println("-moduleFile: full path to <lang>/module.xml\n");
        System.out
                .println("-summaryFile: full path to metadata/<lang>/<courseid>.htm\n");
        System.out
                .println("-skin: SmartForce classic language code (default is english)\n");

        System.out.println(cl.getLongUsageText());
    }

    /**
     * Constructor for E3SMFConverter
     * 
     * @param conversionParams
     *            Command line and application-level configuration parameters
     */
    public E3SMFConverter(String auFileName, String crsFileName,
            String cstFileName, String desFileName, String csfFileName,
            CommandLine conversionParams) {

        // The handler class names and template names below are assigned after super(...) returns,
        // so these E3 values are the ones set when construction completes.
        super(auFileName, crsFileName, cstFileName, desFileName, csfFileName,
                conversionParams);
        start_handler_classname = "com.zenvinor.lms.integration.E3SMFStartHandler";
        report_handler_classname = "com.zenvinor.lms.integration.E3SMFReportHandler";
        summarize_handler_classname = "com.zenvinor.lms.integration.E3SMFSummarizeHandler";
        result_handler_classname = "com.zenvinor.lms.integration.E3SMFResultHandler";
        COURSE_SUMMARY_TEMPLATE_FILENAME = "E3SMFCourseSummary.htm";
        RUM_RESULT_HANDLER_CLASSNAME = "com.zenvinor.lms.bcd.server.E3SMFRUMResultHandler";

        try {
            // Both options are checked before either parser is created, so a missing summary
            // option fails even when the module file exists.
            String moduleFile = conversionParams.getRawOption(MODULE_FILENAME);
            // A missing option is logged and stops the conversion.
            if (moduleFile == null || moduleFile.length() == 0) {
                writeToErrorLog("Error: No module file specified with -moduleFile option.");
                throw new ConversionException("No module file specified with -moduleFile option");
            }
            String summaryFileString = conversionParams
                    .getRawOption("-summaryFile");

            if (summaryFileString == null || summaryFileString.length() == 0) {
                writeToErrorLog("Error: No summary file specified with -summaryFile option.");
                throw new ConversionException("No summary file specified with -summaryFile option");
            } // if

            // ModuleFileParser opens and parses in its constructor. An open failure arrives here
            // as IOException and is rethrown as ConversionException. A parse failure is already a
            // ConversionException and passes through this block unchanged.
            modParser = new ModuleFileParser(moduleFile);
            launchPageParser = new SummaryPageParser(summaryFileString);
        } // try
        catch (IOException ioe) {
            // An IOException is logged and stops the conversion.
            writeToErrorLog("Error: could not convert course.");
            throw new ConversionException(ioe.toString());
        }
    }

    /**
     * Starts from the base SCO arguments, then overwrites location, parameterString and the RUM
     * handler. For course "tp123" under summary path "m/en/tp123.htm", parameterString becomes
     * "XML_URL=../tp123/en/module.xml&DIRECTTEST=TRUE".
     */
    protected Hashtable buildScoArgs(String scoId, Hashtable auProperties,
            Hashtable properties, Hashtable crsProperties) throws Exception {
        Hashtable scoArgs = super.buildScoArgs(scoId, auProperties, properties,
                crsProperties);

        scoArgs.put("location", getLaunchLocation());
        scoArgs.put("parameterString", getLaunchParameters(
                getCourseNumber(auProperties), getLangDirectory()));
        scoArgs.put("_rumResultHandlerClassname",
                RUM_RESULT_HANDLER_CLASSNAME);

        return scoArgs;
    } // buildScoArgs()
    
    /**
     * The control file lives next to the module.xml file in the lang directory
     * and is named <course>_control.xml
     */
    public String getControlFilePath() {
        String moduleFile = cl.getRawOption(MODULE_FILENAME);
        // A summary path with no ".htm" gives an end index of -1, and the substring call then
        // throws StringIndexOutOfBoundsException.
        String summaryFile = cl.getRawOption("-summaryFile");
        
        // The course name is the file name between the last separator and ".htm". For example,
        // "x/en/abc.htm" gives "abc".
        this.courseName = summaryFile.substring(summaryFile.lastIndexOf(File.separator) + 1,
                summaryFile.lastIndexOf(".htm"));

        // The control file sits in the same directory as the module file, e.g. "d/en/module.xml"
        // gives "d/en/abc_control.xml". With no separator, slash is -1 and only the bare name is
        // kept.
        int slash = moduleFile.lastIndexOf(File.separator);
        String controlFile = moduleFile.substring(0, slash + 1)
                + this.courseName + "_control.xml";

        return controlFile;
    } // getControlFilePath()

    /*
     * parse the control XML file for the E3 course
     */
    public void parseControlXML() {
        // Reads the control file as UTF-8 and walks its whole DOM with NodeDetails to set the
        // three control fields. On any failure it only logs and returns, so earlier field values
        // remain and populateRootArgs uses its fallbacks.
        InputStreamReader controlReader = null;

        // Construct an absolute path name to where the control file lives
        String controlFileName = getControlFilePath();

        if (controlFileName != null) {
            try {

                // Use openInputFile so we can specify the encoding
                controlReader = openInputFile(controlFileName, "UTF-8");

                BufferedReader br = new BufferedReader(controlReader);

                DOMParser parser = new DOMParser();

                // Validation is off, and no external entities or external DTDs are loaded, so only
                // the control file itself is read.
                parser.setFeature(
                        "http://xml.org/sax/features/validation", false);
                parser
                        .setFeature(
                                "http://apache.org/xml/features/dom/defer-node-expansion",
                                true);
                // Do not resolve external entities or load external DTDs
                parser.setFeature(
                        "http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature(
                        "http://xml.org/sax/features/external-parameter-entities", false);
                parser.setFeature(
                        "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

                parser.parse(new InputSource(br));
                Document d = parser.getDocument();

                this.NodeDetails(d);
                br.close();

            } // end try
            catch (IOException e) {
                // Any IOException, whether from opening, parsing or closing, is logged as an
                // absent control file for courseName.
                writeToErrorLog("Control file not present for course "
                        + courseName);
                return;
            }
            // end catch for file exists

            catch (Exception e) {
                // ...something else went wrong generically...
                writeToErrorLog("Could not parse file. " + controlFileName);
                return;
            } // end catch
        } // end for config file control null check
    } // end for parseControlXML()

    /**
     * Get the node details and set the appropriate global variables
     * 
     * @param currNode
     */
    private void NodeDetails(Node currNode) {
        // Depth-first walk. For an element named audience, prerequisites or duration in any letter
        // case, each child with a non-null, non-empty node value is assigned in turn, so the last
        // one wins. Such children are text, CDATA or comment nodes, because element children have
        // a null value. Values are not trimmed, so "<duration> 30 min </duration>" stores " 30 min
        // ". A later matching element anywhere in the document overrides an earlier one.
        if (currNode.getNodeType() == Node.ELEMENT_NODE) {
            if (currNode.getNodeName().equalsIgnoreCase("audience")) {
                NodeList nodes = currNode.getChildNodes();
                int len = nodes.getLength();

                if (nodes != null) {
                    for (int i = 0; i < len; i++) {
                        if (nodes.item(i).getNodeValue() != null
                                && !nodes.item(i).getNodeValue().equals("")) {
                            this.controlTargetAudience = nodes.item(i)
                                    .getNodeValue();
                        }
                    }
                }
            }

            if (currNode.getNodeName().equalsIgnoreCase("prerequisites")) {
                NodeList nodes = currNode.getChildNodes();
                int len = nodes.getLength();

                if (nodes != null) {
                    for (int i = 0; i < len; i++) {
                        if (nodes.item(i).getNodeValue() != null
                                && !nodes.item(i).getNodeValue().equals("")) {
                            this.controlPrerequisites = nodes.item(i)
                                    .getNodeValue();
                        }
                    }
                }
            }

            if (currNode.getNodeName().equalsIgnoreCase("duration")) {
                NodeList nodes = currNode.getChildNodes();
                int len = nodes.getLength();

                if (nodes != null) {
                    for (int i = 0; i < len; i++) {
                        if (nodes.item(i).getNodeValue() != null
                                && !nodes.item(i).getNodeValue().equals("")) {
                            this.controlDuration = nodes.item(i)
                                    .getNodeValue();
                        }
                    }
                }
            }

        }

        // Recursion runs for every node type, which lets the walk start at the Document node,
        // whose type is not ELEMENT_NODE, and reach the root element.
        NodeList nodes = currNode.getChildNodes();
        if (nodes != null) {
            for (int i = 0; i < nodes.getLength(); i++) {
                NodeDetails(nodes.item(i));
            }
        } // end if for traversing through child nodes
    } // NodeDetails()

    /**
     * Build a hashtable for use as args to the root node
     */
    protected Hashtable populateRootArgs(Hashtable auProperties,
            Hashtable crsProperties, Hashtable cstProperties,
            Hashtable desProperties, CommandLine cl)
            throws ConversionException {
        // Read before super is called, but used only in the last duration fallback below.
        Object desCourseDescription = desProperties.get("course_description");

        Hashtable _rootArgs = super.populateRootArgs(auProperties,
                crsProperties, cstProperties, desProperties, cl);

        // Method to parse controlfile xml of a given E3 course
        parseControlXML();

        getDuration();

        // Duration precedence is the control file, then the summary page, then the DES
        // course_description. For the last source, a Hashtable yields its duration property, and
        // any other value is used whole via toString.
        if (this.controlDuration != null) {
            _rootArgs.put("_courseDuration", this.controlDuration);
        } else if (this.getDuration() != null) {
            _rootArgs.put("_courseDuration", this.getDuration());
        } else {
            String duration = null;
            if (desCourseDescription instanceof Hashtable) {
                duration = getProperty((Hashtable) desCourseDescription,
                        "duration", crsFile, null);
            } else { // if
                duration = desCourseDescription.toString();
            } // else
            _rootArgs.put("_courseDuration", duration);
        }

        // Raw duration attribute of the module file's first topic element, such as "1800". It is
        // "" when the attribute is absent, because getAttribute defaults to "".
        _rootArgs.put("_courseDurationNumeric", this.getNumericDuration());

        String targetAudience = null;
        if (this.controlTargetAudience != null) {
            // Get the target audience from controlfile ahead of the summary page
            targetAudience = this.controlTargetAudience;
        }

        else {
            // if controlTargetAudience is null retrieve it from the summary page
            targetAudience = this.getTargetAudience();
        }

        // The key is added only when a value was found, so a course with neither source has no
        // _targetAudience entry.
        if (targetAudience != null) {
            _rootArgs.put("_targetAudience", targetAudience);
        }
        String prerequisites = null;
        if (this.controlPrerequisites != null) {
            // Get the prerequisites from controlfile ahead of the summary page
            prerequisites = this.controlPrerequisites;
        } else {
            // getPrerequisites maps an empty summary value to null, so an empty prerequisites
            // section leaves the key out below.
            prerequisites = this.getPrerequisites();
        }

        if (prerequisites != null) {
            _rootArgs.put("_prerequisites", prerequisites);
        }

        _rootArgs.put("_skin", getSkin());
        _rootArgs.put("_courseSummaryTemplateFilename",
                COURSE_SUMMARY_TEMPLATE_FILENAME);

        return _rootArgs;
    } // populateRootArgs()

    /**
     * Builds one _E3_Topics element holding an _E3_Topic per module-file xmlfile entry, in
     * document order. Each topic gets an id attribute sf3_<id> and the children _sequence, _name
     * and _assessment ("1" or "0"). For example, a first topic id "a" named "Intro" with an
     * assessment gives id="sf3_a", _sequence 1, _name Intro and _assessment 1.
     */
    protected Object createAdditionalNode(Object doc) throws IOException {
        Element rootElement = null, topicNode = null, sequenceNode = null, nameNode = null, hasAssignmentNode = null;

        Document documentObject = (Document) doc;

        Enumeration objs = modParser.getObjectList().elements();

        // The wrapper is created only when at least one topic exists, so an empty topic list
        // returns null rather than an empty _E3_Topics element.
        if (objs.hasMoreElements()) {
            rootElement = documentObject.createElement("_E3_Topics");
        } // if

        while (objs.hasMoreElements()) {
            E3ObjectInfo obj = (E3ObjectInfo) objs.nextElement();

            topicNode = documentObject.createElement("_E3_Topic");
            Attr idAttr = documentObject.createAttribute("id");
            idAttr.setValue(E3PREFIX + obj.getId());
            topicNode.setAttributeNode(idAttr);

            sequenceNode = documentObject.createElement("_sequence");
            sequenceNode.appendChild(documentObject.createTextNode(Integer
                    .toString(obj.getSequence())));
            topicNode.appendChild(sequenceNode);

            nameNode = documentObject.createElement("_name");
            nameNode.appendChild(documentObject.createTextNode(obj.getName()));
            topicNode.appendChild(nameNode);

            hasAssignmentNode = documentObject.createElement("_assessment");
            if (obj.hasAssessments()) {
                hasAssignmentNode.appendChild(documentObject
                        .createTextNode("1"));
            } else {
                hasAssignmentNode.appendChild(documentObject
                        .createTextNode("0"));
            }
            topicNode.appendChild(hasAssignmentNode);

            rootElement.appendChild(topicNode);
        } // while

        return rootElement;
    }

    protected String getTargetAudience() {
        return launchPageParser.getTargetAudience();
    }

    protected String getDuration() {
        return launchPageParser.getDuration();
    }

    protected String getNumericDuration() {
        return modParser.getNumericDuration();
    }

    protected String getPrerequisites() {
        String prerequisites = launchPageParser.getPrerequisites();
        if (prerequisites == null || prerequisites.length() == 0) {
            return null;
        } else {
            return prerequisites;
        }
    }

    protected String getLaunchLocation() {
        // Fixed player page path used as the location of every SCO.
        return "cbtlib/elearn1/player/pages/ghost.html";
    }

    protected String getLaunchParameters(String courseNumber,
            String langDirectory) {
        if (courseNumber == null || langDirectory == null) {
            writeToErrorLog("Error: getLaunchParameters() null courseNumber or langCode.");
        }
        // courseNumber is trimmed in the URL, but the prefix test below uses the untrimmed value,
        // so " tp1" does not get DIRECTTEST.
        String result = "XML_URL=../" + courseNumber.trim() + "/"
                + langDirectory + "/module.xml";

        // A course number starting with "tp" or "fe", in any letter case, launches straight into a
        // test through DIRECTTEST=TRUE.
        if (courseNumber.toLowerCase().startsWith("tp")
                || courseNumber.toLowerCase().startsWith("fe")) {
            result = result + "&DIRECTTEST=TRUE";
        } // if

        return result;
    }

    protected String getLangDirectory() {
        String parsedLang = null;

        String summaryPageFilename = launchPageParser.getSummaryPageFilename();

        // The language is taken as the second-to-last separator-delimited segment. For example,
        // "m/en/abc.htm" gives "en". With fewer than two separators, null is returned.
        int lastCut = summaryPageFilename.lastIndexOf(File.separator);
        if (lastCut == -1) {
            writeToErrorLog("Error: Cannot parse language from summaryPageFilename path.");
            return null;
        } // if

        // Searching from lastCut - 1 skips the separator just found; when lastCut is 0, the search
        // from -1 returns -1 and the null branch is taken.
        int nextCut = summaryPageFilename.lastIndexOf(File.separator, lastCut - 1);
        if (nextCut == -1) {
            writeToErrorLog("Error: Cannot parse language from summaryPageFilename path.");
            return null;
        } // if

        parsedLang = summaryPageFilename.substring(nextCut + 1, lastCut);

        return parsedLang;
    }

    /**
     * Sets the inherited courseLang from the first topic element's module_src attribute, taking
     * everything after its last "lang=". For example, "p?lang=de" gives "de", but "p?lang=de&x=1"
     * gives "de&x=1". An absent "lang=" gives "en".
     */
    private void parseLanguage(Document d) {
        String moduleSrcString = null;

        // The very first topic element has what we need.
        Node topicNode = d.getElementsByTagName("topic").item(0);

        moduleSrcString = getAttribute(topicNode, "module_src");

        int langLoc = moduleSrcString.lastIndexOf("lang=");

        // If we didn't find the corresponding string, hard-code to "en"
        if (langLoc >= 0) {
            courseLang = moduleSrcString.substring(langLoc + 5);
        } else {
            courseLang = "en";
        }
    }

    /**
     * Returns the first topic element's duration attribute, or "" when that attribute is absent.
     */
    private String parseDuration(Document d) {

        // The very first topic element has what we need.
        Node topicNode = d.getElementsByTagName("topic").item(0);

        return getAttribute(topicNode, "duration");
    }

    /**
     * Builds one E3ObjectInfo per xmlfile element in document order, with a 1-based sequence; for
     * example, the third xmlfile gets sequence 3. Missing id or name attributes become "". An
     * assessment attribute of "" counts the same as an absent one.
     */
    private Vector parseObjectList(Document d) {
        Vector _courseObjects = new Vector();
        String id, name, assessment;

        NodeList xmlfileNodes = d.getElementsByTagName("xmlfile");

        for (int i = 0; i < xmlfileNodes.getLength(); i++) {
            Node xmlfileNode = xmlfileNodes.item(i);

            boolean hasAssessment = false;

            id = getAttribute(xmlfileNode, "id");
            name = getAttribute(xmlfileNode, "name");
            assessment = getAttribute(xmlfileNode, "assessment");

            if (assessment != null && assessment.length() > 0) {
                hasAssessment = true;
            }

            _courseObjects.add(new E3ObjectInfo(id, name, i + 1, hasAssessment));
        }

        return _courseObjects;
    }

    /**
     * Returns "" when the attribute is absent; otherwise it returns the value of the attribute
     * node's first child, through getTextValue.
     */
    public String getAttribute(Node elNode, String key) {
        String value = "";
        NamedNodeMap attrs = elNode.getAttributes();
        Node attrName = attrs.getNamedItem(key);

        if (attrName != null) {
            value = getTextValue(attrName);
        }

        return value;
    }

    /**
     * Reads only the first child's value, so it returns "" for a node with no children.
     */
    public String getTextValue(Node node) {
        String value = "";

        if (node.getFirstChild() != null) {
            value = node.getFirstChild().getNodeValue();
        }
        return value;
    }

    /**
     * given a course description return a property value
     * 
     * @param courseDescription
     *            course description structure
     * @param propertyName
     *            property name to base search on
     * @return the property value
     */
    protected String getProperty(Hashtable courseDescription,
            String propertyName, String crsFile, String crsFileLang)
            throws ConversionException {
        // course_creator, matched in any letter case, always yields a fixed creator name; every
        // other property is looked up by the base class.
        if ("course_creator".equalsIgnoreCase(propertyName)) {
            return "SmartForce";
        } else {
            return super.getProperty(courseDescription, propertyName, crsFile,
                    crsFileLang);
        }
    } // getProperty()

    protected Element createExtraNode(Document doc, String key, String value) {
        // The value for _aicc_course_system is replaced by a fixed string whatever the caller
        // passed.
        if ("_aicc_course_system".equalsIgnoreCase(key))
            value = "SmartForce Development";

        return super.createExtraNode(doc, key, value);
    }

    /**
     * Read-only record of one module-file topic as built by parseObjectList; toString lists all
     * four fields.
     */
    private class E3ObjectInfo {
        private String id;

        private String name;

        private int sequence;

        private boolean hasAssessments;

        public E3ObjectInfo(String id, String name, int sequence,
                boolean assessment) {
            this.id = id;
            this.name = name;
            this.sequence = sequence;
            this.hasAssessments = assessment;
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
            StringBuffer result = new StringBuffer();
            result.append("id=" + id);
            result.append(" name=" + name);
            result.append(" sequence=" + sequence);
            result.append(" hasAssessments=" + hasAssessments);
            return result.toString();
        }
    } // end class E3ObjectInfo

    /*
     * nested class for parsing the module XML file.
     */
    class ModuleFileParser {
        // Duration in seconds;
        private StringBuffer duration = new StringBuffer("");

        // Topic objects parsed from the module file.
        private Vector courseObjects = new Vector();

        /**
         * Kept for the error messages in the constructor and in parse().
         */
        private String moduleFilename;

        /**
         * Opened in the constructor and closed by processFileContents on success, or by parse() on
         * failure.
         */
        private BufferedReader br;

        /**
         * Opens and parses immediately, so the topic list and duration are filled by the time
         * construction returns. A name ending in "module.xml" is read as UTF-8; any other name
         * uses the ENCODING system property.
         */
        public ModuleFileParser(String moduleFilename) throws IOException {
            try {
                this.moduleFilename = moduleFilename;

                InputStreamReader ir = null;

                // We wrote these files in UTF-8.
                if (moduleFilename.toLowerCase().endsWith("module.xml")) {
                    ir = openInputFile(moduleFilename, "UTF-8");
                }

                // Other callers might have different encoding.
                else {
                    ir = openInputFile(moduleFilename, System
                            .getProperty("ENCODING"));
                }

                br = new BufferedReader(ir);
            } // end try
            catch (IOException e) {
                writeToErrorLog("Could not open file. " + moduleFilename);
                throw e; // Indicate file couldn't be opened.
            }

            // parse() throws a ConversionException on failure, after closing the reader.
            parse();
        }

        // Return the courseObjects Vector.
        public Vector getObjectList() {
            return courseObjects;
        }

        /**
         * Formats the stored seconds as minutes:seconds with two-digit seconds. For example, 125
         * gives 2 minutes and 5 seconds, so "2:05", and 600 gives "10:00". A non-numeric or empty
         * duration makes parseInt throw NumberFormatException.
         */
        public String getDuration() {

            int secondsPerMinute = 60;
            String expandedDuration = null;
            int seconds = Integer.parseInt(duration.toString());
            int minute = seconds / secondsPerMinute;
            int remainderSeconds = seconds % secondsPerMinute;

            if (remainderSeconds < 10) {
                expandedDuration = minute + ":0" + remainderSeconds;
            } else {
                expandedDuration = minute + ":" + remainderSeconds;
            }

            return expandedDuration;
        } // getDuration()

        public String getNumericDuration() {
            // Unformatted seconds string, as read from the first topic's duration attribute.
            return duration.toString();
        }

        private void parse() {
            // Every failure, checked or not, becomes a ConversionException carrying the file name;
            // a failure to close the reader is ignored.
            try {
                processFileContents(br);
            } // end try
            catch (Exception ex) {
                writeToErrorLog("exception in parse.");
                try { br.close(); } catch (IOException x) {}
                throw new ConversionException(moduleFilename, "exception in parse: " + ex);
            }
        } // parse()

        private void processFileContents(BufferedReader br) throws Exception {
            DOMParser parser = new DOMParser();
            parser
                    .setFeature("http://xml.org/sax/features/validation", false);
            parser
                    .setFeature(
                            "http://apache.org/xml/features/dom/defer-node-expansion",
                            true);
            // Do not resolve external entities or load external DTDs
            parser.setFeature(
                    "http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature(
                    "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            parser.parse(new InputSource(br));
            Document d = parser.getDocument();

            // parseLanguage writes the outer converter's courseLang, so parsing the module file
            // during construction also sets the course language.
            parseLanguage(d);

            duration = new StringBuffer(parseDuration(d));
            courseObjects = parseObjectList(d);

            // The reader is closed here on success, and by parse() when parsing throws.
            br.close();
        } // processFileContents()


    } // class ModuleFileParser

} // end class E3SMFConverter
