package com.zenvinor.lms.integration;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * ClassicSMFConverter reads UAFS AU, CRS, CST, and DES formatted
 * files and generates a single CSF formatted file.
 */
public class ClassicSMFConverter extends SMFConverter {

	private String controlTargetAudience = null;
    private String controlPrerequisites = null;
    private String controlDuration = null;
    private String courseName = null;
    private String auFileLocation = null;

	protected static void showUsage(String className, CommandLine cl) {
		System.out.println("usage: " + className + " <auFile> <crsFile> <cstFile> <desFile> <spcsfFile> ["
				+ "-urlPrefix <urlPrefix> -ortfile <ortfile> -summaryFile <course.htm> -skin <langcode>" + cl.getShortUsageText()
				+ "]");
		System.out.println("Where:");
		System.out.println("<auFile>: pathname to a specific .AU file");
		System.out.println("<crsFile>: pathname to a specific .CRS file");
		System.out.println("<cstFile>: pathname to a specific .CST file");
		System.out.println("<desFile>: pathname to a specific .DES file");
		System.out.println("<spcsfFile>: output filename");
		System.out.println("-urlPrefix: prefix specified value to the File_Name argument in the .AU file. This allows you"
				+ " to generate absolute URLs to the content.");
		System.out.println("-ortfile: path to an optional .ORT file");
		System.out.println("-summaryFile: full path to SmartForce legacy summay page [coursecode].htm\n");
		System.out.println("-skin: SmartForce classic language code (default is english)\n");
		System.out.println(cl.getLongUsageText());
	}

	public static void main(String[] args) {
		String auFile = "";
		String crsFile = "";
		String cstFile = "";
		String desFile = "";
		String spcsfFile = "";
		CommandLine cl = new CommandLine();
		String[] parameters = { "-urlPrefix", "-ortfile", "-summaryFile", "-skin" };
		try {
			auFile = args[0];
			crsFile = args[1];
			cstFile = args[2];
			desFile = args[3];
			spcsfFile = args[4];
			cl.processCommonOptions(args, 5, parameters);
		} catch (ArrayIndexOutOfBoundsException ae) {
			showUsage("com.zenvinor.lms.integration.ClassicSMFConverter", cl);
			System.exit(1);
		}

		try {
			SpcsfConverter smfConv = new ClassicSMFConverter(auFile, crsFile, cstFile, desFile, spcsfFile, cl);
			smfConv.parseData();
			smfConv.emitCSF();
		} catch (ConversionException ce) {
			ce.printStackTrace();
			error("Input files not in compliance, " + spcsfFile + " not generated\n");
		} catch (SAXException se) {
			se.printStackTrace();
			error("Input files not in compliance, " + spcsfFile + " not generated\n");
		} catch (Exception e) {
			e.printStackTrace();
			error(spcsfFile + " not generated\n");
		}
	}

