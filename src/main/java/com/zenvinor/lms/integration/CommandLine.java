/*
 * Parses launch arguments into a table of option names and values, and supplies usage text for
 * them. A caller builds it, runs processCommonOptions over the argument array from a chosen start
 * index, then reads values with getOption or getRawOption. setOption can add or replace entries at
 * any time. The same table holds the built-in flags and any extra option names the caller passes
 * in, each keyed by its flag string including the leading dash.
 */
package com.zenvinor.lms.integration;

import java.util.Hashtable;

public class CommandLine
{
	
	public static final String OVERALL_SCORE_SHORT_DESCRIPTION =  "-overallScoreShortDescription";
	public static final String OVERALL_SCORE_LONG_DESCRIPTION =  "-overallScoreLongDescription";
	public static final String OVERALL_COMPLETION_DESCRIPTION =  "-overallCompletionDescription";
	public static final String CONTENT_VERSION = "-contentVersion";
	public static final String WINDOW_PARAMETERS = "-windowParameters";
	public static final String LANGUAGE = "-language";
	public static final String DELETE_SESSIONID_ON_EXIT = "-deleteSessionIdOnExit";
	public static final String DOWNLOAD_TYPE = "-downloadType";
	/**
	 * Keys are flag strings and values are the argument that followed each flag; only String
	 * values are ever put in, so the casts in the getters hold.
	 */
	private Hashtable options; 
	
  public CommandLine()
  {
    // Seeded so that -deleteSessionIdOnExit reads "0" until an argument or setOption replaces it.
    options = new Hashtable();
    options.put( DELETE_SESSIONID_ON_EXIT, "0" );
  }

  /**
   * Scans args from index i to the end, and each known flag consumes the next element as its
   * value; a repeated flag overwrites the earlier value. A flag in last position with no value
   * makes args[x] throw ArrayIndexOutOfBoundsException, the same type thrown for an unrecognized
   * argument, so callers catch one type for any bad input. Example: {"-language","frFR"} with i =
   * 0 stores -language=frFR and ends.
   */
  public void processCommonOptions( String[] args, int i, String[] otherOptions )
  throws ArrayIndexOutOfBoundsException
  {    
    for( int x = i; x < args.length; x++ )
    {
      if( args[x].equals( OVERALL_SCORE_SHORT_DESCRIPTION ) )
      {
        // Advancing x here plus the loop's own increment skips past the value, so the value is
        // never read as a flag.
        x++;
        options.put( OVERALL_SCORE_SHORT_DESCRIPTION, args[x] );
      }
      else if( args[x].equals( OVERALL_SCORE_LONG_DESCRIPTION ) )
      {
        x++;
        options.put( OVERALL_SCORE_LONG_DESCRIPTION, args[x] );        
      }
      else if( args[x].equals( OVERALL_COMPLETION_DESCRIPTION ) )
      {
        x++;
        options.put( OVERALL_COMPLETION_DESCRIPTION, args[x] );
      }
      else if( args[x].equals( CONTENT_VERSION ) )
      {
        x++;
        options.put( CONTENT_VERSION, args[x] );
      }
      else if( args[x].equals( WINDOW_PARAMETERS ) )
      {
        x++;
        options.put( WINDOW_PARAMETERS, args[x] );
      }
      else if( args[x].equals( LANGUAGE ) )
      {
        x++;
        options.put( LANGUAGE, args[x] );
      }
      else if( args[x].equals( DELETE_SESSIONID_ON_EXIT ) )
      {
        x++;
        options.put( DELETE_SESSIONID_ON_EXIT, args[x] );
      }
      else if( args[x].equals( DOWNLOAD_TYPE ) )
      {
        x++;
        options.put( DOWNLOAD_TYPE, args[x] );
      }
      else if( args[x].equalsIgnoreCase( "-LL" ) )
      {        
        options.put( "-LL", "yes" );
      }          
      else
      {
        // Falls back to caller-supplied option names; when otherOptions is null, any unmatched
        // argument goes straight to the error below.
        String cmd = "";
        if( otherOptions != null  )
        {
          cmd = args[x];
          boolean ok = false;
          for( int j = 0; j < otherOptions.length; j++ )
          {
            if( cmd.equals( otherOptions[j] ) )
            {
              x++;
              // A matching name with no following element is not stored, which leaves ok false so
              // the error path runs.
              if( x < args.length )
              {
                ok = true;
                options.put( otherOptions[j], args[x] );
                break;
              }
            }
          }         
          if( ok == true )
          {
            continue;
          }
        }  
        // Prints the offending argument, then throws to stop parsing; entries stored before this
        // point stay in the table.
        System.out.println( "Unknown/Missing option value " + cmd );
        throw new java.lang.ArrayIndexOutOfBoundsException();
      }
    }
  }

  public void setOption( String key, String value )
  {
    // Hashtable rejects a null key or value with NullPointerException.
    options.put( key, value );    
  }

  public String getRawOption( String key )
  {
    // Returns null when the key was never set, which lets callers tell an absent option from an
    // empty one.
    return (String)options.get( key );
  }

  public String getOption( String key )
  {
      // An absent key comes back as an empty string, so callers can use the result without a null
      // check.
      String answer = (String)options.get( key );
      if( answer == null )
      {
          answer = "";
      }
      return answer;
  }

  /**
   * One-line synopsis of the value-taking options; -deleteSessionIdOnExit appears only in the long
   * text.
   */
  public String getShortUsageText()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("-overallScoreShortDescription <text> -overallScoreLongDescription <text> -overallCompletionDescription <text> -contentVersion <text> -windowParameters <windowParameters> -language <langcode>  -downloadType <text>" );
    return sb.toString();
  }

  public String getLongUsageText()
  {
    // One line per built-in value-taking flag, each ending in a newline.
    StringBuffer sb = new StringBuffer();
    sb.append("-overallScoreShortDescription: associated short description text for overall score\n");
    sb.append("-overallScoreLongDescription: associated long description text for overall score\n");
    sb.append("-overallCompletionDescription: associated long description text for interpreting course completion status\n");
    sb.append("-contentVersion: content version for the associated course\n");
    sb.append("-windowParameters: window.open parameters for the PLAY URL\n" );
    sb.append("-language: ISO language code (default enUS)\n");
    sb.append("-deleteSessionIdOnExit: 0 or 1. 0 means the CMI should not ever delete the result session id on CBT shutdown (e.g. exitAU in AICC parlance). 1 means the CMI can cleanup on CBT shutdown and delete the associated result session id.\n");
    sb.append("-downloadType: optional string for indicating SCM download behavior\n");
    return sb.toString();
  }
}
