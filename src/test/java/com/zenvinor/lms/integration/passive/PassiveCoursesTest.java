/*
 * Exercises the passive-course tools. PassiveContentConverter writes a course XML for an existing
 * content folder, and PassiveCourseCreator builds a _pc_ course folder or zip.
 * PassiveCourseBatchCreator repeats that over the lines of a CSV, and PassiveCourseCreatorAuto
 * takes every setting from a key = value data file. The student guide option turns a manifest.csv
 * into a frameset. Each test builds its input with the shared write helper, runs the tool under
 * capture, and then reads back the XML, install.inf, copied files or zip entries.
 */
package com.zenvinor.lms.integration.passive;

import static com.zenvinor.lms.integration.AiccL1ConverterTest.*;
import static org.junit.Assert.*;

import com.zenvinor.PostInstallTest;
import com.zenvinor.lms.integration.CommandLine;
import com.zenvinor.lms.integration.ConversionException;
import com.zenvinor.lms.integration.PassiveContentConverter;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PassiveCoursesTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Data file used here and by the window test. Course version 2.3 is expected to become
   * MinorVersion=3, and the width, height, scrollbars and resizable keys fill the window fields.
   */
  public static final String DATA_FILE = "title = Express Guide\ndesc = A course from a data file\npassive dir = .\npassive file = start.html\n"
      + "course code = expr1\ncourse version = 2.3\nplayer version = 1.0.0\nexternal flag = n\nduration in mins = 45\n"
      + "vendor name = Acme\nlang code = frFR\nwindow width = 800\nwindow height = 600\nscrollbars flag = y\nresizable flag = y\n";

  /**
   * Content folder with a start page and a nested image, so the tests can check that subfolders
   * are copied.
   */
  File content() throws Exception {
    File dir = new File(tmp.getRoot(), "content");
    write(dir, "index.html", "<html>Java</html>", "img/a.gif", "x");
    return dir;
  }

  @Test
  public void contentConverterTakesDownloadableAndTheGivenParameterString() throws Exception {
    File dir = content();
    File out = new File(tmp.getRoot(), "out.xml");
    // Positional arguments are the content folder, start file, title, description, course code and
    // output XML, followed by options as name and value pairs.
    capture(() -> PassiveContentConverter.main(new String[] {dir.getPath(), "index.html", "Java Ref", "About Java", "javaref1",
        out.getPath(), "-downloadable", "no", "-language", "deDE"}));
    String xml = read(out);
    assertTrue(xml, xml.contains("<_download allow=\"no\"/>"));
    // Without -parameterString the start file is addressed as ../content/<content folder
    // name>/<start file>.
    assertTrue(xml.contains("<parameterString>PASSIVE_CONTENT=../content/content/index.html</parameterString>"));
    assertTrue(xml.contains("<_language>deDE</_language>"));
    capture(() -> PassiveContentConverter.main(new String[] {dir.getPath(), "index.html", "Java Ref", "About Java", "javaref1",
        out.getPath(), "-parameterString", "URL=x&mode=2"}));
    // A given parameter string replaces the derived one as it is, apart from XML escaping of the
    // ampersand.
    assertTrue(read(out).contains("<parameterString>URL=x&amp;mode=2</parameterString>"));
  }

  @Test
  public void courseCreatorBuildsTheCourseFolderAndZip() throws Exception {
    File dir = content();
    File out = tmp.newFolder("out");
    // The course folder name is the code in lower case with a _pc_ prefix, so JavaRef1 becomes
    // _pc_javaref1. Version 1.2 splits into MajorVersion=1 and MinorVersion=2.
    capture(() -> PassiveCourseCreator.main(new String[] {out.getPath(), dir + "/index.html", "Java Ref", "About Java", "JavaRef1", "1.2",
        "-passiveContentDir", dir.getPath()}));
    File course = new File(out, "_pc_javaref1");
    assertTrue(read(new File(course, "install.inf")).contains("MajorVersion=1"));
    assertTrue(read(new File(course, "install.inf")).contains("MinorVersion=2"));
    assertTrue(read(new File(course, "version.properties")).contains("PASSIVE_PLAYER_VERSION="));
    assertTrue(new File(course, "img/a.gif").exists());
    assertTrue(read(new File(course, "spcsf/_pc_javaref1.xml")).contains("<title>Java Ref</title>"));

    // External content is given as a URL with no content folder. With -zipFile yes the zip has
    // remote1 as its root, and out has no remote1 folder afterwards.
    capture(() -> PassiveCourseCreator.main(new String[] {out.getPath(), "http://host/course/start.html", "Remote", "External", "remote1", "1.0",
        "-externalContent", "yes", "-zipFile", "yes", "-LL"}));
    List<String> zip = PostInstallTest.entries(new File(out, "remote1.zip"));
    assertTrue(zip.toString(), zip.contains("remote1/spcsf/remote1.xml"));
    assertFalse(new File(out, "remote1").exists());
  }

  @Test
  public void courseVersionMustBeMajorDotMinor() throws Exception {
    File dir = content();
    File out = tmp.newFolder("out");
    // Both a zero major version and a non-numeric version must be rejected; fail names whichever
    // version was wrongly accepted.
    for (String version : new String[] {"0.5", "abc"}) {
      try {
        new PassiveCourseCreator().createPassiveCourse(out.getPath(), dir + "/index.html", null, null, "T", "D", "code1", version, new CommandLine());
        fail(version);
      } catch (ConversionException e) {
        assertTrue(e.getMessage(), e.getMessage().contains("Bad format for course version"));
      }
    }
  }

  @Test
  public void studentGuideIsFilledFromTheManifest() throws Exception {
    File sg = new File(tmp.getRoot(), "sg");
    // Manifest rows start with a label, a title and a file. The All row names the guide and the
    // full file; Chapter 3 has only a label and a title, and a blank line ends the file.
    write(sg, "manifest.csv", "All,Networking Basics,full.pdf,120,-,-,yes,no\nChapter 1,Introduction,ch1.pdf,10,-,-,yes,no\n"
        + "Chapter 2,Routing & Switching,ch2.pdf,20,-,-,yes,no\nChapter 3,Summary\n\n", "full.pdf", "f", "ch1.pdf", "1");
    // ch2.pdf gets 20480 zero bytes so its listed size can be checked: 20480 / 1024 = 20, shown as
    // 20KB.
    java.nio.file.Files.write(new File(sg, "ch2.pdf").toPath(), new byte[20480]);
    File out = tmp.newFolder("out");
    capture(() -> PassiveCourseCreator.main(new String[] {out.getPath(), "toc.htm", "Networking Guide", "Student guide", "netsg", "1.0",
        "-passiveContentDir", sg.getPath(), "-sg", "yes"}));
    File course = new File(out, "_pc_netsg");
    // The start page toc.htm is written as a frameset, and its three frames are written under
    // frameset/.
    assertTrue(read(new File(course, "toc.htm")).contains("name=\"leftframe\""));
    assertTrue(read(new File(course, "frameset/top_frame.htm")).contains("<h1>Networking Basics Student Guide</h1>"));
    assertTrue(read(new File(course, "frameset/top_frame.htm")).contains(">File Size</TD>"));
    String left = read(new File(course, "frameset/left_frame.htm"));
    // The left frame links each chapter and the All row, relabelled All Chapters, through loadEkit
    // with paths one folder up.
    assertTrue(left, left.contains("loadEkit('../ch1.pdf')\">Chapter 1</A>"));
    assertTrue(left.contains("loadEkit('../full.pdf')\">All Chapters</A>"));
    assertTrue(left.contains("function loadEkit(url)"));
    String right = read(new File(course, "frameset/right_frame.htm"));
    // The right frame escapes & in titles and still lists Chapter 3 even though it has no file.
    assertTrue(right, right.contains("loadEkit('../ch2.pdf')\">Routing &amp; Switching</TD>"));
    assertTrue(right.contains("<DIV style=\"MARGIN-RIGHT: 28px\">20KB</DIV>"));
    assertTrue(right.contains("\">Summary</TD>"));
    assertTrue(new File(course, "assets/pixel.gif").exists());
    assertTrue(read(new File(course, "spcsf/_pc_netsg.xml")).contains("PASSIVE_CONTENT=../content/_pc_netsg/toc.htm"));
    // Frames that cannot be written are a failure, and a missing template folder is named.
    File noFrames = new File(tmp.getRoot(), "noFrames");
    write(noFrames, "manifest.csv", "All,Guide,full.pdf\n");
    capture(() -> assertNull(new com.zenvinor.lms.integration.passive.template.SGPage().createStudentGuidePage(noFrames, "Template")));
    try {
      FileUtilities.copyCourseFiles(new File(tmp.getRoot(), "none").getPath(), out.getPath());
      fail();
    } catch (ConversionException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("none is not a folder"));
    }
  }

  @Test
  public void batchStopsAfterAFailingLineOnlyWhenAsked() throws Exception {
    File dir = content();
    String[] batch = write(tmp.getRoot(), "batch.csv", dir + "/index.html,,," + "One,First,one,1.0\n"
        + dir + "/missing.html,,,Bad,Bad,bad,1.0\n" + dir + "/index.html,,,Three,Third,three,2.1, -zipFile yes -language deDE\n");
    File out = tmp.newFolder("out");
    capture(() -> PassiveCourseBatchCreator.main(new String[] {out.getPath(), batch[0], "-stopAfterError", "yes"}));
    assertTrue(new File(out, "_pc_one/install.inf").exists());
    assertFalse(new File(out, "_pc_three.zip").exists());
    File out2 = tmp.newFolder("out2");
    String log = capture(() -> PassiveCourseBatchCreator.main(new String[] {out2.getPath(), batch[0], "-stopAfterError", "no"}));
    assertTrue(log, log.contains("[Batch line 2] ERROR: conversion error"));
    List<String> zip = PostInstallTest.entries(new File(out2, "_pc_three.zip"));
    assertTrue(zip.contains("_pc_three/install.inf"));
    boolean logged = false;
    // The batch creator also writes a log file into the working directory's logs folder.
    for (File f : new File("logs").listFiles())
      logged |= f.getName().startsWith("PassiveCourseBatchCreator_") && read(f).contains("Line 3 done.");
    assertTrue(logged);
  }

  @Test
  public void dataFileCourseKeepsItsLanguage() throws Exception {
    File src = new File(tmp.getRoot(), "src");
    write(src, "expressguide.txt", DATA_FILE, "start.html", "<html/>", "media/m.txt", "m");
    File out = tmp.newFolder("out");
    capture(() -> {
      try {
        // The checked ConversionException is rethrown unchecked so it can leave the lambda.
        PassiveCourseCreatorAuto.createPassiveCourse(src.getPath(), out.getPath());
      } catch (ConversionException e) {
        throw new RuntimeException(e);
      }
    });
    // The folder name comes from the data file's course code; the language, vendor and minor
    // version come from its other keys.
    File course = new File(out, "_pc_expr1");
    String xml = read(new File(course, "spcsf/_pc_expr1.xml"));
    assertTrue(xml, xml.contains("<_language>frFR</_language>"));
    assertTrue(xml.contains("<_vendor>Acme</_vendor>"));
    assertTrue(read(new File(course, "install.inf")).contains("MinorVersion=3"));
    assertTrue(new File(course, "media/m.txt").exists());
    // The expected entry list names media/m.txt only as m.txt, without its folder.
    FileUtilities.zip(tmp.getRoot() + "/m.zip", src.getPath());
    assertEquals("[expressguide.txt, m.txt, start.html]", PostInstallTest.entries(new File(tmp.getRoot(), "m.zip")).toString());
  }
}
