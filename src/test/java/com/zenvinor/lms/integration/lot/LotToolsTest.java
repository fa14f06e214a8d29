/*
 * Exercises the LOT tools on course folders built here. IMS manifests and old AICC files become
 * module.xml, elo<n>.xml and rewritten FS files; catalogs are split into one course per object;
 * the results are converted to course XML, zipped and validated. Ids take the form
 * _lot_<companycode>_<courseid>, so -companycode abc with -courseid c3 gives _lot_abc_c3. Options
 * are mostly passed as one string from lrnArgs, and outputs are checked by reading them back, or
 * by DOM parsing where escaping matters.
 */
package com.zenvinor.lms.integration.lot;

import static com.zenvinor.lms.integration.AiccL1ConverterTest.*;
import static org.junit.Assert.*;

import com.zenvinor.PostInstallTest;
import com.zenvinor.lms.integration.LOTModuleSMFConverter;
import com.zenvinor.lms.integration.LOTSMFConverter;
import com.zenvinor.lms.integration.lot.aicc.AICCSplitter;
import com.zenvinor.lms.integration.lot.ims.IMSSplitter;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LotToolsTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Builds a manifest with description About <title> and items I1 and I2, which point through R1
   * and R2 at href1 and href2. Hrefs are inserted as given, so any XML escapes must already be in
   * them.
   */
  static String manifest(String title, String href1, String href2) {
    return "<manifest identifier=\"M1\"><metadata><record><general><title><langstring>" + title + "</langstring></title>"
        + "<description><langstring>About " + title + "</langstring></description></general></record></metadata>"
        + "<organizations><tableofcontents><item identifier=\"I1\" identifierref=\"R1\" title=\"Lesson One\"/>"
        + "<item identifier=\"I2\" identifierref=\"R2\" title=\"Lesson Two\"/></tableofcontents></organizations>"
        + "<resources><resource identifier=\"R1\" href=\"" + href1 + "\"/><resource identifier=\"R2\" href=\"" + href2 + "\"/></resources></manifest>";
  }

  /** An IMS course folder: FS/imsmanifest.xml. */
  File lrnCourse(File parent, String name) throws Exception {
    File dir = new File(parent, name);
    write(dir, "FS/imsmanifest.xml", manifest("Course " + name, name + "/lo1/index.htm", name + "/lo2/index.htm"));
    return dir;
  }

  /** An old AICC course: FS/course.au, .crs, .des, .cst, three units. */
  File oldCourse(File parent, String name) throws Exception {
    File dir = new File(parent, name);
    // A1's row names the course and has an empty description, and A3 launches a bare index.htm
    // with no mastery score. The CRS gets a blank line before each section and its title and
    // description replaced with Catalog <name> and Old course description.
    write(dir, "FS/course.au", "\"System_ID\",\"Type\",\"Command_Line\",\"File_Name\",\"Max_Score\",\"Mastery_Score\",\"Max_Time_Allowed\",\"Time_Limit_Action\",\"System_Vendor\",\"Core_Vendor\",\"Web_Launch\",\"AU_Password\"\n"
        + "\"A1\",\"Lesson\",\"\",\"" + name + "/intro/index.htm\",\"100\",\"80\",\"\",\"\",\"\",\"\",\"\",\"\"\n"
        + "\"A2\",\"Lesson\",\"\",\"" + name + "/part1/index.htm\",\"100\",\"80\",\"\",\"\",\"\",\"\",\"\",\"\"\n"
        + "\"A3\",\"Lesson\",\"\",\"index.htm\",\"100\",\"\",\"\",\"\",\"\",\"\",\"\",\"\"\n",
        "FS/course.des", "\"System_ID\",\"Title\",\"Description\",\"Developer_ID\"\n\"A1\",\"Old Course " + name + "\",\"\",\"d1\"\n"
        + "\"A2\",\"First Lesson\",\"Lesson one\",\"d2\"\n\"A3\",\"Second Lesson\",\"Lesson two\",\"d3\"\n",
        "FS/course.crs", CRS.replace("Sample Course", "Catalog " + name).replace("A small sample course.", "Old course description.").replace("\n[", "\n\n["),
        "FS/course.cst", "\"block\",\"member\",\"member\",\"member\"\n\"root\",\"A1\",\"A2\",\"A3\"\n");
    return dir;
  }

  static String lrnArgs(File dir, String id) {
    // Callers split the result on spaces, so dir must contain no space.
    return "-courseid " + id + " -companycode abc -coursepath " + dir + " -coursecreator Acme -coursesystem LOT";
  }

  @Test
  public void lotProcessorGivesEachCourseItsOwnModulePath() throws Exception {
    File root = tmp.getRoot();
    File c1 = lrnCourse(root, "crs1"), c3 = lrnCourse(root, "crs3");
    File o5 = oldCourse(root, "crs5"), o6 = oldCourse(root, "crs6");
    // The lrn.txt entries are separated by a blank line. In aicc.txt only crs5 gets
    // -launchmodulemap, -duration 30 and -cstfile. spcsf.txt lists the IMS course folders.
    String[] f = write(root, "lrn.txt", lrnArgs(c1, "c1") + " -duration 30\n\n" + lrnArgs(c3, "c3") + "\n",
        "aicc.txt", lrnArgs(o5, "c5") + " -launchmodulemap true -duration 30 -cstfile " + o5 + "/FS/course.cst\n" + lrnArgs(o6, "c6") + "\n",
        "spcsf.txt", c1 + "\n" + c3 + "\n");
    capture(() -> LOTProcessor.main(new String[] {"-lrncourses", f[0], "-aicccourses", f[1], "-spcsfcourses", f[2]}));
    // Old AICC courses are rewritten in place, with XML_URL=../<folder>/module.xml&online=false.
    // Duration is 30 where given and 0 otherwise.
    assertTrue(read(new File(o5, "FS/course.au")).contains("XML_URL=../crs5/module.xml&online=false"));
    assertTrue(read(new File(o5, "module.xml")).contains("duration=\"30\""));
    String module6 = read(new File(o6, "module.xml"));
    // Without -launchmodulemap, crs6's topic is named after its first DES row and its CST keeps
    // the original root row.
    assertTrue(module6, module6.contains("duration=\"0\"") && module6.contains("<topic id=\"_lot_abc_c6\" name=\"Old Course crs6\""));
    assertFalse(read(new File(o6, "FS/course.cst")).contains("\"root\", \"A0000\""));
    // IMS courses get a new folder _lot_abc_<id> next to the course, but their XML_URL still names
    // the course folder, crs1 or crs3.
    String au1 = read(new File(root, "_lot_abc_c1/FS/course.au"));
    String au3 = read(new File(root, "_lot_abc_c3/FS/course.au"));
    assertTrue(au1, au1.contains("XML_URL=../crs1/module.xml&online=false"));
    assertTrue(au3, au3.contains("XML_URL=../crs3/module.xml&online=false"));
    assertTrue(read(new File(root, "_lot_abc_c3/module.xml")).contains("duration=\"0\""));
    String xml = read(new File(root, "_lot_abc_c3/SPCSF/_lot_abc_c3.xml"));
    // Topic ids are sf3_ plus the course id and number, giving sf3__lot_abc_c3_1, and the & in
    // XML_URL is escaped.
    assertTrue(xml, xml.contains("XML_URL=../_lot_abc_c3/elo1.xml&amp;online=false<"));
    assertTrue(xml.contains("<_E3_Topic id=\"sf3__lot_abc_c3_1\">"));
  }

  @Test
  public void lrnProcessorWritesLotFilesFromTheManifest() throws Exception {
    File dir = new File(tmp.getRoot(), "course9");
    dir.mkdirs();
    // Passes an outside manifest with -manifestpath. Its first href holds an escaped query, and
    // its first title is Q&amp;A.
    String[] m = write(tmp.getRoot(), "other.xml", manifest("Elsewhere", "x/lo1/index.htm?a=1&amp;b=2", "x/lo2/index.htm").replace("Lesson One", "Q&amp;A"));
    capture(() -> LRNProcessor.main((lrnArgs(dir, "C9") + " -manifestpath " + m[0]).split(" ")));
    // DOM parsing must give lo1/index.htm?a=1&b=2 for src: the leading x/ is dropped and the
    // escaped & is restored to &.
    assertEquals("lo1/index.htm?a=1&b=2", DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dir, "elo1.xml"))
        .getDocumentElement().getElementsByTagName("topic").item(0).getAttributes().getNamedItem("src").getNodeValue());
    String module = read(new File(dir, "module.xml"));
    assertTrue(module, module.contains("<topic id=\"_lot_abc_c9\" name=\"Elsewhere\""));
    assertTrue(module.contains("objective=\"About Elsewhere\""));
    // xmlfile ids are _lot_abc_c9_<n> with src elo<n>.xml, and the titles stay escaped.
    assertTrue(module.contains("<xmlfile id=\"_lot_abc_c9_1\" name=\"Q&amp;A\" src=\"elo1.xml\""));
    assertTrue(module.contains("<xmlfile id=\"_lot_abc_c9_2\" name=\"Lesson Two\" src=\"elo2.xml\""));
    assertTrue(read(new File(dir, "elo2.xml")).contains("src= \"lo2/index.htm\""));
    assertTrue(read(new File(dir, "FS/course.des")).contains("\"_lot_abc_c9\", \"Elsewhere\", \"About Elsewhere\""));
    assertTrue(read(new File(dir, "FS/course.crs")).contains("course_id =_lot_abc_c9"));
    assertTrue(read(new File(dir, "FS/course.cst")).contains("\"root\", \"A0000\""));
  }

  @Test
  public void convertOldAiccNamesTheCourseAfterItsFirstRow() throws Exception {
    File o5 = oldCourse(tmp.getRoot(), "crs5");
    // Without -launchmodulemap, the title is A1's DES title, and its empty description becomes
    // Description not available. xmlfile ids follow AU order, so A2 gets _2 and A3's bare
    // index.htm gives src /index.htm.
    capture(() -> ConvertOldAICC.main(lrnArgs(o5, "c5").split(" ")));
    assertTrue(read(new File(o5, "FS/course.crs")).contains("course_title =Old Course crs5"));
    String module = read(new File(o5, "module.xml"));
    assertTrue(module, module.contains("objective=\"Description not available\""));
    assertTrue(module.contains("<xmlfile id=\"_lot_abc_c5_2\" name=\"First Lesson\""));
    assertTrue(read(new File(o5, "elo3.xml")).contains("src= \"/index.htm\""));

    File o6 = oldCourse(tmp.getRoot(), "crs6");
    // With -launchmodulemap true, the topic name and objective come from the CRS. The CRS keeps
    // max_normal, the CST gets root A0000, and crs6/part1/index.htm becomes /part1/index.htm.
    capture(() -> ConvertOldAICC.main((lrnArgs(o6, "c6") + " -launchmodulemap true").split(" ")));
    module = read(new File(o6, "module.xml"));
    assertTrue(module, module.contains("<topic id=\"_lot_abc_c6\" name=\"Catalog crs6\""));
    assertTrue(module.contains("objective=\"Old course description.\""));
    assertTrue(read(new File(o6, "FS/course.crs")).contains("max_normal =99"));
    assertTrue(module.contains("<xmlfile id=\"_lot_abc_c6_3\" name=\"Second Lesson\""));
    assertTrue(read(new File(o6, "FS/course.cst")).contains("\"root\", \"A0000\""));
    assertTrue(read(new File(o6, "elo2.xml")).contains("src= \"/part1/index.htm\""));
  }

  @Test
  public void aiccSplitterMakesOneCourseFolderPerAu() throws Exception {
    File cat = new File(tmp.getRoot(), "cat");
    new File(cat, "lo1").mkdirs();
    new File(cat, "lo2").mkdirs();
    write(new File(cat, "FS"), "cat.au", "\"System_ID\",\"Type\",\"Command_Line\",\"File_Name\",\"Max_Score\",\"Mastery_Score\",\"Max_Time_Allowed\",\"Time_Limit_Action\",\"System_Vendor\",\"Core_Vendor\",\"Web_Launch\",\"AU_Password\"\n"
        + "\"A1\",\"Lesson\",\"\",\"cat/lo1/index.htm\",\"100\",\"80\",\"\",\"\",\"\",\"\",\"\",\"\"\n"
        + "\"A2\",\"Lesson\",\"\",\"cat/lo2/start.htm\",\"100\",\"80\",\"\",\"\",\"\",\"\",\"\",\"\"\n",
        "cat.des", "\"System_ID\",\"Title\",\"Description\",\"Developer_ID\"\n\"A1\",\"Object One\",\"First\",\"o1\"\n\"A2\",\"Object Two\",\"Second\",\"o2\"\n",
        "cat.cst", "\"block\",\"member\",\"member\"\n\"root\",\"A1\",\"A2\"\n");
    capture(() -> AICCSplitter.main(new String[] {cat.getPath()}));
    // Each AU becomes a course in its own content folder. launchurl.txt keeps just the launch file
    // name, the .au launches ../cat/lo2/elo.xml, and the DES row becomes A0000 with the AU's
    // developer id and title.
    assertEquals("start.htm", read(new File(cat, "lo2/FS/launchurl.txt")));
    assertTrue(read(new File(cat, "lo2/FS/course.au")).contains("\"../cat/lo2/elo.xml\""));
    assertTrue(read(new File(cat, "lo2/FS/course.des")).contains("\"A0000\", \"o2\", \"Object Two\""));
    assertTrue(read(new File(cat, "lo1/FS/course.des")).contains("\"A0000\", \"o1\", \"Object One\""));
    assertTrue(new File(cat, "lo1/FS/course.cst").exists() && new File(cat, "lo1/FS/course.crs").exists());
  }

  @Test
  public void imsSplitterWritesOneWellFormedManifestPerObject() throws Exception {
    File root = new File(tmp.getRoot(), "ims");
    // Puts an item I0 whose R0 has no resource ahead of I1 and I2.
    write(root, "FS/imsmanifest.xml", manifest("Catalog", "lo1/index.htm", "lo2/index.htm")
        .replace("<tableofcontents>", "<tableofcontents><item identifier=\"I0\" identifierref=\"R0\" title=\"No resource\"/>"));
    new File(root, "lo1").mkdirs();
    new File(root, "lo2").mkdirs();
    capture(() -> IMSSplitter.main(new String[] {root.getPath()}));
    File lo2 = new File(root, "lo2/FS/imsmanifest.xml");
    org.w3c.dom.Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(lo2);
    assertEquals("lo2/index.htm", ((org.w3c.dom.Element) d.getElementsByTagName("file").item(0)).getAttribute("href"));
    assertEquals("Lesson Two", ((org.w3c.dom.Element) d.getElementsByTagName("item").item(0)).getAttribute("title"));
    assertTrue(new File(root, "lo1/FS/imsmanifest.xml").exists());
    String out = capture(() -> DOMParser.main(new String[] {lo2.getPath()}));
    assertTrue(out, out.contains("root name = manifest"));
    // A folder without a manifest is expected to end with a printed error, not an exception.
    out = capture(() -> IMSSplitter.main(new String[] {new File(tmp.getRoot(), "none").getPath()}));
    assertTrue(out, out.contains("Error: Unable to parse imsmanifest file"));
  }

  @Test
  public void lotSmfConvertersWriteTheCourseXmlOfALotCourse() throws Exception {
    File root = new File(tmp.getRoot(), "top");
    // The course sits at top/lrn/crs1, and its course XML is expected under _lot_abc_c1/lrn/crs1
    // beside top. XML_URL uses that same relative path.
    File course = new File(root, "lrn/crs1");
    course.mkdirs();
    String[] m = write(tmp.getRoot(), "m.xml", manifest("Course crs1", "crs1/lo1/index.htm", "crs1/lo2/index.htm"));
    capture(() -> LRNProcessor.main((lrnArgs(course, "c1") + " -manifestpath " + m[0]).split(" ")));
    capture(() -> LOTSMFConverter.main(new String[] {course.getPath(), "-coursefolder", root.getPath(), "-skin", "en"}));
    String xml = read(new File(tmp.getRoot(), "_lot_abc_c1/lrn/crs1/SPCSF/_lot_abc_c1.xml"));
    assertTrue(xml, xml.contains("XML_URL=../_lot_abc_c1/lrn/crs1/elo1.xml&amp;online=false<"));
    assertTrue(xml.contains("<_E3_Topic id=\"sf3__lot_abc_c1_2\"><_sequence>2</_sequence><_name>Lesson Two</_name>"));
    assertTrue(xml.contains("<_skin>en</_skin>"));

    // Its parent folder's name holds a backslash, the other separator.
    File o6 = oldCourse(new File(tmp.getRoot(), "a\\b"), "crs6");
    capture(() -> ConvertOldAICC.main((lrnArgs(o6, "c6") + " -launchmodulemap true").split(" ")));
    String fs = o6 + "/FS/course.";
    // Hands the four FS files and module.xml to the converter. The output must land in _lot_abc_c6
    // inside the a\b folder.
    capture(() -> LOTModuleSMFConverter.main(new String[] {o6.getPath(), fs + "au", fs + "crs", fs + "cst", fs + "des",
        "-moduleFile", o6 + "/module.xml", "-coursefolder", o6.getPath()}));
    xml = read(new File(tmp.getRoot(), "a\\b/_lot_abc_c6/SPCSF/_lot_abc_c6.xml"));
    assertTrue(xml, xml.contains("XML_URL=../_lot_abc_c6/module.xml"));
    assertTrue(xml.contains("<_E3_Topic id=\"sf3__lot_abc_c6_2\">"));
    assertTrue(xml.contains("<_name>First Lesson</_name>"));
  }

  @Test
  public void lotZipperZipsEachCourseFileOnceWithoutTheOldZip() throws Exception {
    File courses = tmp.newFolder("courses");
    write(new File(courses, "courseA"), "images/a.gif", "i", "index.htm", "x", "courseA.zip", "old");
    write(new File(courses, "notACourse"), "readme.txt", "r");
    // With -deletecoursezip true, the new zip must hold just the two course files and not the old
    // courseA.zip, and manifest.txt lists them. notACourse, which has no index.htm or images, gets
    // no zip.
    capture(() -> LOTZipper.main(new String[] {courses.getPath(), "-deletecoursezip", "true"}));
    List<String> entries = PostInstallTest.entries(new File(courses, "courseA/courseA.zip"));
    assertEquals("[courseA/images/a.gif, courseA/index.htm]", entries.toString());
    assertTrue(read(new File(courses, "courseA/manifest.txt")).contains("courseA/index.htm"));
    assertFalse(new File(courses, "notACourse/notACourse.zip").exists());
  }

  @Test
  public void lotValidatorLogsMissingAiccFilesAndInvalidTypes() throws Exception {
    File dir = tmp.newFolder("val");
    write(new File(dir, "_lot_a"), "FS/course.au", "a", "FS/course.crs", "c", "FS/course.cst", "s", "FS/course.des", "d");
    write(new File(dir, "_lot_b"), "FS/course.au", "a", "setup.exe", "x");
    assertTrue(capture(() -> LotValidator.main(new String[] {"-usage"})).contains("USAGE"));
    LotValidator.checkFile(new File(dir, "_lot_b/setup.exe"));
    // The second argument lists the extensions to flag. Findings go to lot.log in the working
    // directory, and paths there use the platform separator.
    capture(() -> LotValidator.main(new String[] {dir.getPath(), ".exe,.bat"}));
    String log = read(new File("lot.log"));
    assertTrue(log, log.contains("One or more of the AICC files are missing from _lot_b"));
    assertFalse(log.contains("missing from _lot_a"));
    assertTrue(log.contains("_lot_b" + File.separator + "setup.exe is an Invalid file type"));
  }
}
