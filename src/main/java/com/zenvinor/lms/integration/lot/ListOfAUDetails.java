/*
 * Holds the rows of an AU table as AUDetails objects. The constructor records the output file
 * name, passes the raw lines through formatFile, then calls process with the twelve lower-case
 * column labels. setValueAt resolves a column position to its label through columnPositions and
 * copies the value into the matching AUDetails setter. outputString rebuilds CSV text from
 * getTopLine and each row's own text, while getConvertedCodes and getSmallAUList condense the rows
 * into one line each.
 */
package com.zenvinor.lms.integration.lot;

import java.util.Vector;

public class ListOfAUDetails extends AbstractListOfDetails {
    /**
     * Labels that setValueAt compares against the column labels in columnPositions; the comparison
     * is case-sensitive.
     */
    public static final String SYSTEM_ID="system_id";
    public static final String TYPE="type";
    public static final String COMMAND_LINE="command_line";
    public static final String FILE_NAME="file_name";
    public static final String MAX_SCORE="max_score";
    public static final String MASTERY_SCORE="mastery_score";
    public static final String MAX_TIME_ALLOWED="max_time_allowed";
    public static final String TIME_LIMIT_ACTION="time_limit_action";
    public static final String SYSTEM_VENDOR="system_vendor";
    public static final String CORE_VENDOR="core_vendor";
    public static final String WEB_LAUNCH="web_launch";
    public static final String AU_PASSWORD="au_password";

    public static final String SYSTEM_ID_QUOTES="\"system_id\"";
    public static final String TYPE_QUOTES="\"type\"";
    public static final String COMMAND_LINE_QUOTES="\"command_line\"";
    public static final String FILE_NAME_QUOTES="\"file_name\"";
    public static final String MAX_SCORE_QUOTES="\"max_score\"";
    public static final String MASTERY_SCORE_QUOTES="\"mastery_score\"";
    public static final String MAX_TIME_ALLOWED_QUOTES="\"max_time_allowed\"";
    public static final String TIME_LIMIT_ACTION_QUOTES="\"time_limit_action\"";
    public static final String SYSTEM_VENDOR_QUOTES="\"system_vendor\"";
    public static final String CORE_VENDOR_QUOTES="\"core_vendor\"";
    public static final String WEB_LAUNCH_QUOTES="\"web_launch\"";
    public static final String AU_PASSWORD_QUOTES="\"au_password\"";



    public ListOfAUDetails(Vector linesToProcess,String filename) {
        //set the filename
        setFilename(filename);
        // Same order as the header that LRNProcessor.setAU writes, in lower case.
        String[] topLine=new String[]{SYSTEM_ID,TYPE,COMMAND_LINE,FILE_NAME,MAX_SCORE,MASTERY_SCORE,MAX_TIME_ALLOWED,TIME_LIMIT_ACTION,SYSTEM_VENDOR,CORE_VENDOR,WEB_LAUNCH,AU_PASSWORD};
        AbstractListOfDetails.formatFile(linesToProcess);
        process(linesToProcess,topLine);
    }

    public Details createDetails() {
       return new AUDetails();
    }

    /**
     * A position with no label, or a label outside this list, matches no branch, so the value is
     * dropped without error.
     */
    void setValueAt(int columnPosition,Details details,String attrValue) {
       AUDetails auDetails=(AUDetails) details;
       String columnLabel=(String) columnPositions.get(new Integer(columnPosition));
       if (SYSTEM_ID.equals(columnLabel)) {
           //set the system ID
           auDetails.setSystemID(attrValue);
       }
       else if (TYPE.equals(columnLabel)) {
           auDetails.setType(attrValue);
       }
       else if (COMMAND_LINE.equals(columnLabel)) {
           auDetails.setCommandLine(attrValue);
       }
       else if (FILE_NAME.equals(columnLabel)) {
           auDetails.setFileName(attrValue);
       }
       else if (MAX_SCORE.equals(columnLabel)) {
           auDetails.setMaxScore(attrValue);
       }
       else if (MASTERY_SCORE.equals(columnLabel)) {
           auDetails.setMasteryScore(attrValue);
       }
       else if (MAX_TIME_ALLOWED.equals(columnLabel)) {
           auDetails.setMaxTimeAllowed(attrValue);
       }
       else if (TIME_LIMIT_ACTION.equals(columnLabel)) {
           auDetails.setTimeLimitAction(attrValue);
       }
       else if (CORE_VENDOR.equals(columnLabel)) {
           auDetails.setCoreVendor(attrValue);
       }
       else if (SYSTEM_VENDOR.equals(columnLabel)) {
           auDetails.setSystemVendor(attrValue);
       }
       else if (WEB_LAUNCH.equals(columnLabel)) {
           auDetails.setWebLaunch(attrValue);
       }
       else if (AU_PASSWORD.equals(columnLabel)) {
           auDetails.setAuPassword(attrValue);
       }
    }

