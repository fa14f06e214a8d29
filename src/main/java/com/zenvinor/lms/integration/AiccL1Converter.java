package com.zenvinor.lms.integration;

import com.zenvinor.util.LanguageMapProcessor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A concrete implementation of <A HREF="SpcsfConverter.html">SpcsfConverter</A>.  Converts AICC files in CSV format into a SPCS File.
 *
 * <p>Note that AICC files are defined by  
 * AICC CMI001 ("AICC CMI Guidelines for Interoperability")
 *
 * @see CommandLine
 * @see SpcsfConverter
 *
 */
public class AiccL1Converter extends SpcsfConverter {
    
    public static final String AICC_BLOCK = "block0";
    public static final String AICC_MEMBER = "member";
    public static final String AICC_MEMBER_1 = "member1";
    public static final String AICC_COURSE = "course";
    public static final String AICC_SYSTEM_ID = "system_id";
    public static final String AICC_COURSE_TITLE = "course_title";
    public static final String AICC_COURSE_DESCRIPTION = "course_description";
    public static final String CRS_COURSE_DESCRIPTION = "coursedescription";
    public static final String AICC_COURSE_ID = "course_id";
    public static final String AICC_TITLE = "title";
    public static final String AICC_DESCRIPTION = "description";
    public static final String AICC_DEVELOPER_ID = "developer_id";
    public static final String AICC_COURSE_CREATOR = "course_creator";
    public static final String AICC_FILE_NAME = "file_name";
    public static final String AICC_WEB_LAUNCH = "web_launch";
    public static final String AICC_CORE_VENDOR = "core_vendor";
    public static final String AICC_MASTERY_SCORE = "mastery_score";
    public static final String AICC_TYPE = "type";
    public static final String AICC_MAX_SCORE = "max_score";
    public static final String AICC_MAX_TIME_ALLOWED = "max_time_allowed";
    public static final String AICC_MAX_NORMAL = "max_normal";
    public static final String AICC_COURSE_BEHAVIOR = "course_behavior";
    
    
    public static final String AICC_COMMAND_LINE = "command_line";
    public static final String AICC_TIME_LIMIT_ACTION = "time_limit_action";
    public static final String AICC_SYSTEM_VENDOR = "system_vendor";
    public static final String AICC_AU_PASSWORD = "au_password";
    public static final String AICC_COURSE_SYSTEM = "course_system";
    public static final String AICC_LEVEL = "level";
    public static final String AICC_MAX_FIELDS_CST = "max_fields_cst";
    public static final String AICC_VERSION = "version";
    public static final String AICC_COURSE_ELEMENT = "course_element0";
    public static final String LANGXML_LOCATION = "-langxml";
    public static final String URL_PREFIX = "-urlPrefix"; //the url prefix that gets tagged to the file_name column in the AU file.
    public static final String ORT_FILENAME = "-ortfile";//the AICC ORT file to be used to map objectives to AUs.

    
    protected String start_handler_classname = "com.zenvinor.lms.integration.AiccL1StartHandler";
    protected String report_handler_classname = "com.zenvinor.lms.integration.AiccL1ReportHandler";
    
    protected String summarize_handler_classname = "com.zenvinor.lms.integration.AiccL1SummarizeHandler";
	protected String result_handler_classname = "com.zenvinor.lms.integration.AiccL1ResultHandler";


    
    protected String auFile;
    protected String crsFile;
    protected String cstFile;
    protected String desFile;

    protected String spcsfFile;

    protected CommandLine cl;


    protected Vector auResults;
    protected Hashtable crsResults;
    protected Vector cstResults;
    protected Vector desResults;
    protected Vector ortResults; 


    public static void main( String[] args) {
        String auFile = "";
        String crsFile = "";
        String cstFile = "";
        String desFile = "";

        String spcsfFile = "";

        CommandLine cl = new CommandLine();

        String optStrings[] = { URL_PREFIX, ORT_FILENAME };

        try {
            auFile = args[0];
            crsFile = args[1];
            cstFile = args[2];
            desFile = args[3];

            spcsfFile = args[4];

            // Options are read from index 5 onward, after the five positional file arguments.
            cl.processCommonOptions( args, 5, optStrings);
        } catch ( ArrayIndexOutOfBoundsException aioobe) {
            showUsage( "com.zenvinor.lms.integration.AiccL1Converter", cl);
            System.exit(1);
        }

        try {
            SpcsfConverter aicc = new AiccL1Converter( auFile, crsFile, cstFile, desFile, spcsfFile, cl);
            aicc.parseData();
            aicc.emitCSF();
        } catch (ConversionException ce) {
            ce.printStackTrace();
            SpcsfConverter.error("Input files not in compliance, " + spcsfFile + 
                 " not generated\n");
        }  catch (SAXException se) {
            se.printStackTrace();
            SpcsfConverter.error("Input files not in compliance, " + spcsfFile + 
                 " not generated\n");
        }catch (Exception e) {
            e.printStackTrace();
	    SpcsfConverter.error(spcsfFile + " not generated\n");
        }
    }