	public ClassicSMFConverter(String auFileLocation, String crsFile, String cstFile, String desFile, String spcsfFile, CommandLine cl) {
		super(auFileLocation, crsFile, cstFile, desFile, spcsfFile, cl);

		this.parseInstallINF(auFileLocation);
		
		this.auFileLocation = auFileLocation;
		
		start_handler_classname = "com.zenvinor.lms.integration.ClassicSMFStartHandler";
		report_handler_classname = "com.zenvinor.lms.integration.ClassicSMFReportHandler";
		summarize_handler_classname = "com.zenvinor.lms.integration.ClassicSMFSummarizeHandler";
		result_handler_classname = "com.zenvinor.lms.integration.ClassicSMFResultHandler";
		COURSE_SUMMARY_TEMPLATE_FILENAME = "ClassicSMFCourseSummary.htm";
        RUM_RESULT_HANDLER_CLASSNAME = "com.zenvinor.lms.bcd.server.ClassicSMFRUMResultHandler";
	}
	// Override populateRootArgs to read content from the appropriate control
	// XML files in SF content
	protected Hashtable populateRootArgs(Hashtable crsProps, Hashtable auProps, Hashtable desProps, Hashtable cstProps, CommandLine cl)
	throws ConversionException {

		Hashtable rootArgs = super.populateRootArgs(crsProps, auProps, desProps, cstProps, cl);

		String summaryPage = cl.getRawOption("-summaryFile");
		SummaryPageParser summaryParser = new SummaryPageParser(summaryPage);

        // These attributes can be read from XML configuration files or SF consumed .htm pages (depending on content)
        this.parseControlXML();
        if (controlTargetAudience != null) {
			rootArgs.put(SPCSF_TARGET_AUDIENCE, controlTargetAudience);
		} else {
			rootArgs.put(SPCSF_TARGET_AUDIENCE, summaryParser.getTargetAudience());
		}

        if (controlPrerequisites != null) {
			rootArgs.put(SPCSF_PREREQUISITES, controlPrerequisites);
		} else {
			rootArgs.put(SPCSF_PREREQUISITES, summaryParser.getPrerequisites());
		}

        if (controlDuration != null) {
			rootArgs.put(SPCSF_COURSE_DURATION, controlDuration);
		} else {
			rootArgs.put(SPCSF_COURSE_DURATION, summaryParser.getDuration());
		}

        // The numeric value always comes from the summary page, even when the control XML supplied
        // the text duration above, so the two can disagree.
        rootArgs.put(SPCSF_COURSE_DURATION_NUMERIC, calculateNumericDuration(summaryParser.getDuration()));
        rootArgs.put(SPCSF_SKIN, getSkin());
        rootArgs.put(SPCSF_SUMMARY_PAGE_TEMPLATE_FILENAME, COURSE_SUMMARY_TEMPLATE_FILENAME);
		
		return rootArgs;
	}
	
	// Override buildScoArgs to add the CRS_DIR parameter, the launch location and the RUM result handler
	protected Hashtable buildScoArgs(String scoId, Hashtable crsProps, Hashtable auProps, Hashtable desProps)	throws Exception {
		Hashtable scoArgs = super.buildScoArgs(scoId, crsProps, auProps, desProps);
		String urlParmString = (String)scoArgs.get(SPCSF_PARAMETER_STRING);
		
		if (urlParmString != null && urlParmString.length() > 0) {
			// CRS_DIR is appended to any existing parameter string with "&", or becomes the whole
			// string when there is none.
			scoArgs.put(SPCSF_PARAMETER_STRING, urlParmString + "&CRS_DIR="+getCourseNumber(crsProps).trim());
		} else {
			scoArgs.put(SPCSF_PARAMETER_STRING, "CRS_DIR="+getCourseNumber(crsProps).trim());
		}

		scoArgs.put(SPCSF_LOCATION, getLaunchLocation());
        scoArgs.put(SPCSF_RUM_RESULT_HANDLER_CLASSNAME, RUM_RESULT_HANDLER_CLASSNAME);

		return scoArgs;
	}
	
	/* Fixed launch page for classic SF content; the CRS_DIR parameter selects the course. */
	protected String getLaunchLocation() {
        return "cbtlib/jcb/launchJasmineSP.html";
	}
	
	/* No global aggregate content is added; the parent is returned unchanged. */
	protected org.w3c.dom.Element createGlobalAggregateContent(org.w3c.dom.Element parent, org.w3c.dom.Document doc) {
		return parent;
	}
	
