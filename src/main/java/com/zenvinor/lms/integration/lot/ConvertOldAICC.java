/*
 * Converts an AICC course in place. start loads the AU file, then the DES and CRS files, which
 * default to the course's FS folder. convert renumbers each DES entry's system and developer IDs
 * from the course code and fills the CRS course fields; the results are written with module.xml
 * and one ELO XML per DES entry. DES entry k is paired with AU entry k when topics and ELOs are
 * built. launchModuleMap changes the numbering and the module name source, and adds a top unit
 * plus standard CST and AU files. The steps share static fields, so convert must run before
 * createModuleXML, createELOs and saveGeneratedFiles.
 */
package com.zenvinor.lms.integration.lot;

import java.io.File;
import java.util.Vector;

/**
 * Command-line converter that rewrites an AICC course's DES and CRS files and generates module.xml
 * and one eloN.xml per DES entry. All state lives in static fields, which main and start set anew
 * from each call's arguments.
 */
public class ConvertOldAICC {
    /**
     * Used for the course and the first DES entry when neither -description, the CRS file
     * (module-map mode) nor that entry supplies one.
     */
    static String defaultDescription = "Description not available";
    /**
     * Duration passed to ModuleXMLGenerator when -duration is absent.
     */
    public static String DEFAULT_DURATION = "0";
    /**
     * Module-map mode, decided anew by each start call from its launchModuleMapLocal argument.
     */
    static boolean launchModuleMap = false;

    /**
     * Set by main from the command line; checkParameters, convert and getCourseCode read these
     * statics, not start's parameters of the same names.
     */
    static String courseid,
    companyCode,
    desfile,
    crsfile,
    indexurl,
    coursePath,
    courseCreator,
    courseSystem;
    /**
     * One ELOGenerator per DES entry, in DES order; index k is saved as elo(k+1).xml.
     */
    static Vector elos;
    /**
     * Set by convert, which nulls it first so start can detect a failed load.
     */
    static ListOfDESDetails desDetails;
    static CRSDetails crsDetails;
    /**
     * Loaded by start before convert; entry k supplies the file name and mastery score for DES
     * entry k.
     */
    static ListOfAUDetails auDetails;
    /**
     * Module XML built by createModuleXML and written by saveGeneratedFiles.
     */
    static ModuleXMLGenerator mx;
    /**
     * convert may fill description from the CRS or the first DES entry; start always sets
     * duration.
     */
    static String description,
    duration = DEFAULT_DURATION;

    /**
     * Tests all five required values before returning, printing one error line per missing value
     * so every gap is reported in one run; desfile, crsfile, description and duration are
     * optional.
     */
    public static boolean checkParameters() {
        boolean parametersOK = true;

        if (courseid == null) {
            System.out.println("Error: course id missing!");
            parametersOK = false;
        }

        if (companyCode == null) {
            System.out.println("Error: company code missing!");
            parametersOK = false;
        }

        if (coursePath == null) {
            System.out.println("Error: course path missing!");
            parametersOK = false;
        }

        if (courseCreator == null) {
            System.out.println("Error: course creator missing!");
            parametersOK = false;
        }

        if (courseSystem == null) {
            System.out.println("Error: course system missing!");
            parametersOK = false;
        }

        return parametersOK;
    }

    public static void main(String args[]) {
        courseid = getParameter("-courseid", args);
        companyCode = getParameter("-companycode", args);
        desfile = getParameter("-desfile", args);
        crsfile = getParameter("-crsfile", args);

        // The AU and CST paths stay local and reach start only as arguments.
        String cstfile = getParameter("-cstfile", args);
        String aufile = getParameter("-aufile", args);

        // Trailing slashes are stripped because every output path appends File.separator, e.g.
        // "/courses/c1/" becomes "/courses/c1"; null passes through for checkParameters to report.
        coursePath = removeTrailingSlash(getParameter("-coursepath", args));
        description = getParameter("-description", args);
        courseCreator = getParameter("-coursecreator", args);
        courseSystem = getParameter("-coursesystem", args);

        // A local that shadows the static duration; start copies it into the static, or the
        // default when it is null.
        String duration = getParameter("-duration", args);

        String launchModuleMapLocal = getParameter("-launchmodulemap", args);

        // start is an instance method but reads and writes only static state.
        ConvertOldAICC converter = new ConvertOldAICC();
        converter.start(courseid, companyCode, desfile, crsfile, cstfile, aufile,
            coursePath, description, courseCreator, courseSystem, duration,
            launchModuleMapLocal);
    }

