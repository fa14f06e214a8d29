package com.zenvinor.lms.integration.lot.aicc;

import com.zenvinor.lms.integration.lot.AUDetails;
import com.zenvinor.lms.integration.lot.ListOfAUDetails;

import java.util.Vector;

/**
 * Splits an AU file into one AU file per course.
 */
public class SplitAU extends AbstractInterpreter {

	/**
	 * Static, so it holds the AU count of the last AU list processed in this JVM and is shared by
	 * all instances; -1 means none yet.
	 */
	private static int numberOfCourses = -1;
/**
 * @return int
 */
public static int getNumberOfCourses() {

	return numberOfCourses;

}
public void process(Object obj)
{
	if (obj instanceof ListOfAUDetails)
		convertAUDetails((ListOfAUDetails)obj);
	else
		super.process(obj);
}
/**
 * Convert course into multiple courses
 *
 */
private void convertAUDetails(ListOfAUDetails auDetails) {


	// Create space to hold AU details
	courses = new Vector();
	// Each AU list replaces the courses of an earlier one, so only the last AU file processed is
	// split.
	numberOfCourses = auDetails.size();

	for (int i = 0; i < auDetails.size(); i++) {
	
		// Lines of the new AU file
		Vector auLines = new Vector();
	
		String topLine = ListOfAUDetails.getTopLine();
		// Only the file name comes from the input; every other field is a fixed value, and the
		// same system ID "A0000" is used for every course.
		String auData = createAUList(auDetails.getDetailsAt(i));
		
		auLines.addElement(topLine);
		auLines.addElement(auData);
		
		// Use filename of the input AU file
		ListOfAUDetails auList = new ListOfAUDetails(auLines,auDetails.getFilename());
		
		// Add to list of courses
		
		courses.addElement(auList);
		
		System.out.println(auList);

	}

}
/**
 * Build the AU data line for a course.
 * @return java.lang.String
 * @param details AUDetails
 */
public String createAUList(AUDetails details) {

	// -- System ID -------------------------------------------------
	String systemId = "A0000";

	String type = "COURSE";

	String commandLine = "";

	String fileName = "";

	if (details != null) {
		fileName = details.getFileName();
	}

	String maxScore = "100";

	String masteryScore = "70";

	String maxTimeAllowed = "";
	String timeLimitAction = "";
	String systemVendor = "";
	String coreVendor = "";
	String webLaunch = "";
	String auPassword = "";

	// ---Create ----------------------------------------------------
	String result = "";
	result += "\"" + systemId + "\", ";
	result += "\"" + type + "\", ";
	result += "\"" + commandLine + "\", ";
	// The file name is quoted without escaping, so a double quote in it breaks the line.
	result += "\"" + fileName + "\", ";
	result += "\"" + maxScore + "\", ";
	result += "\"" + masteryScore + "\", ";
	result += "\"" + maxTimeAllowed + "\", ";
	result += "\"" + timeLimitAction + "\", ";
	result += "\"" + systemVendor + "\", ";
	result += "\"" + coreVendor + "\", ";
	result += "\"" + webLaunch + "\", ";
	result += "\"" + auPassword + "\"";

	return result;

}
}
