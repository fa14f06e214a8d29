/*
 * Fills a CRSDetails from the lines of a course file. Each line is read along with the line after
 * it, so that the description marker can take its value from the next line.
 */
package com.zenvinor.lms.integration.lot;

import java.util.Vector;

public class CRSDetailsLoader
{
  public static CRSDetails loadDetails(Vector v, String filename)
  {
    CRSDetails details = new CRSDetails();
    details.setFilename(filename);
    for (int i = 0; i < v.size(); i++)
    {
      // The last line is paired with itself, since it has no next line.
      int next = (i+1 < v.size()) ? i+1 : i;
      processString((String)v.elementAt(i),(String)v.elementAt(next), details);
    }
    return details;
  }
  
  /**
   * Splits at the first "=", then lower-cases and trims the key and trims the value; for example
   * "Course_ID = JAV02 " gives key "course_id" and value "JAV02". A line without "=" becomes a key
   * with an empty value, which only matters for the description marker. Unknown keys are ignored,
   * and a repeated key overwrites the earlier value. The description is just the single line after
   * its marker.
   */
  public static void processString(String str, String nextString, CRSDetails details)
  {
    String title = "";
    String value = "";
    // If there is a equals sign, parse the title and value out
    if (str.indexOf("=") != -1)
    {
      title = str.substring(0, str.indexOf("=")).toLowerCase().trim();
      value = str.substring(str.indexOf("=") + 1).trim();
    }
    else
    {
      title = str.toLowerCase().trim();
    }      
    
    if (CRSDetails.COURSE_CREATOR.equals(title)) { details.setCourseCreator(value); }
    if (CRSDetails.COURSE_ID.equals(title)) { details.setCourseID(value); }
    if (CRSDetails.COURSE_SYSTEM.equals(title)) { details.setCourseSystem(value); }
    if (CRSDetails.COURSE_TITLE.equals(title)) { details.setCourseTitle(value); }
    if (CRSDetails.LEVEL.equals(title)) { details.setLevel(value); }
    if (CRSDetails.MAX_FIELDS_CST.equals(title)) { details.setMaxFieldsCST(value); }
    if (CRSDetails.TOTAL_AUS.equals(title)) { details.setTotalAUs(value); }
    if (CRSDetails.TOTAL_BLOCKS.equals(title)) { details.setTotalBlocks(value); }
    if (CRSDetails.VERSION.equals(title)) { details.setVersion(value); }
    if (CRSDetails.MAX_NORMAL.equals(title)) { details.setMaxNormal(value); }
    if (CRSDetails.COURSE_DESCRIPTION_MARKER.equals(title)) { details.setDescription(nextString); }
  }
  
  /**
   * Runs the loader on one fixed file path, discards the result and prints the stack trace of any
   * exception.
   */
  public static void main(String[] args)
  {
    try
    {
      String filename = "C:\\Development\\SkilportConversion\\aicc_jav02se.crs";
      Vector v = FileUtil.loadFileToVector(filename);
      CRSDetailsLoader.loadDetails(v, filename);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
}
