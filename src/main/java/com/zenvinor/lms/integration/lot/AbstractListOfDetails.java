/*
 * Parses comma-separated table lines into Details objects. process takes the file lines and the
 * wanted column names and must run before size or toString. Row 0 is the header, and only header
 * columns named in the wanted list are mapped from position to lower-cased name. Each later row
 * gets a fresh object from createDetails, and each quoted cell goes to the subclass's setValueAt
 * with its position. Only rows whose dataLoaded is true are kept. formatFile can be run on the
 * lines first so that empty cells still take up a position.
 */
package com.zenvinor.lms.integration.lot;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class AbstractListOfDetails implements AICCInformation
{
  Vector list;
  String[] array;
  Hashtable columnPositions;
  Hashtable columnPresent;
  String filename;

  protected AbstractListOfDetails()
  {
  }

  /**
   * Resets the list on each call, and builds the wanted-column table before any parsing because
   * processHeader looks names up in it.
   */
  protected void process(Vector v, String[] s)
  {
    list = new Vector();
    array = s;
    setupColumnPresentTable();
    processFile(v);
  }

  private void setupColumnPresentTable()
  {
    columnPresent = new Hashtable();
    for (int i = 0; i < array.length; i++)
    {
      // Only key presence matters here; the keys are lower-cased to match the lower-cased header
      // names.
      columnPresent.put(array[i].toLowerCase(), new Boolean(true));
    }
  }

  /**
   * The position counter i advances for every header cell, wanted or not, so the positions line up
   * with the data cells.
   */
  private void processHeader(String s)
  {
    StringTokenizer tokenizer = new StringTokenizer(s, ",");
    int i = 0;
    columnPositions = new Hashtable();
    while (tokenizer.hasMoreTokens())
    {
      String temp = tokenizer.nextToken();
      // A token that does not end in a quote is part of a quoted value that held a comma, so
      // tokens are joined until one does; the comma itself is not put back.
      while ((temp.trim().length() > 0 && temp.trim().charAt(temp.trim().length()-1) != '"') && tokenizer.hasMoreTokens())
      {
        temp = temp + tokenizer.nextToken();
      }
      temp = temp.substring(temp.indexOf("\"") + 1, temp.lastIndexOf("\"")).toLowerCase();
      if (columnPresent.get(temp) != null)
      {
        columnPositions.put(new Integer(i), temp);
      }
      i++;
    }
  }

  private void processFile(Vector v)
  {
    // Process the file headers
    processHeader((String) v.elementAt(0));
    // Process everything else 
    for (int row = 1; row < v.size(); row++)
    {
      Details details = this.createDetails();
      StringTokenizer tokenizer = new StringTokenizer((String) v.elementAt(row), ",");
      int position = 0;
      while (tokenizer.hasMoreTokens())
      {
        String cell = tokenizer.nextToken();
        while ((cell.trim().length() > 0 && cell.trim().charAt(cell.trim().length()-1) != '"') && tokenizer.hasMoreTokens())
        {
          cell = cell + tokenizer.nextToken();
        }
        // Cells with no quote are skipped and do not advance the position, so an empty unquoted
        // cell would shift every later value left.
        if (cell.indexOf("\"") != -1)
        {
          setValueAt(position, details, cell.substring(cell.indexOf("\"") + 1, cell.lastIndexOf("\"")));
          position++;
        }
      }
      // The row is added only when the subclass's dataLoaded says its key field was set.
      if (details.dataLoaded())
      {
        list.addElement(details);
      }
    }
  }
  
  public String toString()
  {
    String str = "";
    for (int i = 0; i < list.size(); i++)
    {
      str += "Details " + i + ": " + list.elementAt(i).toString() + "\n";
    }
    return str;
  }  
  
  abstract void setValueAt(int position, Details details, String values);

  public abstract Details createDetails();

  public int size()
  {
    return list.size();
  }

  public String getFilename()
  {
    return filename;
  }

  public void setFilename(String string)
  {
    filename = string;
  }

  /**
   * @see com.zenvinor.lms.integration.lot.AICCInformation#getBakFilename()
   */
  public String getBakFilename()
  {
    // Inserts "bak" before the last dot, for example "course.au" gives "coursebak.au"; the name
    // must contain a dot.
    String original = this.getFilename();
    String firstpart = original.substring(0,original.lastIndexOf("."));
    String lastpart = original.substring(original.lastIndexOf("."));
    return firstpart + "bak" + lastpart;
  }

  /**
   * Replaces each line from index 1 onward in place, adding the formatted copy at i and removing
   * the old line now at i+1; the header at index 0 is left alone.
   */
  public static void formatFile(Vector v)
  {
    for (int i = 1; i < v.size(); i++)
    {
      v.add(i, format(v.get(i).toString()));
      v.remove(i + 1);
    }
  }
  
  /**
   * Puts an empty quoted cell after every comma that is followed by another comma or ends the
   * line. For example, "\"a\",,\"b\"," becomes "\"a\",\"\",\"b\",\"\"", so "b" stays at position
   * 2.
   */
  public static String format(String str)
  {
    StringBuffer strbuff = new StringBuffer();
    for (int i = 0; i < str.length(); i++)
    {
      strbuff.append(str.charAt(i));
      if (str.charAt(i) == ',')
      {
        if (i+1 < str.length())
        {
          if (str.charAt(i+1) == ',')
          {
            strbuff.append("\"\"");
          }
        }
        else
        {
          strbuff.append("\"\"");
        }
      }
    }
    return strbuff.toString();
  }
}