    /**
     * Runs the conversion in order: set duration and mode, validate, default the file paths, load
     * AU, optionally compare CST with DES, convert DES and CRS, build module.xml and the ELOs, add
     * the top unit in module-map mode, then save. Every early return comes before
     * saveGeneratedFiles, so nothing is written on those paths.
     */
    public void start(String courseid, String companyCode, String desfile,
        String crsfile, String cstfile, String aufile, String coursePath,
        String description, String courseCreator, String courseSystem,
        String duration, String launchModuleMapLocal) {
        // A null duration gives the default "0".
        ConvertOldAICC.duration = (duration != null) ? duration : DEFAULT_DURATION;

        // Only "true" (case-insensitive, trimmed) switches launchModuleMap on for this call; any
        // other value, or none, switches it off.
        launchModuleMap = launchModuleMapLocal != null &&
                "true".equalsIgnoreCase(launchModuleMapLocal.trim());

        if (!checkParameters()) {
            usage();

            return;
        }

        // The default paths are the course's FS folder.
        if (desfile == null) {
            // For example coursePath "/c1" gives "/c1/FS/course.des" where the separator is '/'.
            desfile = coursePath + File.separator + "FS" + File.separator + "course.des";
        }

        if (crsfile == null) {
            crsfile = coursePath + File.separator + "FS" + File.separator + "course.crs";
        }

        if (aufile == null) {
            aufile = coursePath + File.separator + "FS" + File.separator + "course.au";
        }

        // The AU file is loaded first; if it fails, the run stops before the DES and CRS files are
        // read.
        try {
            auDetails = new ListOfAUDetails(FileUtil.loadFileToVector(aufile),
                    aufile);
        } catch (Exception e) {
            System.out.println("**");
            System.out.println("Error: Unable to load AU file " + aufile + ".");

            System.out.println("**");

            return;
        }

        // Only a warning check; it never stops the conversion and is skipped when no -cstfile is
        // given.
        if (launchModuleMap && (cstfile != null)) {
            checkCSTAgainstDES(desfile, cstfile);
        }

        // convert sets desDetails and crsDetails and may fill the static description used just
        // below.
        convert(desfile, crsfile);

        // A DES or CRS file that could not be loaded stops the run before anything is written.
        if ((desDetails == null) || (crsDetails == null)) {
            return;
        }

        // Passes the static description, which convert may have filled, and the static duration,
        // not start's own parameters.
        mx = createModuleXML(ConvertOldAICC.description, ConvertOldAICC.duration);

        elos = createELOs();

        // Runs after module.xml and the ELOs have been built from desDetails, so the top unit
        // added here is not among their topics; entry 0 then gets the plain course code, e.g.
        // "_lot_abc_c1", as its developer ID.
        if (launchModuleMap) {
            desDetails.addTopUnit(crsDetails);
            desDetails.getDetailsAt(0).setDeveloperID(getCourseCode());
        }

        System.out.println("Saving files!");

        saveGeneratedFiles();
    }