    protected static void showUsage( String className, CommandLine cl) {
        System.out.println("usage: " + className + " <auFile> <crsFile>"
                                + " <cstFile> <desFile> <spcsfFile> [" + URL_PREFIX +
                        " <urlPrefix> " + ORT_FILENAME + " <ortfile> " +
                        cl.getShortUsageText() + 
                        "]");
        System.out.println("Where:");
        
        System.out.println("<auFile>: pathname to a specific .AU file");
        System.out.println("<crsFile>: pathname to a specific .CRS file");
        System.out.println("<cstFile>: pathname to a specific .CST file");
        System.out.println("<desFile>: pathname to a specific .DES file");
        System.out.println("<spcsfFile>: output filename");
        System.out.println(URL_PREFIX +": prefix specified value to the File_Name argument in the .AU file. This allows you to generate absolute URLs to the content."); 
        System.out.println(ORT_FILENAME + ": path to an optional .ORT file");


        System.out.println( cl.getLongUsageText());
    }



    public AiccL1Converter(
            String auFile, 
            String crsFile, 
            String cstFile, 
            String desFile, 
            String spcsfFile, 
            CommandLine cl) {
        this.auFile = auFile;
        this.crsFile = crsFile;
        this.cstFile = cstFile;
        this.desFile = desFile;

        this.spcsfFile = spcsfFile;

        this.cl = cl;

        /* check for required options.  if not present, put in default */
        if ( cl.getRawOption("-overallScoreShortDescription") == null) {
            cl.setOption( 	"-overallScoreShortDescription",
                                        "% questions answered correctly in the course.");
        }
        if ( cl.getRawOption("-overallScoreLongDescription") == null) {
            cl.setOption( 	"-overallScoreLongDescription",
                            "Overall score is reported as the ratio of the number of questions answered correctly over the total number of questions in the course.");
        }
        if ( cl.getRawOption("-overallCompletionDescription") == null) {
            cl.setOption( 	"-overallCompletionDescription",
                            "A course is determined complete if the score meets or exceeds the system wide completion threshold or the max_score specified for the assignable unit.");
        }
        if ( cl.getRawOption("-language") == null) {
            cl.setOption( 	"-language", "enUS");
        }

        String urlPrefix = cl.getRawOption(URL_PREFIX);
        // Normalising to a trailing "/" lets verifyAuData join prefix and relative file_name by
        // plain concatenation.
        if (urlPrefix!=null && !urlPrefix.endsWith("/"))
        	cl.setOption(URL_PREFIX, urlPrefix + "/");
    }

    
    
    public	void parseData() throws IOException, ConversionException {
        // AU and DES field names keep their file case, while CST and ORT names are lower-cased;
        // the lookups below use lower-case keys such as system_id, so the AU and DES headers are
        // expected to be lower case already.
        auResults = parseAiccCsvFile( auFile, false);

        // courseLang comes from the superclass; a null encoding from getLangEncoding is passed
        // through when no -langxml map is given.
        crsResults = parseIniFile( crsFile, getLangEncoding(courseLang));
        cstResults = parseAiccCsvFile( cstFile, true);
        desResults = parseAiccCsvFile( desFile, false);

        // DES and CST must each have at least one data row; the AU file may be empty here but then
        // fails verifyCstData's AU check.
        if (desResults.size() == 0)
            throw new ConversionException( desFile, "No blocks defined.");
        if (cstResults.size() == 0) 
            throw new ConversionException( cstFile, "No blocks defined.");
        // Order matters: CST and AU checks rely on desResults, and verifyAuData rewrites file_name
        // before emitCSF reads it.
        verifyCstData();
        verifyAuData();
        verifyOrtData();
    }

    /** 
     * Verify completeness of .CST data, and check for cross-referenced
     * data in .AU and .DES files.
     *
     * 
     */
    protected void verifyCstData() throws IOException, ConversionException {
        boolean foundRoot = false;
        boolean foundAU = false;

        String blockId_block = null;
        String member_block = null;
        String tempval_block = null;


        // Every value in every CST row, block ids and member ids alike, must appear as a DES
        // system_id, except the single literal "root".
        Enumeration enum_block = cstResults.elements();
        while ( enum_block.hasMoreElements()) {
            Hashtable htCstRecord_block = ( Hashtable) enum_block.nextElement();
            Enumeration htEtCstRecord_block = htCstRecord_block.elements();
            while ( htEtCstRecord_block.hasMoreElements()) {
                tempval_block = ( String) htEtCstRecord_block.nextElement();
                // "root" is accepted once across the whole CST file; a second occurrence is an
                // error.
                if (tempval_block.equalsIgnoreCase("root")) {
                    if ( foundRoot) 
                        throw new ConversionException( cstFile, "The root node is specified more than once");
                    foundRoot = true;
                    continue;
                }

                if ( findByID( AICC_SYSTEM_ID, desResults, tempval_block) == null)
                    throw new ConversionException( desFile, "Could not find entry in this file that corresponds to the id: " + tempval_block + " in " + cstFile);
                // At least one CST value must name an AU, otherwise the course would contain no
                // launchable unit.
                if ( findByID( AICC_SYSTEM_ID, auResults, tempval_block) != null)
                    foundAU = true;
            }
        }

        if ( !foundAU)
            throw new ConversionException( desFile, "References to AUs in " + auFile + " could not be found");

    }

