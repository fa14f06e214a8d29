/*
 * Converts NETG course folders of NLS or Knet layout into a course structure XML document and a
 * zipped package, building on AiccL1Converter. main checks the mode and folder and loads CSV
 * metadata and the shared properties. executeSingle then takes each course: it derives a language
 * code and metadata key from the folder name, finds or generates the AICC files and constructs a
 * converter. It calls parseData, which fills the AU, CRS, CST and DES tables, and then emitCSF,
 * which gathers topic flags and runs the parent's emission through the block, SCO, objectives and
 * writing methods overridden here. The static properties, log, count and status flag span the
 * whole run.
 */
package com.zenvinor.lms.integration;

import com.zenvinor.classic.FileUtilities;
import com.zenvinor.lms.integration.lot.FileUtil;
import com.zenvinor.lms.integration.netg.AICCGenerator;
import com.zenvinor.lms.integration.netg.CSVParser;
import com.zenvinor.lms.integration.netg.NLSObjective;
import com.zenvinor.lms.integration.netg.ZipUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipOutputStream;

import netg.io.NLOInputStream;
import netg.io.NavigationNLO;
import netg.io.TopicNLO;
import netg.mastery.Objectives;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * NetgConverter class
 *
 */
public class NETGConverter extends AiccL1Converter
{
	
    /**
     * Shared by all instances and by the static helpers: loaded once by loadProperties from the
     * Properties folder, or replaced by the third constructor. It maps handler class names, course
     * id prefixes and suffixes, content server paths, summary templates and language codes, so it
     * has to be set before getLangCode runs or any converter is built.
     */
    private static Properties properties = null;
 
    /**
     * The metadata record for this one course, as returned by getMetadataById (field name to
     * value). parseData, createBlock, buildSCORoot and createAdditionalNode read title,
     * description, duration, revision and objectives from it, and walkThroughNavEntry may
     * overwrite its description.
     */
    private Hashtable extrametadata = null;
    
    /**
     * Objectives gathered from the course's .nlo files, keyed "J1", "J2" and so on to
     * NLSObjective. Only the constructors that take metadata create it, and only for NLS courses.
     */
    private Hashtable nlsObjectives = null;
    
    /**
     * Per-topic flags built during emitCSF, keyed by trimmed topic title for NLS and by topic
     * folder name for Knet. Each value holds the _haspreassessment, _hasassessment, _hassimulation
     * and _navigationRequired strings that createBlock copies onto matching blocks.
     */
    private Hashtable topics = null;
    
    /**
     * Put in front of courseID in every vendor id, zip name and output file name; read from the
     * nls_ or knet_ properties and blanked when -LL is yes.
     */
    private String prefixCourseID = "";
    
    /**
     * Put after courseID in the same places as prefixCourseID, from the same sources and blanked
     * under the same rule.
     */
    private String suffixCourseID = "";
    
    /**
     * Absolute path of the course folder; the base for .nlo lookups, the spcsf and AICC folders
     * and both kinds of zip.
     */
    private String coursePath = "";
    
    /**
     * Key written before "=" when updateParameterString builds an SCO launch parameter string,
     * from the nls_ or knet_parameter_string property.
     */
    private String parameterString = "";
    
    /**
     * Comma-joined .html names of assessment, simulation and disabled navigation leaves, filled by
     * navEntry; emitBlock leaves out any AU whose launch file name occurs in this string.
     */
    private String assessmentFiles = "";
    
    /**
     * Slash-joined Knet topic folder names with any trailing slash removed, for example "T1/T2";
     * put at the front of every Knet SCO parameter string and read by knetZipper.
     */
    private String knetTopics = "";

    /**
     * Chosen by executeSingle from the folder name and fixed for the instance; it picks the nls_
     * or knet_ property keys and the branch taken in many methods below.
     */
    private boolean isNLS = true;
    
    /**
     * Set by parseData: the .crs course_id for NLS, the course folder name for Knet.
     */
    private String courseID = "";
    
    /**
     * Title used for the root block and course SCO: the metadata title for Knet or the .crs title,
     * later replaced by the navigation root title for NLS.
     */
    private String courseTitle = "";
    
    /**
     * Every message passed to log, in order; main writes it to the log file at the end of the run.
     */
    private static StringBuffer errorLog = new StringBuffer();
    
    /**
     * Count of courses whose parseData and emitCSF both finished, reported by main.
     */
    private static int calculator = 0;
    /**
     * Drives main's exit status: set to executeSingle's result in single mode, cleared by
     * executeBatch when any subfolder fails.
     */
    private static boolean allConverted = true;
    
    /**
     * Last number used for an NLS objective key, so new objectives across all SCOs of a course get
     * J1, J2 and so on without gaps.
     */
    private int objectiveCounter = 0;
    
    /**
     * Next number for j_lesson_ and j_unit_ vendor ids, starting at 1 and raised each time
     * createBlock assigns one.
     */
    private int blockCounter = 1;
    
    private final static String className = NETGConverter.class.getName();
    
    

    /**
     * main function for parsing input arguments for the program
     *
     * @param  args  the input arguments
     */
    public static void main( String[] args )
    {
    	String mode = "";
    	String src = "";
    	
    	CommandLine cl = new CommandLine();
    	// Options that processCommonOptions accepts after the two positional arguments, which is
    	// why it is told to start at index 2.
    	String [] options = { "-ortfile", "-output", "-urlPrefix", "-metadata", "-LL"};
    	
    	try {
    		// validateArgs exits with 1 on a bad mode or a path that is not an existing directory;
    		// with fewer than two arguments the array access throws, caught below to print usage.
    		validateArgs(args, cl);
    		cl.processCommonOptions(args, 2, options);
        	// Read and validate command-line parameters
        	mode = args[0];
        	src = args[1];
    	} catch (ArrayIndexOutOfBoundsException e) {
    		showUsage(className, cl);
        	System.exit(1);
    	}
    	
    	// Starts as failure, so every path except a fully successful conversion exits with 1.
    	int status = 1;
    	try {
    		// loadMetadata itself exits when no CSV records are found, so the empty check below is
    		// a second guard.
    		Hashtable extrametadata = loadMetadata(cl);
    		// Has to come before executeSingle, because getLangCode, getMetadataById and the
    		// constructors all read the shared properties.
    		loadProperties();
    		File path = new File(src);
    		
    		if (extrametadata == null || extrametadata.size() == 0) {
    			showUsage(className, cl);
            	System.exit(1);
    			
    		} else if (mode.equalsIgnoreCase("-s")) {
    			// In single mode the folder itself is the course, and its result alone sets the
    			// exit status.
    			allConverted = executeSingle(path, extrametadata, cl);
    			
    		} else if (mode.equalsIgnoreCase("-b")) {
    			// In batch mode each direct subfolder is a course; allConverted keeps its initial
    			// true unless one of them fails.
    			executeBatch(path, extrametadata, cl);
    		}
    		
    		// calculator counts successes in both modes, so a batch where one of four folders
    		// fails reports 3.
    		log(calculator + " course(s) are converted", 0);
    		if (allConverted) {
    			status = 0;
    		}
    	} catch (ConversionException ex) {
    		// Both catches only log; status stays 1, and the log file is still written below.
    		log(ex.getMessage(), 1);
    		
    	} catch (Exception ex) {
    		log(ex.getMessage(), 1);
    	}
    	
    	// System.exit calls made earlier in the run end the process without reaching this write.
    	try {
			FileUtil.writeFile(AICCGenerator.getLogPath() + File.separator + AICCGenerator.getLogFile("NETGConverter"), errorLog.toString());
		} catch (IOException e) {
			log(e.getMessage(), 1);
		}
    	
    	// Exits with status 0 only when every course was converted.
    	System.exit(status);
    }
    
    /**
     * The constructor
     * 
     * @param auFile          the AU file
     * @param desFile         the DES file
     * @param crsFile         the CRS file
     * @param cstFile         the CST file
     * @param cl              the command-line options
     */
    public NETGConverter(String auFile, String desFile, String crsFile, String cstFile, String coursePath, boolean isNLS, CommandLine cl)
    {
    	// This form sets neither extrametadata nor nlsObjectives.
    	super(auFile, desFile, crsFile, cstFile, coursePath, cl);
    	
    	this.coursePath = coursePath;
    	
    	this.isNLS = isNLS;
    	
    	// Runs after isNLS is assigned, because it picks nls_ or knet_ property keys by that flag;
    	// it also reads the shared static properties and writes into cl.
    	this.initializeParam();
    
    }
    
    /**
     * The constructor
     * 
     * @param auFile          the AU file
     * @param desFile         the DES file
     * @param crsFile         the CRS file
     * @param cstFile         the CST file
     * @param cl              the command-line options
     */
    public NETGConverter(String auFile, String desFile, String crsFile, String cstFile, String coursePath, boolean isNLS, CommandLine cl, Object extrametadata)
    {
    	super(auFile, desFile, crsFile, cstFile, coursePath, cl);
    	
    	// The record of this course as built by getMetadataById; the cast means callers have to
    	// pass a Hashtable.
    	this.extrametadata = (Hashtable)extrametadata;
    	
    	this.coursePath = coursePath;
    	
    	this.isNLS = isNLS;
    	
    	if (isNLS) {
    		// processNloObjectives adds to this table and buildNlsObjectiveNodes reads it, so NLS
    		// conversion needs it created here.
    		nlsObjectives = new Hashtable();
    	}
    	
    	this.initializeParam();
    	
	}
    
    /**
     * The constructor
     * 
     * @param auFile          the AU file
     * @param desFile         the DES file
     * @param crsFile         the CRS file
     * @param cstFile         the CST file
     * @param cl              the command-line options
     */
    public NETGConverter(String auFile, String desFile, String crsFile, String cstFile, String coursePath, boolean isNLS, CommandLine cl, Object extrametadata, Properties properties)
    {
    	super(auFile, desFile, crsFile, cstFile, coursePath, cl);
    	
    	this.extrametadata = (Hashtable)extrametadata;
    	
    	this.coursePath = coursePath;
    	
    	this.isNLS = isNLS;
    	
    	// Replaces the static properties for every instance and for the static helpers, not only
    	// this converter.
    	NETGConverter.properties = properties;
    	
    	if (isNLS) {
    		nlsObjectives = new Hashtable();
    	}
    	
    	this.initializeParam();

	}
    
	/**
	 * Lets a caller hand in already parsed AU, CRS, CST and DES tables; parseData parses from file
	 * only those still null, so this has to be called before parseData.
	 */
	public void setAICCFiles(Vector auResult, Hashtable crsResult, Vector cstResult, Vector desResult) {
		auResults = auResult;
		crsResults = crsResult;
		cstResults = cstResult;
		desResults = desResult;
	}
	
	/**
	 * Parse data
	 * @throws IOException
	 * @throws ConversionException
	 */
	public void parseData() throws IOException, ConversionException {
		String encoding;
		
		// Each table is parsed from its file only when setAICCFiles did not supply it.
		if (auResults == null) {
			auResults = parseAiccCsvFile(auFile, false);
		}

		// courseLang comes from the parent; without a known encoding the .crs file is read as
		// UTF-8, while parseAiccCsvFile makes its own choice for the comma-separated files.
		encoding = getLangEncoding(courseLang);
		if (encoding == null) {
			encoding = "UTF-8";
		}
		
		if (crsResults == null) {
			crsResults = parseIniFile(crsFile, encoding);
		}
		
		if (cstResults == null) {
			cstResults = parseAiccCsvFile(cstFile, true);
		}
		
		if (desResults == null) {
			desResults = parseAiccCsvFile(desFile, false);
		}
		
		// The [course] group of the .crs file, which holds course_id and course_title.
		Hashtable courseData = (Hashtable) crsResults.get("course");
		
		// For NLS the id comes from the .crs file; for Knet it is the course folder's name, for
		// example a folder named KN000E12 gives "KN000E12".
		if (isNLS) {
			courseID = (String) courseData.get("course_id");
		} else {
			File coursePathFile = new File(coursePath);
			courseID = coursePathFile.getName();
		}
		
	    String title = "";
	    // Knet takes the title from the metadata record first; NLS leaves title empty so the .crs
	    // title is used.
	    if (!isNLS) {
	    	title = (String)extrametadata.get("title");
	    }
	    if (title == null || "".equals(title)) {
		    title = (String) courseData.get("course_title");
		    
	    } else {
	    	// Writing it back keeps the .crs course group in step with the metadata title for
	    	// later readers of crsResults.
	    	courseData.put("course_title", title);
	    }
	    courseTitle = title;
	    
	    // The metadata description goes at the top level of crsResults, not inside the course
	    // group; a missing description becomes an empty string.
	    String desc = (String)extrametadata.get("description");
	    if (desc == null) {
	    	desc = "";
	    }
	    crsResults.put("course_description", ((String)desc).trim());
		
		// Needs courseID, prefix and suffix already set, since the output file is named after the
		// vendor id; it also removes an earlier output file of that name.
		spcsfFile = this.getSpcsfFilePath(coursePath);
		// Check and validate .cst
		super.verifyCstData();
		// Check and validate .au
		super.verifyAuData();
		// Check and validate .ort
		super.verifyOrtData();
		
		// Wrap each Knet AU of the root block in a block of its own
		if (!isNLS) {
			// Runs after the verify steps and before emitCSF, so the added wrapper blocks and
			// destination records exist when blocks are emitted.
			wrapSCOForKnet();
		}
	}
	
