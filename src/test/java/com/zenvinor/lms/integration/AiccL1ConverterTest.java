/*
 * Holds the AICC fixture strings and the file and console helpers that the other test classes
 * import statically. It also tests AiccL1Converter in three ways: a full conversion with an .ort
 * file and validation on, rejection of a CST id that no DES row has, and DTD errors reported by
 * validate.
 */
package com.zenvinor.lms.integration;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AiccL1ConverterTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Two lesson AUs, A1 and A2, launch lesson1.htm and lesson2.htm, each with max score 100 and
   * mastery score 80.
   */
  public static final String AU = "\"system_id\",\"type\",\"command_line\",\"file_name\",\"max_score\",\"mastery_score\",\"max_time_allowed\",\"time_limit_action\",\"system_vendor\",\"core_vendor\",\"web_launch\",\"au_password\"\n"
      + "\"A1\",\"lesson\",\"\",\"lesson1.htm\",\"100\",\"80\",\"\",\"\",\"\",\"\",\"\",\"\"\n"
      + "\"A2\",\"lesson\",\"\",\"lesson2.htm\",\"100\",\"80\",\"\",\"\",\"\",\"\",\"\",\"\"\n";
  /**
   * Other tests replace CRS1 and Sample Course to rename a course. Total_AUs=2 and Total_Blocks=1
   * match AU and CST.
   */
  public static final String CRS = "[Course]\nCourse_Creator=Acme\nCourse_ID=CRS1\nCourse_System=HTML\nCourse_Title=Sample Course\n"
      + "Level=1\nMax_Fields_CST=3\nTotal_AUs=2\nTotal_Blocks=1\nVersion=2.0\n[Course_Behavior]\nMax_Normal=99\n"
      + "[Course_Description]\nA small sample course.\n";
  /**
   * root holds block B1, and B1 holds A1 and A2.
   */
  public static final String CST = "\"block\",\"member\",\"member\"\n\"root\",\"B1\"\n\"B1\",\"A1\",\"A2\"\n";
  /**
   * Has one row for each CST id, plus objective J1. Tests that want no objective cut off the J1
   * row.
   */
  public static final String DES = "\"system_id\",\"developer_id\",\"title\",\"description\"\n"
      + "\"B1\",\"blk1\",\"Block One\",\"The block\"\n\"A1\",\"les1\",\"Lesson One\",\"First lesson\"\n"
      + "\"A2\",\"les2\",\"Lesson Two\",\"Second lesson\"\n\"J1\",\"obj1\",\"Objective One\",\"Know the first thing\"\n";

  /** Writes the named files into dir, alternating names and contents. */
  public static String[] write(File dir, String... namesAndTexts) throws Exception {
    dir.mkdirs();
    // Names and contents alternate. An odd trailing name is dropped because length / 2 rounds
    // down. Each file's parent folders are created, so a name may include subfolders. Contents are
    // always written as UTF-8.
    String[] paths = new String[namesAndTexts.length / 2];
    for (int i = 0; i < paths.length; i++) {
      File f = new File(dir, namesAndTexts[2 * i]);
      f.getParentFile().mkdirs();
      Files.write(f.toPath(), namesAndTexts[2 * i + 1].getBytes("UTF-8"));
      paths[i] = f.getPath();
    }
    return paths;
  }

  public static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), "UTF-8");
  }

  /** Runs r and returns what it printed on stdout and stderr. */
  public static String capture(Runnable r) {
    // stdout and stderr share one auto-flushing buffer. The finally block restores both streams
    // even when r throws, so a failing tool leaves later output going to the real console.
    // toString decodes the buffer with the platform charset.
    PrintStream out = System.out, err = System.err;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    PrintStream ps = new PrintStream(buf, true);
    System.setOut(ps);
    System.setErr(ps);
    try {
      r.run();
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    return buf.toString();
  }

  @Test
  public void convertsACourseAndValidatesIt() throws Exception {
    // A1's member is objective J1, but A2's member is lesson A1. So only A2 must be flagged in the
    // log as having a non-objective member.
    final String[] p = write(tmp.getRoot(), "c.au", AU, "c.crs", CRS, "c.cst", CST, "c.des", DES,
        "c.ort", "\"course_element\",\"member\"\n\"A1\",\"J1\"\n\"A2\",\"A1\"\n");
    final File out = new File(tmp.getRoot(), "out.xml");
    // VALIDATE is set for this run only, and the log is expected to report 0 errors. Clearing it
    // in finally keeps it from reaching other tests in the same JVM.
    System.setProperty("VALIDATE", "1");
    String log;
    try {
      log = capture(() -> AiccL1Converter.main(new String[] {p[0], p[1], p[2], p[3], out.getPath(), "-ortfile", p[4]}));
    } finally {
      System.clearProperty("VALIDATE");
    }
    String xml = read(out);
    assertTrue(xml.contains("<title>Sample Course</title>"));
    assertTrue(xml.contains("<block id=\"B1\">"));
    assertTrue(xml.contains("<sco id=\"A1\">") && xml.contains("<sco id=\"A2\">"));
    assertTrue(xml.contains("<location>lesson2.htm</location>"));
    assertTrue(xml.contains("<_objective id=\"J1\">"));
    assertTrue(log, log.contains("0 errors"));
    assertFalse(log, log.contains("[Error]"));
    assertFalse(log, log.contains("A1 has a non-objective member"));
    assertTrue(log, log.contains("A2 has a non-objective member named A1"));
  }

  @Test
  public void cstIdMissingFromDesIsRejected() throws Exception {
    // Replaces A2 in the CST with A9, which no DES row has.
    String[] p = write(tmp.getRoot(), "c.au", AU, "c.crs", CRS, "c.cst", CST.replace("\"A2\"", "\"A9\""), "c.des", DES);
    AiccL1Converter c = new AiccL1Converter(p[0], p[1], p[2], p[3], tmp.getRoot() + "/o.xml", new CommandLine());
    try {
      // parseData throws checked exceptions, which a Runnable cannot, so they are wrapped here and
      // unwrapped with getCause. fail() throws an AssertionError, not a RuntimeException, so it
      // gets past the catch.
      capture(() -> {
        try {
          c.parseData();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
      fail();
    } catch (RuntimeException e) {
      assertTrue(e.getCause() instanceof ConversionException);
      assertTrue(e.getCause().getMessage().contains("Could not find entry in this file that corresponds to the id: A9"));
    }
  }

  @Test
  public void validationReportsOutputThatBreaksTheDtd() throws Exception {
    final String[] p = write(tmp.getRoot(), "bad.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<content>\n<block><bogus/></block>\n</content>\n");
    final AiccL1Converter c = new AiccL1Converter("a", "b", "c", "d", "e", new CommandLine());
    String log = capture(() -> {
      try {
        c.validate(p[0]);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    assertTrue(log, log.contains("[Error]"));
    assertTrue(log, log.contains("bogus"));
    assertTrue(log, log.contains(":4:"));
  }
}