    /** 
     * Verify .AU data is well-formed, and that any cross-references (e.g., member name for an object) exist in other appropriate files.
     * 
     */
    protected void verifyAuData() throws IOException, ConversionException {
        boolean verify = true;

        String au_tempval = null;

        Hashtable au_htCstRow = null;

        String au_id = null;

        Enumeration au_enum = auResults.elements();

        while ( au_enum.hasMoreElements()) {
            au_htCstRow = ( Hashtable) au_enum.nextElement();
            au_id = ( String) au_htCstRow.get( AICC_SYSTEM_ID);

            if ( findByID( AICC_SYSTEM_ID, desResults, au_id) == null)
                    throw new ConversionException( desFile, "Could not find entry in this file that corresponds to the id: " + au_id + " in " + auFile);
        }

        // getOption is assumed to return a non-null string here even when -urlPrefix was not
        // given, since length() is called on it directly.
        String urlPrefix = cl.getOption(AiccL1Converter.URL_PREFIX);

        if (urlPrefix.length()>0) {
            //note that by the time we reach this method, the urlPrefix is 
            //guaranteed to end with "/" (see the constructor).
            String location = "";
            Enumeration au_records = auResults.elements();
            while (au_records.hasMoreElements()) {
                Hashtable record = (Hashtable) au_records.nextElement();
                //prepend the urlPrefix to the file_name column of this AU record.
                location = (String)record.get(AICC_FILE_NAME);

                // Absolute http/https locations are left untouched; only relative paths get the
                // prefix.
                if ( location != null && 
             !(location.startsWith("http://") || location.startsWith("https://"))) {

                    if (location.startsWith("/")) {
                        if (urlPrefix.startsWith("http://") || 
                                                urlPrefix.startsWith("https://"))
                            record.put(AICC_FILE_NAME, urlPrefix.substring(0, urlPrefix.length()-1) + location);
                    } else {
                        record.put(AICC_FILE_NAME, urlPrefix + location);
                    }
                }
            }
        }

    }

    /** 
     * Verify .ORT data is well-formed, and that any cross-references (e.g., member name for an object) exist in other appropriate files.
     *
     * 
     */
    protected void verifyOrtData() throws IOException, ConversionException {
        //optional check
        boolean verify = true;

        String ort_tempval = null;
        String ort_tagname = null;

        Hashtable ort_htOrtRow = null;
        Hashtable ort_htOrtFields = null;

        String course_id = null;
        String ortFileName = cl.getRawOption(ORT_FILENAME);
        if (ortFileName != null) {
            //process through the .ORTfile
            ortResults = parseAiccCsvFile(ortFileName, true);
            //do some checks...
            if (ortResults.size()<=0)
                warn("No Objectives were found in file " + ortFileName);

            Enumeration ort_enum = ortResults.elements();
            while ( ort_enum.hasMoreElements()) {
                ort_htOrtRow = ( Hashtable) ort_enum.nextElement();
                ort_htOrtFields = ort_htOrtRow;
                Enumeration tags = ort_htOrtFields.keys();

                while ( tags.hasMoreElements()) {
                    ort_tagname = ( String) tags.nextElement();
                    ort_tempval = ort_htOrtFields.get( ort_tagname).toString();
                    if ( findByID( AICC_SYSTEM_ID, desResults, ort_tempval) == null)
                        throw new ConversionException( desFile, "Could not find entry in this file that corresponds to the id: " + ort_tempval + " in " + ortFileName);
                }
            }
        }
    }

    /**
     * Properly emit the SPCS File
     * 
     */
    public void emitCSF() throws Exception {
        String block0Refs = null;
        String member = null;

        Hashtable htCstRow = null;

        Hashtable htCrsRow = null;

        Hashtable htBlockArgs = null;
        Hashtable htScoArgs = null;

        Document document = createDocument( null, null, null);

        Vector content = new Vector();
        
        // The first CST row is taken as the root block; parseData has already rejected an empty
        // CST file, so elementAt(0) exists.
        Hashtable htRefs = ( Hashtable) cstResults.elementAt( 0);
        int counter;

        Hashtable block = null;
        Hashtable au = null;
        
        
        // Starts at 1 and runs to size()-1 because one column of the CST row is block0 and the
        // others are assumed to be member1..memberN in order; a missing member number gives a null
        // id and so no AU match.
        for ( counter = 1; counter < htRefs.size(); counter++) {

            member = ( String) htRefs.get( AICC_MEMBER + counter);
            au = findByID( AICC_SYSTEM_ID, auResults, member);

            if ( au == null)
                content.addElement( emitBlock( document, findByID( AICC_BLOCK, cstResults, member)));
            else
                content.addElement( emitSCO( document, au));
        }

        
        
        // create mandatory block0

        htRefs = ( Hashtable) cstResults.elementAt( 0);
        htBlockArgs = ( Hashtable) crsResults.get( AICC_COURSE);
        
        Hashtable spcsRootNodeProps = new Hashtable();
        
        populateRootArgs( spcsRootNodeProps, htRefs, htBlockArgs, crsResults, cl);
        
        Object wrapperElement = createBlock( document, spcsRootNodeProps, content);

        // The children emitted above now live inside the wrapper block, so the vector is reset to
        // hold only that block plus the course-level extra nodes.
        content.setSize(0);//empty out the content vector, then refill it below.
        content.addElement(wrapperElement);
        // Cleared because the same table is passed to the final createDocument and createContent
        // calls, which must not see the root block's id, title and other properties.
        spcsRootNodeProps.clear(); 
        
        content.addElement( 
                createExtraNode( document, 
                             "_aicc_course_system",
                             getProperty( htBlockArgs, AICC_COURSE_SYSTEM, crsFile, ""))
        );

        content.addElement( 
                createExtraNode( document, 
                        "_aicc_level",
                        getProperty( htBlockArgs, AICC_LEVEL, crsFile, ""))
        );

        content.addElement( 
                createExtraNode( document, 
                        "_aicc_max_fields_cst",
                        getProperty( htBlockArgs, AICC_MAX_FIELDS_CST, crsFile, ""))
        );

        content.addElement( 
                createExtraNode( document, 
                        "_aicc_version",
                        getProperty( htBlockArgs, AICC_VERSION, crsFile, ""))
        );
        
        htCrsRow = (Hashtable) crsResults.get( AICC_COURSE_BEHAVIOR);
        if ( htCrsRow!=null) {
	        content.addElement( 
	                createExtraNode( document, 
	                        "_aicc_max_normal",
	                        getProperty( htCrsRow, AICC_MAX_NORMAL, crsFile, "1").trim())
	        );
        }
        
        Object objectivesNode = createObjectivesNode(document);
        if (objectivesNode != null)
            content.addElement(objectivesNode);

        Object additionalElement = createAdditionalNode(document);
        if (additionalElement != null)
            content.addElement(additionalElement);

        
        createDocument( document, spcsRootNodeProps, 
                        createContent( document, spcsRootNodeProps, 
                            content));
        
        // Runs after createDocument so the generated description element exists to be rewritten.
        fixupCourseDescription(document, getCourseDescriptionText());
                
        
        writeDocument( document, spcsfFile);
    }


