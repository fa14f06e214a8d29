/*
 * Swing text model that caps a field's total length and can turn typed or pasted text to upper
 * case.
 */
package com.zenvinor.lms.integration.passive.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class jTextFieldLimitDocument extends PlainDocument
{
  private int limit;
  private boolean toUppercase = false;

  jTextFieldLimitDocument(int limit)
  {
     super();
     this.limit = limit;
  }

  jTextFieldLimitDocument(int limit, boolean uppercase)
  {
     super();
     this.limit = limit;
     toUppercase = uppercase;
  } 

  public void insertString( int offset, String str, AttributeSet attr ) throws BadLocationException
  {
     if( str==null )
     {
        return;
     }

     // An insert that would go over the limit is dropped whole, not trimmed: with limit 5 and 3
     // characters present, pasting "abc" inserts nothing.
     if( (getLength() + str.length()) <= limit )
     {
        if(toUppercase)
        {
           str = str.toUpperCase();
        }
        
        super.insertString( offset, str, attr );
     }
  }
}