    /**
     * Loads its own copies of the CST and DES files, leaving the static desDetails untouched, and
     * warns when the CST member order differs from the DES member IDs with blocks left out. Items
     * are compared trimmed and case-insensitively, and a size difference alone triggers the
     * warning. Any exception is printed and the conversion carries on.
     */
    private static void checkCSTAgainstDES(String desfile, String cstfile) {
        try {
            ListOfCSTDetails cstDetails = new ListOfCSTDetails(FileUtil.loadFileToVector(
                        cstfile), cstfile);
            ListOfDESDetails desDetails = new ListOfDESDetails(FileUtil.loadFileToVector(
                        desfile), desfile);

            Vector cstOrder = cstDetails.getMemberOrder();
            Vector desOrder = desDetails.getMemberIDOrderNoBlocks();
            boolean orderFine = true;

            if (cstOrder.size() == desOrder.size()) {
                for (int k = 0; k < cstOrder.size(); k++) {
                    if (!cstOrder.get(k).toString().trim().equalsIgnoreCase(

                                desOrder.get(k).toString().trim())) {
                        orderFine = false;
                    }
                }
            } else {
                orderFine = false;
            }

            if (!orderFine) {
                System.out.println("*******Warning ");
                System.out.println(
                    "CST structure differs from structure that will be implemented for Module Map");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * File.mkdir creates only the FS folder itself, so courseDirectory must already exist; an
     * existing FS folder is left as is.
     */
    public static void makeOutputDir(String courseDirectory)
        throws Exception {
        System.out.println("Making dir " + courseDirectory + File.separator + "FS");

        File outputDir = new File(courseDirectory + File.separator + "FS");

        if (!outputDir.exists()) {
            outputDir.mkdir();
        }
    }

    /**
     * Builds the AU table written in module-map mode: a header row and one Course AU, A0000, whose
     * Web_Launch points at this course's module.xml. For example, if LRNProcessor returns folder
     * "c1", the launch value is "XML_URL=../c1/module.xml&online=false".
     */
    private static ListOfAUDetails createAU() {
        String coursePathLocal = ConvertOldAICC.coursePath;

        String courseFolder = LRNProcessor.getCourseFolderFromPath(
                coursePathLocal);

        String url1 = "../" + courseFolder + "/";

        String[] aus = {
                "\"System_ID\",\"Type\",\"Command_Line\",\"File_Name\",\"Max_Score\",\"Mastery_Score\",\"Max_Time_Allowed\",\"Time_Limit_Action\",\"System_Vendor\",\"Core_Vendor\",\"Web_Launch\",\"AU_Password\"",
                "\"A0000\",\"Course\",\"\",\"../../../elearn1/player/pages/ghost.html\",\"100\",\"70\",\"\",\"\",\"\",\"\",\"XML_URL=" + url1 + "module.xml&online=false\",\"\""
            };

        Vector auVector = new Vector();

        for (int i = 0; i < aus.length; i++) {
            auVector.addElement(aus[i]);
        }

        ListOfAUDetails au = new ListOfAUDetails(auVector, "course.au");

        return au;
    }

    /**
     * Creates FS, then writes DES, CRS, module.xml, the ELO files and, in module-map mode, the
     * standard CST and generated AU. Each write has its own try, so one failure is printed and the
     * rest still run; only an exception from makeOutputDir stops them all.
     */
    private static void saveGeneratedFiles() {
        String courseFilePath = coursePath;

        try {
            makeOutputDir(courseFilePath);
        } catch (Exception e) {
            System.out.println("**");
            System.out.println("Error: Unable to make output director " + courseFilePath + ".");
            System.out.println("Unable to save files.");

            System.out.println("**");

            return;
        }

        try {
            FileUtil.writeFile(courseFilePath + File.separator + "FS" + File.separator + "course.des",
                desDetails.outputString());
        } catch (Exception e) {
            System.out.println("**");
            System.out.println("Error: Unable to save DES file " + courseFilePath + File.separator + "FS" + File.separator + "course.des.");

            System.out.println("**");
        }

        try {
            FileUtil.writeFile(courseFilePath + File.separator + "FS" + File.separator + "course.crs",
                crsDetails.outputString());
        } catch (Exception e) {
            System.out.println("**");
            System.out.println("Error: Unable to save CRS file " + courseFilePath + File.separator + "FS" + File.separator + "course.crs.");

            System.out.println("**");
        }

        try {
            // module.xml and the ELO files go in the course folder itself, in UTF-8; the AICC
            // files go under FS.
            FileUtil.writeFile(courseFilePath + File.separator + "module.xml", mx.toString(),
                "UTF-8");
        } catch (Exception e) {
            System.out.println("**");
            System.out.println("Error: Unable to save Module.xml file " + courseFilePath + File.separator + "module.xml.");

            System.out.println("**");
        }

        // Numbering starts at 1: elos index 0 is saved as elo1.xml.
        for (int i = 0; i < elos.size(); i++) {
            ELOGenerator e = (ELOGenerator) elos.elementAt(i);

            try {
                FileUtil.writeFile(courseFilePath + File.separator + "elo" + (i + 1) + ".xml",
                    e.toString(), "UTF-8");
            } catch (Exception e2) {
                System.out.println("**");
                System.out.println("Error: Unable to save Elo.xml file " + courseFilePath + File.separator + "elo" + (i + 1) + ".xml.");

                System.out.println("**");
            }
        }

        // These replace the course's own CST and AU files; the local auDetails shadows the static
        // one loaded by start.
        if (launchModuleMap) {
            // Create standard CST file
            ListOfCSTDetails cstDetails = ListOfCSTDetails.getStandardDetails();

            try {
                FileUtil.writeFile(courseFilePath + File.separator + "FS" + File.separator + "course.cst",
                    cstDetails.outputString());
            } catch (Exception e) {
                System.out.println("**");
                System.out.println("Error: Unable to save CST file " + courseFilePath + File.separator + "FS" + File.separator + "course.cst.");

                System.out.println("**");
            }

            // Create standard AU file
            ListOfAUDetails auDetails = createAU();

            try {
                FileUtil.writeFile(courseFilePath + File.separator + "FS" + File.separator + "course.au",
                    auDetails.outputString());
            } catch (Exception e) {
                System.out.println("**");
                System.out.println("Error: Unable to save AU file " + courseFilePath + File.separator + "FS" + File.separator + "course.au.");

                System.out.println("**");
            }
        }
    }

    /**
     * Lower-cases the whole code, e.g. companyCode "ABC" and courseid "Intro1" give
     * "_lot_abc_intro1".
     */
    public static String getCourseCode() {
        return ("_lot_" + companyCode + "_" + courseid).toLowerCase();
    }

    /**
     * Appends the number, e.g. code 3 gives "_lot_abc_intro1_3".
     */
    public static String getTopicCode(int code) {
        return getCourseCode() + "_" + code;
    }

    /**
     * An argument matches when it is a case-insensitive prefix of key, so "-COURSEID" matches
     * "-courseid"; values are scanned too. The first match wins and the following argument,
     * trimmed, is returned; null when nothing matches.
     */
    public static String getParameter(String key, String[] args) {
        for (int i = 0; i < args.length; i++) {
            // A blank argument, such as an empty value, names no parameter.
            if ((args[i].trim().length() > 0) && (key.toLowerCase().indexOf(args[i].trim().toLowerCase()) == 0)) {
                return args[i + 1].trim();
            }
        }

        return null;
    }

    /**
     * Pads the number to four digits after the type letter: ("J", 7) gives "J0007", ("J", 42)
     * gives "J0042", and 12345 gives "J12345". The letters used here, "A" and "J", do not start
     * with "b", so setSystemID never marks these entries as blocks.
     */
    public static void convertCode(DESDetails des, int id, String type) {
        if (id < 10) {
            des.setSystemID(type + "000" + id);
        } else if (id < 100) {
            des.setSystemID(type + "00" + id);
        } else if (id < 1000) {
            des.setSystemID(type + "0" + id);
        } else {
            des.setSystemID(type + id);
        }
    }

    /**
     * Loads the DES and CRS files into the statics, rewrites the DES IDs, then stamps the CRS with
     * the course code, creator, system, description and one AU.
     */
    public static void convert(String desFile, String crsFile) {
        // Nothing from an earlier call is kept if these files cannot be loaded.
        desDetails = null;
        crsDetails = null;

        try {
            desDetails = new ListOfDESDetails(FileUtil.loadFileToVector(desFile),
                    desFile);
            // Runs before the size check and the numbering loops, which therefore see the list as
            // removeBlocks leaves it.
            desDetails.removeBlocks();

            DESDetails details = null;

            crsDetails = CRSDetailsLoader.loadDetails(FileUtil.loadFileToVector(
                        crsFile), crsFile);

            // An empty DES list skips all renumbering and leaves details null, so the CRS title is
            // not set either.
            if (desDetails.size() > 0) {
                details = desDetails.getDetailsAt(0);

                if (!launchModuleMap) {
                    convertCode(details, 0, "A"); // Ghost elo code
                }

                // A given -description only fills an empty first-entry description. Without one,
                // module-map mode first takes the CRS description; if that is still null and entry
                // 0 has no description, both get defaultDescription; otherwise a null description
                // takes entry 0's.
                if (description != null) {
                    if ((details.getDescription() == null) ||
                            (details.getDescription().length() == 0)) {
                        details.setDescription(description);
                    }
                } else if (description == null) {
                    if (launchModuleMap) {
                        description = crsDetails.getDescription();
                    }

                    if ((description == null) &&
                            (details.getDescription() == null ||
                                details.getDescription().length() == 0)) {
                        description = defaultDescription;
                        details.setDescription(description);
                    } else if (description == null) {
                        description = details.getDescription();
                    }
                }

                // In module-map mode the loop below overwrites this with topic code 1; start sets
                // the course code again after adding the top unit.
                details.setDeveloperID(getCourseCode());

                if (!launchModuleMap) {
                    // Entry 0 stays the ghost A0000; e.g. three entries give A0000, J0001, J0002
                    // with developer IDs course code, _1 and _2.
                    for (int i = 1; i < desDetails.size(); i++) {
                        details = desDetails.getDetailsAt(i);
                        details.setDeveloperID(getTopicCode(i));
                        convertCode(details, i, "J");
                    }
                } else {
                    // Every entry is numbered from 1, e.g. three entries give J0001, J0002, J0003
                    // with developer IDs ending _1, _2 and _3.
                    for (int i = 0; i < desDetails.size(); i++) {
                        details = desDetails.getDetailsAt(i);
                        details.setDeveloperID(getTopicCode(i + 1));
                        convertCode(details, i + 1, "J");
                    }
                }
            }

            // These CRS fields are always overwritten, and TotalAUs is 1 whatever the number of
            // entries.
            crsDetails.setCourseID(getCourseCode());
            crsDetails.setCourseCreator(courseCreator);
            crsDetails.setDescription(description);
            crsDetails.setCourseSystem(courseSystem);
            crsDetails.setTotalAUs(1);

            // Without the module map the course title comes from the first DES entry; with it the
            // CRS keeps its own title, which createModuleXML then uses as the module name.
            if (details != null && !launchModuleMap) {
                crsDetails.setCourseTitle(desDetails.getDetailsAt(0).getTitle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Printed by start when checkParameters fails.
     */
    public static void usage() {
        System.out.println("Parameter list");
        System.out.println("-courseid : Id for the course");
        System.out.println("-companycode : Three digit company code for company that made course");
        System.out.println("-coursepath : The full path to the folder that contains the course");
        System.out.println("-description : Description for the course and first des object (if it is null). N.B. spcsf converter requires descriptions. For more than one enter them manually.");
        System.out.println("-coursesystem : The course system.");
        System.out.println("-launchurl : The relative url to the file to launch (normally index.htm for LOT). If no Launch URL or File is specified index.html will be used.");
        System.out.println("-launchfile : The full path to a file containing the relative url to the index.htm file.If no Launch URL or File is specified index.html will be used.");
        System.out.println("-desfile : Path to the des file. Default is coursePath\\FS\\course.des");
        System.out.println("-crsfile : Path to the crs file. Default is coursePath\\FS\\course.crs");
        System.out.println("-cstfile : Path to the cst file. Optional, no default.");
        System.out.println("-launchmodulemap :  Optional parameter. Set to true if you want to play the LOT learning path via the Module Map");
        System.out.println("-coursecreator : The vendor for the course");
    }

    /**
     * Names the module from DES entry 0's title, or the CRS title in module-map mode, and gives it
     * the course code as ID. Each DES entry i becomes topic code i+1, with mastery on when AU
     * entry i has a non-empty mastery score, so an AU entry is read for each DES index. An empty
     * DES list yields a generator with no name, ID or topics.
     */
    private static ModuleXMLGenerator createModuleXML(String description,
        String duration) {
        ModuleXMLGenerator generator = new ModuleXMLGenerator(launchModuleMap,
                description, duration);

        if (desDetails.size() > 0) {
            DESDetails desDetail = desDetails.getDetailsAt(0);

            if (!launchModuleMap) {
                generator.setName(desDetail.getTitle());
            } else {
                generator.setName(crsDetails.getCourseTitle());
            }

            generator.setID(getCourseCode());

            for (int i = 0; i < desDetails.size(); i++) {
                DESDetails detail = desDetails.getDetailsAt(i);
                AUDetails auDetail = auDetails.getDetailsAt(i);
                boolean mastery = false;

                if ((auDetail.getMasteryScore() != null) &&
                        (auDetail.getMasteryScore().length() > 0)) {
                    mastery = true;
                }

                generator.newTopic(detail.getTitle(), getTopicCode(i + 1),
                    mastery, i);
            }

            return generator;
        }

        return generator;
    }

    /**
     * Builds one ELO per DES entry from DES entry k and AU entry k; the printed size is the DES
     * count.
     */
    private static Vector createELOs() {
        Vector elos = new Vector();
        System.out.println("size = " + desDetails.size());

        for (int k = 0; k < desDetails.size(); k++) {
            elos.addElement(createELO(desDetails.getDetailsAt(k),
                    auDetails.getDetailsAt(k), k));
        }

        return elos;
    }

    /**
     * The source URL comes from the AU file name via getURL, tracking is fixed at "no", and the ID
     * is topic code i+1, so index 0 gives a code ending "_1".
     */
    private static ELOGenerator createELO(DESDetails des, AUDetails au, int i) {
        ELOGenerator eloGen = new ELOGenerator();
        eloGen.setName(des.getTitle());
        eloGen.setSRC(getURL(au.getFileName()));
        eloGen.setTracking("no");
        eloGen.setID(getTopicCode(i + 1));

        return eloGen;
    }

    /**
     * Normalises backslashes to slashes. With the module map it keeps everything from the first
     * slash onward, otherwise only from the last slash, e.g. "a\b\c.htm" gives "/b/c.htm" or
     * "/c.htm". A name with no slash gets one, e.g. "c.htm" gives "/c.htm".
     */
    private static String getURL(String val) {
        val = val.replace('\\', '/');

        int slash = val.indexOf("/");

        if (slash == -1) {
            return "/" + val;
        }

        if (launchModuleMap) {
            return val.substring(slash);
        }

        return val.substring(val.lastIndexOf("/"));
    }

    private static String removeTrailingSlash(String value) {
        // Strips every trailing slash or backslash: "a\b//" gives "a\b", "/" gives "", and null
        // stays null.
        while (value != null && value.length() > 0 &&
                (value.charAt(value.length() - 1) == '\\' ||
                value.charAt(value.length() - 1) == '/')) {
            value = value.substring(0, value.length() - 1);
        }

        return value;
    }
}