    /**
     * @return String
     * @throws ConversionException
     */
    protected String getCourseDescriptionText() throws ConversionException {
        Object htCrsDesc = crsResults.get( AICC_COURSE_DESCRIPTION);
        
        String result = null;
        
        // The CRS course_description entry may be a section table, read through its
        // coursedescription key, or a plain value; absent gives "".
        if (htCrsDesc instanceof Hashtable)
            result = getProperty( (Hashtable)htCrsDesc,
                                    CRS_COURSE_DESCRIPTION,
                                    crsFile,
                                    null);
        else {
            if (htCrsDesc == null)
                htCrsDesc = new String("");
            
            result = htCrsDesc.toString();
        }

        
        return result;
    }


    /**
     * 
     * @param htRootArgs
     * @param htCstRow
     * @param htCrsArgs
     * @param htCrsFile
     * @param cl
     * @return Hashtable updated htRootArgs
     * @throws ConversionException
     */
    protected Hashtable populateRootArgs(Hashtable htRootArgs, Hashtable htCstRow, 
                        Hashtable htCrsArgs, Hashtable htCrsFile, CommandLine cl) throws ConversionException {

        // The root id is the block0 value of the first CST row.
        htRootArgs.put( "id", getProperty( htCstRow, AICC_BLOCK, cstFile, null));
        htRootArgs.put( "title",
                            getProperty( htCrsArgs, AICC_COURSE_TITLE, crsFile, null));
        
        /* handle AICC [Course_Description] weirdness. Assign the value of the Course_Description field from the
         * [Course_Description] section with key=Course_Description.
         */
        Object htCrsDesc = htCrsFile.get( AICC_COURSE_DESCRIPTION);
        
        if (htCrsDesc instanceof Hashtable)
            htRootArgs.put( "description",
                                    getProperty( (Hashtable)htCrsDesc,
                                    CRS_COURSE_DESCRIPTION,
                                    crsFile,
                                    null));
        else {
            if (htCrsDesc == null)
                htCrsDesc = new String();
            
            htRootArgs.put( "description",
                            htCrsDesc.toString());
        }
        
        htRootArgs.put( "_vendorAssignedID",
            getProperty( htCrsArgs, AICC_COURSE_ID, crsFile, null));
        htRootArgs.put( "_vendor",
                            getProperty( htCrsArgs, AICC_COURSE_CREATOR, crsFile, "Unknown"));
        htRootArgs.put( "_language", cl.getOption( "-language"));

        return htRootArgs;
    }
    /**
     * Emits a block to the DOM
     * 
     * @param document
     * @value block
     * @return Object (Element)
     */
    public Object emitBlock( Document document, Hashtable block) throws Exception {
        Object element;
        
        Vector vBlockContent = new Vector();
        String block0Refs = null;//should really be blockReferences
        
        String member = null;

        Hashtable htCstRow = null;
        Hashtable htCrsRow = null;
        Hashtable htBlockArgs = null;
        Hashtable htScoArgs = null;
        Hashtable htElementMembers = null;

        int counter;

        Hashtable au = null;

        // Same column convention as the root in emitCSF: one column is block0, the rest
        // member1..memberN. Recursion has no cycle check, so a block listing itself as a member
        // never terminates.
        for ( counter = 1; counter < block.size(); counter++) {

            member = ( String) block.get( AICC_MEMBER + counter);
            au = findByID( AICC_SYSTEM_ID, auResults, member);

            if ( au == null)
                vBlockContent.addElement( 
                    emitBlock( document, findByID( 
                        AICC_BLOCK, 
                        cstResults, 
                        member
                    ))
                );
            else
                vBlockContent.addElement( emitSCO( document, au));
            

            
        }
       
        // The block's own id comes from its block0 column, and its title and description are
        // looked up in the DES rows by that id.
        block0Refs = getProperty( block, AICC_BLOCK, cstFile, null);
        
        //every block, by virtue of the system_id (column# 1) is a member of a block
        htBlockArgs = getBlockArgs( block0Refs, ( Hashtable) crsResults.get( AICC_COURSE), findByID( AICC_SYSTEM_ID, desResults, block0Refs));

        //create a <_objectiveMembers> element for each AICC block.
        Element objectiveMembersNode = (Element)createObjectiveMembersNode(block0Refs, document);
        if (objectiveMembersNode != null)
            vBlockContent.addElement(objectiveMembersNode);

        element = createBlock( document, htBlockArgs, vBlockContent);

        return element;
    }
    
