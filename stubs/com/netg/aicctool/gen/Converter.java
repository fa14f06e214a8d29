/*
 * Stand-in for the AICC generator (outside code that can't be had here). From a course's
 * navigation .nlo (the container format described in netg.io.NavigationNLO) it writes the
 * course's AICC files <course>.au, .crs, .cst and .des into <outputFolder>/<course>/, where
 * <course> is the .nlo's name: one block per topic of the navigation tree, one AU per leaf below
 * it, whose file_name is the leaf's .nlo renamed .html, and the course id <course>.
 */
package com.netg.aicctool.gen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

import netg.io.NLOInputStream;
import netg.io.NavigationNLO;

/**
 * generate skips the leading RScoursedata fields to reach the course description, then walks each
 * top-level topic, collecting its leaf nodes depth first, and builds all four files in memory
 * before writing any of them. It returns true only when at least one AU was produced. An
 * IOException is appended to aiccgenerator.log in logFolder and turns into false; if that log
 * cannot be written, the message goes to standard error instead.
 */
public class Converter {
  private String outputFolder;
  private String logFolder;
  private Vector nloPaths;

  public Converter(String outputFolder, String logFolder, Vector nloPaths) {
    this.outputFolder = outputFolder;
    this.logFolder = logFolder;
    this.nloPaths = nloPaths;
  }

  public boolean generate(String nloPath, ProgressItem item) {
    String course = new File(nloPath).getName().replaceAll("(?i)\\.nlo$", "");
    try {
      NavigationNLO nav = new NavigationNLO();
      nav.open(nloPath);
      NLOInputStream data = nav.readToStream("RScoursedata");
      data.readIntelLong();
      data.readIntelLong();
      data.readPascalString();
      data.readIntelLong();
      data.readIntelLong();
      String description = data.readStringReference();
      data.close();

      StringBuffer au = new StringBuffer("\"system_id\",\"type\",\"command_line\",\"file_name\",\"max_score\","
          + "\"mastery_score\",\"max_time_allowed\",\"time_limit_action\",\"system_vendor\",\"core_vendor\","
          + "\"web_launch\",\"au_password\"\r\n");
      StringBuffer des = new StringBuffer("\"system_id\",\"developer_id\",\"title\",\"description\"\r\n");
      StringBuffer cst = new StringBuffer();
      StringBuffer rootRow = new StringBuffer("\"root\"");
      int aus = 0, blocks = 0, maxMembers = 1;
      for (Enumeration topics = nav.getRoot().getBrats(); topics.hasMoreElements();) {
        NavigationNLO.Node topic = (NavigationNLO.Node) topics.nextElement();
        String block = "B" + (++blocks);
        rootRow.append(",\"").append(block).append("\"");
        des.append(row(block, block, topic.getTitle(), topic.getTitle()));
        Vector leaves = new Vector();
        leaves(topic, leaves);
        StringBuffer blockRow = new StringBuffer("\"" + block + "\"");
        for (int i = 0; i < leaves.size(); i++) {
          NavigationNLO.Node leaf = (NavigationNLO.Node) leaves.elementAt(i);
          String id = "A" + (++aus);
          String file = leaf.getReference() == null ? id + ".nlo" : leaf.getReference().getFile();
          au.append("\"" + id + "\",\"lesson\",\"\",\"" + file.replaceAll("(?i)\\.nlo$", ".html")
              + "\",\"100\",\"\",\"\",\"\",\"\",\"\",\"\",\"\"\r\n");
          des.append(row(id, id, leaf.getTitle(), leaf.getTitle()));
          blockRow.append(",\"").append(id).append("\"");
        }
        maxMembers = Math.max(maxMembers, leaves.size());
        cst.append(blockRow).append("\r\n");
      }
      maxMembers = Math.max(maxMembers, blocks);
      StringBuffer header = new StringBuffer("\"block\"");
      for (int i = 0; i < maxMembers; i++) {
        header.append(",\"member\"");
      }
      String crs = "[Course]\r\nCourse_ID=" + course + "\r\nCourse_System=HTML\r\n"
          + "Course_Title=" + nav.getRoot().getTitle() + "\r\nLevel=1\r\nMax_Fields_CST=" + (maxMembers + 1)
          + "\r\nTotal_AUs=" + aus + "\r\nTotal_Blocks=" + blocks + "\r\nVersion=3.4\r\n"
          + "[Course_Behavior]\r\nMax_Normal=99\r\n[Course_Description]\r\n" + description + "\r\n";

      File dir = new File(outputFolder, course);
      dir.mkdirs();
      write(new File(dir, course + ".au"), au.toString());
      write(new File(dir, course + ".des"), des.toString());
      write(new File(dir, course + ".cst"), header + "\r\n" + rootRow + "\r\n" + cst);
      write(new File(dir, course + ".crs"), crs);
      log(course + ": " + aus + " AUs in " + blocks + " blocks written to " + dir);
      return aus > 0;
    } catch (IOException e) {
      log(course + ": " + e.getMessage());
      return false;
    }
  }

  public void cleanUp() {
    nloPaths = new Vector();
  }

  private static String row(String id, String developerId, String title, String description) {
    return "\"" + id + "\",\"" + developerId + "\",\"" + title + "\",\"" + description + "\"\r\n";
  }

  private static void leaves(NavigationNLO.Node node, Vector result) {
    if (node.getNumberOfBrats() == 0) {
      result.addElement(node);
    }
    for (Enumeration e = node.getBrats(); e.hasMoreElements();) {
      leaves((NavigationNLO.Node) e.nextElement(), result);
    }
  }

  private static void write(File file, String text) throws IOException {
    Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
    out.write(text);
    out.close();
  }

  private void log(String message) {
    try {
      Writer out = new OutputStreamWriter(new FileOutputStream(new File(logFolder, "aiccgenerator.log"), true), "UTF-8");
      out.write(message + "\r\n");
      out.close();
    } catch (IOException e) {
      System.err.println(message);
    }
  }
}
