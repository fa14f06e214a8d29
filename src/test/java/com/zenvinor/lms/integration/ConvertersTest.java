/*
 * Runs each course converter through its main or library entry point, on small fixtures built with
 * the AiccL1ConverterTest helpers. It checks fragments of the written course XML: where language,
 * audience, prerequisites and duration come from, how E3 topics are numbered, the mentoring output
 * folders and objectives, IT descriptions and instruction-set scores. It also checks the error
 * message for a DES file without a developer id.
 */
package com.zenvinor.lms.integration;

import static com.zenvinor.lms.integration.AiccL1ConverterTest.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConvertersTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Cuts DES just before "J1", keeping the B1, A1 and A2 rows but no objective row.
   */
  static final String DES2 = DES.substring(0, DES.indexOf("\"J1\""));

  @Test
  public void classicCourseTakesLanguageFromInstallInfAndControlFile() throws Exception {
    File dir = new File(tmp.getRoot(), "crs1");
    // p follows the write order: [0..3] are the au, crs, cst and des files, [4] is install.inf,
    // [5] is the summary page and [6] is the control file.
    String[] p = write(dir, "crs1.au", AU, "crs1.crs", CRS.replace("CRS1", "crs1"), "crs1.cst", CST, "crs1.des", DES2,
        "install.inf", "[Install]\nLanguage=fra\n",
        "crs1.htm", "<script>\nvar sAudience = \"Managers\";\nvar sPrerequisites = \"None\";\nvar sCourseDuration = \"About 45 minutes\";\n",
        "crs1_control.xml", "<control><audience>Team leads</audience><duration>1:30 hours</duration></control>");
    File out = new File(tmp.getRoot(), "out.xml");
    CommandLine cl = new CommandLine();
    cl.processCommonOptions(new String[] {"-summaryFile", p[5], "-skin", "french"}, 0, new String[] {"-summaryFile", "-skin"});
    ClassicSMFConverter c = new ClassicSMFConverter(p[0], p[1], p[2], p[3], out.getPath(), cl);
    // The constructor is expected to read Language=fra from install.inf in the course folder.
    assertEquals("fra", c.getCourseLang());
    capture(() -> ClassicSMFConverter.main(new String[] {p[0], p[1], p[2], p[3], out.getPath(), "-summaryFile", p[5], "-skin", "french"}));
    String xml = read(out);
    // Audience and duration come from the control file, Team leads and 1:30 hours, rather than the
    // page's Managers and About 45 minutes. Prerequisites are missing from the control file, so
    // they come from the page.
    assertTrue(xml, xml.contains("<_targetAudience>Team leads</_targetAudience>"));
    assertTrue(xml.contains("<_prerequisites>None</_prerequisites>"));
    assertTrue(xml.contains("<_courseDuration>1:30 hours</_courseDuration>"));
    assertTrue(xml.contains("<_skin>french</_skin>"));
    assertTrue(xml.contains("<parameterString>CRS_DIR=crs1</parameterString>"));
    // Without -summaryFile the target audience is expected to be empty, even though the control
    // file is still next to the course.
    capture(() -> ClassicSMFConverter.main(new String[] {p[0], p[1], p[2], p[3], out.getPath() + "2"}));
    assertTrue(read(new File(out.getPath() + "2")).contains("<_targetAudience></_targetAudience>"));
  }

  @Test
  public void e3CourseGetsTopicsLanguageAndControlDuration() throws Exception {
    File dir = new File(tmp.getRoot(), "crs2");
    String[] p = write(dir, "crs2.au", AU, "crs2.crs", CRS.replace("CRS1", "crs2").replace("Sample Course", "Cours Fran\u00e7ais"),
        "crs2.cst", CST, "crs2.des", DES2);
    // Re-encodes the .crs as ISO-8859-1, so ç becomes one byte. With the -langxml file naming that
    // encoding for french, the title must still read Cours Français.
    Files.write(new File(p[1]).toPath(), read(new File(p[1])).getBytes("ISO-8859-1"));
    String[] q = write(new File(dir, "fr"),
        "module.xml", "<module><topic module_src=\"p.html?lang=fr\" duration=\"600\">"
            + "<xmlfile id=\"t1\" name=\"Getting Started\"/><xmlfile id=\"t2\" name=\"Going Further\" assessment=\"yes\"/></topic></module>",
        "crs2.htm", "<script>\nvar sAudience = \"Analysts\";\nvar sPrerequisites = \"Basic skills\";\nvar sCourseDuration = \"10 minutes\";\n",
        "crs2_control.xml", "<control><duration>2:15 hours</duration></control>");
    String[] l = write(tmp.getRoot(), "lang2encoding.xml",
        "<languages><language><name>french</name><code>fr</code><encoding>ISO-8859-1</encoding></language></languages>");
    File out = new File(tmp.getRoot(), "out.xml");
    // q[0] is module.xml and q[1] is the summary page. -skin german is expected in _skin as given,
    // although the content folder is fr.
    capture(() -> E3SMFConverter.main(new String[] {p[0], p[1], p[2], p[3], out.getPath(), "-moduleFile", q[0],
        "-summaryFile", q[1], "-skin", "german", "-langxml", l[0]}));
    String xml = read(out);
    assertTrue(xml, xml.contains("<title>Cours Fran\u00e7ais</title>"));
    // Topics are numbered in module order from 1, with ids sf3_<xmlfile id>. assessment="yes"
    // gives 1 and no attribute gives 0. Duration comes from the control file, 2:15 hours, not from
    // the page or the topic's 600.
    assertTrue(xml.contains("<_E3_Topic id=\"sf3_t1\"><_sequence>1</_sequence><_name>Getting Started</_name><_assessment>0</_assessment>"));
    assertTrue(xml.contains("<_E3_Topic id=\"sf3_t2\"><_sequence>2</_sequence><_name>Going Further</_name><_assessment>1</_assessment>"));
    assertTrue(xml.contains("<parameterString>XML_URL=../crs2/fr/module.xml</parameterString>"));
    assertTrue(xml.contains("<_courseDuration>2:15 hours</_courseDuration>"));
    assertTrue(xml.contains("<_targetAudience>Analysts</_targetAudience>"));
    assertTrue(xml.contains("<_skin>german</_skin>"));
    // A module file without a topic writes no course XML.
    String[] bad = write(new File(dir, "fr"), "bad.xml", "<module><xmlfile id=\"t1\" name=\"Getting Started\"/></module>");
    File out2 = new File(tmp.getRoot(), "out2.xml");
    capture(() -> E3SMFConverter.main(new String[] {p[0], p[1], p[2], p[3], out2.getPath(), "-moduleFile", bad[0], "-summaryFile", q[1]}));
    assertFalse(out2.exists());
  }

  @Test
  public void e3UsageNamesTheSkinOption() {
    String usage = capture(() -> E3SMFConverter.showUsage("E3SMFConverter", new CommandLine()));
    assertTrue(usage.contains("-skin <langcode>"));
    assertFalse(usage.contains("-skinLanguage"));
  }

  @Test
  public void mentoringCourseIsWrittenBelowTheOutputFolder() throws Exception {
    File outDir = new File(tmp.getRoot(), "out");
    // -objective splits on $$$ into J0000 and J0001. Without -LL the folder and file are named mnt
    // plus the lower-cased id, so JAV101 gives mntjav101. With -LL the id is used as given.
    capture(() -> MentoringSMFConverter.main(new String[] {"-template", "mentoring_template.xml", "-title", "Java Mentoring",
        "-description", "Mentoring for Java", "-partid", "P1", "-vendor", "Acme", "-id", "JAV101", "-dir", outDir.getPath(),
        "-target_audience", "Developers", "-prerequisites", "None", "-objective", "Write classes$$$Use threads"}));
    String xml = read(new File(outDir, "mntjav101/spcsf/mntjav101.xml"));
    assertTrue(xml.contains("<title>Java Mentoring</title>"));
    assertTrue(xml.contains("<_targetAudience>Developers</_targetAudience>"));
    assertTrue(xml.contains("<_objective id=\"J0000\"><_vendorAssignedID>mntjav101</_vendorAssignedID><title></title><description>Write classes</description>"));
    assertTrue(xml.contains("<description>Use threads</description>"));
    assertTrue(xml.contains("<_objectiveMembers>J0000,J0001</_objectiveMembers>"));
    assertTrue(xml.contains("partid=P1"));
    assertFalse(xml.contains("$$TITLE$$"));
    capture(() -> MentoringSMFConverter.main(new String[] {"-template", "mentoring_template.xml", "-title", "Java Mentoring",
        "-description", "Mentoring for Java", "-partid", "P1", "-vendor", "Acme", "-id", "JAV101", "-dir", outDir.getPath(),
        "-target_audience", "Developers", "-prerequisites", "None", "-LL", "-objective", "Write classes"}));
    assertTrue(read(new File(outDir, "JAV101/spcsf/JAV101.xml")).contains("<description>Write classes</description>"));
  }

  @Test
  public void itCourseReadsAudienceAndDurationFromTheDescription() throws Exception {
    // Adds Target Audience and Duration lines to the CRS description. Only the first line must
    // stay in the CDATA description, and the other two fill _targetAudience and _courseDuration.
    String crs = CRS.replace("A small sample course.\n", "An IT course.\nTarget Audience: Admins\nDuration: 2 hours\n");
    String[] p = write(tmp.getRoot(), "c.au", AU, "c.crs", crs, "c.cst", CST, "c.des", DES2);
    File out = new File(tmp.getRoot(), "out.xml");
    capture(() -> ITConverter.main(new String[] {p[0], p[1], p[2], p[3], out.getPath()}));
    String xml = read(out);
    assertTrue(xml, xml.contains("<description><![CDATA[An IT course.]]></description>"));
    assertTrue(xml.contains("<_targetAudience>Admins</_targetAudience>"));
    assertTrue(xml.contains("<_courseDuration>2 hours</_courseDuration>"));
  }

  @Test
  public void instructionSetCourseIsOneSco() throws Exception {
    File dir = new File(tmp.getRoot(), "921");
    write(dir, "d921.htm", "<html>\n<h1 class=\"TopicTitle\">Networking Basics</h1>\n<h2>Course Overview</h2><p>Learn networks.</p>\n"
        + "<h2>Course Prerequisites</h2>\n");
    // Two links set scoreFlag=1, matching _maxScore 2. The SCO id is A plus the folder name 921.
    // The location is the base URL followed by /index.htm, and the title comes from the TopicTitle
    // heading.
    write(new File(dir, "pages"), "q.htm", "<html>\n<a href=\"javascript:window.top.scoreFlag=1;window.next()\">\n"
        + "<a href=\"javascript:window.top.scoreFlag=1;window.next()\">\n");
    File out = new File(tmp.getRoot(), "out.xml");
    capture(() -> InstructionSetConverter.main(new String[] {dir.getPath(), "http://is/921", out.getPath()}));
    String xml = read(out);
    assertTrue(xml, xml.contains("<sco id=\"A921\">"));
    assertTrue(xml.contains("<title>Networking Basics</title>"));
    assertTrue(xml.contains("<location>http://is/921/index.htm</location>"));
    assertTrue(xml.contains("<_maxScore>2</_maxScore>"));
  }

  @Test
  public void expressToolkitConvertsThroughTheLibraryCall() throws Exception {
    String[] p = write(tmp.getRoot(), "c.au", AU, "c.crs", CRS, "c.cst", CST, "c.des", DES);
    File out = new File(tmp.getRoot(), "out.xml");
    // The static Convert takes the four AICC paths and the output path, with no options.
    capture(() -> AICCL1ConverterForExpressToolkit.Convert(p[0], p[1], p[2], p[3], out.getPath()));
    assertTrue(read(out).contains("<sco id=\"A2\">"));
  }

  @Test
  public void desRowWithoutDeveloperIdNamesTheDesFile() throws Exception {
    String[] p = write(tmp.getRoot(), "c.au", AU, "c.crs", CRS, "c.cst", CST,
        "c.des", "\"system_id\",\"title\",\"description\"\n\"B1\",\"Block One\",\"The block\"\n\"A1\",\"L1\",\"\"\n\"A2\",\"L2\",\"\"\n");
    AiccL1Converter c = new AiccL1Converter(p[0], p[1], p[2], p[3], tmp.getRoot() + "/o.xml", new CommandLine());
    try {
      capture(() -> {
        try {
          c.parseData();
          c.emitCSF();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
      fail();
    } catch (RuntimeException e) {
      assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains(p[3]));
    }
  }
}
