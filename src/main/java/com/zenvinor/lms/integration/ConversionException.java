/*
 * Unchecked exception whose two-argument form joins both strings with a colon and a space.
 */
package com.zenvinor.lms.integration;

public class ConversionException extends java.lang.RuntimeException
{
  public ConversionException( String s )
  {
    super( s );
  }

  public ConversionException( String s, String s2 )
  {
    super( s + ": " + s2 );
  }
}
