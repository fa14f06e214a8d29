/*
 * Splits a free-text course description into three parts: the leading description, the text after
 * a "Target Audience:" line, and the text after a "Duration:" line. The constructor stores the
 * text and parses it at once, filling three buffers that the getters turn into strings. Lines are
 * routed by a state that switches whenever a line starts with one of the two keys. Text after a
 * key therefore stays in that section until the other key appears.
 */
package com.zenvinor.lms.integration;

import java.util.StringTokenizer;

/**
 * This class parses out the course description, target audience and duration.
 */

class CourseDescriptionParser
{

    private String targetAudienceKey = "Target Audience:";
    private String durationKey = "Duration:";
    /**
     * StringTokenizer treats this as a set of delimiter characters, so either \r or \n splits
     * lines and blank lines yield no token; the same string also rejoins lines within each
     * section.
     */
    private String tokenDelim = "\r\n";
    private String toParse;
    private StringBuffer courseDescription;
    private StringBuffer targetAudience;
    private StringBuffer duration;

    private final int COURSE_DESCRIPTION = 1;
    private final int TARGET_AUDIENCE = 2;
    private final int DURATION = 3;

    public CourseDescriptionParser(String toParse)
    {
      courseDescription = new StringBuffer("");
      targetAudience = new StringBuffer("");
      duration = new StringBuffer("");
      this.toParse = toParse;
      parse();
    }

    public String getCourseDescription()
    {
      return courseDescription.toString();
    }

    public String getTargetAudience()
    {
      return targetAudience.toString();
    }

    public String getDuration()
    {
      return duration.toString();
    }

    /**
     * Buffers are not cleared, so each further call appends to what earlier calls collected.
     * Example: "Intro\r\nTarget Audience: Managers\r\nDuration: 2 hours" gives description
     * "Intro", audience "Managers" and duration "2 hours".
     */
    public void parse()
    {
      if( toParse == null || toParse.length() == 0 )
      {
        return;
      }

      int state = COURSE_DESCRIPTION;

      try
      {
        StringTokenizer st = new StringTokenizer( toParse, tokenDelim );
        // Reached when the text holds only \r and \n characters, which leaves no tokens.
        if( st.countTokens() < 1 )
        {
          System.out.println( "badly formed [course_description]: " + this.toParse );
          return;
        }

        while( st.hasMoreTokens() )
        {          
          String token = st.nextToken();
          if( token.startsWith( durationKey ) )
          {
            // change state
            state = DURATION;
            token = token.substring( durationKey.length() );
            token = token.trim();
          }
          // This check runs after the duration key is stripped, so a line starting "Duration:
          // Target Audience:" ends in the audience state.
          if( token.startsWith( targetAudienceKey ) )
          {
            // change state
            state = TARGET_AUDIENCE;
            token = token.substring( targetAudienceKey.length() );
            token = token.trim();
          }

          switch( state )
          {
            case COURSE_DESCRIPTION:
            {
              // The separator goes only between lines, so the result has no leading delimiter.
              if( courseDescription.length() > 0 )
              {
                courseDescription.append( tokenDelim );
              }
              courseDescription.append( token );
              break;
            }
            case TARGET_AUDIENCE:
            {
              if( targetAudience.length() > 0 )
              {
                targetAudience.append( tokenDelim );
              }              
              targetAudience.append( token );
              break;
            }
            case DURATION:
            {
              if( duration.length() > 0 )
              {
                duration.append( tokenDelim );
              }
              duration.append( token );
              break;
            }
          }
        }

      }
      catch( Exception ex )
      {
        // Any exception is printed and swallowed, and the buffers keep whatever they held at that
        // point.
        System.out.println( ex );
      }
    }

}
