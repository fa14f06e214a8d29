/*
 * Holds the values of one row of an assignable-unit table as plain strings, filled through the
 * setters by a parser such as AbstractListOfDetails. It also derives values from them. convertCode
 * turns a system id into a "J" code. getModule pulls the module folder name out of the web launch
 * string, and getModuleWebLaunch rebuilds a launch string around that folder.
 */
package com.zenvinor.lms.integration.lot;

public class AUDetails extends Details
{
  /**
   * Every column is kept as the raw text from the file, including numbers such as the scores, so
   * nothing here is parsed or checked.
   */
  String systemID, type, commandLine, fileName, maxScore, masteryScore,
    maxTimeAllowed, timeLimitAction, systemVendor, coreVendor, webLaunch, auPassword;

  public String getAuPassword()
  {
    return auPassword;
  }

  public void setAuPassword(String s)
  {
    auPassword = s;
  }

  public String getCommandLine()
  {
    return commandLine;
  }

  public void setCommandLine(String s)
  {
    commandLine = s;
  }

  public String getCoreVendor()
  {
    return coreVendor;
  }

  public void setCoreVendor(String s)
  {
    coreVendor = s;
  }

  public String getFileName()
  {
    return fileName;
  }

  public void setFileName(String s)
  {
    fileName = s;
  }

  public String getMasteryScore()
  {
    return masteryScore;
  }

  public void setMasteryScore(String s)
  {
    masteryScore = s;
  }

  public String getMaxScore()
  {
    return maxScore;
  }

  public void setMaxScore(String s)
  {
    maxScore = s;
  }

  public String getMaxTimeAllowed()
  {
    return maxTimeAllowed;
  }

  public void setMaxTimeAllowed(String s)
  {
    maxTimeAllowed = s;
  }

  public String getSystemID()
  {
    return systemID;
  }

  public void setSystemID(String s)
  {
    systemID = s;
  }

  public String getSystemVendor()
  {
    return systemVendor;
  }

  public void setSystemVendor(String s)
  {
    systemVendor = s;
  }

  public String getTimeLimitAction()
  {
    return timeLimitAction;
  }

  public void setTimeLimitAction(String s)
  {
    timeLimitAction = s;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String s)
  {
    type = s;
  }

  public String getWebLaunch()
  {
    return webLaunch;
  }

  public void setWebLaunch(String s)
  {
    webLaunch = s;
  }

  /**
   * A row counts as loaded only once its system id is set, so the list parser drops rows where no
   * value reached systemID.
   */
  public boolean dataLoaded()
  {
    if (this.systemID != null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public String getConvertedID()
  {
    return convertCode(this.systemID);
  }

  /**
   * Drops the first character, parses the rest as an integer and multiplies it by 100; results
   * under 1000 get "J0" and others get "J". For example, "A5" gives 500 and so "J0500", while
   * "A12" gives 1200 and so "J1200". A non-numeric remainder throws NumberFormatException.
   */
  public static String convertCode(String id)
  {
    int number = new Integer(id.substring(1)).intValue();
    // This is to check if the number will become 3 digits. 
    if (number * 100 < 1000)
    {
      return "J0" + number * 100;    
    }
    else
    {
      return "J" + number * 100;    
    }
  }
  
  /**
   * Quotes each field and separates them with commas in declaration order; unset fields print as
   * "null".
   */
  public String toString()
  {
    String tostr = "";
    tostr += "\"" + systemID + "\"" + ", ";
    tostr += "\"" + type + "\"" + ", ";
    tostr += "\"" + commandLine + "\"" + ", ";
    tostr += "\"" + fileName + "\"" + ", ";
    tostr += "\"" + maxScore + "\"" + ", ";
    tostr += "\"" + masteryScore + "\"" + ", ";
    tostr += "\"" + maxTimeAllowed + "\"" + ", ";
    tostr += "\"" + timeLimitAction + "\"" + ", ";
    tostr += "\"" + systemVendor + "\"" + ", ";
    tostr += "\"" + coreVendor + "\"" + ", ";
    tostr += "\"" + webLaunch + "\"" + ", ";
    tostr += "\"" + auPassword + "\"";
    return tostr;
  }
  
  /**
   * Searches the upper-cased copy for XML_URL but cuts the original string, then skips to "=",
   * then past the first "../", then stops at the next "/". For "XML_URL =../mod1/eng/a.xml" the
   * result is "mod1". If any of these markers is absent, substring throws
   * StringIndexOutOfBoundsException.
   */
  public String getModule()
  {
    String temp = webLaunch.substring(webLaunch.toUpperCase().indexOf("XML_URL"));
    temp = temp.substring(temp.indexOf("="));
    temp = temp.substring(temp.indexOf("../")+3);
    temp = temp.substring(0,temp.indexOf("/"));
    return temp;
  }

  /**
   * Builds a launch string for the module's own file, for example "XML_URL
   * =../mod1/eng/module.xml&online=false".
   */
  public String getModuleWebLaunch()
  {
    String launch = "XML_URL =../";
    launch += this.getModule();
    launch += "/eng/module.xml";
    launch += "&online=false";
    return launch;
  }  
}