	/**
     * Parse a .ini-format file
     *
     * @param  inputFile    the input file
     * @return Hashtable    a group for each unique [<name>] group id, where each contains an entry for each
     *                      line that follows the group id that is of the form <key>=<value>. Lines that are
     *                      not associated with a group, i.e. do not follow a [group] line, cause a
     *                      warning message
     * @throws IOException
     */
    protected Hashtable parseIniFile(String inputFile, String langEncoding) throws IOException, ConversionException
    {
        // Result maps a group name to either a Hashtable of name=value pairs or a StringBuffer of
        // free-form lines; the first data line of a group decides which. For example "[course]"
        // then "course_id=C1" gives {course={course_id=C1}}.
        Hashtable groups          = new Hashtable();
        String    checkGroup      = null;
        String    currentGroup    = null;
        
        InputStreamReader inStream  = null;
        if (langEncoding != null) {
            inStream = openInputFile(inputFile, langEncoding);
        } else {
            // With no encoding given, falls back to the ENCODING system property; parseData always
            // passes one.
            inStream = openInputFile(inputFile, System.getProperty("ENCODING"));
        }
        
        BufferedReader in     = new BufferedReader(inStream);
        String         record = in.readLine();
        
    	// i counts physical lines from 1, blank and comment lines included, so logged positions
    	// match the file.
    	for( int i = 1; record != null; i++, record = in.readLine() ) {
            // Skip blank lines and comments
            if( (record.trim().length() == 0) || record.startsWith(";") ) {
                continue;
            }
            
            // Determine if this line indicates a group entry, i.e. [<name>]
            checkGroup = extractIniGroupID(inputFile, i, record);
            
            // A repeated group header only warns; later lines keep adding to the entry already
            // stored for that group.
            if( checkGroup != null ) {
                // It's a valid group id, so save it
                currentGroup   = checkGroup;
                Object temp = groups.get(currentGroup);
                
                // If one already exists, emit a warning because it is not expected to have more than one
                if( temp != null ) {
                	log(inputFile + " [" + i + "] group has already been seen: " + record, 2);
                }
            } else {
                // Not a .ini group line, so check if we are fleshing out a group or we don't have one for this line
                if( currentGroup == null ) {
                	// Data before the first group header is logged and dropped.
                	log(inputFile + " [" + i + "] following data not associated with a group: " + record, 2);
                	continue;
                }
                
                // data[0] holds the name when the line has one, and data[1] the value or the free
                // text.
                String[] data = this.extractIniLine(inputFile, i, record);
                Object entry = groups.get(currentGroup);
                
                // If there is an element name, have a name=value; otherwise just free format
                if (data[0] != null) {
                	if ( entry == null ) {
                        // First entry for this group
                        entry = new Hashtable();
                        
                        // A group is stored only when its first data line arrives, so a header
                        // with no data lines leaves no entry and a later repeat of it raises no
                        // warning.
                        groups.put(currentGroup, entry);
                        ((Hashtable)entry).put(data[0], data[1]);
                    } else if ( entry instanceof Hashtable ) {
                        // Additional name=value line for this group
                        ((Hashtable)entry).put(data[0], data[1]);
                    } else {
                        // Object is not a group, emit a warning, but ignore this entry
                    	log(inputFile + "[" + i + "] Cannot mix free form with name=value lines in the same group: " + record, 2);
                    }
                } else {
                	// Free-form lines keep their order joined by newlines, so lines x and y under
                	// one header give "x\ny".
                	if ( entry == null ) {
                        // First entry for this group
                        entry = new StringBuffer(data[1]);
                        
                        groups.put(currentGroup, entry);
                    } else if (entry instanceof StringBuffer) {
                        // Additional free form line for this group
                    	((StringBuffer)entry).append("\n");
                    	((StringBuffer)entry).append(data[1]);
                    } else {
                        // Object is a name=value group, emit a warning, but ignore this entry
                    	log(inputFile + "[" + i + "] Cannot mix free form with name=value lines in the same group: " + record, 2);
                    }
                }
            }
        }
        
        in.close();
        inStream.close();
        
        return groups;
    }
    
    /**
     * Gets a property value from a table, substituting an empty string if it's not found
     *
     * @param  table    the table to read
     * @param  property the name of the property to get
     * @param  fileName file name used to log a message
     * @param  defaultValue not used
     * @return String   the value of the property (if found), or an empty string (if not found)
     * @throws ConversionException
     */
    protected String getProperty(Hashtable table, String property, String fileName, String defaultValue) throws ConversionException
    {
        // Returns the property's string form; a missing key or a null value gives an empty string
        // and an info message naming fileName.
        Object value = table.get(property);
        String strValue  = null;
        
        // Found it
        if( value != null ) {
        	strValue = value.toString();
        }
        
        // Not there (or null value)
        if( strValue == null ) {
        	strValue = "";
        	if (strValue == null) {
        		if (property.equalsIgnoreCase("coursedescription")) {
        			strValue = table.toString();
        		} else {
            		if( fileName == null ) {
                    	throw new ConversionException("No assigned value for " + property);
                    } else {
                    	throw new ConversionException(fileName, "No assigned value for " + property);
                    }
        		}
        	} else {
                info( fileName + ": No assigned value for " + property + ". Using default of \"" + strValue + "\"" );
        	}
        }
        
        return strValue;
    }
    
    /**
     * Emit a Course Structure Format file
     * @throws Exception
     */
    public void emitCSF() throws Exception {
    	// Created here, before the topic walks below fill it, so createBlock finds it during
    	// super.emitCSF; a second call starts from an empty table.
    	topics = new Hashtable(4,0.25f);
    	
    	if (isNLS) {
    		// Fills topics and assessmentFiles, and may set courseTitle and the metadata
    		// description from the course's navigation .nlo.
    		walkThroughNavEntry();
    		String descript = (String) extrametadata.get("description");
    		// A description read from the navigation file, or already in the metadata, replaces
    		// the trimmed one parseData stored.
    		if (descript != null && !"".equals(descript)) {
    			crsResults.put("course_description", descript);
    		}
    		
    	} else {
	    	// Also fills topics for each Knet topic folder; with several AUs the list ends in "/",
	    	// so "T1/T2/" becomes "T1/T2".
	    	knetTopics = getKnetTopicList();
	    	if (knetTopics.endsWith("/")) {
	    		knetTopics = knetTopics.substring(0, knetTopics.length() - 1);
	    	}
    	}
		// The parent builds the document from the tables and flags set above.
		super.emitCSF();
    }
	
    /**
     * Prepare global arguments for the Input class
     * @param  cl        the CommandLine object holding the command line arguments
     * @return Hashtable the hash table of global arguments
     * @throws ConversionException
     */
    protected Hashtable populateRootArgs( Hashtable crsData, Hashtable cstData, Hashtable desData, Hashtable auData, CommandLine cl ) throws ConversionException
    {
        // Passes through to the parent with no change.
        Hashtable args = super.populateRootArgs(crsData, cstData, desData, auData, cl);

        return args;
    }
    
    /**
     * Prepare SCO level arguments for the Input class
     * @param  systemId  the system id (GUID) for the lesson to create
     * @param  crsData   the course-level data
     * @param  desData   the destination-level data
     * @param  auData    the au-level data
     * @return Hashtable the hash table of sco-level arguments
     * @throws Exception
     */
    protected Hashtable buildScoArgs( String systemId, Hashtable crsData, Hashtable desData, Hashtable auData ) throws Exception
    {
    	Hashtable root = new Hashtable();
    	
    	root = super.buildScoArgs(systemId, crsData, desData, auData);

    	// _language was set on cl by executeSingle for this course.
    	root.put("_language", cl.getOption("_language"));
    	
		// A Knet course with a single AU gets the download type and allow flag on its one SCO, as
		// the course SCO does in buildSCORoot.
		if (!isNLS && auResults.size() == 1) {
			root.put("_downloadType", cl.getOption("_downloadType"));
			root.put("allow", "yes");
		}
    	
        return root;
    }
    
    /**
     * @param  doc       the document being traversed
     * @param  blkData   the cst data for this block
     * @return Object    the emitted block
     * @throws Exception
     */
    public Object emitBlock( Document doc, Hashtable blkData ) throws Exception {
    	// Knet blocks are emitted by the parent, after wrapSCOForKnet has already given each root
    	// AU its own block.
    	if (!isNLS) {
    		return super.emitBlock(doc, blkData);
    	}

    	
        // Collects emitted SCOs, nested blocks and the objectives node in member order.
        Vector blockMembers = new Vector();
        Hashtable scoData = null;
        Hashtable auData  = null;
        String systemId   = "";
        
        boolean wrappedSCO = false;
        // When a block has more than one AU member (ids starting with A or a), each of its SCOs
        // gets its own wrapper block from wrapSCO.
        if (countAu(blkData) > 1) {
        	wrappedSCO = true;
        }
        
		String blkId = (String)blkData.get("block0");
        
        // For each member, emit an SCO or a Block
        for( int j = 1; j < blkData.size(); j++ ) {
            // A CST record holds block0 plus member1..memberN, so size() - 1 is the member count;
            // {block0=B1, member1=A1, member2=B2} visits j = 1 and 2.
            systemId = (String)blkData.get( "member" + j );
            
            // Try to emit an SCO first
            auData = this.findByID("system_id", auResults, systemId);
            
            // An id not found among the AUs is taken as a block id and emitted recursively from
            // its own CST record.
            if( auData == null ) {
                // No SCO found, must be another block
            	scoData = this.findByID("block0", cstResults, systemId);
            	
                Object rval = emitBlock(doc, scoData);
                blockMembers.addElement(rval);
            } else {
            	String fileName = this.getAuLaunchFile((String)auData.get("file_name"));
            	// AUs whose launch file matches an assessment, simulation or disabled entry
            	// collected by navEntry are left out; the match is a substring search over the
            	// comma list.
            	if (assessmentFiles.indexOf(fileName) == -1) {
            		if (wrappedSCO) {
                		blockMembers.addElement(wrapSCO(blkId, doc, auData));
                	} else {
                		blockMembers.addElement(emitSCO(doc, auData));
                	}
            	}
            }
        }
        
        // Now emit the block with the SCOs and blocks that are members
        String id = this.getProperty(blkData, "block0", cstFile, null);
        // Block arguments combine the .crs course group with the DES record whose system_id is
        // this block id.
        Hashtable args = getBlockArgs( id, (Hashtable)crsResults.get( "course" ), findByID("system_id", desResults, id) );

        // Appended after all members whenever the parent builds an objectives node for this block.
        Element objectiveNode = createObjectiveMembersNode(id, doc);
        if (objectiveNode != null) {
        	blockMembers.addElement(objectiveNode);
        }
        
        return( createBlock( doc, args, blockMembers ) );
    }
    
