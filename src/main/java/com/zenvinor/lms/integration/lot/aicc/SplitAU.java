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
	numberOfCourses = (auDetails.size());

	for (int i = 0; i < auDetails.size(); i++) {
	
		// Lines of the new AU file
		Vector elos = new Vector();
	
		String pardata = ListOfAUDetails.getTopLine();
		// Only the file name comes from the input; every other field is a fixed value, and the
		// same system ID "A0000" is used for every course.
		String auData = createAUList(auDetails.getDetailsAt(i));
		
		elos.addElement(pardata);
		elos.addElement(auData);
		
		// Use filename of the input AU file
		ListOfAUDetails aud = new ListOfAUDetails(elos,auDetails.getFilename());
		
		// Add to list of courses
		
		courses.addElement(aud);
		
		System.out.println(""+aud);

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

	String courseType = "COURSE";

	String pathToCourse = "";

	String fileName = "";

	if (details != null) {
		fileName = details.getFileName();
	}

	String dbName = "100";

	String timeLimit = "70";

	String titles = "";
	String syslist = "";
	String minList = "";
	String editList = "";
	String topList = "";
	String excludeList = "";

	// ---Create ----------------------------------------------------
	String result = "";
	result += "\"" + systemId + "\", ";
	result += "\"" + courseType + "\", ";
	result += "\"" + pathToCourse + "\", ";
	// The file name is quoted without escaping, so a double quote in it breaks the line.
	result += "\"" + fileName + "\", ";
	result += "\"" + dbName + "\", ";
	result += "\"" + timeLimit + "\", ";
	result += "\"" + titles + "\", ";
	result += "\"" + syslist + "\", ";
	result += "\"" + minList + "\", ";
	result += "\"" + editList + "\", ";
	result += "\"" + topList + "\", ";
	result += "\"" + excludeList + "\"";

	return result;

}
}