    /**
     * @param block0Refs
     * @param htCrsRow
     * @param htDesRow
     * @return
     * @throws ConversionException
     */
    protected Hashtable getBlockArgs(String block0Refs, Hashtable htCrsRow, Hashtable htDesRow) throws ConversionException {
        Hashtable htBlockArgs;
        htBlockArgs = new Hashtable();

        htBlockArgs.put( "id", block0Refs);

        htBlockArgs.put( "title", getProperty( htDesRow, AICC_TITLE, desFile, null));
        htBlockArgs.put( "description", getProperty( htDesRow, AICC_DESCRIPTION, desFile, null));
        htBlockArgs.put( 
                "_vendorAssignedID", 
                getProperty( htDesRow, AICC_DEVELOPER_ID, desFile, null));

        htBlockArgs.put( "_vendor", 
                getProperty( htCrsRow, AICC_COURSE_CREATOR, crsFile, "Unknown"));
        // Uses getRawOption, while SCOs and the root use getOption; the constructor guarantees
        // -language is set, so both see a value.
        htBlockArgs.put( "_language", cl.getRawOption( "-language"));
        return htBlockArgs;
    }

    
    /**
     * @param document
     * @param au
     * @return
     * @throws Exception
     */
    protected Object emitSCO(Document document, Hashtable au) throws Exception {
        Object element;
        String id = ( String) au.get( AICC_SYSTEM_ID);

        Hashtable htScoArgs = buildScoArgs( id, ( Hashtable) crsResults.get( AICC_COURSE), findByID( AICC_SYSTEM_ID, desResults, id), au);

        Vector vScoContent = new Vector();

        //Extra nodes needed for this SCO:
        vScoContent.addElement( 
                createExtraNode( document, 
                        "_aicc_command_line",
                        getProperty( au, AICC_COMMAND_LINE, auFile, ""))
        );
        vScoContent.addElement( 
                createExtraNode( document, 
                        "_aicc_max_time_allowed",
                        getProperty( au, AICC_MAX_TIME_ALLOWED, auFile, ""))
        );
        vScoContent.addElement( 
                createExtraNode( document, 
                        "_aicc_time_limit_action",
                        getProperty( au, AICC_TIME_LIMIT_ACTION, auFile, ""))
        );
        vScoContent.addElement( 
                createExtraNode( document, 
                        "_aicc_system_vendor",
                        getProperty( au, AICC_SYSTEM_VENDOR, auFile, ""))
        );
        vScoContent.addElement( 
                createExtraNode( document, 
                        "_aicc_au_password",
                        getProperty( au, AICC_AU_PASSWORD, auFile, ""))
        );
        
        //create a <_objectiveMembers> element for each AICC AU.  
        Element element2 = createObjectiveMembersNode(id, document);
        if (element2 !=null)
            vScoContent.addElement(element2);
            
        
        element = createSco( document, htScoArgs, vScoContent);

        return element;
    }
    
    /**
     * @param id
     * @param htCrsRow
     * @param htDesRow
     * @param htAUDataCst
     * @return
     */
    protected Hashtable buildScoArgs(String id, Hashtable htCrsRow, Hashtable htDesRow, Hashtable htAUDataCst) throws Exception {
        Hashtable htScoArgs = new Hashtable();

        htScoArgs.put( "id", id);

        htScoArgs.put( "title", getProperty( htDesRow, AICC_TITLE, desFile, null));
        htScoArgs.put( "description", getProperty( htDesRow, AICC_DESCRIPTION, desFile, null));
        htScoArgs.put( 
                "_vendorAssignedID", 
                getProperty( htDesRow, AICC_DEVELOPER_ID, desFile, null));
        htScoArgs.put( "_vendor", 
            getProperty( htCrsRow, AICC_COURSE_CREATOR, crsFile, "Unknown"));
        htScoArgs.put( "_language", cl.getOption( "-language"));

        htScoArgs.put( "location", getProperty( htAUDataCst, AICC_FILE_NAME, auFile, null));
        htScoArgs.put( 
                "parameterString", getProperty( htAUDataCst, AICC_WEB_LAUNCH, auFile, ""));
        htScoArgs.put( 
                "dataFromLMS", getProperty( htAUDataCst, AICC_CORE_VENDOR, auFile, ""));

        /* Automatic addition of the start, result, summarize and report handler classes. */
        htScoArgs.put( "_startHandlerClassname", start_handler_classname);
        htScoArgs.put( "_resultHandlerClassname", result_handler_classname);
        htScoArgs.put( "_summarizeHandlerClassname", summarize_handler_classname);

        htScoArgs.put( "_reportHandlerClassname", report_handler_classname);

        htScoArgs.put( 
                "_windowParameters", 
                cl.getOption( "-windowParameters"));

        // Absent mastery_score and max_score default to "100", and max_time_allowed to "0".
        htScoArgs.put( 
                "masteryScore", getProperty( htAUDataCst, AICC_MASTERY_SCORE, auFile, "100"));
        htScoArgs.put( 
                "_maxScore", 
                getProperty( htAUDataCst, AICC_MAX_SCORE, auFile, "100"));
        htScoArgs.put( 
                "_duration", getProperty( htAUDataCst, AICC_MAX_TIME_ALLOWED, auFile, "0"));

        
        htScoArgs.put( 
                "_type", 
                getProperty( htAUDataCst, AICC_TYPE, auFile, null));

        // "overall" parameters

        htScoArgs.put( 
                "_overallScoreShortDescription", 
                cl.getOption( "-overallScoreShortDescription"));
        htScoArgs.put( 
                "_overallScoreLongDescription", 
                cl.getOption( "-overallScoreLongDescription"));
        htScoArgs.put( 
                "_overallCompletionDescription", 
                cl.getOption( "-overallCompletionDescription"));

        // Parameter indicating the version of the content.
        htScoArgs.put( 
                "_contentVersion", 
                cl.getOption( "-contentVersion"));
        // Parameter indicating whether to delete the session Id on exit or not.
        htScoArgs.put( 
                "_deleteSessionIdOnExit", 
                cl.getOption( "-deleteSessionIdOnExit"));

        // Parameter indicating the download type, only set when given.
        if (cl.getOption("-downloadType") != null && 
            cl.getOption("-downloadType").length() > 0)
            htScoArgs.put( 
                "_downloadType", 
                cl.getOption("-downloadType"));

        return htScoArgs;
    }
    
  


