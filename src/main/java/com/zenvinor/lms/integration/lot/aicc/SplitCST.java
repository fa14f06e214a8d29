package com.zenvinor.lms.integration.lot.aicc;

import com.zenvinor.lms.integration.lot.CSTDetails;
import com.zenvinor.lms.integration.lot.ListOfCSTDetails;

import java.util.Vector;

/**
 * Creates one CST file per course member.
 */
public class SplitCST extends AbstractInterpreter {
public void process(Object obj)
{
	if (obj instanceof ListOfCSTDetails)
		convertCSTDetails((ListOfCSTDetails)obj);
	else
		super.process(obj);
}
/**
 * Convert course into multiple courses
 *
 */
private void convertCSTDetails(ListOfCSTDetails cstDetails) {

	this.courses = new Vector();

	if (cstDetails.size() > 0) {
		// Only the first CST entry is read; its member count sets how many CST lists are made.
		CSTDetails cd = cstDetails.getDetailsAt(0);	// Should just be one
		for (int i = 0; i < cd.getNumberOfMembers(); i++)
			courses.addElement(createCST());
	}
	
}
public ListOfCSTDetails createCST() {
	
	// Lines of the CST file
	String[] cstData = new String[2];
	cstData[0] = "\"block\",\"member\"";
	// The member matches the system ID "A0000" given to every AU and DES line.
	cstData[1] = "\"root\",\"A0000\"";
	Vector cstfile = new Vector();
	for (int i = 0; i < cstData.length; i++)
		cstfile.addElement(cstData[i]);
	ListOfCSTDetails cst = new ListOfCSTDetails(cstfile,"course.cst");

	return cst;
}
}
