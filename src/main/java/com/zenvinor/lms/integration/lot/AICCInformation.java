/*
 * Contract for writeable course data that knows its file name and a backup file name.
 */
package com.zenvinor.lms.integration.lot;

public interface AICCInformation extends Writeable
{
  public void setFilename(String s);

  public String getFilename();
  
  public String getBakFilename();
}
