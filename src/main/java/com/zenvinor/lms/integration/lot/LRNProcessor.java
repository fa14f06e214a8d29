/*
 * Converts an IMS manifest into LMS course files: main reads command-line flags into static
 * fields, and start checks them, fills in defaults, parses the manifest and writes the results.
 * parse takes the title, description and learning objects from the manifest, builds the AU, CRS,
 * CST and DES tables, then one ELO per DES row after the course row and a module XML that lists
 * the same rows as topics. saveGeneratedFiles writes the tables into an FS subfolder of the course
 * path and the XML files beside it. Most settings are static, so checkParameters, getCourseCode
 * and setAU read whatever main or an earlier start left there.
 */
package com.zenvinor.lms.integration.lot;

import java.io.File;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LRNProcessor {

    /**
     * When true, createELO gives each ELO a src taken from its learning object's href; the value
     * is also handed to the module XML generator.
     */
    static boolean launchModuleMap = true;
    /**
     * Relative prefix for module.xml in the AU web-launch line; start replaces it with "../" plus
     * the course folder, e.g. "../course1/", before parse calls setAU.
     */
    static String moduleXMLPath = "../";
    static String courseFolder;
    static String coursePath;
    static final String DEFAULT_COURSE_DESCRIPTION = "default course description";

    static String courseCreator = "default";
    /**
     * Per instance, set by parse from the -description flag or the manifest, never left empty.
     */
    String courseDescription = "";
    String courseTitle = "default course title";
    /**
     * Raw -description flag; when not null it overrides the manifest's description in parse.
     */
    static String description = "";
    /**
     * Replaced in start by the -duration flag, or by the default when the flag is absent.
     */
    static String duration = ConvertOldAICC.DEFAULT_DURATION;

    //objects that represent the meat of the content
    Vector los;
    ListOfCSTDetails cstDetails;
    CRSDetails crsDetails;
    ListOfAUDetails auDetails;
    ListOfDESDetails desDetails;
    Vector elos;
    ModuleXMLGenerator mx;

    //variables that are set from the command line
    static String courseid;
    static String companyCode;
    static String manifestPath;
    static String courseSystem;
    static String launchURL;

    /**
     * Checks the static fields, not start's arguments, so a caller other than main must set them
     * first; every check runs so all missing values are reported together before it returns false.
     */
    static public boolean checkParameters() {
        boolean ok = true;
        if (courseid == null) {
            System.out.println("Error: course id is missing!");
            ok = false;
        }
        if (companyCode == null) {
            System.out.println("Error: company code is missing!");
            ok = false;
        }
        if (coursePath == null) {
            System.out.println("Error: course path is missing!");
            ok = false;
        }
        if (courseCreator == null) {
            System.out.println("Error:course creator is missing!");
            ok = false;
        }
        if (courseSystem == null) {
            System.out.println("Error: course system is missing!");
            ok = false;
        }
        return ok;
    }

    /**
     * An absent flag leaves its field null; a null description later lets parse fall back to the
     * manifest.
     */
    static public void main(String[] argsOriginal) {
        //read parameters
        courseid = getParameter("-courseid", argsOriginal);
        companyCode = getParameter("-companycode", argsOriginal);
        manifestPath = getParameter("-manifestpath", argsOriginal);
        //get rid of trailing \ or / if required
        coursePath = getParameter("-coursepath", argsOriginal);
        // Strips any run of trailing slashes or backslashes, e.g. "/courses/c1//" becomes
        // "/courses/c1"; null passes through for checkParameters to report.
        coursePath = removeTrailingSlash(coursePath);
        courseCreator = getParameter("-coursecreator", argsOriginal);
        courseSystem = getParameter("-coursesystem", argsOriginal);
        description = getParameter("-description", argsOriginal);
        String launchModulemap = getParameter("-launchmodulemap", argsOriginal);
        //optional duration parameter
        String dur = getParameter("-duration", argsOriginal);
        LRNProcessor lp = new LRNProcessor();
        lp.start(courseid, companyCode, manifestPath, coursePath,
                courseCreator, courseSystem, description, launchModulemap, dur);

    }

    public LRNProcessor() {
    }

    public void start(String courseid, String companyCode, String manifestPath,
            String coursePath, String courseCreator, String courseSystem,
            String description, String launchModulemap, String dur) {
        // Compared after trimming and ignoring case, so " TRUE " counts; any other value leaves
        // the static field as it was.
        if ((launchModulemap != null) && ("true".equalsIgnoreCase(launchModulemap.trim()))) {
            launchModuleMap = true;
        }
        duration = (dur != null) ? dur : ConvertOldAICC.DEFAULT_DURATION;
        System.out.println("IN LRN PROCESSOR!");
        boolean ok = checkParameters();
        if (!ok) {
            LRNProcessor.usage();
            return;
        }
        if (launchURL == null) {
            launchURL = "index.html";
        }
        // e.g. "/courses/course1" gives "course1", which makes moduleXMLPath "../course1/" below.
        courseFolder = getCourseFolderFromPath(coursePath);
        //craft the manifestpath
        if (manifestPath == null) {
            // The default manifest path is the FS output folder written later.
            manifestPath = coursePath + File.separator + "FS" + File.separator + "imsmanifest.xml";
        }
        //modulePath should point to the spcsf folder
        moduleXMLPath = "../" + courseFolder + "/";
        // mx is assigned only as parse's last step, so it stays null when the manifest could not
        // be parsed.
        parse(manifestPath);
        // A manifest that could not be parsed leaves nothing to save.
        if (mx == null) {
            return;
        }
        print();
        saveGeneratedFiles();
    }

    /**
     * Returns the last segment of the path, the course folder's own name, e.g.
     * "/courses/course1" gives "course1"; a path with no separator is returned as is, and an
     * empty path gives "".
     */
    static public String getCourseFolderFromPath(String coursePath) {
        if (coursePath.length() <= 0) {
            return "";
        } else {
            String cp = coursePath;
            // Only one trailing platform separator is dropped before the last segment is taken,
            // e.g. "/courses/course1/" is read as "/courses/course1".
            if (coursePath.charAt(coursePath.length() - 1) == File.separatorChar) {
                cp = coursePath.substring(0, coursePath.length() - 1);
            }
            if (cp.indexOf(File.separator) == -1) {
                return cp;
            } else {
                return cp.substring(cp.lastIndexOf(File.separator) + 1);
            }
        }
    }

    static public String getCourseCode() {
        // e.g. company "ABC" and course "X12" give "_lot_abc_x12"; a null field shows up as the
        // text "null".
        String courseCode = "_lot_" + companyCode + "_" + courseid;
        courseCode = courseCode.toLowerCase();
        return courseCode;
    }

    static public String getTopicCode(int topicNumber) {
        // The number is appended after lower-casing, e.g. "_lot_abc_x12_3"; topic numbers start at
        // 1 to match DES rows after the course row.
        String topicCode = getCourseCode() + "_" + topicNumber;
        return topicCode;
    }

    /**
     * Returns the trimmed argument that follows the first match, or null; an argument matches when
     * it is a case-insensitive prefix of param, so {"-CourseID","42"} gives "42" for "-courseid",
     * and "-course" would also match "-coursepath".
     */
    static public String getParameter(String param, String args[]) {
        int i;
        for (i = 0; i < args.length; i++) {
            // Every argument is tested, values included, so a value that happens to be a prefix of
            // the parameter name also counts as a match; a blank one, such as an empty value,
            // names no parameter.
            if ((args[i].trim().length() > 0) && (param.toLowerCase().indexOf(args[i].trim().toLowerCase()) == 0)) {
                return args[i + 1].trim();
            }
        }
        return null;
    }

    //call with coursePath e.g. /courses/course1
    //creates directory e.g.  /courses/course1/FS
    public void makeOutputDir(String coursePath) throws Exception {
        //make directory for the spcsf
        System.out.println("Making dir " + coursePath + File.separator + "FS");
        // mkdir creates only this last folder, so coursePath itself must already exist.
        File outputDir = new File(coursePath + File.separator + "FS");
        if (!outputDir.exists()) {
            outputDir.mkdir();
        }
    }

    /**
     * Each file has its own try so one failed write is reported and the rest still run; only a
     * failure to create FS stops them all.
     */
    private void saveGeneratedFiles() {
        //save the files
        String path = coursePath;
        try {
            makeOutputDir(path);
        } catch (Exception e) {
            System.out.println("**");
            System.out.println("Error: Unable to make output director " + path + ".");
            System.out.println("Unable to save files.");
            System.out.println("**");
            return;
        }
        try {
            FileUtil.writeFile(path + File.separator + "FS" + File.separator + "course.au", auDetails.outputString());
        } catch (Exception e) {
            System.out.println("**");
            System.out.println("Error: Unable to save AU file " + path + File.separator + "FS" + File.separator + "course.au.");
            System.out.println("**");
        }
        try {
            FileUtil.writeFile(path + File.separator + "FS" + File.separator + "course.crs", crsDetails.outputString());
        } catch (Exception e) {
            System.out.println("**");
            System.out.println("Error: Unable to save CRS file " + path + File.separator + "FS" + File.separator + "course.crs.");
            System.out.println("**");
        }
        try {
            FileUtil.writeFile(path + File.separator + "FS" + File.separator + "course.cst", cstDetails.outputString());
        } catch (Exception e) {
            System.out.println("**");
            System.out.println("Error: Unable to save CST file " + path + File.separator + "FS" + File.separator + "course.cst.");
            System.out.println("**");
        }
        try {
            FileUtil.writeFile(path + File.separator + "FS" + File.separator + "course.des", desDetails.outputString());
        } catch (Exception e) {
            System.out.println("**");
            System.out.println("Error: Unable to save DES file " + path + File.separator + "FS" + File.separator + "course.des.");
            System.out.println("**");
        }
        try {
            // The module and ELO XML go into the course folder itself rather than FS, encoded as
            // UTF-8.
            FileUtil.writeFile(path + File.separator + "module.xml", mx.toString(), "UTF-8");
        } catch (Exception e) {
            System.out.println("**");
            System.out.println("Error: Unable to save Module.xml file " + path + File.separator + "module.xml.");
            System.out.println("**");
        }
        //write out the elos if they exist
        for (int i = 0; i < elos.size(); i++) {
            ELOGenerator elo = (ELOGenerator) elos.elementAt(i);
            try {
                // File numbers start at 1, so elos entry 0 is written as elo1.xml, in line with
                // its topic code suffix 1.
                FileUtil.writeFile(path + File.separator + "elo" + (i + 1) + ".xml", elo.toString(), "UTF-8");
            } catch (Exception e) {
                System.out.println("**");
                System.out.println("Error: Unable to save Elo.xml file " + path + File.separator + "elo" + (i + 1) + ".xml.");
                System.out.println("**");
            }
        }
    }

    /**
     * Prints the four tables to standard output in the order they are saved.
     */
    private void print() {
        System.out.println("AU = \n" + auDetails.outputString());
        System.out.println("*******************************************************");
        System.out.println("CRS = \n" + crsDetails.outputString());
        System.out.println("*******************************************************");
        System.out.println("cst = \n" + cstDetails.outputString());
        System.out.println("*******************************************************");
        System.out.println("des = \n" + desDetails.outputString());
        System.out.println("*******************************************************");
    }

    static public void usage() {
        System.out.println("Parameter list");
        System.out.println("-courseid : Id for the course");
        System.out.println("-companycode : Three digit company code for company that made course");
        System.out.println("-manifestpath : Path to the imsmanifest file. Optional - default is coursepath\\fs\\imsmanifest.xml.");
        System.out.println("-coursepath : The full path to the folder that contains the course");
        System.out.println("-coursecreator : The name of the course creator.");
        System.out.println("-description : Description for the course and first des object (if it is null). N.B. spcsf converter requires descriptions. For more than one enter them manually.");
        System.out.println("-coursesystem : The value to set the course system attribute in the crs file");
        System.out.println("-launchurl : The relative url to the file to launch (normally index.html for LOT). If no launchurl is specified index.html shall be used as the default.");
        System.out.println("-launchmodulemap :  Optional parameter. Set to true if you want to play the LOT learning path via the Module Map");
        System.out.println("-coursecreator : The vendor for the course");
        return;
    }

    /**
     * On a parse error it prints a message and returns before any table or mx is built, which
     * start detects through mx being null.
     */
    public void parse(String path) {
        los = new Vector();
        //Parse the XML file.
        DOMParser theParser = new DOMParser();
        Document tree = null;

        try {
            tree = theParser.parse(path);
        } catch (Exception e) {
            System.out.println("**");
            System.out.println("Error: Unable to parse imsmanifest file " + path + ".");
            System.out.println("**");
            return;
        }
        Element rootElement = tree.getDocumentElement();

        //Extract title and description
        IMSValueExtractor valueExtractor = new IMSValueExtractor();
        // getValue returns the result of the latest processFirstValue call, so each value must be
        // read before the next lookup.
        valueExtractor.processFirstValue("title", rootElement);
        courseTitle = valueExtractor.getValue();
        valueExtractor.processFirstValue("description", rootElement);
        // Whichever source is used, a null or empty result falls back to
        // DEFAULT_COURSE_DESCRIPTION just below.
        if (description == null) {
            courseDescription = valueExtractor.getValue();
        } else {
            courseDescription = description;
        }
        if ((courseDescription == null) || (courseDescription.length() == 0)) {
            courseDescription = DEFAULT_COURSE_DESCRIPTION;
        }
        los = valueExtractor.generateLOS(rootElement);

        //create AU, CRS, CST and DES details
        setAU();
        setCRS();
        setCST();
        setDes();

        //create all the elos
        elos = createELOs();
        for (int i = 0; i < elos.size(); i++) {
            ELOGenerator elo = (ELOGenerator) elos.elementAt(i);
            System.out.println(elo);
        }
        //create the moduleXML object
        mx = createModuleXML();
    }

    /**
     * Index 0 of desDetails, the course entry, is skipped; each later row i becomes topic
     * getTopicCode(i) at position i-1, e.g. two learning objects give topics ending _1 and _2 at
     * positions 0 and 1.
     */
    private ModuleXMLGenerator createModuleXML() {
        ModuleXMLGenerator mxml = new ModuleXMLGenerator(launchModuleMap, courseDescription, duration);
        mxml.setName(courseTitle);
        mxml.setID(getCourseCode());
        //for each des in desDetails except the parent course des
        for (int i = 1; i < desDetails.size(); i++) {
            DESDetails dd = desDetails.getDetailsAt(i);
            mxml.newTopic(dd.getTitle(), getTopicCode(i), i - 1);
        }
        return mxml;
    }

    private Vector createELOs() {
        Vector elos = new Vector();
        for (int i = 1; i < desDetails.size(); i++) {
            elos.addElement(createELO(desDetails.getDetailsAt(i), i - 1));
        }
        return elos;
    }

    /**
     * loCount is 0-based: it selects los entry loCount and topic code loCount+1, so the ELO for
     * DES row i uses los entry i-1.
     */
    private ELOGenerator createELO(DESDetails dd, int loCount) {
        //set name and ID
        ELOGenerator elo = new ELOGenerator();
        elo.setName(dd.getTitle());
        if (launchModuleMap) {
            //set src
            elo.setSRC(stripToFirstSlash(((LO) los.get(loCount)).getHref()));
        }
        elo.setTracking("no");
        elo.setID(getTopicCode(loCount + 1));
        return elo;
    }

    /**
     * e.g. "content\lo1\index.html" becomes "lo1/index.html"; a path with no slash is returned
     * unchanged.
     */
    private String stripToFirstSlash(String src) {
        //replace all backslashes with forward slashes
        src = src.replace('\\', '/');
        //strip the string to the first forward slash
        String newsrc = src;
        if (src.indexOf('/') != -1) {
            newsrc = src.substring(src.indexOf('/') + 1);
        }
        return newsrc;
    }


    private String getAttribute(Node nd, String name) {
        //this is non recursive
        return nd.getAttributes().getNamedItem(name).getNodeValue();
    }

    private void processAllXMLFiles(Node nd) {
        String nodeName;
        nodeName = nd.getNodeName();

        if (nodeName.equals("xmlfile")) {
            String id = getAttribute(nd, "id");
            String name = getAttribute(nd, "name");
            LO lo = new LO(id, name);
            los.addElement(lo);
        }
        NodeList list = nd.getChildNodes();
        int len = list.getLength();
        for (int i = 0; i < len; i++) {
            processAllXMLFiles(list.item(i));
        }
    }

    /**
     * Builds the DES rows as quoted CSV text: a header, the course row A0000 with the course
     * title, description and code, then one row per learning object with an empty description and
     * topic code i+1.
     */
    public void setDes() {
        String[] topLine = new String[]{"System_ID", "Title", "Description", "Developer_ID"};
        Vector linesToAdd = new Vector();
        //create the top line
        //make sure each item on the top line is written with escape characters
        StringBuffer topString = new StringBuffer("\"" + topLine[0] + "\"");
        for (int i = 1; i < topLine.length; i++) {
            topString.append("," + "\"" + topLine[i] + "\"");
        }
        linesToAdd.addElement(topString.toString());
        //add the first line for the A0000
        StringBuffer firstLine = new StringBuffer("\"A0000\"");
        firstLine.append("," + "\"" + courseTitle + "\"");
        firstLine.append("," + "\"" + courseDescription + "\"");
        firstLine.append("," + "\"" + getCourseCode() + "\"");
        linesToAdd.addElement(firstLine.toString());
        //add on each of the learn objects
        for (int i = 0; i < los.size(); i++) {
            LO lo = (LO) los.elementAt(i);
            //the code for the ith lo
            //create the code buffer
            StringBuffer codeBuffer = new StringBuffer("J");
            StringBuffer istr = new StringBuffer("" + i);
            // Pads the 0-based index to four digits, e.g. 7 gives "J0007"; an index of five or
            // more digits is kept whole, e.g. 12345 gives "J12345".
            for (int j = istr.length(); j < 4; j++) {
                istr.insert(0, '0');
            }
            codeBuffer.append(istr);
            StringBuffer loLine = new StringBuffer("\"" + codeBuffer + "\"");
            loLine.append("," + "\"" + lo.getName() + "\"");
            loLine.append(",\"\"");
            loLine.append("," + "\"" + getTopicCode(i + 1) + "\"");
            linesToAdd.addElement(loLine.toString());
        }
        desDetails = new ListOfDESDetails(linesToAdd, "course.des");
    }

    /**
     * Header plus a single root row holding only the course A0000; learning objects get no CST
     * rows.
     */
    public void setCST() {
        String[] firstLines = new String[]{"\"block\",\"member\"", "\"root\",\"A0000\""};
        Vector linesToAdd = new Vector();
        for (int i = 0; i < firstLines.length; i++) {
            linesToAdd.addElement(firstLines[i]);
        }
        cstDetails = new ListOfCSTDetails(linesToAdd, "course.cst");
    }

    /**
     * Fixed values: level 1, two CST fields like the two columns setCST writes, and one AU like
     * the single row setAU writes.
     */
    public void setCRS() {
        crsDetails = new CRSDetails();
        crsDetails.setCourseCreator(courseCreator);
        crsDetails.setCourseID(getCourseCode());
        crsDetails.setCourseSystem(courseSystem);
        crsDetails.setCourseTitle(courseTitle);
        crsDetails.setDescription(courseDescription);
        crsDetails.setLevel("1");
        crsDetails.setMaxFieldsCST("2");
        crsDetails.setTotalAUs("1");
        crsDetails.setMaxNormal("1");
    }

    /**
     * Header plus one Course row A0000 whose Web_Launch is "XML_URL=" plus moduleXMLPath plus
     * "module.xml&online=false", e.g. "XML_URL=../course1/module.xml&online=false".
     */
    public void setAU() {
        String[] firstLines = new String[]{"\"System_ID\",\"Type\",\"Command_Line\",\"File_Name\",\"Max_Score\",\"Mastery_Score\",\"Max_Time_Allowed\",\"Time_Limit_Action\",\"System_Vendor\",\"Core_Vendor\",\"Web_Launch\",\"AU_Password\"", "\"A0000\",\"Course\",\"\",\"../../../elearn1/player/pages/ghost.html\",\"100\",\"70\",\"\",\"\",\"\",\"\",\"XML_URL=" + moduleXMLPath + "module.xml" + "&online=false\",\"\""};
        Vector linesToAdd = new Vector();
        for (int i = 0; i < firstLines.length; i++) {
            linesToAdd.addElement(firstLines[i]);
        }
        auDetails = new ListOfAUDetails(linesToAdd, "course.au");
    }

    /**
     * Repeats until the last character is neither slash, so mixed runs go too, e.g. "a\/" gives
     * "a" and "/" gives ""; null and "" come back unchanged.
     */
    private static String removeTrailingSlash(String coursePath) {
        while ((coursePath != null) && (coursePath.length() > 0)
                && ((coursePath.charAt(coursePath.length() - 1) == '\\') || (coursePath.charAt(coursePath.length() - 1) == '/'))) {
            coursePath = coursePath.substring(0, coursePath.length() - 1);
        }
        return coursePath;
    }
}