    /**
     * Get the arguments for the block from the .crs & .des inputs to the Input convertor
     *
     * @param  id          the id of the block for which to get arguments
     * @param  crsData     the course data
     * @param  desData     the destination data
     * @return Hashtable   the hash table of block-level arguments
     * @throws ConversionException
     */
    protected Hashtable getBlockArgs( String id, Hashtable crsData, Hashtable desData ) throws ConversionException
    {
    	Hashtable args = super.getBlockArgs(id, crsData, desData);
    	
    	if (!isNLS) {
    		// Knet blocks carry their topic folder, so DES file_name "T1/index.htm" gives "T1",
    		// the key createBlock uses into topics.
    		args.put("file_name", getCourseFolder((String)desData.get("file_name")));
    	}
    	
        return args;
    }
    
    /**
     * Prepare a block for the output document
     *
     * @param  doc           the document to be the owner of this block
     * @param  blkData       the block-level arguments
     * @param  block         the block itself
     * @return Object        the created block
     * @throws IOException
     */
    protected Object createBlock( Object doc, Hashtable blkData, Vector block ) throws IOException
    {
        String id = (String)blkData.get("id");

        // Only the root block gets course-wide values from the metadata record: audience,
        // duration, vendor id and title.
        if (extrametadata != null && "root".equalsIgnoreCase(id)) {
	        String audience = (String)extrametadata.get("audience");
	        if (audience == null) {
	        	audience = "";
	        }
	        blkData.put("_targetAudience", audience);
	        
	        String duration = "";
	        // NLS and PMDB-style records use estimatedduration, Knet records duration;
	        // validateMetadata copies PMDB values under the Knet name.
	        if (isNLS) {
	        	duration = (String)extrametadata.get("estimatedduration");
	        } else {
	        	duration = (String)extrametadata.get("duration");
	        }
	        if (duration == null) {
	        	duration = "";
	        }
	        
	        // A duration of "1.5" gives _courseDuration "1.5 hours" and _courseDurationNumeric
	        // "90"; a non-numeric duration still sets the text while the numeric value is empty.
	        if (!duration.equals("")) {
		        blkData.put("_courseDuration", duration + " hours");
		    	blkData.put("_courseDurationNumeric", convertHourToMinute(duration));
	        }
	        // With prefix "P", courseID "C1" and suffix "S" the vendor id is "PC1S".
	        blkData.put("_vendorAssignedID", prefixCourseID + courseID + suffixCourseID);
	        blkData.put("title", courseTitle);
        }
        
        String summaryTemplate = "";
        if (isNLS) {
        	// The static properties have to be loaded by now; the template key depends on the
        	// course type.
        	summaryTemplate = properties.getProperty("nls_summary_template");
        } else {
        	summaryTemplate = properties.getProperty("knet_summary_template");
        }
        if (summaryTemplate != null && !summaryTemplate.equals("")) {
        	blkData.put("_courseSummaryTemplateFilename", summaryTemplate);
        }
            
		if (isNLS) {
			// NLS topic blocks find their flags by title in topics, which walkThroughNavEntry
			// keyed by trimmed title.
			if (!id.equalsIgnoreCase("root")) {
				String title = (String)blkData.get("title");
				Hashtable abbr = (Hashtable) topics.get(title);
				if (abbr != null) {
					blkData.put("_haspreassessment", abbr.get("_haspreassessment"));
		        	blkData.put("_hasassessment", abbr.get("_hasassessment"));
		        	blkData.put("_hassimulation", abbr.get("_hassimulation"));
		        	blkData.put("_navigationRequired", abbr.get("_navigationRequired"));
				}
				
				String blocks = this.getLessonBlockIds();
				// getLessonBlockIds lists the values of the first CST record other than root; a
				// block whose id occurs in that list gets the next lesson id, j_lesson_1 then
				// j_lesson_2.
				if (blocks.indexOf(id) != -1) {
					blkData.put("_vendorAssignedID", "j_lesson_" + (blockCounter++));
				}
			}
			
		} else {	
			if (!id.equalsIgnoreCase("root")) {
				String fileName = (String) blkData.get("file_name");
				// Knet blocks look up their flags by the topic folder that getBlockArgs put in
				// file_name.
				Hashtable abbr = (Hashtable) topics.get(fileName);
				if (abbr != null) {
					blkData.put("_haspreassessment", abbr.get("_haspreassessment"));
		        	blkData.put("_hasassessment", abbr.get("_hasassessment"));
		        	blkData.put("_hassimulation", abbr.get("_hassimulation"));
		        	blkData.put("_navigationRequired", abbr.get("_navigationRequired"));
				}
				// Every Knet non-root block takes the next unit number; lesson and unit ids share
				// blockCounter.
				blkData.put("_vendorAssignedID", "j_unit_" + (blockCounter++));
			}
		}
		
        blkData.put("_language", cl.getOption("_language"));
        
        // The course-level SCO from buildSCORoot is put first among the root block's members when
        // the course has more than one AU, and always for a Knet root; an NLS course with one AU
        // gets none.
        if( auResults.size() > 1 ) {
        	if (id.equalsIgnoreCase("root")) {
        		Hashtable scoData = buildSCORoot();
        		block.add(0, createSco(doc, scoData, new Vector()));
        	} 
        	
        } else {
        	if (!isNLS && id.equalsIgnoreCase("root")) {
        		Hashtable scoData = buildSCORoot();
        		block.add(0, createSco(doc, scoData, new Vector()));
        	} 
        }
        
        return( super.createBlock(doc, blkData, block) );
    }
    
    /**
     * Prepare an SCO for the output document
     *
     * @param  doc       	   the document to be the owner of this block
     * @param  scoArgs 		   the sco-level arguments
     * @param  objectiveNode   a Vector of objective elements
     * @return Object    	   the created SCO
     * @throws IOException
     */
    protected Object createSco( Object doc, Hashtable scoArgs, Vector objectiveNode ) throws IOException
    {
    	// Only the last path segment of the launch location is kept, so "T1/a.htm" becomes
    	// "a.htm".
    	String filePath = getAuLaunchFile((String) scoArgs.get("location"));
    	
        // Both helpers receive the short file name, so the parameter string is built from it and
        // not from the server location that replaces it.
        scoArgs.put("location", updateLocation(filePath));
        scoArgs.put("parameterString", updateParameterString(scoArgs, filePath));
        
        if (isNLS) {
        	// Keys of this SCO's objectives, such as "J1,J3"; empty when there is no matching .nlo
        	// file or it yields no objectives.
        	String objectiveMembers = buildNlsObjectivesMember(scoArgs, filePath);
        	if (!objectiveMembers.equals("")) {
        		scoArgs.put("_objectiveMembers", objectiveMembers);
        	}
        	scoArgs.put("_language", cl.getOption("_language"));
        }
        
        return( super.createSco(doc, scoArgs, objectiveNode) );
    }
    
    /**
     * Builds the objectives node of the output document from the course metadata.
     * 
     * @param doc  the output aicc document being formed prior to writing it to the filesystem
     * @return Object - the objectives node
     * @throws IOException
     */
    protected Object createAdditionalNode( Object doc ) throws IOException
    {
        // Objectives come from the first source available: an ORT file through the parent, then
        // the parent again without metadata, then the NLS objectives, then the Knet metadata
        // objectives field.
        if (ortResults != null && ortResults.size() > 0) {
        	return super.createAdditionalNode(doc);
        }
        
        if (extrametadata == null) {
        	return super.createAdditionalNode(doc);
        }
        
        if (isNLS) {
        	return buildNlsObjectiveNodes(doc);
        } 
        
        String objectives = (String)extrametadata.get("objectives");
        if (objectives != null && !objectives.equals("")) {
        	Document document = (Document) doc;
            Element  base   = null;
            Element  elem   = null;
            Element  objectivesNode = document.createElement("_objectives");
            
            // Semicolon-separated: "Know A;Do B" gives two _objective nodes, each with courseID as
            // vendor id and its text as title and description.
            ArrayList objectiveArray = parseObjectivesString(objectives);
            
            for (int i = 0; i < objectiveArray.size(); i++) {
            	String obj = (String) objectiveArray.get(i);
            	
		            base = document.createElement("_objective");
		            Attr attr = document.createAttribute("id");
		            // Numbering starts at J0 here, while NLS keys start at J1.
		            attr.setValue("J" + i);
		            base.setAttributeNode(attr);
		
		            elem = document.createElement("_vendorAssignedID");
		            elem.appendChild(document.createTextNode(courseID));
		            base.appendChild(elem);
		
		            elem = document.createElement("title");
		            elem.appendChild(document.createTextNode(obj));
		            base.appendChild(elem);
		
		            elem = document.createElement("description");
		            elem.appendChild(document.createTextNode(obj));
		            base.appendChild(elem);
		            
		            objectivesNode.appendChild(base);
				} 
		          
	            return objectivesNode;
            
        } else {
        	return super.createAdditionalNode(doc);
        }
    }
    
    /**
     * Leaves the aggregateContent node unchanged
     * @param  aggregateContent  the head content node
     * @param  doc               the document for these nodes
     * @return Element           the aggregate content node
     */
    protected Element createGlobalAggregateContent(Element aggregateContent, Document doc) {
		// The parent's aggregate content node is returned untouched, so nothing is added to it.
		return aggregateContent;
	}
    
    /**
     * Really write out the completed document
     *
     * @param  doc                       the built AICC document
     * @param  outputFile                the file in which to write the output document
     * @throws Exception
     */
    protected void writeDocument(Object doc, String outputFile) throws Exception 
    {
    	try {
    		// The document file is written before zipping, so the spcsf output is already in place
    		// when the zips below pack that folder.
    		super.writeDocument(doc, outputFile);
    		
    		log(outputFile + " is created", 0);
    		
    		if (!isNLS) {
    			// Knet topic zips and the _top.zip are made in the course folder first, because
    			// zipCopyCourse packs those zip files for Knet.
    			knetZipper();
    		}
    		
    		// With no -output option zipCopyCourse returns at once and no course zip is made.
    		zipCopyCourse(cl.getOption("-output"));
    		
    	} catch (Exception ex) {
    		// Rethrow the exception
    		throw ex;
    	}
	}
    
    
    /**
     * Scans a folder and then its sub-folders looking for a complete set of AICC files. This method returns an array containing:
     * 		<path to au> <path to crs> <path to cst> <path to des> <path to ort>
     * otherwise it returns null.
     * @param folder		A directory for scanning
     */
    public static String[] getAiccFilePathRecursive(String folder) {
    	String[] result = null;
    	// The folder itself is tried first.
    	result = getAiccFilePath(folder);
    	
    	if (result != null && result.length >= 4) {
			return result;
		}
    	
    	File cFolder = new File(folder);
    	// Only direct subfolders are searched, one level deep; the first one holding a full set,
    	// in listFiles order, wins.
    	File[] listFile =  cFolder.listFiles( new FileFilter() {
    								public boolean accept(File file) {
    							    	if (file.isDirectory()) {
    							    		return true;
    							    	}
    							    	return false;
    								}
    			              });
    	
    	for (int i = 0; i < listFile.length; i++) {
    		result = getAiccFilePath(listFile[i].getAbsolutePath());
    		if (result != null && result.length >= 4) {
    			break;
    		}
    	}
    	
    	// null when neither the folder nor any direct subfolder has all four file types.
    	return result;
    }
    
    /**
     * Prints help information about command line options
     *
     * @param  className    current class name
     * @param  cl           the CommandLine object with the actual options set from the command line
     */
    protected static void showUsage( String className, CommandLine cl )
    {
        // The common option text comes from cl, so its options appear in both the short and long
        // usage lines.
        System.out.println("usage: NetgConverter <mode> <courseFolder> [-metadata <metadata> -output <output> " + cl.getShortUsageText() + "]");
        System.out.println("Where:");
        System.out.println("<mode>: -s (convert one course) | -b (convert a batch of course) ");
        System.out.println("<courseFolder>: pathname to course folder");
        System.out.println("<metadata>: pathname to .CSV files. For example: -metadata d:\\a.csv,c:\\b.csv ");
        System.out.println("-ortfile: path to an optional .ORT file");
        System.out.println("-output: pathname to output folder");
        System.out.println("-LL: conversion for Live Learning");
        System.out.println(cl.getLongUsageText());
    }
    
