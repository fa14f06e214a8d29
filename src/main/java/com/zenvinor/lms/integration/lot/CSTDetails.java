/*
 * Holds one row of a block structure table: a block id plus the ids of its members, in the order
 * added. A row counts as loaded only once the block is set.
 */
package com.zenvinor.lms.integration.lot;

import java.util.Vector;

public class CSTDetails extends Details
{
  String block;
  Vector members;

  public CSTDetails()
  {
    members = new Vector();
  }

  public void addMember(String s)
  {
    members.addElement(s);
  }

  /**
   * Returns the live internal Vector, so changes a caller makes to it show up in this object.
   */
  public Vector getMembers()
  {
    return members;
  }

  public String getBlock()
  {
    return block;
  }

  public void setBlock(String s)
  {
    block = s;
  }

  public boolean dataLoaded()
  {
    if (this.block != null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Lists the block first and then each member, each quoted and separated by commas.
   */
  public String toString()
  {
    String str = "";
    str += "\"" + block + "\"";
    for (int i = 0; i < members.size(); i++)
    {
      str += ", \"" + members.elementAt(i) + "\"";
    }
    return str;
  }
  
  public int getNumberOfMembers()
  {
    return this.members.size();
  }
}
