/*
 * Holds the key/value settings of a course file, which is laid out in three bracketed sections.
 * The constants are the lower-case keys and section markers that CRSDetailsLoader compares against
 * each parsed line. outputString turns the fields back into sectioned "key =value" text.
 * getBakFilename derives the backup name from the stored file name.
 */
package com.zenvinor.lms.integration.lot;

public class CRSDetails implements AICCInformation
{
  /**
   * The keys are lower case because the loader lower-cases each line's key before comparing; the
   * marker strings include their brackets.
   */
  public final static String COURSE_MARKER = "[course]";
  public final static String COURSE_CREATOR = "course_creator";
  public final static String COURSE_ID = "course_id";
  public final static String COURSE_SYSTEM = "course_system";
  public final static String COURSE_TITLE = "course_title";
  public final static String LEVEL = "level";
  public final static String MAX_FIELDS_CST = "max_fields_cst"; 
  public final static String TOTAL_AUS = "total_aus";
  public final static String TOTAL_BLOCKS = "total_blocks";
  public final static String VERSION = "version";
  public final static String COURSE_BEHAVIOUR_MARKER = "[course_behavior]";
  public final static String MAX_NORMAL = "max_normal";
  public final static String COURSE_DESCRIPTION_MARKER = "[course_description]";
  String filename, courseCreator, courseID, courseSystem, courseTitle, level, maxFieldsCST,
    totalAUs, totalBlocks, version, maxNormal, description;

  public String getCourseCreator()
  {
    return courseCreator;
  }

  public void setCourseCreator(String s)
  {
    courseCreator = s;
  }

  public String getCourseID()
  {
    return courseID;
  }

  public void setCourseID(String s)
  {
    courseID = s;
  }

  public String getCourseSystem()
  {
    return courseSystem;
  }

  public void setCourseSystem(String s)
  {
    courseSystem = s;
  }

  public String getCourseTitle()
  {
    return courseTitle;
  }

  public void setCourseTitle(String s)
  {
    courseTitle = s;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String s)
  {
    description = s;
  }

  public String getLevel()
  {
    return level;
  }

  public void setLevel(String s)
  {
    level = s;
  }

  public String getMaxFieldsCST()
  {
    return maxFieldsCST;
  }

  public void setMaxFieldsCST(String s)
  {
    maxFieldsCST = s;
  }

  public String getMaxNormal()
  {
    return this.maxNormal;
  }

  public void setMaxNormal(String s)
  {
    this.maxNormal = s;
  }

  public String getTotalAUs()
  {
    return totalAUs;
  }

  public void setTotalAUs(String s)
  {
    totalAUs = s;
  }

  public String getTotalBlocks()
  {
    return totalBlocks;
  }

  public void setTotalBlocks(String s)
  {
    totalBlocks = s;
  }

  public String getVersion()
  {
    return version;
  }

  public void setVersion(String s)
  {
    version = s;
  }
  
  /**
   * Gives a one-line dump of the values for display; this is not the sectioned file text, which
   * comes from outputString.
   */
  public String toString()
  {
    String tostr = "";
	tostr += "\"" + courseCreator + ", \"";
	tostr += "\"" + courseID + ", \"";
	tostr += "\"" + courseSystem + ", \"";
	tostr += "\"" + courseTitle + ", \"";
	tostr += "\"" + level + ", \"";
	tostr += "\"" + maxFieldsCST + ", \"";
	tostr += "\"" + maxNormal + ", \"";
	tostr += "\"" + totalAUs + ", \"";
	tostr += "\"" + totalBlocks + ", \"";
	tostr += "\"" + version + ", \"";
	tostr += "\"" + description + ", \"";
	return tostr;
  }  
  
  /**
   * Writes the keys in a fixed order under [course], puts max_normal alone under
   * [course_behavior], and adds a blank line between sections. The description follows its marker
   * as-is, with no trailing newline. Unset fields print as "null", and the file name is not
   * included.
   */
  public String outputString()
  {
    String tostr = "";
    tostr += "[course]\n";
    tostr += "course_creator =" + this.courseCreator + "\n";
    tostr += "course_id =" + this.courseID + "\n";
    tostr += "course_system =" + this.courseSystem + "\n";
    tostr += "course_title =" + this.courseTitle + "\n";
    tostr += "level =" + this.level + "\n";
    tostr += "max_fields_cst =" + this.maxFieldsCST + "\n";
    tostr += "total_aus =" + this.totalAUs + "\n";
    tostr += "total_blocks =" + this.totalBlocks + "\n";
    tostr += "version =" + this.version + "\n";
    tostr += "\n";
    tostr += "[course_behavior]\n";
    tostr += "max_normal =" + this.maxNormal + "\n";
    tostr += "\n";
    tostr += "[course_description]\n";
    tostr += this.description;
    return tostr;
  }
  
  /**
   * Stores the count as decimal text, so 12 becomes "12".
   */
  public void setTotalAUs(int aus)
  {
    this.setTotalAUs("" + aus);
  }
  
  public String getFilename() {
    return filename;
  }

  public void setFilename(String string) {
    filename = string;
  }
  
  /**
   * Inserts "bak" before the last dot, for example "jav.crs" gives "javbak.crs"; a name with no
   * dot throws StringIndexOutOfBoundsException.
   */
  public String getBakFilename()
  {
    String original = this.getFilename();
    String firstpart = original.substring(0,original.lastIndexOf("."));
    String lastpart = original.substring(original.lastIndexOf("."));
    return firstpart + "bak" + lastpart;
  }
}
