/*
 * Runs both post-install entry points on a small content tree in a temporary folder, then checks
 * what they leave behind: course XML in each course's SPCSF folder, course zips, player zips,
 * version.properties and error.log in the working directory. The fixture strings and the write,
 * read and capture helpers come from AiccL1ConverterTest. capture keeps the tools' console output
 * out of the test run. Zip contents are checked through entries, whose sorted names let assertions
 * ignore entry order.
 */
package com.zenvinor;

import static com.zenvinor.lms.integration.AiccL1ConverterTest.*;
import static org.junit.Assert.*;

import com.zenvinor.classic.ClassicPostInstall;
import com.zenvinor.e3.E3PostInstall;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PostInstallTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Collects every entry name, with folder entries ending in '/', and sorts them so that
   * assertEquals can compare against a fixed list such as [l1.htm, l2.htm]. try-with-resources
   * closes the ZipFile even when reading fails.
   */
  public static List<String> entries(File zip) throws Exception {
    List<String> names = new ArrayList<String>();
    try (ZipFile z = new ZipFile(zip)) {
      for (java.util.Enumeration<? extends java.util.zip.ZipEntry> e = z.entries(); e.hasMoreElements();)
        names.add(e.nextElement().getName());
    }
    Collections.sort(names);
    return names;
  }

  /** The AICC files of a course, named aicc_<course>.*, with its summary page. */
  static void aicc(File dir, String course, String title) throws Exception {
    // Writes five AICC files with the stem aicc_<course>, plus <course>.htm. The CRS has CRS1 and
    // Sample Course replaced by the course id and title. The .ort ties A1 to objective J1. The
    // summary page sets the audience, prerequisites and duration variables.
    write(dir, "aicc_" + course + ".au", AU, "aicc_" + course + ".crs", CRS.replace("CRS1", course).replace("Sample Course", title),
        "aicc_" + course + ".cst", CST, "aicc_" + course + ".des", DES, "aicc_" + course + ".ort", "\"course_element\",\"member\"\n\"A1\",\"J1\"\n",
        course + ".htm", "<script>\nvar sAudience = \"Managers\";\nvar sPrerequisites = \"None\";\nvar sCourseDuration = \"45 minutes\";\n");
  }

  @Test
  public void classicPostInstallWritesCourseXmlCourseZipsAndPlayerZips() throws Exception {
    File content = tmp.newFolder("content");
    File cbtlib = new File(content, "Web/cbtlib");
    new File(content, "Web/client").mkdirs();
    for (String c : new String[] {"crs1", "crs2", "crs3"}) {
      File dir = new File(cbtlib, c);
      aicc(dir, c, "Course " + c);
      write(dir, "install.inf", "[Install]\nLanguage=french\n", "lessons/l1.htm", "<p/>", "lessons/l2.htm", "<p/>");
    }
    // crs3 already has a zip with one readme.txt entry. The assertions expect crs3.zip to end up
    // with only that file, placed under crs3/, and none of the lessons.
    try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(new File(cbtlib, "crs3/crs3.zip")))) {
      z.putNextEntry(new java.util.zip.ZipEntry("readme.txt"));
    }
    // Renames the .ort away from the aicc_ stem. The log must then report the alternate file
    // crs2.ort, and crs2.zip is still expected to list aicc_crs2.ort.
    new File(cbtlib, "crs2/aicc_crs2.ort").renameTo(new File(cbtlib, "crs2/crs2.ort"));
    // Rewrites crs1's .crs in windows-1252, so its title is not UTF-8 on disk. The course XML,
    // read back as UTF-8, must still show Sécurité.
    java.nio.file.Files.write(new File(cbtlib, "crs1/aicc_crs1.crs").toPath(),
        CRS.replace("CRS1", "crs1").replace("Sample Course", "Sécurité").getBytes("windows-1252"));
    File jcb = new File(cbtlib, "jcb");
    // The only 1234 in this fixture is in the js1234.cab name, and version.properties is expected
    // to hold CLASSIC_PLAYER_VERSION=1234. The french and english folders are expected to give
    // french.zip and english.zip.
    write(jcb, "launchJasmineSP.html", "<html/>", "j/player.jar", "x", "j/com/P.class", "x", "j/cbtlang/english/e.txt", "e",
        "j/cbtlang/french/f.txt", "f", "jands/js1234.cab", "x", "jands/cbtlang/version.ini", "cbtlang version 5.2\n",
        "jands/cbtlang/english/english.ini", "major=3\n", "jands/cbtlang/french/french.ini", "major=4\n");
    // error.log sits in the working directory and outlives earlier runs. Deleting it first keeps
    // the log assertion from passing on old text.
    new File("error.log").delete();
    // The folder name holds a space, so the run uses a -temp path that contains one.
    String t = tmp.newFolder("temp dir").getPath();
    capture(() -> ClassicPostInstall.main(new String[] {content.getPath(), "lang2encoding.xml", "-temp", t}));

    String xml = read(new File(cbtlib, "crs1/SPCSF/crs1.xml"));
    assertTrue(xml, xml.contains("<title>Sécurité</title>"));
    // install.inf says Language=french, which must come out as language frFR and skin french.
    assertTrue(xml.contains("<_language>frFR</_language>"));
    assertTrue(xml.contains("<_skin>french</_skin>"));
    assertTrue(new File(cbtlib, "crs2/SPCSF/crs2.xml").exists());
    List<String> zip = entries(new File(cbtlib, "crs1/crs1.zip"));
    assertTrue(zip.toString(), zip.contains("crs1/lessons/l1.htm"));
    assertTrue(zip.contains("crs1/SPCSF/crs1.xml"));
    assertTrue(entries(new File(cbtlib, "crs2/crs2.zip")).contains("crs2/aicc_crs2.ort"));
    assertEquals(java.util.Arrays.asList("crs3/", "crs3/readme.txt"), entries(new File(cbtlib, "crs3/crs3.zip")));
    // Calls the zip helper directly. Entries are named relative to the zipped folder, with no
    // prefix, unlike the course zips whose entries start with crs1/.
    com.zenvinor.classic.FileUtilities.zip(tmp.getRoot() + "/l.zip", cbtlib + "/crs1/lessons");
    assertEquals(java.util.Arrays.asList("l1.htm", "l2.htm"), entries(new File(tmp.getRoot(), "l.zip")));
    File player = new File(content, "Web/client/ClassicPlayer");
    assertTrue(entries(new File(player, "classicplayer.zip")).containsAll(java.util.Arrays.asList(
        "cbtlib/jcb/launchJasmineSP.html", "cbtlib/jcb/j/player.jar", "cbtlib/jcb/version.properties")));
    assertTrue(entries(new File(player, "french.zip")).contains("cbtlib/jcb/j/cbtlang/french/f.txt"));
    assertTrue(new File(player, "english.zip").exists());
    assertTrue(read(new File(player, "version.properties")).contains("CLASSIC_PLAYER_VERSION=1234"));
    String log = read(new File("error.log"));
    assertTrue(log, log.contains("Found alternate file crs2.ort"));
  }

  @Test
  public void classicPostInstallSpcsfOnlyMakesNoZip() throws Exception {
    File content = tmp.newFolder("content");
    File dir = new File(content, "Web/cbtlib/crs1");
    aicc(dir, "crs1", "Course crs1");
    write(dir, "install.inf", "[Install]\nLanguage=english\n");
    write(new File(content, "Web/cbtlib/jcb/j"), "player.jar", "x");
    new File(content, "Web/client").mkdirs();
    // With -spcsf only the course XML is written: english maps to enUS. No course zip and no
    // ClassicPlayer folder may appear, even though a player jar exists.
    capture(() -> ClassicPostInstall.main(new String[] {content.getPath(), "-spcsf"}));
    assertTrue(read(new File(dir, "SPCSF/crs1.xml")).contains("<_language>enUS</_language>"));
    assertFalse(new File(dir, "crs1.zip").exists());
    assertFalse(new File(content, "Web/client/ClassicPlayer").exists());
  }

  @Test
  public void classicPostInstallKeepsTheCourseZipWhenWzzipFails() throws Exception {
    File content = tmp.newFolder("content");
    File dir = new File(content, "Web/cbtlib/crs1");
    aicc(dir, "crs1", "Course crs1");
    write(dir, "install.inf", "[Install]\nLanguage=english\n", "crs1.zip", "old zip");
    String notAFolder = write(tmp.getRoot(), "file", "x")[0];
    // -temp names a plain file, not a folder. The zip step is expected to fail there, and the old
    // crs1.zip must keep its content, old zip.
    capture(() -> ClassicPostInstall.main(new String[] {content.getPath(), "-temp", notAFolder}));
    assertEquals("old zip", read(new File(dir, "crs1.zip")));
  }

  @Test
  public void e3PostInstallWritesOneCourseXmlAndZipPerSkinAndThePlayerZip() throws Exception {
    File content = tmp.newFolder("content");
    File cbtlib = new File(content, "Web/cbtlib");
    new File(content, "Web/client").mkdirs();
    // For each course and each skin, en and fr, the AICC files go in <course>/metadata/<skin> and
    // module.xml plus page.htm go in <course>/<skin>.
    for (String c : new String[] {"e3a", "e3b"}) {
      for (String s : new String[] {"en", "fr"}) {
        aicc(new File(cbtlib, c + "/metadata/" + s), c, "Course " + c + " " + s);
        write(new File(cbtlib, c + "/" + s), "module.xml", "<module><topic module_src=\"p.html?lang=" + s + "\" duration=\"600\">"
            + "<xmlfile id=\"t1\" name=\"Topic " + s + "\"/></topic></module>", "page.htm", "<p/>");
      }
    }
    // version=3.1 and build=42 are expected to be joined as E3_PLAYER_VERSION=3.1_42.
    write(new File(cbtlib, "elearn1"), "content_js_files/version.ini", "version=3.1\nbuild=42\n", "player/pages/ghost.html", "<html/>");
    String t = tmp.newFolder("temp dir").getPath();
    capture(() -> E3PostInstall.main(new String[] {content.getPath(), "-temp", t}));

    // Output is written per course and skin. For example, e3a with fr gives SPCSF/e3a_fr.xml,
    // e3a_fr.zip and manifest_fr.txt. The fr zip must not contain the en page.
    String fr = read(new File(cbtlib, "e3a/SPCSF/e3a_fr.xml"));
    assertTrue(fr.contains("<title>Course e3a fr</title>"));
    assertTrue(fr.contains("<_skin>fr</_skin>"));
    assertTrue(fr.contains("<_language>frFR</_language>"));
    assertTrue(fr.contains("XML_URL=../e3a/fr/module.xml"));
    assertTrue(read(new File(cbtlib, "e3b/SPCSF/e3b_en.xml")).contains("<_skin>en</_skin>"));
    List<String> zip = entries(new File(cbtlib, "e3a/e3a_fr.zip"));
    assertTrue(zip.toString(), zip.containsAll(java.util.Arrays.asList("e3a/fr/page.htm", "e3a/SPCSF/e3a_fr.xml", "e3a/manifest_fr.txt")));
    assertFalse(zip.contains("e3a/en/page.htm"));
    assertTrue(read(new File(cbtlib, "e3a/manifest_fr.txt")).contains("e3a/fr/page.htm"));
    assertTrue(new File(cbtlib, "e3b/e3b_en.zip").exists());
    File player = new File(content, "Web/client/E3Player");
    // launchlocalE3.htm is expected in the player zip, although the fixture never writes it.
    assertTrue(entries(new File(player, "e3player.zip")).containsAll(java.util.Arrays.asList(
        "cbtlib/elearn1/player/pages/ghost.html", "cbtlib/launchlocalE3.htm")));
    assertTrue(read(new File(player, "version.properties")).contains("E3_PLAYER_VERSION=3.1_42"));
  }
}