    /**
     * With a server folder property set, the location is that folder plus the vendor id and
     * "B.htm", for example "/content" and "PC1" give "/content/PC1B.htm" with no doubled slash;
     * otherwise the short file name is returned unchanged.
     */
    private String updateLocation(String filePath) {
    	String fileName = prefixCourseID + courseID + suffixCourseID +"B.htm";
    	String serverPath = "";
    	String loc = filePath;
        
    	if (isNLS) {
        	serverPath = properties.getProperty("nls_content_server_folder_path");
            if (serverPath == null) {
       	    	 serverPath = "";
            }
            
        	if (!serverPath.equals("")) {
        		if (serverPath.endsWith("/")) {
        			loc = serverPath + fileName;
        		} else {
        			loc = serverPath + "/" + fileName;
        		}
        	}
    	} else {
    		serverPath = properties.getProperty("knet_content_server_folder_path");
            if (serverPath == null) {
       	    	 serverPath = "";
            }
            
        	if (!serverPath.equals("")) {
        		if (serverPath.endsWith("/")) {
        			loc = serverPath + fileName;
        		} else {
        			loc = serverPath + "/" + fileName;
        		}
        	}
    	}
    	return loc;
    }
    
    /**
     * NLS: a name ending .html becomes .nlo and, when it starts with courseID, gets the key in
     * front, so key "p" and "C1_t1.html" give "p=C1_t1.nlo"; an empty path stays empty. Knet: the
     * topic list goes first, so an existing "GUID=x" becomes "p=T1/T2&GUID=x".
     */
    private String updateParameterString(Hashtable scoArgs, String filePath) {
    	String paramString = "";
    	if (isNLS) {
	    	if (!filePath.equals("")) {
	    		if (filePath.endsWith(".html")) {
	    			filePath = filePath.substring(0, filePath.length() - 5) + ".nlo";
	    		}
	    		if (filePath.startsWith(courseID)) {
	    			filePath = this.parameterString + "=" + filePath;
	    		}
	    	}
	    	paramString = filePath;
    	} else {
			String shortArg = (String) scoArgs.get("parameterString");
			String firstArg = parameterString + "=" + knetTopics;
			shortArg = firstArg + "&" + shortArg;
			paramString = shortArg;
    	}
    	return paramString;
    }
    
    /**
     * Only launch files whose name contains courseID are looked at; "C1_t1.htm" or "C1_t1.html"
     * maps to "C1_t1.nlo" in the course folder. Any error while reading it is logged as a warning
     * and gives an empty list.
     */
    private String buildNlsObjectivesMember(Hashtable scoArgs, String location) {
    	String objectives = "";
    	String nloPath = location;
    	String fileName = nloPath.substring(nloPath.lastIndexOf("/") + 1, nloPath.length());
    	if (fileName.indexOf(courseID) != -1) {
    		String nloFile = "";
    		if (fileName.endsWith(".html")) {
    			nloFile = fileName.substring(0, fileName.length() - 5) + ".nlo";
    		}
    		if (fileName.endsWith(".htm")) {
    			nloFile = fileName.substring(0, fileName.length() - 4) + ".nlo";
    		}
    		// With neither extension nloFile stays empty, the path names the course folder itself,
    		// and the directory check skips it.
    		File attachedNLO = new File(coursePath + File.separator +  nloFile);
    		if (attachedNLO.exists() && !attachedNLO.isDirectory()) {
    			try {
					objectives = processNloObjectives(attachedNLO);
				} catch (Exception e) {
					log(e.getLocalizedMessage(), 2);
					objectives = "";
				}
    		}
    	}
    	
    	return objectives;
    }
    
    /**
     * Falls back to the parent when no objectives were found. The loop fetches J1 to Jn by number,
     * which works because processNloObjectives assigns keys without gaps, so nodes appear in order
     * of first appearance.
     */
    private Object buildNlsObjectiveNodes(Object doc) throws IOException {
    	if (nlsObjectives.size() == 0) {
    		return super.createAdditionalNode(doc);
    	}
    	
    	Document document = (Document) doc;
        Element  base   = null;
        Element  elem   = null;
        Element  objectivesNode = document.createElement("_objectives");
        
        for (int i = 0; i < nlsObjectives.size(); i++) {
        	NLSObjective objective = (NLSObjective) nlsObjectives.get("J" + (i+1));

	            base = document.createElement("_objective");
	            Attr attr = document.createAttribute("id");
	            // The id is the objective's J key, _vendorAssignedID its name, and title and
	            // description both its trimmed description.
	            attr.setValue(objective.getKey());
	            base.setAttributeNode(attr);
	
	            elem = document.createElement("_vendorAssignedID");
	            elem.appendChild(document.createTextNode(objective.getName()));
	            base.appendChild(elem);
	
	            elem = document.createElement("title");
	            elem.appendChild(document.createTextNode(objective.getDescription()));
	            base.appendChild(elem);
	
	            elem = document.createElement("description");
	            elem.appendChild(document.createTextNode(objective.getDescription()));
	            base.appendChild(elem);
	            
	            objectivesNode.appendChild(base);
			} 
	          
        return objectivesNode;
    }
    
	/**
	 * A missing output folder is created, and if that fails nothing is zipped; failures while
	 * zipping are logged as errors and not thrown.
	 */
	private void zipCopyCourse(String destination) {
		try {
			boolean pass = true;
			if (destination == null || destination.equals("")) {
				return;
			}
			
			File desFile = new File(destination);
			if (!desFile.exists()) {
				pass = desFile.mkdirs();
			} else if (!desFile.isDirectory()) {
				// When -output names an existing file, the zip goes into that file's parent
				// folder.
				destination = desFile.getParentFile().getAbsolutePath();
			}
			
			if (pass) {
				log(coursePath + " is zipping course...", 0);
			    String vendorId = prefixCourseID + courseID + suffixCourseID;
			    // The zip is named after the lower-cased vendor id, for example prefix "P", course
			    // "C1" and suffix "" give "pc1.zip".
			    String zipPath = destination + File.separator + vendorId.toLowerCase() + ".zip";
			    
			    File file = new File(coursePath);
			    String exclude = file.getName();
			    
			    // For Knet only course folder entries whose names end in "zip", such as those
			    // knetZipper made, and version.txt are added; NLS zips the whole course folder.
			    if (!isNLS) {
			    	File[] fileList = file.listFiles();
					ZipOutputStream out = FileUtilities.zipOpen(zipPath, coursePath + zipPath + "_top.zip", exclude);
			    	for (int i = 0; i < fileList.length; i++) {
			    		if (fileList[i].getName().endsWith("zip")
			    		 || fileList[i].getName().equalsIgnoreCase("version.txt")) {
			    			ZipUtilities.zipAdd(out, fileList[i].getAbsolutePath(), exclude, true);
			    		}
					}
			    	out.close();
			    	
				} else {
					FileUtilities.zip(zipPath, coursePath, exclude);
				}
				log(zipPath + " is created", 0);
			}
		} catch (Exception e) {
			log("An error occurred trying to zip course: " + e.getMessage(), 1);
		}
	}
	
	/**
	 * Returns {flag, language code, metadata key}, with flag "1" for NLS and "0" for Knet; a
	 * folder name of exactly three underscore-separated tokens counts as NLS.
	 */
	private static String[] getLangCode(String courseFolder) {
		String[] langCode = new String[3];
		langCode[0] = "1"; // is nls or not
		langCode[1] = "";  // code
		langCode[2] = "";  // course id
		
		StringTokenizer st;
		int n;
		int i;

		String productCode = "";
		String courseID = courseFolder;
		String primaryLang = "";
		String subLang = "";
		
		st = new StringTokenizer(courseID, "_");
	    n = st.countTokens();

	    if (n == 3) {
	    	for (i = 0; i < n; i++) {
	    		if (i == 0 || i == 1) {
	    			st.nextToken();
	    		}
	    		
		    	if (i == 2) {
		    		courseID = st.nextToken();
		    	}
	    	}

	    	// The product code is the name up to the underscore before the last token, so
	    	// "ab_cd_123" gives courseID "123" and product code "ab_cd".
	    	productCode = courseFolder.substring(0, courseFolder.indexOf(courseID) - 1);
	    	
	    	// With no property for the lower-cased product code, the language code and key stay
	    	// empty.
	    	Object destString = properties.get(productCode.toLowerCase());
	    	if (destString == null) {
	    		return langCode;
	    	}
	    	
	    	if (destString == null) {
	            primaryLang = "enUS";
	            langCode[1] = primaryLang;
	            langCode[2] = courseID;
	            
	    	} else {
	    		// A value without "=" is the language code and the key is the last token; a value
	    		// "frFR=F" gives language frFR and key "F123".
	    		int index = ((String)destString).indexOf("=");
	    		if (index == -1) {
	    			primaryLang = (String)destString;
		            langCode[1] = primaryLang;
		            langCode[2] = courseID;
		            return langCode;
	    		}
	    		
	    		primaryLang = ((String)destString).substring(0, index);
	    		subLang = ((String)destString).substring(index + 1, ((String)destString).length()).trim();
	    		
	    		langCode[1] = primaryLang;
	    		langCode[2] = subLang + courseID;
	    	}

	    } else {
	    	// Any other token count is Knet: the language key is the character at index 5 when the
	    	// name contains "KN000", else the first character, so "KN000E12" gives "E"; with no
	    	// mapping enUS is used, and the whole folder name is the metadata key.
	    	langCode[0] = "0";
	    	
	    	String key = "";
	    	int startIndex =  courseID.indexOf("KN000");
	    	if (startIndex == -1) {
	    		key = courseID.substring(0, 1);
	    	} else {
	    		key = courseID.substring("KN000".length(), "KN000".length() + 1);
	    	}
	    	
	    	primaryLang = (String) properties.get(key);
	    	if (primaryLang == null) {
	            primaryLang = "enUS";
	            langCode[1] = primaryLang;
	            langCode[2] = courseFolder;
	            
	    	} else {
	    		langCode[1] = primaryLang;
	            langCode[2] = courseFolder;
	    	}
	    } 
		
		return langCode;	
	}
	
	/**
	* Scans a folder looking for a complete set of AICC file. This method return an array containing:
	* 		<path to au> <path to crs> <path to cst> <path to des> <path to ort>
	* otherwise it returns null.
	* @param folder	The name of the directory which contains NETG course.
	**/
	private static String[] getAiccFilePath(String folder) {    	
		// Collects every .au, .crs, .cst, .des and .ort file in the folder, matched
		// case-insensitively and skipping names containing "bak.", and yields null unless at least
		// one each of .au, .crs, .cst and .des is present; several files of one kind are all kept.
		File dir = new File(folder);
		boolean auPass = false;
		boolean desPass = false;
		boolean crsPass = false;
		boolean cstPass = false;
		
		File fileList[] =  dir.listFiles( new FileFilter() {
											public boolean accept(File file) {
											    	String fileName = file.getName().toLowerCase();
											    	if (fileName.indexOf("bak.") != -1) {
											    		return false;
											    	}
											    	
											    	if (fileName.endsWith(".au")) {
											    		return true;
											    	}
											    	if (fileName.endsWith(".des")) {
											    		return true;
											    	}
											    	if (fileName.endsWith(".cst")) {
											    		return true;
											    	}
											    	if (fileName.endsWith(".crs")) {
											    		return true;
											    	}
											    	if (fileName.endsWith(".ort")) {
											    		return true;
											    	}
											    	return false; 
										    }
							           });


		// The entries are taken in alphabetical order, so a course's files come as au, crs, cst,
		// des and ort; the constructors hand indexes 0 to 3 on in that order to AiccL1Converter.
		Arrays.sort(fileList);
		// Sized to the filtered list; each filtered file matches exactly one extension below, so
		// every slot gets filled.
		String[] path = new String[fileList.length]; 
		int pathIndex = 0;
		String fileName = "";
		
		for (int i = 0; i < fileList.length; i++) {
			fileName = fileList[i].getName().toLowerCase();
			if (fileName.endsWith(".au")) {
				auPass = true;
				path[pathIndex] = fileList[i].getAbsolutePath();
				pathIndex ++;
			}
			
		    if (fileName.endsWith(".des")) {
		    	desPass = true;
		    	path[pathIndex] = fileList[i].getAbsolutePath();
		    	pathIndex ++;
		    }
		    
		    if (fileName.endsWith(".crs")) {
		    	crsPass = true;
		    	path[pathIndex] = fileList[i].getAbsolutePath();
		    	pathIndex ++;
		    }
		    
		    if (fileName.endsWith(".cst")) {
		    	cstPass = true;
		    	path[pathIndex] = fileList[i].getAbsolutePath();
		    	pathIndex ++;
		    }
		    
		    if (fileName.endsWith(".ort")) {
		    	path[pathIndex] = fileList[i].getAbsolutePath();
		    	pathIndex ++;
		    }
		}
		
		if (!auPass || !desPass || !crsPass || !cstPass) {
			path = null;
		}
	
		return path;
	}
	