    /**
     * Convenience method for parsing AICC CSV Files
     * 
     */
    private Vector parseAiccCsvFile( String aFileName, boolean lowerCaseFieldNames) throws IOException, ConversionException {
        Vector results = new Vector();

        InputStreamReader inStream = openInputFile( aFileName, getLangEncoding( courseLang));
        BufferedReader reader = new BufferedReader( inStream);

        int rowNumber = 1;

        String currLine = reader.readLine();

        if (currLine == null) {
            reader.close();
            throw new ConversionException( aFileName, "File is empty");
        }

        try {
            // The first line is the header; its values become the keys of every data row's table.
            Vector fieldNames = parseCSVRecord( currLine, true, lowerCaseFieldNames);
            Vector record = null;

            currLine = reader.readLine();
            rowNumber++;

            while ( currLine != null) {
                record = parseCSVRecord( currLine, false, false);

                // Blank lines parse to an empty record and are skipped but still counted in
                // rowNumber.
                if ( record.size() > 0) {
                    // Short rows are allowed and simply lack the trailing keys; getProperty
                    // defaults apply later. Long rows are rejected.
                    if ( record.size() < fieldNames.size())
                        info( aFileName + ": [" + rowNumber + "] has fewer values than field names. Missing values will be defaulted.");

                    Hashtable htFieldsRow = new Hashtable();
                    int i;
                    for ( i = 0; i < record.size(); i++) {
                        if ( i >= fieldNames.size())
                            throw new ConversionException( aFileName, "[" + rowNumber + "] has more values than field names");

                        htFieldsRow.put( fieldNames.elementAt( i), record.elementAt( i));
                    }
                    results.addElement( htFieldsRow);
                }

                currLine = reader.readLine();
                rowNumber++;
            }
            reader.close();
            inStream.close();
        } catch (Exception e) {
            // Any failure inside, including the row-length check, is rewrapped with the current
            // row number, after the reader is closed.
            reader.close();
            throw new ConversionException( aFileName, "[" + rowNumber + "] " + e.getLocalizedMessage());
        }

        return results;
    }

    /**
     * @return the encoding of the given language from the -langxml map, or null if there is none
     */
    public String getLangEncoding(String language) {
        String encoding = null;
        try {
            String langMapLocation = cl.getRawOption(LANGXML_LOCATION);

            if (langMapLocation != null) {
                //optionally get the encoding
                encoding = (new LanguageMapProcessor(langMapLocation)).getEncoding(language);
            }
        } catch (SAXException se) {
            writeToErrorLog("Could not get encoding");
        } catch (IOException ie2) {
            writeToErrorLog("Could not open file to get encoding");
        }
        return encoding;
    }
    
	
    /**
     * Returns the first row whose value for key equals value ignoring case, or null when none
     * matches, results is null, or value is null.
     */
    protected Hashtable findByID( String key, Vector results, String value) {
    	Hashtable result = null;
        Hashtable tempTable = null;
        Object temp = null;
        if (results != null) {
	        Enumeration r_enum = results.elements();
	        while ( r_enum.hasMoreElements()) {
	            tempTable = ( Hashtable) r_enum.nextElement();
	            temp = tempTable.get( key);
	            if ( temp == null)
	                continue;
	            if ( temp.toString().equalsIgnoreCase( value)) {
	                result = tempTable;
	                break;
	            }
	        }
        }
        return result;
    }

