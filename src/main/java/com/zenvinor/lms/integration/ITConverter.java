/*
 * Converts an IT course's descriptor files to CSF through AiccL1Converter. It uses IT report,
 * summarize and result handlers and derives the description, target audience and duration by
 * passing the course_description text to CourseDescriptionParser. main takes the same five
 * positional paths as the other converters, plus -urlPrefix and -ortfile.
 */
package com.zenvinor.lms.integration;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ITConverter extends AiccL1Converter {
    /**
     * Used as _courseDurationNumeric for every IT course, whatever the course files contain.
     */
    private final static String IT_CONTENT_DURATION = "240";

    public static void main(String[] argv) {

        // init stage
        String auFile = "";
        String crsFile = "";
        String cstFile = "";
        String desFile = "";
        String spcsfFile = "";

        CommandLine cl = new CommandLine();
        // Only these two options are passed to processCommonOptions, which reads them from index 5
        // onward; a missing positional argument prints usage and exits with status 1.
        String[] optionConstants = new String[] { "-urlPrefix",
                "-ortfile" };

        try {
            auFile = argv[0];
            crsFile = argv[1];
            cstFile = argv[2];
            desFile = argv[3];
            spcsfFile = argv[4];
            cl.processCommonOptions(argv, 5, optionConstants);
        } catch (ArrayIndexOutOfBoundsException e) {
            showUsage("com.zenvinor.lms.integration.ITConverter", cl);
            System.exit(1);
        }

        try {
            SpcsfConverter converter = new ITConverter(auFile, crsFile, cstFile,
                    desFile, spcsfFile, cl);

            converter.parseData();
            converter.emitCSF();
        } catch (ConversionException ce) {
            ce.printStackTrace();
            error("Input files not in compliance, " + spcsfFile
                    + " not generated\n");
        } catch (SAXException se) {
            se.printStackTrace();
            error("Input files not in compliance, " + spcsfFile
                    + " not generated\n");
        } catch (Exception e) {
            e.printStackTrace();
            error(spcsfFile + " not generated\n");
        }
    }

    /**
     * Constructor for ITConverter
     * 
     * @param conversionParams
     *            Command line and application-level configuration parameters
     */
    public ITConverter(String auFileName, String crsFileName,
            String cstFileName, String desFileName, String csfFileName,
            CommandLine conversionParams) {
        super(auFileName, crsFileName, cstFileName, desFileName, csfFileName,
                conversionParams);

        // start_handler_classname is not assigned here, so its value comes from the base class.
        report_handler_classname = "com.zenvinor.lms.integration.ITReportHandler";
        summarize_handler_classname = "com.zenvinor.lms.integration.ITSummarizeHandler";
        result_handler_classname = "com.zenvinor.lms.integration.ITResultHandler";
    } // end for ITConverter()

    /**
     * Return the description section.
     */
    protected String getCourseDescriptionText() throws ConversionException {
        // Reads course_description from crsResults rather than the DES properties. A Hashtable
        // yields its coursedescription property; any other value is parsed whole via toString.
        Object desCourseDescription = crsResults.get("course_description");
        CourseDescriptionParser descriptionParser;
        if (desCourseDescription instanceof Hashtable) {
            Hashtable courseDescriptionStruct = (Hashtable) desCourseDescription;
            descriptionParser = new CourseDescriptionParser(getProperty(
                    courseDescriptionStruct, "coursedescription", crsFile, null));
        } // if
        else {
            descriptionParser = new CourseDescriptionParser(
                    desCourseDescription.toString());
        } // else
        return descriptionParser.getCourseDescription();
    }

    /**
     * Build a hashtable for use as args to the root node
     */
    protected Hashtable populateRootArgs(Hashtable auProperties,
            Hashtable crsProperties, Hashtable cstProperties,
            Hashtable desProperties, CommandLine cl)
            throws ConversionException {

        // super runs first, so the description, audience and duration put below replace any
        // entries super made under the same keys.
        Hashtable _rootArgs = super.populateRootArgs(auProperties,
                crsProperties, cstProperties, desProperties, cl);

        Object desCourseDescription = desProperties.get("course_description");
        CourseDescriptionParser descriptionParser;

        if (desCourseDescription instanceof Hashtable) {
            Hashtable courseDescriptionStruct = (Hashtable) desCourseDescription;
            descriptionParser = new CourseDescriptionParser(getProperty(
                    courseDescriptionStruct, "coursedescription", crsFile,
                    null));
        } else { // if
            descriptionParser = new CourseDescriptionParser(desCourseDescription
                    .toString());
        } // else

        // All three values come from one parse of the DES course_description; a Hashtable
        // contributes only its coursedescription property.
        _rootArgs.put("description", descriptionParser.getCourseDescription());
        _rootArgs.put("_targetAudience", descriptionParser.getTargetAudience());
        _rootArgs.put("_courseDuration", descriptionParser.getDuration());
        _rootArgs.put("_courseDurationNumeric", IT_CONTENT_DURATION);

        return _rootArgs;
    } // populateRootArgs()

    // No global aggregate content for IT courses; the element is returned unchanged.
    protected Element createGlobalAggregateContent(Element element,
            Document doc) {
        return element;
    } // createGlobalAggregateContent()
} // end class ITConverter
