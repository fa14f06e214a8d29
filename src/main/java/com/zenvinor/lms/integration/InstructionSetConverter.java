/*
 * Converts a course directory into a structured course file. parseData reads the course
 * description page d<courseID>.htm for a title and description and adds the course id and URLs to
 * dHT. emitCSF then builds a document with one SCO inside a root block and writes it to spcsfFile.
 * parseData must run before emitCSF, since emitCSF reads dHT. The maximum score comes from walking
 * the whole course directory and counting occurrences of the question tag in .htm and .html files.
 */
package com.zenvinor.lms.integration;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class InstructionSetConverter extends SpcsfConverter {

  public static final String IS_ID = "id";
  public static final String IS_TITLE = "title";
  public static final String IS_DESCRIPTION = "description";
  public static final String IS_DESCRIPTION_URL = "description_url";
  public static final String IS_LOCATION = "location";

  /**
   * Option whose value is the text counted as one question per occurrence; the constructor
   * defaults it to QUESTION_TAG.
   */
  public static final String QUESTION_OPTION = "-questionTag";
  public static final String QUESTION_TAG = "javascript:window.top.scoreFlag=1;window";

  private String courseDir;
  private String courseURL;
  private String spcsfFile;
  private CommandLine cl;

  private String dFile;
  /**
   * Filled by parseData with title, description, id, location and description URL, and read by
   * emitCSF; null until parseData runs.
   */
  private Hashtable dHT;

  /**
   * The title is the text between the first '>' after this marker and the next '<'.
   */
  private String titleMarker = "TopicTitle";
  /**
   * The description is the text after the first occurrence of this marker and before the first
   * occurrence of endOfDescriptionMarker.
   */
  private String startOfDescriptionMarker = "Course Overview";
  private String endOfDescriptionMarker = "Course Prerequisites";

  public static void main(String args[]) {
    String courseDir = "", courseURL = "", spcsfFile = "";
    CommandLine cl = new CommandLine();

    String[] requiredOptions = new String[1];
    requiredOptions[0] = QUESTION_OPTION;

    // With fewer than three positional arguments the array access throws, so the usage text is
    // printed and the process exits with status 1; options are parsed from index 3 onward.
    try {
      courseDir = args[0];
      courseURL = args[1];
      spcsfFile = args[2];
      cl.processCommonOptions(args, 3, requiredOptions);
    } catch (java.lang.ArrayIndexOutOfBoundsException e) {
      System.out.println(
        "usage: com.zenvinor.lms.integration.InstructionSetConverter <courseDir> <courseURL> <spcsfFile> [-questionTag <questionText> " +
        cl.getShortUsageText() +
        "]");
      System.out.println("Where:");
      System.out.println(
        "<courseDir>: pathname to a specific course directory, e.g., e:\\is\\courseware\\921");
      System.out.println(
        "<courseURL>: URL to a specific course directory, e.g., http://is/courseware/921");
      System.out.println("<spcsfFile>: output filename");
      System.out.println(
        QUESTION_OPTION + ": text to search for to determine max number of questions");
      System.out.println(cl.getLongUsageText());
      System.exit(1);
    }

    // Conversion failures are printed and reported, and the output file is not written.
    try {
      SpcsfConverter conv =
        new InstructionSetConverter(courseDir, courseURL, spcsfFile, cl);
      conv.parseData();
      conv.emitCSF();
    } catch (ConversionException ce) {
      ce.printStackTrace();
      error("Input files not in compliance, " + spcsfFile + " not generated\n");
    } catch (org.xml.sax.SAXException se) {
      se.printStackTrace();
      error("Input files not in compliance, " + spcsfFile + " not generated\n");;
    } catch (Exception e) {
      e.printStackTrace();
      error(spcsfFile + " not generated\n");
    }
  }

  public InstructionSetConverter(
    String courseDir,
    String courseURL,
    String spcsfFile,
    CommandLine cl) {
    this.courseDir = courseDir;
    this.courseURL = courseURL;
    this.spcsfFile = spcsfFile;
    this.cl = cl;

    // Each default is set only when the option is absent, so values given on the command line take
    // precedence.
    if (this.cl.getRawOption("-overallScoreShortDescription") == null) {
      this.cl.setOption(
        "-overallScoreShortDescription",
        "% questions answered in the course.");
    }

    if (this.cl.getRawOption("-overallScoreLongDescription") == null) {
      this.cl.setOption(
        "-overallScoreLongDescription",
        "Overall score is reported as the ratio of the number of questions answered over the total number of questions in the course.");
    }

    if (this.cl.getRawOption("-overallCompletionDescription") == null) {
      this.cl.setOption(
        "-overallCompletionDescription",
        "A course is determined complete if the score meets or exceeds the system wide completion threshold.");
    }

    if (this.cl.getRawOption("-language") == null) {
      this.cl.setOption("-language", "enUS");
    }

    if (this.cl.getRawOption(QUESTION_OPTION) == null) {
      this.cl.setOption(QUESTION_OPTION, QUESTION_TAG);
    }
  }

  public void parseData() throws IOException, ConversionException {
    // The course id is the last component of courseDir; for e:\is\courseware\921 it is 921, giving
    // d921.htm, and location becomes courseURL + "/index.htm".
    String courseID = new File(courseDir).getName();
    dFile = courseDir + File.separator + "d" + courseID + ".htm";
    dHT = parseDFile(dFile);
    dHT.put(IS_ID, courseID);
    dHT.put(IS_LOCATION, courseURL + "/index.htm");
    dHT.put(IS_DESCRIPTION_URL, courseURL + "/d" + courseID + ".htm");

    Vector rootSCOs = new Vector();
    rootSCOs.addElement(dHT);
  }

  public void emitCSF() throws Exception {

    Document doc = createDocument(null, null, null);
    Hashtable scoAttrs = new Hashtable();

    // The SCO id gets an "A" prefix (A921 for course 921), while _vendorAssignedID keeps the bare
    // course id.
    scoAttrs.put("id", "A" + getProperty(dHT, IS_ID, dFile, null));
    scoAttrs.put("title", getProperty(dHT, IS_TITLE, dFile, null));
    scoAttrs.put("description", getProperty(dHT, IS_DESCRIPTION, dFile, null));
    scoAttrs.put("_description_url", getProperty(dHT, IS_DESCRIPTION_URL, dFile, null));
    scoAttrs.put("_vendorAssignedID", getProperty(dHT, IS_ID, dFile, null));
    scoAttrs.put("_vendor", "Instruction Set");
    scoAttrs.put("_language", cl.getOption("-language"));
    scoAttrs.put("location", getProperty(dHT, IS_LOCATION, dFile, null));
    scoAttrs.put("parameterString", "");
    scoAttrs.put("dataFromLMS", "");
    scoAttrs.put("_startHandlerClassname", "com.zenvinor.lms.integration.InstructionSetStartHandler");
    scoAttrs.put("_resultHandlerClassname", "com.zenvinor.lms.integration.InstructionSetResultHandler");
    scoAttrs.put("_summarizeHandlerClassname", "com.zenvinor.lms.integration.InstructionSetSummarizeHandler");
    scoAttrs.put("_reportHandlerClassname", "com.zenvinor.lms.integration.InstructionSetReportHandler");
    scoAttrs.put("_windowParameters", cl.getOption("-windowParameters"));
    scoAttrs.put("masteryScore", "100");
    // Triggers the full recursive scan of courseDir, so this step grows with the size of the
    // course tree.
    scoAttrs.put("_maxScore", getMaxNumberOfQuestions() + "");
    scoAttrs.put("_duration", "0");
    scoAttrs.put("_type", "Course");
    scoAttrs.put("_overallScoreShortDescription", cl.getOption("-overallScoreShortDescription"));
    scoAttrs.put("_overallScoreLongDescription", cl.getOption("-overallScoreLongDescription"));
    scoAttrs.put("_overallCompletionDescription", cl.getOption("-overallCompletionDescription"));
    scoAttrs.put("_contentVersion", cl.getOption("-contentVersion"));
    scoAttrs.put("_deleteSessionIdOnExit", cl.getOption("-deleteSessionIdOnExit"));

    Object sco = createSco(doc, scoAttrs, new Vector());
    Vector blocks = new Vector();
    blocks.addElement(sco);
    // The same map is cleared and refilled with the root block's attributes.
    scoAttrs.clear();

    scoAttrs.put("id", "root");
    scoAttrs.put("title", getProperty(dHT, IS_TITLE, dFile, null));
    scoAttrs.put("description", getProperty(dHT, IS_DESCRIPTION, dFile, null));
    scoAttrs.put("_description_url", getProperty(
        dHT, IS_DESCRIPTION_URL, dFile, null));
    scoAttrs.put("_vendorAssignedID", getProperty(dHT, IS_ID, dFile, null));
    scoAttrs.put("_vendor", "Instruction Set");
    scoAttrs.put("_language", cl.getOption("-language"));

    // The root block wraps the single SCO; blocks is then emptied and reused so the content
    // wrapper holds only the root block.
    Object rootBlock = createBlock(doc, scoAttrs, blocks);
    blocks.setSize(0);
    blocks.addElement(rootBlock);
    scoAttrs.clear();

    Object courseContentWrapper = createContent(doc, scoAttrs, blocks);
    // The document is first created with null arguments and then passed again with empty
    // attributes and the content wrapper before being written.
    createDocument(doc, scoAttrs, courseContentWrapper);
    writeDocument(doc, spcsfFile);
  }

  // Extracts the course title and description from the course description page
  private Hashtable parseDFile(String dFile)
    throws IOException, ConversionException {

    Hashtable ht = new Hashtable();
    String dData = slurpFile(dFile, " ");

    // A file holding only whitespace is rejected before any marker search.
    if (dData.trim().length() == 0) {
      throw new ConversionException(dFile, "File is empty");
    }

    String marker = titleMarker;
    int i = dData.indexOf(marker);
    if (i == -1)
      throw new ConversionException(
        dFile,
        "Cannot find marker \"" + marker + "\"");
    // For input such as <td class="TopicTitle">Intro</td>, j lands on the '>' after the marker,
    // and the title is "Intro".
    int j = dData.indexOf(">", i);
    i = j + 1;
    j = dData.indexOf("<", i);
    String courseTitle = dData.substring(i, j);
    ht.put(IS_TITLE, courseTitle);

    marker = startOfDescriptionMarker;
    i = dData.indexOf(marker);
    if (i == -1)
      throw new ConversionException(
        dFile,
        "Cannot find marker \"" + marker + "\"");
    // Skips past the marker text itself, so the heading "Course Overview" is not part of the
    // description.
    i += marker.length();
    marker = endOfDescriptionMarker;
    j = dData.indexOf(marker);
    if (j == -1)
      throw new ConversionException(
        dFile,
        "Cannot find marker \"" + marker + "\"");
    // The end marker must come after the start marker; otherwise substring would fail on a
    // negative range.
    if (j < i)
      throw new ConversionException(
        dFile,
        "Marker \""
          + marker
          + "\" occurs before marker \""
          + startOfDescriptionMarker
          + "\"");
    // HTML tags are stripped from the slice, and an empty result is treated as a conversion error.
    String description = filterHTMLTags(dData.substring(i, j), " ");
    if (description.length() == 0) {
      throw new ConversionException(
        dFile,
        "No description could be extracted i=" + i + " j=" + j);
    }
    ht.put(IS_DESCRIPTION, description);
    return ht;
  }

  /**
   * The match is case-sensitive, so names ending in .HTM are not counted.
   */
  private boolean accept(String name) {
    if (name.endsWith(".htm") || name.endsWith(".html"))
      return true;
    else
      return false; // don't accept
  }

  private int getMaxNumberOfQuestions() throws IOException {
    return doRecursiveSearch(new File(courseDir), cl.getOption(QUESTION_OPTION));
  }

  private int doRecursiveSearch(File startingPoint, String searchString)
    throws IOException {

    int numMatches = 0;
    // Sums hits over every entry, recursing into subdirectories and counting only accepted HTML
    // files.
    String[] fileList = startingPoint.list();
    File file = null;
    String fileName = null;

    for (int i = 0; i < fileList.length; i++) {
      // Each child is built from the canonical path of its parent directory.
      file =
        new File(
          startingPoint.getCanonicalPath()
            + File.separator
            + fileList[i]);
      if (file.isDirectory()) {
        numMatches += doRecursiveSearch(file, searchString);
      } else if (accept(fileList[i])) {
        numMatches += countHits(file, searchString);
      }
    }
    return numMatches;
  }

  private int countHits(File file, String searchString) throws IOException {
    String fileData = slurpFile(file, " ");
    int numHits = 0, fromIndex = 0;
    int i = 0;
    // Searching resumes one character after each match, so overlapping matches count separately:
    // "aa" in "aaa" gives 2.
    while (fromIndex < fileData.length()) {
      i = fileData.indexOf(searchString, fromIndex);
      if (i != -1) {
        ++numHits;
        fromIndex = i + 1;
      } else
        break;
    }
    return numHits;
  }
}