    /**
     * Returns the AU itself if entry is an AU, otherwise the first direct AU member of the block
     * named entry, checking member1, member2, ... until a gap; nested blocks are not searched.
     */
    private Hashtable findFirstAU( Vector cstResults, Vector auResults, String entry) {
        Hashtable result = null;
        Hashtable htCstRow = null;
        Hashtable htAURow = null;
        String temp = null;
        int i;

        htAURow = findByID( AICC_SYSTEM_ID, auResults, entry);
        if ( htAURow != null)
            result = htAURow;
        else {
            htCstRow = findByID( AICC_BLOCK, cstResults, entry);
            i=1;
            while ( htCstRow != null) {
                temp = ( String) htCstRow.get( AICC_MEMBER + i);
                if ( temp == null)
                    break;
                htAURow = findByID( AICC_SYSTEM_ID, auResults, temp);

                if ( htAURow != null) {
                    result = htAURow;
                    break;
                }
                i++;
            }

        }
        return result;
    }
    
    
    /**
     * Fixes the presentation of the <description> element within the <course> element
     * AICC course description has less value for SkillPort, so for now we will just
     * take the first description element
     * 
     * <course ...>
     * ...
     * <description>
     *     <-- remove this stuff, just use the text from below as the sole value of this tag
     *     <location />
     *     <contenttype />
     *     <text />
     * </description>
     * ...
     * </course>
     * 
     * @param aDoc The working document
     * @param aDescription The description for the course
     */
    private void fixupCourseDescription( Document aDoc, String aDescription) {

        NodeList descList = aDoc.getElementsByTagName( "description");

        int numberOfNodesFound = descList.getLength();
        
        // Acts only when more than one description element exists, taking the first one in
        // document order, which is expected to be the course's own.
        if (numberOfNodesFound > 1) {
            Node first = descList.item(0);

            // Only the first child is swapped for a CDATA section holding the CRS description; any
            // other children stay in place.
            if (first.hasChildNodes()) {
                Node founddesc = first.getFirstChild();
                first.replaceChild( aDoc.createCDATASection( aDescription),
                        founddesc);
            }
        }
    }


    
    /*
     *  E N G I N E E R I N G    N O T E S:
     *  
     *  ===================================
     *  = Creation of <_objective>  nodes =
     *  ===================================
     *  ORT File analysis.  This optional file provides 
     *  a relationship between individual AUs and Objectives.  In TeraLean
     *  this relationship is stored as follows:
     *  
     *  The tag, _objectiveMembers, is inserted in an <_objective> element.
     *  Its _value_ is a comma-separated list of members.
     *    
     *    The algorithm used is:
     *    
     *    1. Only those AICC Objectives that are specified in the .ORT file
     *    are added to the <_objectives> structure which gets placed within the <content>
     *    element.
     *    
     *    2. the way that we determine if an Objective is a member of another object (an AU
     *    or a Block) is to check the ORT file.  If the AICC object is listed as a non-Objective
     *    member of an Objective in the ORT file, it needs to be mapped to the same <_objective> element. 
     *     
     */
	
    private Object createObjectivesNode(Object object) throws IOException {
        Document document = (Document)object;
        Element rootObjectivesElement = null;
        
        Hashtable oRow = null;
        Hashtable oRowFields = null;
        String objectiveId = null;
        String key = null;
        String value = null;
        String objectiveChildString = null;
        
        Element objectiveElement = null;
            Element element3 = null;
            Element title = null;
            Element descriptionElement = null;
            Element childElement = null;
            Attr attr = null;
            
        Enumeration d_enum = desResults.elements();
        while ( d_enum.hasMoreElements()) {
            oRow = ( Hashtable) d_enum.nextElement();
            oRowFields = oRow;
            objectiveId = ( String) oRowFields.get( AICC_SYSTEM_ID);
            
            
            // Only DES rows whose system_id starts with "J" (any case) count as objectives; a DES
            // row without a system_id would throw NullPointerException here.
            if ( (objectiveId.toUpperCase()).startsWith( "J") && 
                    objectiveIsUsed(objectiveId)) {
                
                // The _objectives wrapper is created lazily, so null is returned when no objective
                // is used and emitCSF then adds nothing.
                if (rootObjectivesElement == null) {
                    rootObjectivesElement = document.createElement("_objectives");
                }
                
                objectiveElement = document.createElement( "_objective");
                
                attr = document.createAttribute("id");
                attr.setValue(objectiveId);
                
                objectiveElement.setAttributeNode(attr);
                
                element3 = document.createElement( "_vendorAssignedID");
                element3.appendChild( createTextNode( oRowFields, 
                    AICC_DEVELOPER_ID, 
                    document));
                
                    
                objectiveElement.appendChild( element3);
                
                title = document.createElement( AICC_TITLE);
                title.appendChild( createTextNode( oRowFields, 
                    AICC_TITLE, 
                    document));
                    objectiveElement.appendChild( title);
                    
                    
                descriptionElement = document.createElement( AICC_DESCRIPTION);
                descriptionElement.appendChild( createTextNode( oRowFields, 
                    AICC_DESCRIPTION, 
                    document));
                objectiveElement.appendChild( descriptionElement);
                
                Element objectiveChildElement = createObjectiveMembersNode(objectiveId, document);
                if (objectiveChildElement !=null)
                    objectiveElement.appendChild( objectiveChildElement);
                    
                rootObjectivesElement.appendChild( objectiveElement);
            }
    
        }
        return rootObjectivesElement;
    }
        