	/**
	 * Splits a semicolon separated objectives string
	 * @param objectivesString
	 * @return the list of objectives
	 */
	private ArrayList parseObjectivesString(String objectivesString) {
		// StringTokenizer drops empty pieces and does not trim, so "A;;B" gives [A, B] and "A; B"
		// keeps " B".
		StringTokenizer tokens = new StringTokenizer(objectivesString, ";");
		ArrayList objectives = new ArrayList(tokens.countTokens());
		while (tokens.hasMoreTokens()) {
			objectives.add(tokens.nextToken());
		}
		return objectives;
	}
	
	/**
	 * Builds the arguments of the course level SCO
	 * @return the sco-level arguments
	 */
	private Hashtable buildSCORoot() {
		// Builds the course-level SCO with id A0 that createBlock puts first in the root block;
		// metadata values it lacks become empty strings.
		String description = "";
		String duration = "";
		String revision = "";
        if (extrametadata != null) {
        	description = (String)extrametadata.get("description");
            if (description == null) {
            	description = "";
            }
            
            if (isNLS) {
            	duration = (String)extrametadata.get("estimatedduration");
                revision = (String)extrametadata.get("releasenbr");
            } else {
            	duration = (String)extrametadata.get("duration");
                revision = (String)extrametadata.get("productversion");
            }
            
            if (duration == null) {
            	duration = "";
            }
            if (revision == null) {
            	revision = "";
            }
        }
        
		Hashtable scoRoot = new Hashtable(10, 0.25f);
		scoRoot.put("id", "A0");
		scoRoot.put("title", courseTitle);
		scoRoot.put("description", description);
		scoRoot.put("_description_url", "");
		scoRoot.put("_vendorAssignedID", prefixCourseID + courseID + suffixCourseID);
		scoRoot.put("_vendor", "ZenviNor");
		scoRoot.put("_language", cl.getOption("_language"));
		scoRoot.put("_downloadType", cl.getOption("_downloadType"));
		scoRoot.put("allow", "yes");
		scoRoot.put("location", "");
		
		// parameterString
		if (!isNLS) {
			// Knet launches the course SCO with the first AU's web_launch, its GUID field replaced
			// by GUID=course: "GUID=abc&x=1" gives "GUID=course&x=1", and "k=v&GUID=abc&m=2" gives
			// "k=v&GUID=course&m=2".
			String parameterString = (String) ((Hashtable) auResults.elementAt(0)).get("web_launch");
			String author = "";
			String suffix = "GUID=course";
			int index = -1;
			
			if (parameterString.startsWith("GUID")) {
				index = parameterString.indexOf("&");
				if (index == -1) {
					parameterString = suffix;
				} else {
					parameterString = suffix + parameterString.substring(index, parameterString.length());
				}
			} else {
				index = parameterString.indexOf("GUID");
				author = parameterString.substring(0, index);
				parameterString = parameterString.substring(index, parameterString.length());
				
				index = parameterString.indexOf("&");
				if (index == -1) {
					parameterString = author + suffix;
				} else {
					String tmp = parameterString.substring(index, parameterString.length());
					parameterString = author + suffix + tmp; 
				}
			}
			
			parameterString = parameterString.trim();
			scoRoot.put("parameterString", parameterString);
			
		} else {
			scoRoot.put("parameterString", "");
		}
		
		scoRoot.put("dataFromLMS", "");
		scoRoot.put("masteryScore", "80");
		scoRoot.put("_maxScore", "100");
		// Hours to minutes, so "2" gives "120"; an empty or non-numeric duration gives an empty
		// string.
		scoRoot.put("_duration", convertHourToMinute(duration));
		scoRoot.put("_type", "Course");
		scoRoot.put("_startHandlerClassname", start_handler_classname);
		scoRoot.put("_resultHandlerClassname", result_handler_classname);
		scoRoot.put("_summarizeHandlerClassname", summarize_handler_classname);
		scoRoot.put("_reportHandlerClassname", report_handler_classname);
		scoRoot.put("_windowParameters","");
		scoRoot.put("_overallScoreShortDescription", cl.getOption("-overallScoreShortDescription"));
		scoRoot.put("_overallScoreLongDescription", cl.getOption("-overallScoreLongDescription"));
		scoRoot.put("_overallCompletionDescription", cl.getOption("-overallCompletionDescription"));
		
		String rev = "";
		try {
			// The revision is rewritten as a double, so "3" gives "3.0"; a non-numeric revision
			// gives an empty version.
			rev = String.valueOf(Double.parseDouble(revision));
		}catch (Exception e) {
			rev = "";
		}
		
		scoRoot.put("_contentVersion", rev);
		scoRoot.put("_deleteSessionIdOnExit", "0");
		
		return scoRoot;
	}
	
	/**
     * Wraps an SCO in a block of its own
     *
     * @param  blkId     	   the id of the enclosing block
     * @param  doc       	   the document to be the owner of this block
     * @param  auData 		   the au-level data
     * @return Object    	   the created block
     * @throws Exception
     */
	private Object wrapSCO(String blkId, Document doc, Hashtable auData) throws Exception {
		// buildScoArgs is called only for the SCO's title, description, vendor id and language
		// shown in the wrapper; the SCO element itself comes from emitSCO.
		String systemId = (String) auData.get("system_id");
		Hashtable scoData = this.buildScoArgs( systemId, (Hashtable)crsResults.get( "course" ), findByID("system_id", desResults, systemId), auData);
        Object sco = emitSCO(doc, auData);
        
    	String vendorId = (String)scoData.get("_vendorAssignedID");
    	// The wrapper id joins the enclosing block id and the SCO's vendor id, so "B1" and "V7"
    	// give "B1_V7".
    	String id = blkId + "_" + vendorId;
    	
        Element block   = doc.createElement("block");
        
        Attr attr = doc.createAttribute("id");
        attr.setValue(id);
        block.setAttributeNode(attr);
        
        Element element = doc.createElement("identification");
        Element elem;
        block.appendChild(element);
        
        elem   = doc.createElement("title");
        element.appendChild(elem);
        elem.appendChild(createTextNode(scoData, "title", doc));
        
        elem   = doc.createElement("description");
        element.appendChild(elem);
        elem.appendChild(createTextNode(scoData, "description", doc));
        
        elem   = doc.createElement("_description_url");
        element.appendChild(elem);
        elem.appendChild(createTextNode(scoData, "_description_url", doc));
        
        elem   = doc.createElement("_vendorAssignedID");
        element.appendChild(elem);
        elem.appendChild(createTextNode(scoData, "_vendorAssignedID", doc));
        
        elem   = doc.createElement("_vendor");
        element.appendChild(elem);
        elem.appendChild(createTextNode(scoData, "_vendor", doc));
        
        elem   = doc.createElement("_language");
        element.appendChild(elem);
        elem.appendChild(createTextNode(scoData, "_language", doc));
        
        block.appendChild((Element)sco);
        
        return block;
	}
	
	/**
	 * Converts hours to rounded minutes
	 * @param sHour
	 * @return the minutes, or an empty string if the hours are not a number
	 */
	private String convertHourToMinute(String sHour) {
		// Rounds hours times 60: "1.25" gives "75", "0.01" gives "1" since 0.6 rounds up; null or
		// text gives an empty string through the catch.
		String sResult = "";

		try {
			double iHour = 0;
			long iMinute = 0;
			iHour = Double.parseDouble(sHour);
			iMinute = Math.round(iHour * 60);
			sResult = String.valueOf(iMinute);
		} catch (Exception e) {
			sResult = "";
		}

		return sResult;
	}
	
	/**
	 * Rounds minutes to whole hours: "90" gives "2" since 1.5 rounds up, "89" gives "1";
	 * unparsable input gives an empty string.
	 */
	private String convertMinuteToHour(String sMinute) {
		String sResult = "";

		try {
			long iHour = 0;
			double iMinute = 0;
			iMinute = Double.parseDouble(sMinute);
			iHour = Math.round(iMinute / 60);
			sResult = String.valueOf(iHour);
		} catch (Exception e) {
			sResult = "";
		}

		return sResult;
	}
	
	/**
	 * Creates <course>/spcsf if absent, one level only, and returns spcsf/<vendor id>.xml,
	 * deleting an existing file there so the new document starts fresh; depends on courseID,
	 * prefix and suffix being set.
	 */
	public String getSpcsfFilePath(String courseFolderName) {
		File f = new File(courseFolderName + "/spcsf");
		
		if (!f.exists()) 
		{
			f.mkdir();
		}
		
		String fileName = prefixCourseID + courseID + suffixCourseID + ".xml";
		String fullPath = f.getAbsolutePath() + File.separator + fileName;
		f = new File(fullPath);

		if (f.exists()) {
			f.delete();
		}

		return fullPath;
	}
	
	/**
	 * Loads once per process: once properties is non-null later calls do nothing. Every file in
	 * <working dir>/Properties whose name ends in "properties" goes into the one table, so a key
	 * in several files keeps the value from the last file read in listFiles order. A missing
	 * folder leaves an empty table.
	 */
	private static void loadProperties() {
        try {
            if (properties == null) {
                properties = new Properties();

                String propertiesPath = System.getProperty("user.dir") + "/Properties";
                File folder = new File(propertiesPath);
                if (!folder.exists()) {
                    return;
                }

                File[] propFiles = folder.listFiles();
                for (int i = 0; i < propFiles.length; i++) {
	            	String propFileName = propFiles[i].getName();
	            	if (propFileName.endsWith("properties")) {
	            		properties.load(new FileInputStream(propFiles[i]));
	            	}
	            }
            }

        } catch (IOException ex) {
        	log(ex.getLocalizedMessage(), 0);
        }
    }
	
	/**
	 * Each handler class name field is replaced, trimmed, only when its property exists; the
	 * download type is written into cl, which every course of a batch shares.
	 */
	private void initializeParam() {
		if (properties != null) {
			if (isNLS) {
	        	// Define the implementation class attribute name constants
				if (properties.getProperty("nls_start_handler") != null) {
					start_handler_classname   = properties.getProperty("nls_start_handler").trim();
				}
	
				if (properties.getProperty("nls_result_handler") != null) { 
					result_handler_classname  = properties.getProperty("nls_result_handler").trim();
				}
	
				if (properties.getProperty("nls_report_handler") != null) {
					report_handler_classname  = properties.getProperty("nls_report_handler").trim();
				}
	
				if (properties.getProperty("nls_summarize_handler") != null) {
					summarize_handler_classname  = properties.getProperty("nls_summarize_handler").trim();
				}
				
				if (properties.getProperty("nls_download_type") != null) {
					cl.setOption("_downloadType", properties.getProperty("nls_download_type"));
				}
				
				String tmp = "";
				tmp = properties.getProperty("nls_course_id_prefix");
				if (tmp == null) {
					tmp = "";
				}
				prefixCourseID = tmp;
				
				tmp = properties.getProperty("nls_course_id_suffix");
				if (tmp == null) {
					tmp = "";
				}
				suffixCourseID = tmp;
				
				tmp = properties.getProperty("nls_parameter_string");
				if (tmp == null) {
					tmp = "";
				}
				parameterString = tmp;

	        } else {
	        	if (properties.getProperty("knet_start_handler") != null) {
					start_handler_classname  = properties.getProperty("knet_start_handler").trim();
				}
	
				if (properties.getProperty("knet_result_handler") != null) {
					result_handler_classname  = properties.getProperty("knet_result_handler").trim();
				}
	
				if (properties.getProperty("knet_report_handler") != null) {
					report_handler_classname  = properties.getProperty("knet_report_handler").trim();
				}
	
				if (properties.getProperty("knet_summarize_handler") != null) {
					summarize_handler_classname  = properties.getProperty("knet_summarize_handler").trim();
				}
				
				if (properties.getProperty("knet_download_type") != null) {
					cl.setOption("_downloadType", properties.getProperty("knet_download_type"));
				}
				
				String tmp = "";
				tmp = properties.getProperty("knet_course_id_prefix");
				if (tmp == null) {
					tmp = "";
				}
				prefixCourseID = tmp;
				
				tmp = properties.getProperty("knet_course_id_suffix");
				if (tmp == null) {
					tmp = "";
				}
				suffixCourseID = tmp;
				
				tmp = properties.getProperty("knet_parameter_string");
				if (tmp == null) {
	        		tmp = "";
	        	}
				parameterString = tmp;
	        }
		}
		
		// Live Learning conversions use the bare courseID, overriding any prefix or suffix
		// property.
		if ((cl.getOption("-LL")).equalsIgnoreCase("yes")) {
			prefixCourseID = "";
			suffixCourseID = "";
		}
    }
	