	/*
	 * Calculates the numeric course duration in seconds. The first space-delimited
	 * token of the duration is read either as minutes:seconds or as decimal minutes.
	 */
	protected String calculateNumericDuration(String courseDuration) {
		if (courseDuration == null) {
			return "0";
		}

		int seconds = 0;
		int minutes = 0;

		// Only text before the first space is used. A duration with no space, such as "45", yields
		// null here and so returns "0".
		String time = parseTimeFromDuration(courseDuration);
		if (time == null) {
			return "0";
		}

		int indexOfColon = time.indexOf(":");
		try {
			if (indexOfColon > -1) {
				// The text after the colon is read as whole seconds and the text before it as
				// minutes, so "12:30 minutes" gives 12*60+30 = 750. A leading colon, as in
				// ":45 min", leaves minutes at 0 and gives 45.
				seconds = Integer.parseInt(time.substring(indexOfColon + 1, time.length()));
				if (indexOfColon > 0) {
					minutes = Integer.parseInt(time.substring(0, indexOfColon));
				}
			} else {
				int indexOfDot = time.indexOf(".");
				float durationFactor = 60; // 60 seconds in 1.0
				if (indexOfDot > -1) {
					// The fraction is parsed together with its dot and scaled by 60, so "1.5 hours"
					// gives 1*60 + 0.5*60 = 90. The cast truncates, so ".33" gives 19 seconds
					// rather than 19.8.
					seconds = (int) (java.lang.Float.valueOf(time.substring(indexOfDot, time.length())).floatValue() * durationFactor);
					if (indexOfDot > 0) {
						minutes = Integer.parseInt(time.substring(0, indexOfDot));
					}
				} else {
					// A bare number counts as minutes: "45 minutes" gives 2700.
					minutes = Integer.parseInt(time);
				}
			}
		} catch (NumberFormatException e) {
			// A first word that is not a number, as in "About 45 minutes", gives "0", as a
			// duration with no space does.
			return "0";
		}

		return Integer.toString((minutes * 60) + seconds);
	}

	/*
	 * Returns the part of the duration string before the first space,
	 * or null if the string contains no space.
	 */
	private String parseTimeFromDuration(String courseDuration) {
		final String delimiter = " ";
		String time = null;
		int index = courseDuration.indexOf(delimiter);
		if (index != -1) {
			time = courseDuration.substring(0, index);
		}
		return time;
	}
	
    // Reads the course language from the install.inf file next to the AU file
	// This method is not very tolerant of a malformed install.inf file
	// e.g. an incorrect language value
    private void parseInstallINF(String auFilename) {
        // install.inf is looked for in the AU file's folder; with no folder in the name the index
        // is -1, and install.inf is looked for in the working directory.
        int folderSeparatorIndex = auFilename.lastIndexOf(File.separator);
        String inffilename = auFilename.substring(0, folderSeparatorIndex + 1);
        inffilename = inffilename + "install.inf";
        BufferedReader inputReader = null;
        boolean done = false;

        try {
            // The file is opened with the encoding of whatever courseLang holds before it is read.
            InputStreamReader r = openInputFile(inffilename, getLangEncoding(courseLang));
            inputReader = new BufferedReader(r);
            String line;
            while (!done) {
                line = inputReader.readLine();
                if (line != null) {
                    if (line.toLowerCase().startsWith("language")) {
                        // get the language code
                    	courseLang = line.substring(9);
                        done = true;
                    }
                } else {
                    // reached end of the file, but no language defined
 					// defaulting to English
                    courseLang = "eng";
                    done = true;
                }
            }
            inputReader.close();
        } catch (IOException ioe) {
            System.out.println("Unable to determine the language of the course");
        }
    }
    
    // Converting the summary page filename defined for each course to it's control XML equivalent
    public String getControlFilePath() {
    	String summaryPage = cl.getRawOption("-summaryFile");
    	// This expects a path that ends in ".htm". Without -summaryFile there is no control file
    	// name, and null is returned. If ".htm" is missing, the end index is -1 and substring
    	// throws.
    	if (summaryPage == null) {
    		return null;
    	}
    	int courseNameStartIndex = summaryPage.lastIndexOf(File.separator);
    	int courseNameEndIndex = summaryPage.lastIndexOf(".htm");
    	this.courseName = summaryPage.substring(courseNameStartIndex+1, courseNameEndIndex);
    	int folderSeparatorIndex = this.auFileLocation.lastIndexOf(File.separator);
    	String xmlfilename = this.auFileLocation.substring(0, folderSeparatorIndex+1);
    	// The control file is "<courseName>_control.xml" in the AU file's folder, for example
    	// "abc.htm" maps to "abc_control.xml".
    	xmlfilename = xmlfilename + this.courseName + "_control.xml";
     	return xmlfilename;
     }