    /**
     * This method will create an <_objectiveMembers></_objectiveMembers> element
     * where the value attribute will be a comma-separated list of non-Objective AICC
     * objects (ie. AUs, Blocks).
     * 
     * @param objectiveId The ID of the objective (which will be the objective element's attribute <i>id</i>
     * @param document The DOM document
     * @return Element The newly created element or null if no AUs/Blocks were found
     * @throws IOException
     */
    protected Element createObjectiveMembersNode(String objectiveId, Document document) throws IOException {
        Element element2 = null;
        // ortResults stays null when no -ortfile was given; findByID then returns null and no
        // members element is built.
        Hashtable ortRowHash = findByID(AICC_COURSE_ELEMENT, ortResults, objectiveId);
        
        String elementListString = "";
        String seperator = "";
        StringBuffer objectiveListAttrVal = new StringBuffer();
                
        Vector mylist = new Vector();
        String candidate = null;
        
        if (ortRowHash != null) {
            
            Enumeration e3 = ortRowHash.elements();
            while (e3.hasMoreElements()) {
                // Every column of the ORT row is taken, including the course_element0 column
                // itself; that one is skipped just below because it matches objectiveId
                // case-insensitively.
                candidate = (String)e3.nextElement(); 
                
                if (candidate.equalsIgnoreCase(objectiveId))
                    continue;
                
                mylist.add(candidate);
            }
            //this is where we sort the objectives prior to generating the attribute string.
            Object[] mySortedList = sortObjectivesArray(mylist.toArray());
            
            
            if (mySortedList.length>0) {
                for (int i=0; i < mySortedList.length; i++) {
                                    
                    // Each member whose id does not begin with J is not an objective.
                    if (!mySortedList[i].toString().toUpperCase().startsWith("J")) {
                        warn(objectiveId + " has a non-objective member named " + mySortedList[i] + " in ORT file");
                    }
                    objectiveListAttrVal.append(seperator).append(mySortedList[i]);
                    seperator = ",";
                }
                
                element2 = document.createElement( "_objectiveMembers");
                element2.appendChild( document.createTextNode( objectiveListAttrVal.toString()));
            } 
        } 
        return element2;
    }
    
    /**
     * This method sorts an array alphanumerically by comparing
     * only the numeric component of the string values.
     * 
     * Assumes ONLY ONE numeric value is present per string element in the array.
     */
    private Object[] sortObjectivesArray(Object[] listToSort) {
        // Orders members by the trailing run of digits only, so "A12" sorts after "J3" (12 > 3)
        // whatever the letters; a value with no trailing digits gives an empty string, which the
        // Integer constructor rejects with NumberFormatException.
        Arrays.sort(listToSort,
                new Comparator() {
                    public int compare(Object a, Object b) {
                        String containsnum_a = stripNonNumericCharacters(a.toString());
                        String containsnum_b = stripNonNumericCharacters(b.toString());
                        
                        // Subtraction is used as the comparison result; it stays correct only
                        // while both trailing numbers fit in an int and their difference does not
                        // overflow.
                        return new Integer(containsnum_a).intValue() - new Integer(containsnum_b).intValue();
                    }
                    
                    public boolean equals(java.lang.Object a, java.lang.Object b) {
                        String containsnum_a = stripNonNumericCharacters(a.toString());
                        String containsnum_b = stripNonNumericCharacters(b.toString());
                        
                        if (new Integer(containsnum_a).equals(new Integer(containsnum_b))) 
                            return true;
                        else 
                            return false;
                    }
                    
                    /**
                     * Returns the trailing run of digits of this String.
                     */
                    private String stripNonNumericCharacters(String aVal) {
                        // Scans backwards from the last character; the first non-digit found ends
                        // the trailing digit run, e.g. "J0012" yields "0012" and "AU7X" yields "".
                        for (int i=aVal.length()-1; i>-1; i--) {
                            boolean isnum = false;
                            for (int j=0; j<10; j++) {
                                String jstr = "" + j;
                                if (aVal.charAt(i) == jstr.charAt(0)) {
                                    isnum = true;
                                    break;
                                }
                            }
                            
                            if (!isnum) {
                                if (i != aVal.length()-1)
                                    return aVal.substring(i+1);
                                else 
                                    return "";
                            }
                                
                        }
                        // Reached only when every character is a digit (or the string is empty),
                        // so the whole value is returned.
                        return aVal;
                    }
                });
        return listToSort;
    }
    
    /**
     * This method parses through the Objectives (J0000) records
     * to see if an Objective is used in (ie. mapped to) an AICC
     * AU OR an AICC Block.  Sequencing is not an issue -- though it
     * is defined in the AICC specification in that case that a Block
     * is defined _before_ its member objects are defined.
     * 
     * @param objectiveId The ID of the objective to test
     * @return boolean Whether or not the objective is used in an ORT file by one or more AICC objects.
     */
    private boolean objectiveIsUsed(String objectiveId) {
        boolean result = false;
        Hashtable tempOrtRow = null;
        if (ortResults != null) {
            Enumeration e = ortResults.elements();
            while (e.hasMoreElements()) {
                tempOrtRow = (Hashtable)e.nextElement();
                Enumeration e1 = tempOrtRow.elements();
                while (e1.hasMoreElements()) {
                     String elementId = (String)e1.nextElement();
                     // Keeps scanning after a match instead of stopping; the result only ever
                     // moves from false to true, so the outcome is the same.
                     if (!objectiveId.equalsIgnoreCase(elementId))
                         continue;
                     else 
                         result = true;
                }
            }
        } 
        // Logs a warning for each unused objective, including every DES objective when no ORT file
        // was given.
        if (result == false)
            warn(objectiveId + " is defined in the DES file not specified in the ORT file (ignored)");
        return result;
    }
    
    /**
     * The AICC Converter has no additional nodes to insert anywhere.
     * 
     * @param objDocument The document in which the node will be inserted.
     * @return Object An <code>org.w3c.dom.Element</code> instantiation or null if there are no additional nodes required.
     * @throws IOException
     */
    protected Object createAdditionalNode(Object objDocument) throws IOException {
        return null;
    }
}