	/**
	 * Converts one course folder and reports success; a missing metadata record returns false with
	 * no message here, since getMetadataById has logged it.
	 */
	private static boolean executeSingle(File path, Hashtable extrametadata, CommandLine cl) {
		boolean pass = true;
		String courseFolder = path.getName();
		String AICCFiles[] = null;
		String auPath = null;
		String desPath = null;
		String crsPath = null;	
		String cstPath = null;
		String[] langCode = getLangCode(courseFolder);
		boolean isNLS = langCode[0].equalsIgnoreCase("1");
		
		Hashtable aMetadata = getMetadataById(extrametadata, langCode[2], cl, isNLS);
		
		String coursePath = path.getAbsolutePath();
		String liveLearning = cl.getOption("-LL");
		
        if (aMetadata == null || aMetadata.size() == 0) {
        	return false;
        }
		AICCFiles = (String[]) getAiccFilePathRecursive(coursePath);
    	if (AICCFiles == null) {
    		// Only NLS courses may have their AICC files generated; a Knet folder without them
    		// fails.
    		if (isNLS) {
    			log("NLS course " + coursePath + " is missing AICC files", 2);
    			log("Generating AICC files for NLS course " + coursePath, 0);
    			boolean isGenerated = AICCGenerator.generate(path);
    			if (!isGenerated) {
    				log("Fail to generate AICC files for " + coursePath, 1);
    				return false;
    			} else {
    				AICCFiles = (String[]) getAiccFilePathRecursive(coursePath);
    			}
    			
    		} else {
    			log("Knet course " + coursePath + " is missing AICC files", 1);
    			return false;
    		}
		}
		
		try {
			// NLS uses the code from the folder name; Live Learning Knet uses enUS; other Knet
			// courses prefer the metadata language set by validateMetadata and fall back to the
			// folder's code.
			if (isNLS) {
				cl.setOption("_language", langCode[1]);
				
			} else if (liveLearning.equalsIgnoreCase("yes")) {
				cl.setOption("_language", "enUS");

			} else {
				if (((String) aMetadata.get("language")) != null) {
					cl.setOption("_language", (String) aMetadata.get("language"));
				} else {
					cl.setOption("_language", langCode[1]);
				}
			}
				
			auPath = AICCFiles[0];
			desPath = AICCFiles[1];
			crsPath = AICCFiles[2];
			cstPath = AICCFiles[3];
			
			// Construct the input convertor object based on the program options and input arguments
			NETGConverter nc = new NETGConverter(auPath, desPath, crsPath, cstPath, coursePath, isNLS, cl, aMetadata);
	        
	        // Use the convertor to write a new .csf document
	        nc.parseData();
	        // calculator rises only when both parseData and emitCSF finish; any exception is
	        // logged with the course path and gives false.
	        nc.emitCSF();
	        calculator ++;
	        
		} catch (IOException ex) {
			log(coursePath + " " + ex.getMessage(), 1);
			pass = false;
		
		} catch (Exception ex) {
			log(coursePath + " " + ex.getMessage(), 1);
			pass = false;
		}
		
		return pass;
	}
	
	/**
	 * Non-directory entries are skipped, and each subfolder is converted on its own, so one
	 * failure does not stop the rest.
	 */
	private static void executeBatch(File path, Hashtable extrametadata, CommandLine cl) {
		File[] courses = path.listFiles();
		for (int i = 0; i < courses.length; i++) {
			File curFolder = courses[i];
			if (curFolder.isDirectory() && !executeSingle(curFolder, extrametadata, cl)) {
				allConverted = false;
			}
		}
	}
	
	/**
	 * Mode has to be -s or -b, in any case, and src an existing directory; otherwise usage is
	 * shown and the process exits with 1.
	 */
	private static void validateArgs(String args[], CommandLine cl) {
    	String mode = args[0];
    	String src = args[1];
    	if (!mode.equalsIgnoreCase("-s") && !mode.equalsIgnoreCase("-b")) {
    		showUsage(NETGConverter.class.getName(), cl);
        	System.exit(1);
    	}
    	
    	File path = new File(src);
    	if (!path.exists()) {
    		log(path.getAbsolutePath() + " does not exist", 1);
    		showUsage(NETGConverter.class.getName(), cl);
    		System.exit(1);
    	}
    	if (!path.isDirectory()) {
    		log("The User must point to course folder. The current is " + path.getAbsolutePath(), 1);
    		showUsage(NETGConverter.class.getName(), cl);
    		System.exit(1);
    	}
    }
	
	/**
	 * Type 1 is an error, 0 a normal message and 2 a warning; each goes to standard error and
	 * errorLog with a CRLF ending, and any other type is dropped.
	 */
	public static void log(String msg, int type) {
		String formatMsg = "";
		if (type == 1) {
			formatMsg = AICCGenerator.getLogHeaderString("Error: ") + msg + "\r\n";
			System.err.println(formatMsg);
			errorLog.append(formatMsg);
			
		} else if (type == 0) {
			formatMsg = AICCGenerator.getLogHeaderString("Normal: ") + msg + "\r\n";
			System.err.println(formatMsg);
			errorLog.append(formatMsg);
			
		} else if (type == 2) {
			formatMsg = AICCGenerator.getLogHeaderString("Warning: ") + msg + "\r\n";
			System.err.println(formatMsg);
			errorLog.append(formatMsg);
		}	
	}
	
    /**
     * Counts members whose ids start with A or a, using the same block0-plus-members layout as
     * emitBlock, so members A1, B2 and a3 give 2.
     */
    private int countAu(Hashtable blkData)
    {
    	int count = 0;
    	String systemId = "";
    	
        for( int j = 1; j < blkData.size(); j++ ) {
            systemId = (String)blkData.get( "member" + j );
            
            if (systemId.startsWith("A") || systemId.startsWith("a")) {
            	count ++;
            }
        }
        return count;
    }
    
    /**
     * Returns the text after the last "/", so "T1/sub/a.htm" gives "a.htm"; a name with no slash
     * comes back as is.
     */
    private String getAuLaunchFile(String file) {
    	String result = file;
    	int index = file.lastIndexOf("/");
    	if (index != -1) {
    		result = file.substring(index + 1, file.length());
    	}
    	
    	return result;
    }
    
    /**
     * Returns this SCO's objective keys, comma-joined. Trimmed descriptions are matched, ignoring
     * case, against all objectives seen so far in the course: a new one gets the next J key and
     * goes into nlsObjectives, a known one reuses its key once. A first SCO with A and B gives
     * "J1,J2"; a second with b and C gives "J2,J3".
     */
    private String processNloObjectives(File att) throws Exception {
    	String members = "";
    	try {
    		Objectives manager;
    		TopicNLO nlo = new TopicNLO(1);
    		
    		nlo.open(att.getAbsolutePath());
        	// Blocks until the file has loaded, so objs is read only after parsing.
        	nlo.waitForLoad();
        	
        	String key ="";
        	manager = nlo.objs;
        	
        	if (manager == null) {
        		return members;
        	}
        	
        	Objectives.objective[] newObjs = manager.objArray;
            for (int i = 0; i < newObjs.length; i++) { 
            	Objectives.objective objective = newObjs[i];
            	String nlsDescription = objective.description;
            	nlsDescription = nlsDescription.trim();
            	
            	String existingKey = checkExistingObjective(nlsDescription);
            	if (existingKey.equals("")) {
            		key = "J" + (++objectiveCounter);
            		NLSObjective nlsObj = new NLSObjective(key, objective.name, nlsDescription);
            		nlsObjectives.put(key, nlsObj);
            		members += key + ",";
            		
            	} else {
            		if (members.indexOf(existingKey) == -1) {
            			members += existingKey + ",";
            		}
            	}
            }
            
    	} catch (Exception ex) {
    		// Errors are printed, and whatever keys were gathered before the failure are still
    		// returned.
    		ex.printStackTrace();
    	}
    	
    	if (members.endsWith(",")) {
    		members = members.substring(0, members.length() -1);
    	}
    	return members;
    }
    
    /**
     * Returns the key of a stored objective with the same description, ignoring case, or an empty
     * string when there is none; with several matches the last one enumerated wins.
     */
    private String checkExistingObjective(String nlsDescription) {
    	String key = "";
    	Enumeration elements = nlsObjectives.elements();
    	while (elements != null && elements.hasMoreElements()) {
    		NLSObjective nlsObj = (NLSObjective) elements.nextElement();
    		if (nlsObj.getDescription().equalsIgnoreCase(nlsDescription)) {
    			key = nlsObj.getKey();
    		}
    	}
    	
    	return key;
    }
    
    /**
     * Reads <course>/<courseID>.nlo when present. The description from its RScoursedata stream
     * goes into the metadata record, the navigation root's title replaces courseTitle, and each
     * direct child topic gets a flags table filled by navEntry and stored in topics under its
     * trimmed title. Errors are logged, not thrown, leaving topics partly filled.
     */
    private void walkThroughNavEntry() throws Exception {
		NLOInputStream stream = null;
		if (isNLS) {
			String nloPath = coursePath + "/" + courseID + ".nlo";
			File navFile = new File(nloPath);
			try {
				if (navFile.exists()) {
					NavigationNLO navNLO = new NavigationNLO();    
				    navNLO.open(navFile.getAbsolutePath());	    
				    // Polls once a second until the navigation keys are loaded.
				    while (!navNLO.areKeysLoaded()) {
				        Thread.sleep(1000);
				    }
				    stream = navNLO.readToStream("RScoursedata");
				    // Skip the fields preceding the course description
				    stream.readIntelLong();
					stream.readIntelLong();
					stream.readPascalString();
					stream.readIntelLong();
					stream.readIntelLong();
					String products = stream.readStringReference();
					
					if (products != null && !"".equals(products)) {
						extrametadata.put("description",  products);
					}
					
					NavigationNLO.Node root = navNLO.getRoot();
					String title = "";
					courseTitle = root.getTitle();
					
					if (root != null) {
						Enumeration topicEnum = root.getBrats();
						while(topicEnum != null && topicEnum.hasMoreElements()) {
							NavigationNLO.Node topic = (NavigationNLO.Node) topicEnum.nextElement();
			        		if (topic != null) {
			        			Hashtable topicAttribute = new Hashtable(6);
			        			title = topic.getTitle();
			        			if (title != null && !"".equals(title)) {
			        				title = title.trim();
			        			}
			        			// The title stored in the table is the untrimmed one, while the
			        			// topics key is trimmed.
			        			topicAttribute.put("title", topic.getTitle());
			        			topicAttribute.put("_haspreassessment", "false");
			        			topicAttribute.put("_hasassessment", "false");
			        			topicAttribute.put("_hassimulation", "false");
			        			topicAttribute.put("_navigationRequired", "false");
			        			
			        			navEntry(topic, topicAttribute);
			        			
			        			topics.put(title, topicAttribute);
			        		}
						}
					}
				}
			} catch (Exception ex) {
				log("Finding All Post-Assessment, Assessment or Simulation only for NLS course " + ex.getMessage(), 1);
			}
		}
		// The record stream is closed here, after the catch, so it is closed whether or not the
		// walk failed.
		if (stream != null) {
			stream.close();
		}
    }
    
