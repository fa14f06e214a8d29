package com.zenvinor.lms.integration.lot.aicc;

import com.zenvinor.lms.integration.lot.ListOfDESDetails;

import java.util.Vector;

/**
 * Splits a DES file into one DES file per course.
 */
public class SplitDES extends AbstractInterpreter {
public void process(Object obj)
{
	if (obj instanceof ListOfDESDetails)
		convertDESDetails((ListOfDESDetails)obj);
	else
		super.process(obj);
}
	 
private void convertDESDetails(ListOfDESDetails desDetails) {

	// Create space to hold DES details
	this.courses = new Vector();

	if (desDetails.size() > 0) {

		for (int i = 0; i < desDetails.size(); i++) {
			// Lines of the new DES file
			Vector des = new Vector();

			String topLine = desDetails.getTopLine();
			// This changes the input details in place as well as the copy written out.
			desDetails.getDetailsAt(i).setSystemID("A0000");
			String desData = desDetails.getDetailsAt(i).toString();
			
			des.addElement(topLine);
			des.addElement(desData);
			
			// Use filename of the input DES file
			ListOfDESDetails d = new ListOfDESDetails(des,desDetails.getFilename());
			this.courses.addElement(d);
		}
	}

}
}