     public void parseControlXML() {
     	BufferedReader inputReader = null;
     	String xmlfilename = getControlFilePath();
     	if (xmlfilename != null) {
    		try {
    			InputStreamReader r = openInputFile(xmlfilename, "UTF-8");
    			inputReader = new BufferedReader(r);
    			DOMParser parser = new DOMParser();
    			// Validation and external DTD loading are off, so a control file that declares an
    			// unavailable DTD still parses.
    			parser.setFeature("http://xml.org/sax/features/validation", false);
    			parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", true);
    			// external entities and DTDs are not loaded
    			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    			parser.parse(new InputSource(inputReader));
    			// walk the parsed document for the control values
    			Document document = parser.getDocument();
    			NodeDetails(document);
    			inputReader.close();
   			} catch (IOException ioe) {
                writeToErrorLog("Control file not present for course "+courseName);
                return;
     		} catch (Exception e) {
  				writeToErrorLog("Could not parse file. "+xmlfilename);
   				return; 
       		}
    	}
    }

    // Pull through the audience, prerequisites and duration
    private void NodeDetails(Node node) {
    	if (node.getNodeType() == Node.ELEMENT_NODE) {                  
    		if (node.getNodeName().equalsIgnoreCase("audience")) {
    			NodeList details = node.getChildNodes();
    			int nodeSize = details.getLength();
                if (details != null) {
                    for (int i = 0; i < nodeSize; i++) {
                        // Empty or null child values are skipped. Each non-empty child overwrites
                        // the previous one, so the last text child wins.
                        if (details.item(i).getNodeValue() == null || details.item(i).getNodeValue().equals("")) {
                            //Could be a node without a value, e.g. <audience/>
                        } else {
   			            	this.controlTargetAudience = details.item(i).getNodeValue();
                        }
                    }
                }
    		}
    		if (node.getNodeName().equalsIgnoreCase("prerequisites")) {
                NodeList details = node.getChildNodes();
                int nodeSize = details.getLength();
                if (details != null) {
                    for (int i = 0; i < nodeSize; i++) {
                        if (details.item(i).getNodeValue() == null || details.item(i).getNodeValue().equals("")) {
                            //Could be a node without a value, e.g. <prerequisites/>
                        } else {
   			            	this.controlPrerequisites = details.item(i).getNodeValue();
                        }
                    }
                }
   			}
    		
    		if (node.getNodeName().equalsIgnoreCase("duration")) {
                NodeList details = node.getChildNodes();
                int nodeSize = details.getLength();
                if (details != null) {
                    for (int i = 0; i < nodeSize; i++) {
                        if (details.item(i).getNodeValue() == null || details.item(i).getNodeValue().equals("")) {
                            //Could be a node without a value, e.g. <duration/>
                        } else {
   			            	this.controlDuration = details.item(i).getNodeValue();
                        }
                    }
                }
   			}
    	}

    	NodeList children = node.getChildNodes();
		if (children != null) {
			// The walk recurses through the whole tree. If several matching elements exist, the
			// last one in document order sets the value.
			for (int i = 0; i < children.getLength(); i++) {
				NodeDetails(children.item(i));
			}
		}

    }
   
    // Override to always report SmartForce as the course creator
    protected String getProperty(Hashtable h, String name, String tabName, String defaultValue) throws ConversionException {
    	 if ("course_creator".equalsIgnoreCase(name)) {
    		return "SmartForce";
    	 } else {
         	return super.getProperty(h, name, tabName, defaultValue);
    	 }
    }
    
    protected org.w3c.dom.Element createExtraNode(org.w3c.dom.Document doc, String name, String value) {
    	org.w3c.dom.Element extraNode = null;
    	// The name is matched ignoring case, and the value is always replaced with a fixed system
    	// name.
    	if ("_aicc_course_system".equalsIgnoreCase(name)) {
    		return super.createExtraNode(doc, name, "SmartForce Stylus");
    	} else {
           	return super.createExtraNode(doc, name, value);
    	}
    }
    

}