    /**
     * Recurses down to leaf nodes. A leaf that is a preassessment, assessment or simulation sets
     * the matching topic flag, a simulation only when scored; those leaves and disabled leaves add
     * their file to assessmentFiles.
     */
    private String navEntry(NavigationNLO.Node node, Hashtable topicAttribute) {
    	String members = "";
    	String path = "";
    	boolean navigationRequired = false;
    	if (node != null) {
    		if ( node.getNumberOfBrats() > 0 ) {  
    			Enumeration nodes = node.getBrats();
		        while ( nodes.hasMoreElements() ) {
		            NavigationNLO.Node next = (NavigationNLO.Node) nodes.nextElement();
		            members += navEntry(next, topicAttribute); 
		        }
		        return members;
			}
			 
		    if ( node.isPreassessment() ) {
			    if (node.getReference() != null) {
				    path = node.getReference().getFile();
			    }
			    // The referenced file's last four characters are replaced, so "t1pre.nlo" gives
			    // "t1pre.html", the form emitBlock compares launch files against.
			    path = path.substring(0, path.length() - 4) + ".html";
			    this.assessmentFiles += path + ","; 
		            
			    navigationRequired = true;
			    
			    topicAttribute.put("_haspreassessment", "true");
			}
		    if ( node.isAssessment() ) {
			    if (node.getReference() != null) {
				    path = node.getReference().getFile();
			    }  
			    path = path.substring(0, path.length() - 4) + ".html";
			    this.assessmentFiles += path + ","; 
			    navigationRequired = true;
			    
			    topicAttribute.put("_hasassessment", "true");
		    }
		    if ( node.isSimulation() ) {
			    if (node.getReference() != null) {
				    path = node.getReference().getFile();
			    }   
			    path = path.substring(0, path.length() - 4) + ".html";
			    this.assessmentFiles += path + ","; 
			    navigationRequired = true;
			    if (node.isScored()) {
			    	topicAttribute.put("_hassimulation", "true");
			    }
		    }
		    if (node.isDisabled()) {
		    	if (node.getReference() != null) {
				    path = node.getReference().getFile();
			    } 
			    path = path.substring(0, path.length() - 4) + ".html";
			    this.assessmentFiles += path + ","; 
		   }
		   topicAttribute.put("_navigationRequired", String.valueOf(navigationRequired));
    	}
    	
    	return members;
    }
    
    /**
     * Merges CSV records into one table, later looked up by product code in getMetadataById. With
     * -metadata its comma or semicolon separated paths are used, otherwise every file in <working
     * dir>/Metadata ending in "csv"; a key in several files keeps the record read last. Finding
     * nothing, or any exception, ends the process with status 1.
     */
    private static Hashtable loadMetadata(CommandLine cl) {
    	Hashtable data = new Hashtable();
    	Hashtable record = null;
    	String filePath = "";
    	String metadata = "";
    	
    	try {
	    	 metadata = cl.getOption("-metadata");
	    	if (metadata == null || metadata.equals("")) {
	    		filePath = System.getProperty("user.dir") + "/Metadata";
	            File folder = new File(filePath);
	            if (folder.exists() && folder.isDirectory()) {
	            	File[] fileList = folder.listFiles();
	    			for (int i = 0; i < fileList.length; i++) {
	    				File file = fileList[i];
	    				if (file.getName().endsWith("csv")) {
	    					CSVParser parser = new CSVParser(file.getAbsolutePath());
	    					record = parser.getRecords();
	    					if (record != null) {
	    						data.putAll(record);
	    					}
	    				}
	    			}
	            }
	    		
	    	} else {
	    		StringTokenizer st = new StringTokenizer(metadata, ",;");
	    		File file = null;
	    		while (st.hasMoreTokens()) {
    				file = new File(st.nextToken());
    				if (file.exists() && file.getName().endsWith("csv")) {
    					CSVParser parser = new CSVParser(file.getAbsolutePath());
    					record = parser.getRecords();
    					if (record != null) {
    						data.putAll(record);
    					}
    				}
    			}
	
	    	}
	    	
	    	if (data == null || data.size() == 0) {
	    		System.out.print("Converter did not find any metadata file.");
	    		System.out.print(" Please place .CSV files in " + filePath);
	    		System.out.println(" OR using metadata argument");
	    		System.out.println("");
	    		showUsage(className, cl);
	        	System.exit(1);
	    	}
		} catch (Exception e) {
			log("Loading metadata " + e.getMessage(), 1);
			System.exit(1);
		}
    	
    	return data;
	}
    
    /**
     * Gives every AU directly under the root its own wrapper block. For root id R and AU A1 it
     * adds CST record {block0=R_A1, member1=A1} and a DES record copied from A1's with system_id
     * R_A1 and the AU's file_name, then puts R_A1 in A1's place among the root members; block
     * members stay as they are. Acts only when the first CST record is the root.
     */
    private void wrapSCOForKnet() {
    	Hashtable auTags;
		Hashtable cstTags;
    	
    	cstTags = (Hashtable) cstResults.elementAt( 0 );
		auTags = null;
    	
    	String attributeValue = "";
    	String id = "";
    	String systemId = "";
    	int count = 0;
    	
		id = (String)cstTags.get("block0");
		if ("root".equalsIgnoreCase(id)) {
			Hashtable rootData = new Hashtable();
			rootData.put("block0", id);
			
			for( int j = 1; j < cstTags.size(); j++ ) {
				systemId = (String)cstTags.get( "member" + j );
				auTags = this.findByID("system_id", auResults, systemId);
				if (auTags == null) {
					rootData.put("member" + (++count), systemId);
					
				} else {
					// Put CST reation for each child AU
					attributeValue = id + "_" + systemId; 
					Hashtable cst = new Hashtable();
					cst.put("block0", attributeValue);
					cst.put("member1", systemId);
					cstResults.add(cst);
					
					
					// Put Des reation for each child AU
					Hashtable des = new Hashtable();
					Hashtable desAu = findByID("system_id", desResults, systemId);
					des.putAll(desAu);
					des.put("system_id", attributeValue);
					des.put("file_name", auTags.get("file_name"));
					desResults.add(des);
					
					rootData.put("member" + (++count), attributeValue);
				}
			}
    	
			// The rebuilt root replaces the old record at index 0, so the root stays first for
			// readers such as getLessonBlockIds.
			cstResults.remove(0);
			
			cstResults.add(0, rootData);
		}
    }
    
    /**
     * Zips each topic folder under AICC except the first listed, skipping folders with one entry
     * or fewer, then writes <vendor id>_top.zip in the course folder from the AICC and spcsf
     * folders. Errors are logged, not thrown.
     */
    private void knetZipper() {
    	log(coursePath + " is zipping topics...", 0);
    	String topZipName = "";
	    
	    String postfix = "_top.zip";
	    
        File destFile = null;
        
	    ZipOutputStream out = null;
	    
	    String aiccFolder = coursePath + File.separator + "AICC";
	    String spcsfFolder = coursePath + File.separator + "spcsf";
    	
        String dest = "";
        
        // Drops the first topic, so "T1/T2/T3" gives "T2/T3"; a one-AU course zips no topic
        // folders.
        String topicList = knetTopics.substring(knetTopics.indexOf("/") + 1, knetTopics.length());
        if (auResults.size() == 1) {
        	topicList = "";
        }
        
        try {
        	// zip all of topics which are included
        	StringTokenizer st = new StringTokenizer(topicList, "/");
        	while (st.hasMoreElements()) {
        		String topic = (String) st.nextElement();
        		dest = aiccFolder + File.separator + topic;        	
                destFile = new File(dest);
                if (destFile.exists() && (destFile.listFiles().length > 1)) {
   				 	ZipUtilities.zipFolder(dest, coursePath, topic.toLowerCase(), "AICC");
   			 	}
        	}
        	
        	// zip whole AICC folder
            topZipName = prefixCourseID + courseID + suffixCourseID + postfix;
		 	out = ZipUtilities.zipOpen(coursePath + File.separator + topZipName, aiccFolder,  "AICC", true, topicList);
		 	ZipUtilities.zipAdd(out, spcsfFolder, "spcsf", true);
		 	out.close();
		 	
        } catch (Exception ex) {
        	log("Zipping Knet topics " + ex.getLocalizedMessage(), 1);
        } 
    }
    
    /**
     * Collects the top folder of each AU's file_name once, calling navKnetTopic for each new one.
     * With several AUs each name is followed by "/", so T1/a.htm, T1/b.htm and T2/c.htm give
     * "T1/T2/"; with one AU, "T1/a.htm" gives "T1". Repeats are found by substring search over the
     * list.
     */
    private String getKnetTopicList() {
		String topicList = "";
		String fName = "";
		Hashtable root = (Hashtable) auResults.elementAt( 0 );
		String systemID = "";
		
		int size = auResults.size();
		if (size >= 1) {
			for (int i = 0; i < size; i++) {
				fName = (String)( (Hashtable)auResults.elementAt(i) ).get( "file_name" );
	        	systemID = getCourseFolder(fName);
	        	if (topicList.indexOf(systemID) == -1) {
	        		navKnetTopic(systemID);
	        		if (size > 1) {
			        	topicList += systemID + "/";
			        } else {
			        	topicList += systemID;
			        }
	        	}
			}
		}
		return topicList;
	}
    
    /**
     * Returns the text before the first "/", so "T1/x/a.htm" gives "T1", or the whole name when
     * there is no slash.
     */
    private String getCourseFolder(String auFileName) {
    	String result = auFileName;
    	int index = auFileName.indexOf("/");
    	if (index != -1) {
    		result = result.substring(0, index);
    	}
    	
    	return result;
    }
    
    /**
     * Joins every value of the first CST record except "root" with trailing commas, such as
     * "B1,B2,"; Hashtable order is not fixed, which does not matter to the substring check in
     * createBlock.
     */
    private String getLessonBlockIds() {
    	Hashtable cst = (Hashtable) cstResults.get(0);
    	String blockIds = "";
    	
    	String fileName = "";
		for (Enumeration e = cst.elements(); e.hasMoreElements();) {
			fileName = (String) e.nextElement();
			if (!fileName.equalsIgnoreCase("root")) {
				blockIds += fileName + ",";
			} 
		}
		
		return blockIds;
    }
    
    /**
     * Builds the flags for one Knet topic folder: navigation is always required, and the pre and
     * post assessment flags turn true only when data/pretest.txt or data/posttest.txt under
     * AICC/<topic> holds a non-empty questions array.
     */
    private void navKnetTopic(String systemID) {
    	Hashtable topicAttribute = new Hashtable(6);
    	String path = "";
    	
    	String aiccFolder = coursePath + File.separator + "AICC";
    	
        topicAttribute.put("description", systemID);
        topicAttribute.put("_haspreassessment", "false");
		topicAttribute.put("_hasassessment", "false");
		topicAttribute.put("_hassimulation", "false");
		topicAttribute.put("_navigationRequired", "true");
		
		try {
			path = aiccFolder + File.separator + systemID + "/data/pretest.txt";
			File item = new File(path);
			if (item.exists()) {
				boolean has = verifyKnetData(item); 
				topicAttribute.put("_haspreassessment", String.valueOf(has));
			}
    		
			path = aiccFolder + File.separator + systemID + "/data/posttest.txt";
			item = new File(path);
			if (item.exists()) {
				boolean has = verifyKnetData(item);
				topicAttribute.put("_hasassessment", String.valueOf(has));
			}
		} catch (Exception e) {
			log("Checking a knet topic has pre/post assessment or simulation " + e.getMessage(), 1);
		}
		
		topics.put(systemID, topicAttribute);
	}
    