    //return the root code A0000 followed by the converted ID of each AU
    public String getConvertedCodes() {
        // e.g. two rows with converted IDs X and Y give "A0000", "X", "Y", each quoted and joined
        // by a comma and space; an empty list gives just the quoted "A0000".
        String vals="\"A0000\"";
        for (int i=0;i<list.size();i++) {
            vals+=", \""+((AUDetails) list.elementAt(i)).getConvertedID()+"\"";
        }
        return vals;
    }
    /**
     * Lower-case labels joined by a comma and a space, e.g. it starts "system_id", "type", each
     * label quoted.
     */
    public static String getTopLine() {
        String line="";
        line+="\""+SYSTEM_ID+"\", ";
        line+="\""+TYPE+"\", ";
        line+="\""+COMMAND_LINE+"\", ";
        line+="\""+FILE_NAME+"\", ";
        line+="\""+MAX_SCORE+"\", ";
        line+="\""+MASTERY_SCORE+"\", ";
        line+="\""+MAX_TIME_ALLOWED+"\", ";
        line+="\""+TIME_LIMIT_ACTION+"\", ";
        line+="\""+SYSTEM_VENDOR+"\", ";
        line+="\""+CORE_VENDOR+"\", ";
        line+="\""+WEB_LAUNCH+"\", ";
        line+="\""+AU_PASSWORD+"\"";
        return line;
    }

    /**
     * Rows follow the header one per line, each from its own toString, with no trailing newline.
     */
    public String outputString() {
        String stringToWrite=getTopLine();
        for (int i=0;i<list.size();i++) {
            stringToWrite+="\n"+list.elementAt(i);
        }
        return stringToWrite;
    }

    //return a single line that represents the simple AU list
    public String getSmallAUList() {
        // Every column is fixed except the eleventh, web_launch, which takes the first row's
        // module web launch and stays empty when the list is empty.
        AUDetails au=null;
        if (list.size()>0) {
            au=(AUDetails) list.elementAt(0);
        }
        String systemIDVal="A0000";
        String typeVal="COURSE";
        String commandLineVal="";
        String fileVal="";
        String webLaunchVal="../../../elearn1/player/pages/ghost.htm";
        String maxScoreVal="100";
        String masteryScoreVal="70";
        String timeAllowedVal="";
        String timeLimitVal="";
        String systemVendorVal="";
        String coreVendorVal="";
        String webLaunchVendorVal="";
        if (au!=null) {
            webLaunchVendorVal=au.getModuleWebLaunch();
        }
        String auPasswordVal="";
        String line="";
        line+="\""+systemIDVal+"\", ";
        line+="\""+typeVal+"\", ";
        line+="\""+commandLineVal+"\", ";
        line+="\""+webLaunchVal+"\", ";
        line+="\""+maxScoreVal+"\", ";
        line+="\""+masteryScoreVal+"\", ";
        line+="\""+timeAllowedVal+"\", ";
        line+="\""+timeLimitVal+"\", ";
        line+="\""+systemVendorVal+"\", ";
        line+="\""+coreVendorVal+"\", ";
        line+="\""+webLaunchVendorVal+"\", ";
        line+="\""+auPasswordVal+"\"";
        return line;
    }

    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException when pos is outside the list.
     */
    public AUDetails getDetailsAt(int pos) {
       return (AUDetails) list.elementAt(pos);
   }
}
