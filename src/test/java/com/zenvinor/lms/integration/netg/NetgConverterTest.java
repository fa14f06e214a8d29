/*
 * Runs the NETG converter end to end in a child JVM against course folders built on disk, then
 * checks the SPCSF XML, generated AICC files and zips it leaves in the course and output folders,
 * and also tests the CSVParser directly. The byte helpers num, str, pascal, cat and node compose
 * NLO containers, which nlo writes to disk. nlsCourse uses them to lay out a whole NLS course,
 * optionally with AICC files. The converter tests pair such a folder with a metadata CSV, call
 * run, and read the results only after it returns, because run waits for the child to exit.
 */
package com.zenvinor.lms.integration.netg;

import static com.zenvinor.lms.integration.AiccL1ConverterTest.*;
import static org.junit.Assert.*;

import com.zenvinor.PostInstallTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetgConverterTest {
  /**
   * Gives every test a fresh root folder, removed afterwards, so course folders, CSVs and outputs
   * of different tests never collide.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  // The .nlo container of the stand-ins in stubs/netg/io (see NavigationNLO).
  static byte[] num(int n) {
    // Encodes n as four bytes, lowest byte first (little-endian); for example num(300) gives 44,
    // 1, 0, 0 because 300 is 0x12C.
    return new byte[] {(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)};
  }

  /**
   * Joins the arrays in argument order into one new array; with no arguments it returns an empty
   * array, which is how node encodes a leaf's missing children.
   */
  static byte[] cat(byte[]... parts) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] p : parts) out.write(p, 0, p.length);
    return out.toByteArray();
  }

  /**
   * Length-prefixed string: a four-byte little-endian count of UTF-8 bytes, not characters,
   * followed by those bytes.
   */
  static byte[] str(String s) {
    byte[] b = s.getBytes(StandardCharsets.UTF_8);
    return cat(num(b.length), b);
  }

  /**
   * One-byte length prefix; the cast keeps only the low eight bits, so these helpers encode names
   * correctly only up to 255 UTF-8 bytes.
   */
  static byte[] pascal(String s) {
    byte[] b = s.getBytes(StandardCharsets.UTF_8);
    return cat(new byte[] {(byte) b.length}, b);
  }

  /**
   * Layout is the tag bytes NLO1, the section count, then for each section its pascal name, a
   * four-byte data length and the data. Arguments must alternate String name and byte[] data, so
   * the count is half the argument count: two sections give 2. Parent folders are created first so
   * nested paths can be written.
   */
  static void nlo(File f, Object... namesAndData) throws Exception {
    byte[] out = cat("NLO1".getBytes(), num(namesAndData.length / 2));
    for (int i = 0; i < namesAndData.length; i += 2) {
      byte[] data = (byte[]) namesAndData[i + 1];
      out = cat(out, pascal((String) namesAndData[i]), num(data.length), data);
    }
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), out);
  }

  /**
   * Encodes one navigation node depth-first: title, flags, file, child count, then each child's
   * full encoding back to back, so a reader has to consume a whole subtree before it reaches the
   * next sibling.
   */
  static byte[] node(String title, int flags, String file, byte[]... kids) {
    return cat(str(title), num(flags), str(file), num(kids.length), cat(kids));
  }

  /** An NLS course folder: the navigation NLO <id>.nlo and two topic NLOs, with AICC files if asked. */
  static void nlsCourse(File dir, String id, boolean aicc) throws Exception {
    // A root with two topics; Topic One holds two leaves and Topic Two three, in the file order
    // t1, pre, t2, test, sim used for AICC units A1 to A5. The leaves carry different flags so the
    // tests can tell which flag row the converter derives for each topic.
    byte[] tree = node("NLO Course Title", 0, "",
        node("Topic One", 0, "", node("Lesson 1", 0, id + "_t1.nlo"), node("Pretest", 1, id + "_pre.nlo")),
        node("Topic Two", 0, "", node("Lesson 2", 0, id + "_t2.nlo"), node("Test", 2, id + "_test.nlo"), node("Sim", 12, id + "_sim.nlo")));
    // The course data section carries the id as a pascal string and the description the converter
    // is expected to use; the navigation section holds the tree built above.
    nlo(new File(dir, id + ".nlo"), "RScoursedata", cat(num(1), num(2), pascal(id), num(3), num(4), str("Description from the NLO")),
        "RSnavigation", tree);
    // Each topic NLO lists its objectives as a count followed by id and text pairs. OBJ-2 and
    // OBJ-3 differ only in letter case, and the first test expects both to end up as the single
    // objective J2.
    nlo(new File(dir, id + "_t1.nlo"), "RSobjectives", cat(num(2), str("OBJ-1"), str("Configure the router"), str("OBJ-2"), str("Secure the network")));
    nlo(new File(dir, id + "_t2.nlo"), "RSobjectives", cat(num(2), str("OBJ-3"), str("secure the network"), str("OBJ-4"), str("Monitor traffic")));
    // Without aicc only the NLO files exist, so the converter has to generate the AICC files
    // itself.
    if (!aicc) return;
    // Keeps only the header line of the shared AU sample, up to and including its first newline,
    // before the lesson rows are appended.
    StringBuilder au = new StringBuilder(AU.substring(0, AU.indexOf('\n') + 1));
    String[] files = {"t1", "pre", "t2", "test", "sim"};
    for (int i = 0; i < files.length; i++)
      au.append("\"A" + (i + 1) + "\",\"lesson\",\"\",\"" + id + "_" + files[i] + ".html\",\"100\",\"\",\"\",\"\",\"\",\"\",\"\",\"\"\n");
    // DES gives blocks B1 and B2 the topic titles and gives units A1 to A5 the titles L1 to L5,
    // which differ from the NLO node titles.
    StringBuilder des = new StringBuilder("\"system_id\",\"developer_id\",\"title\",\"description\"\n\"B1\",\"B1\",\"Topic One\",\"\"\n\"B2\",\"B2\",\"Topic Two\",\"\"\n");
    for (int i = 1; i <= 5; i++) des.append("\"A" + i + "\",\"A" + i + "\",\"L" + i + "\",\"\"\n");
    // CRS is the sample course file with its id and title replaced; its title differs from the NLO
    // title, so the assertions show which source wins. CST puts B1 and B2 under root, A1 and A2
    // under B1, and A3 to A5 under B2.
    write(dir, id + ".AU", au.toString(), id + ".DES", des.toString(), id + ".CRS", CRS.replace("CRS1", id).replace("Sample Course", "CRS title"),
        id + ".CST", "\"block\",\"member\",\"member\",\"member\"\n\"root\",\"B1\",\"B2\"\n\"B1\",\"A1\",\"A2\"\n\"B2\",\"A3\",\"A4\",\"A5\"\n");
  }

  /** Runs the converter as its README command does: its own JVM, from runtime/. */
  static String run(String... args) throws Exception {
    // Builds the command java -cp <this JVM's class path> NETGConverter followed by the given
    // arguments, using the same Java installation as the test.
    String[] cmd = new String[args.length + 4];
    cmd[0] = System.getProperty("java.home") + "/bin/java";
    cmd[1] = "-cp";
    cmd[2] = System.getProperty("java.class.path");
    cmd[3] = "com.zenvinor.lms.integration.NETGConverter";
    System.arraycopy(args, 0, cmd, 4, args.length);
    // Merging stderr into stdout lets a single read collect every message. No directory is set, so
    // the child shares the test's working directory, which is where the batch test looks for the
    // logs folder.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // Reading the output to its end before waitFor keeps the child from blocking on a full pipe.
    // The exit code is not checked; the tests judge the run by its output and its files.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    p.waitFor();
    return out;
  }

  static final String NLS_CSV = "\uFEFFexternalproductcode,productname,description,estimatedduration,releasenbr,language,audience\n"
      + "c123,Meta Title,Meta description,2.5,1.0,English,Engineers\nc124,Meta 124,Meta description,1,1.0,Klingon,Admins\n";

  @Test
  public void nlsCourseWithAiccFilesTakesTitleObjectivesAndFlagsFromItsNlos() throws Exception {
    // The folder name a_b_c123 differs from the course id c123; the XML is named after the id,
    // while the zip keeps the folder name as its root entry.
    File course = new File(tmp.getRoot(), "a_b_c123");
    nlsCourse(course, "c123", true);
    String[] csv = write(tmp.getRoot(), "nls.csv", NLS_CSV);
    File out = new File(tmp.getRoot(), "out");
    String log = run("-s", course.getPath(), "-metadata", csv[0], "-output", out.getPath());
    String xml = read(new File(course, "spcsf/c123.xml"));
    // Title and description come from the NLO rather than from the CSV's Meta Title or the CRS
    // title; the log is put in the failure message to show what the converter printed.
    assertTrue(log + xml, xml.contains("<title>NLO Course Title</title><description><![CDATA[Description from the NLO]]></description>"));
    // Audience and duration still come from the c123 CSV row, where 2.5 is written out as 2.5
    // hours.
    assertTrue(xml.contains("<_targetAudience>Engineers</_targetAudience><_courseDuration>2.5 hours</_courseDuration>"));
    assertTrue(xml.contains("<location>c123_t1.html</location><parameterString>nlo=c123_t1.nlo</parameterString>"));
    // The pretest unit's page is not listed as a lesson location.
    assertFalse(xml.contains("c123_pre.html"));
    // Topic One gets J1 and J2 and Topic Two gets J2 and J3: the case-only difference between
    // Secure and secure the network merges into J2, so four NLO objectives become three.
    assertTrue(xml.contains("<_objectiveMembers>J1,J2</_objectiveMembers>"));
    assertTrue(xml.contains("<_objectiveMembers>J2,J3</_objectiveMembers>"));
    assertTrue(xml.contains("<_objective id=\"J3\"><_vendorAssignedID>OBJ-4</_vendorAssignedID><title>Monitor traffic</title>"));
    // There is one flag row per topic, and the two rows differ according to the node flags set in
    // nlsCourse.
    assertTrue(xml.contains("<_haspreassessment>true</_haspreassessment><_hasassessment>false</_hasassessment><_hassimulation>false</_hassimulation>"));
    assertTrue(xml.contains("<_haspreassessment>false</_haspreassessment><_hasassessment>true</_hasassessment><_hassimulation>true</_hassimulation>"));
    assertTrue(PostInstallTest.entries(new File(out, "c123.zip")).contains("a_b_c123/spcsf/c123.xml"));
  }

  @Test
  public void nlsCourseWithOnlyItsNloGetsGeneratedAiccFiles() throws Exception {
    // Here the id equals the folder name. With no AICC input, the converter writes lower-case .au
    // and .cst files into the course folder.
    File course = new File(tmp.getRoot(), "a_b_c124");
    nlsCourse(course, "a_b_c124", false);
    String[] csv = write(tmp.getRoot(), "nls.csv", NLS_CSV);
    String log = run("-s", course.getPath(), "-metadata", csv[0], "-output", new File(tmp.getRoot(), "out").getPath());
    // The generated AU follows the order of the navigation leaves, so A3 is Topic Two's first
    // lesson.
    assertTrue(read(new File(course, "a_b_c124.au")).contains("\"A3\",\"lesson\",\"\",\"a_b_c124_t2.html\""));
    assertTrue(read(new File(course, "a_b_c124.cst")).contains("\"B2\",\"A3\",\"A4\",\"A5\""));
    String xml = read(new File(course, "spcsf/a_b_c124.xml"));
    assertTrue(log + xml, xml.contains("<title>NLO Course Title</title>"));
    assertTrue(xml.contains("<title>Topic Two</title>"));
    assertTrue(xml.contains("<parameterString>nlo=a_b_c124_t2.nlo</parameterString>"));
    assertTrue(xml.contains("<_hasassessment>true</_hasassessment><_hassimulation>true</_hassimulation>"));
    assertTrue(new File(tmp.getRoot(), "out/a_b_c124.zip").exists());
  }

  @Test
  public void knetCourseGetsTopicZipsAndAssessmentFlagsFromPretests() throws Exception {
    File course = new File(tmp.getRoot(), "KN0002345");
    // Builds a KNET course: a version file and an AICC folder with one subfolder per topic. Only
    // topicA's pretest data has a question.
    write(course, "version.txt", "1.2", "AICC/topicA/data/pretest.txt", "{\"questions\":[{\"q\":\"What?\"}]}",
        "AICC/topicA/index.htm", "A", "AICC/topicB/data/pretest.txt", "{\"questions\":[]}", "AICC/topicB/index.htm", "B",
        "AICC/topicB/page2.htm", "B2",
        "AICC/k.au", AU.substring(0, AU.indexOf('\n') + 1) + "\"A1\",\"lesson\",\"\",\"topicA/index.htm\",\"100\",\"\",\"\",\"\",\"\",\"\",\"GUID=a1\",\"\"\n"
            + "\"A2\",\"lesson\",\"\",\"topicB/index.htm\",\"100\",\"\",\"\",\"\",\"\",\"\",\"GUID=a2\",\"\"\n",
        "AICC/k.des", "\"system_id\",\"developer_id\",\"title\",\"description\"\n\"A1\",\"A1\",\"Topic A\",\"First\"\n\"A2\",\"A2\",\"Topic B\",\"Second\"\n",
        "AICC/k.cst", "\"block\",\"member\",\"member\"\n\"root\",\"A1\",\"A2\"\n", "AICC/k.crs", CRS.replace("CRS1", "KN0002345"));
    // The metadata row is matched on productcode KN0002345, the folder name; its objectives are
    // separated by a semicolon.
    String[] csv = write(tmp.getRoot(), "knet.csv", "productcode,externalproductcode,title,description,duration,productversion,objectives,language,audience\n"
        + "KN0002345,X1,Knet Title,Knet description,3,2.0,Plan the work;Do the work,French,Staff\n");
    File out = new File(tmp.getRoot(), "out");
    String log = run("-s", course.getPath(), "-metadata", csv[0], "-output", out.getPath());
    String xml = read(new File(course, "spcsf/KN0002345.xml"));
    assertTrue(log + xml, xml.contains("<title>Knet Title</title>"));
    // The language name French becomes the code frFR.
    assertTrue(xml.contains("<_language>frFR</_language>"));
    // The ampersand that joins topics and GUID is escaped as &amp; in the XML text.
    assertTrue(xml.contains("<parameterString>topics=topicA/topicB&amp;GUID=a2</parameterString>"));
    assertTrue(xml.contains("<_objective id=\"J1\"><_vendorAssignedID>KN0002345</_vendorAssignedID><title>Do the work</title>"));
    assertTrue(xml.contains("<_vendorAssignedID>j_unit_1</_vendorAssignedID>"));
    // Splitting on the tag and subtracting one counts how often it occurs: exactly one topic, the
    // one whose pretest has a question, reports a pre-assessment.
    assertEquals(1, xml.split("<_haspreassessment>true").length - 1);
    // Each topic gets its own lower-case zip in the course folder, which also holds pages the AU
    // does not name.
    List<String> topicB = PostInstallTest.entries(new File(course, "topicb.zip"));
    assertTrue(topicB.toString(), topicB.contains("AICC/topicB/page2.htm"));
    // A separate _top zip holds the course XML. The final zip in the output folder is lower-case
    // and has the course folder as its root.
    assertTrue(PostInstallTest.entries(new File(course, "KN0002345_top.zip")).contains("spcsf/KN0002345.xml"));
    assertTrue(PostInstallTest.entries(new File(out, "kn0002345.zip")).contains("KN0002345/version.txt"));
  }

  @Test
  public void batchConvertsEachCourseAndLogsTheCount() throws Exception {
    File batch = new File(tmp.getRoot(), "batch");
    nlsCourse(new File(batch, "a_b_c123"), "c123", true);
    nlsCourse(new File(batch, "a_b_c124"), "a_b_c124", false);
    String[] csv = write(tmp.getRoot(), "nls.csv", NLS_CSV);
    File out = new File(tmp.getRoot(), "out");
    // With -b, each subfolder of batch is one course: one has AICC files and the other has only
    // its NLO files.
    String log = run("-b", batch.getPath(), "-metadata", csv[0], "-output", out.getPath());
    assertTrue(log, log.contains("2 course(s) are converted"));
    assertTrue(new File(out, "c123.zip").exists() && new File(out, "a_b_c124.zip").exists());
    boolean logged = false;
    // The converter's log file is looked for in the logs folder of the shared working directory;
    // any file with the NETGConverter_ prefix that holds the count passes.
    for (File f : new File("logs").listFiles())
      logged |= f.getName().startsWith("NETGConverter_") && read(f).contains("2 course(s) are converted");
    assertTrue(logged);
  }

  @Test
  public void missingCourseFolderPrintsItsErrorAndTheUsage() throws Exception {
    // Only the source option is given and the folder is absent; the converter must name that
    // folder and print its usage line.
    String log = run("-s", new File(tmp.getRoot(), "nothere").getPath());
    assertTrue(log, log.contains("nothere does not exist"));
    assertTrue(log.contains("usage: NetgConverter <mode> <courseFolder>"));
  }

  @Test
  public void csvParserReadsByteOrderMarks() throws Exception {
    String[] f = write(tmp.getRoot(), "utf8.csv", NLS_CSV);
    // getFileEncoder reports the encoding from the file's leading byte order mark.
    assertEquals("UTF-8", CSVParser.getFileEncoder(f[0]));
    // getRecords maps each externalproductcode value to a Hashtable from column name to value.
    assertEquals("Meta Title", ((java.util.Hashtable) new CSVParser(f[0]).getRecords().get("c123")).get("productname"));
    File be = new File(tmp.getRoot(), "be.csv");
    // In UTF-16BE the mark becomes the bytes FE FF, and the same rows must still be found.
    Files.write(be.toPath(), NLS_CSV.getBytes("UTF-16BE"));
    assertEquals("UTF-16BE", CSVParser.getFileEncoder(be.getPath()));
    assertEquals("Meta 124", ((java.util.Hashtable) new CSVParser(be.getPath()).getRecords().get("c124")).get("productname"));
  }

  @Test
  public void csvParserKeepsRowsWithStrayQuotesOrExtraValues() throws Exception {
    // Row c1 has a quote inside an unquoted field and row c2 has more values than headers; both
    // rows, and c3 after them, must still be read.
    String[] f = write(tmp.getRoot(), "m.csv", "externalproductcode,productname\nc1,Size 5\" screen\nc2,Two,extra\nc3,Three\n");
    java.util.Hashtable records = new CSVParser(f[0]).getRecords();
    assertEquals("Size 5\" screen", ((java.util.Hashtable) records.get("c1")).get("productname"));
    // The surplus value is dropped, and productname keeps its own value.
    assertEquals("Two", ((java.util.Hashtable) records.get("c2")).get("productname"));
    assertEquals("Three", ((java.util.Hashtable) records.get("c3")).get("productname"));
  }
}