    /**
     * Checks one metadata record in place, warning on each missing field and, for Knet, filling it
     * from a related record through updateKnetInfo. Records marked pmdb, like NLS ones, use
     * productname, estimatedduration and releasenbr in place of title, duration and
     * productversion. With -LL yes only the title is checked.
     */
    private static void validateMetadata(Hashtable extrametadata, Hashtable record, CommandLine cl, String courseId, boolean isNLS) {
    	String title = "";
		String desc = "";
		String duration = "";
		String revision = "";
		String objectives = "";
		
		String isPMDB = (String)record.get("pmdb");
		
		boolean isLL = false;
		if (cl.getOption("-LL").equalsIgnoreCase("yes")) {
			isLL = true;
		}
		
		boolean isPMDBFile = false;
		if ("true".equalsIgnoreCase(isPMDB)) {
			isPMDBFile = true;
		}
		
		if (isNLS || isPMDBFile) {
			title = (String) record.get("productname");
			
		} else {
			title = (String) record.get("title");
		}
		
		if (title == null || title.equalsIgnoreCase("")) {
			String attrName = "title";
			if (isNLS || isPMDBFile) {
				attrName ="productname";
			}
			log(" The " + attrName + " of " + courseId + " is empty at line " + record.get("line") + " in " + record.get("file"), 2);
			// Live Learning and NLS records only get the warning; their title is not filled in.
			if (!isNLS && !isLL) {
				updateKnetInfo(extrametadata, record, courseId, "title");
			}
		}
		
		if (!isLL) {
			desc = (String) record.get("description");
			if (desc == null || desc.equalsIgnoreCase("")) {
				log(" The description of " + courseId + " is empty at line " + record.get("line") + " in " + record.get("file"), 2);
				if (!isNLS) {
					updateKnetInfo(extrametadata, record, courseId, "description");
				}
			}
			
			
			if (isNLS || isPMDBFile) {
				duration = (String) record.get("estimatedduration");
			} else {
				duration = (String) record.get("duration");
			}
			if (duration == null || duration.equalsIgnoreCase("")) {
				String attrName = "duration";
				if (isNLS) {
					attrName = "estimatedduration";
				}
				log(" The " + attrName + " of " + courseId + " is empty at line " + record.get("line") + " in " + record.get("file"), 2);
				if (!isNLS) {
					updateKnetInfo(extrametadata, record, courseId, "duration");
				}
			}
			
			if (isNLS || isPMDBFile) {
				revision = (String) record.get("releasenbr");
			} else {
				revision = (String) record.get("productversion");
			}
			if (revision == null || revision.equalsIgnoreCase("")) {
				String attrName = "productversion";
				if (isNLS || isPMDBFile) {
					attrName = "releasenbr";
				}
				log(" The " + attrName + " of " + courseId + " is empty at line " + record.get("line") + " in " + record.get("file"), 2);
				if (!isNLS) {
					updateKnetInfo(extrametadata, record, courseId, "contentVersion");
				}
			}
			
			if (!isNLS) {
				objectives = (String) record.get("objectives");
				if (objectives == null || objectives.equals("")) {
					log(" The objectives of " + courseId + " is empty at line " + record.get("line") + " in " + record.get("file"), 2);
					updateKnetInfo(extrametadata, record, courseId, "objectives");
				}
			}
			
			if (isPMDBFile) {
				// Copies PMDB title and duration under the Knet names that parseData and
				// createBlock read.
				record.put("title", title);
				record.put("duration", duration);
			}
			
			// Runs for every course outside Live Learning. The language name is lower-cased with
			// spaces turned into underscores and then mapped through the properties, for example
			// "Simplified Chinese" becomes the key "simplified_chinese"; a name with no mapping
			// leaves the record without a language, so the folder's language is used.
			updateKnetInfo(extrametadata, record, courseId, "language");
		}
	}
    
    /**
	 * Looks up the metadata record of a course
	 * @param metadata
	 * @param productCode
	 * @return the metadata record, or null if none is found
	 */
	private static Hashtable getMetadataById(Hashtable metadata, String productCode, CommandLine cl, boolean isNLS) {
		// Looks the course up by the key from getLangCode. When absent, Live Learning and NLS
		// courses fail; other Knet codes are retried without their first five characters, so
		// "KN000E12" becomes "E12", and a hit is marked pmdb and validated under that code.
		Hashtable record = (Hashtable) metadata.get(productCode);
		
		if (record == null) {
			String liveLearning = cl.getOption("-LL");
			
			if (liveLearning != null && "yes".equalsIgnoreCase(liveLearning)) {
				log("Did not found metadata of Knet course with productcode = " + productCode + " in CSV files", 1);
				return record;
			}
			
			if (isNLS) {
				log("Did not found metadata of NLS course with externalproductcode = " + productCode + " in CSV files", 1);
			} else {
				log("Did not found metadata of Knet course with productcode = " + productCode + " in CSV files", 1);
				
				log("Finding metadata of Knet course of " + productCode + " in PMDB", 2);
				String pmdbCode = productCode.substring("KN000".length(), productCode.length());
				record = (Hashtable) metadata.get(pmdbCode);
				if (record == null) {
					log("Did not found metadata of Knet course of " + productCode + " in PMDB", 2);
					
				} else {
					log("Updated metadata for " + productCode + " from PMDB", 2);
					record.put("pmdb", "true"); // mark this record as coming from PMDB
					validateMetadata(metadata, record, cl, pmdbCode, isNLS);
				}
			}
			
		} else {
			validateMetadata(metadata, record, cl, productCode, isNLS);
		}
		
		return record;
	}
	
	/**
	 * Fills one field of problemRecord from a source record: the record named by its productid in
	 * the full metadata table, or the record itself when it has no productid; nothing happens if
	 * that productid has no record. Title comes from productname, duration from estimatedduration,
	 * productversion from releasenbr, and description and objectives from the same names.
	 */
	private static void updateKnetInfo(Hashtable extrametadata, Hashtable problemRecord, String courseId, String att) {
		String relatedId = (String)problemRecord.get("productid");
		Hashtable sourceRecord = null;
		if (relatedId != null) {
			sourceRecord = (Hashtable) extrametadata.get(relatedId);
		} else {
			sourceRecord = problemRecord;
		}
		
		if (sourceRecord != null) {
			if (att.equalsIgnoreCase("title")) {
				log("Finding title of " + courseId + " in PMDB ", 2);
				String title = (String) sourceRecord.get("productname");
				if (title != null && !"".equals(title)) {
					log("Updated title of " + courseId, 0);
					problemRecord.put("title", title);
				} else {
					log(" The title of " + courseId + " is also empty in PMDB at line " + sourceRecord.get("line") + " in " + sourceRecord.get("file"), 2);
				}
				
			} else if (att.equalsIgnoreCase("description")) {
				log("Finding description of " + courseId + " in PMDB ", 2);
				String desc = (String) sourceRecord.get("description");
				if (desc != null && !"".equals(desc)) {
					log("Updated description of " + courseId, 0);
					problemRecord.put("description",  desc);
				} else {
					log(" The description of " + courseId + " is also empty in PMDB at line " + sourceRecord.get("line") + " in " + sourceRecord.get("file"), 1);
				}
				
			} else if (att.equalsIgnoreCase("duration")) {
				log("Finding duration of " + courseId + " in PMDB ", 2);
				String duration = (String) sourceRecord.get("estimatedduration");
				if (duration != null && !"".equals(duration)) {
					log("Updated duration of " + courseId, 0);
					problemRecord.put("duration",  duration);
				} else {
					log(" The duration of " + courseId + " is also empty in PMDB at line " + sourceRecord.get("line") + " in " + sourceRecord.get("file"), 1);
				}
				
			} else if (att.equalsIgnoreCase("language")) {
				String language = (String) sourceRecord.get("language");
				if (language != null && !"".equals(language)) {
					language = language.trim();
					language = language.replaceAll(" ", "_").toLowerCase();
					String languageCode = properties.getProperty(language);
					if (languageCode != null) {
						problemRecord.put("language", languageCode);
					} else {
						problemRecord.remove("language");
					}
				} else {
					// A missing or empty source language gives enUS.
					problemRecord.put("language", "enUS");
				}
				
			} else if (att.equalsIgnoreCase("objectives")) {
				log("Finding objectives of " + courseId + " in PMDB ", 2);
				
				String objectives = (String) sourceRecord.get("objectives");
				if (objectives != null && !"".equals(objectives)) {
					log("Updated objectives of " + courseId, 0);
					problemRecord.put("objectives",  objectives);
				} else {
					log(" The objectives of " + courseId + " is also empty in PMDB at line " + sourceRecord.get("line") + " in " + sourceRecord.get("file"), 1);
				}
				
			} else if (att.equalsIgnoreCase("contentVersion")) {
				String revision = (String) sourceRecord.get("releasenbr");
				if (revision != null && !"".equals(revision)) {
					problemRecord.put("productversion",  revision);
				}
			}
		}
		
	}
	
	/**
	 * Joins all lines without separators, parses the text as a JSON object and reports true when
	 * its questions array has at least one entry; an unreadable file, bad JSON or a missing
	 * questions key logs an error and gives false.
	 */
	private boolean verifyKnetData(File file) {
		StringBuffer sb = new StringBuffer();
		BufferedReader br;
		String line;
		boolean has = false;
		
		try {
			// check the assessment has question
			br = new BufferedReader(new FileReader(file));
    		while ((line = br.readLine()) != null) {
    			sb.append(line);
    		}
    		
    		int length = 0;
    		
    		JSONObject jo = new JSONObject(sb.toString());
    	    JSONArray questions = jo.getJSONArray("questions");
    	    length = questions.length();
    	    
    	    if (length > 0) {
    	    	has = true;
    	    }
    	    
    	    br.close();
    	    
		} catch (JSONException e) {
			log("The pre/posttest.txt file " + e.getMessage(), 1);
			has = false;
			
		} catch (Exception e) {
			log("The pre/posttest.txt file " + e.getMessage(), 1);
			has = false;
		}
		
		return has;
	}
	
	/**
	 * This special version of the ini parser is for AICC's .au file.  These files are not of the
	 * normal ini file format [group][name=value] but are of the form 1st line=field names, and
	 * 2nd through Nth line are values for the 1st line.  the commas are the string separators of
	 * this comma separated value file.  This method parses each line into fieldname=valueName.
	 * @param  au  the au file to parse
     * @return Vector the au records
     * @throws IOException
     */
    private Vector parseAiccCsvFile(String au, boolean isCst) throws IOException, ConversionException
    {
    	// Parses a comma-separated AICC file whose first line names the fields; each later line
    	// becomes a record of field name to value, so header "system_id,file_name" and line
    	// "A1,T1/a.htm" give {system_id=A1, file_name=T1/a.htm}.
    	Vector result = new Vector();
    	String auValue;
		

		InputStreamReader inStream = null;		
		// Reads with the course language's encoding, else UTF-8.
		String langEncoding = this.getLangEncoding(courseLang);
		if (langEncoding != null) {
			inStream = this.openInputFile(au, langEncoding);
		} else {
			inStream = this.openInputFile(au, "UTF-8");
		}
        
        BufferedReader in = new BufferedReader(inStream);
        
        String buff = in.readLine();
        
        int line = 1;
        
        if( buff != null ) {
        	try {
        		// The first line holds the field names
	        	Vector fieldNames = parseCSVRecord(buff, true, isCst);
	        	Vector tokens = null;
	        	Hashtable rec = null;
	        	buff = in.readLine();
	        	line++;
	        	
	            while( buff != null ) {
                	// Lines that yield no tokens are skipped; a short line only logs info, so its
                	// missing fields are simply absent.
                	tokens = parseCSVRecord(buff, false, false);
                	
                	if (tokens.size() > 0) {
                		if (tokens.size() < fieldNames.size()) {
		                	info(au + ": [" + line + "] has fewer values than field names. Missing values will be defaulted.");
		                }
                		rec = new Hashtable();
                		for (int k = 0; k < tokens.size(); k++) {
		                	if (k < fieldNames.size()) {
		                		auValue = (String)tokens.elementAt(k);
				            	// Empty values are not stored, so lookups of those fields return
				            	// null.
				            	if( !auValue.equals("")) {
					            	rec.put(fieldNames.elementAt(k), auValue);
				            	}
		                	} else {
		                		// Values past the last field name are dropped with a warning.
		                		log(au + " [" + line + "] has more values than field names", 2);
		                	}
                		}
		                result.addElement(rec);
                	}
                	
    		    	// Read the next line
    				buff = in.readLine();
    				line++;
			    }
        	} catch (Exception ex) {
        		// A parse error logs the line number and returns the records read so far in place
        		// of throwing.
        		in.close();
        		inStream.close();
        		log(au + " [" + line + "] ", 1);
        		return( result );
        	}
        } else {
        	// An empty file, with not even a header line, is a conversion error.
        	throw new ConversionException(au, "File is empty");
        }

        in.close();
        inStream.close();
        
        return( result );
    }
}
