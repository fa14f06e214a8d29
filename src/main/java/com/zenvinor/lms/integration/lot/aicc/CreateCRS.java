package com.zenvinor.lms.integration.lot.aicc;

import com.zenvinor.lms.integration.lot.CRSDetails;

import java.util.Vector;

/**
 * Creates the CRS details for the split courses.
 */
public class CreateCRS   {
	Vector crs;

/**
 * Create one CRS details object per course.
 * @param numberOfCourses int
 */
public void convertCRSDetails(int numberOfCourses) {

	// Each call replaces the earlier list; zero or a negative count leaves it empty.
	this.crs = new Vector();

	for (int i = 0; i < numberOfCourses; i++) 
	{
		crs.addElement(createCRS());
	}

}
/**
 * @return java.util.Vector
 */
public Vector getCourses() {

	return crs;

}
/**
 * Create CRS details filled with placeholder values.
 * @return CRSDetails
 */
public CRSDetails createCRS() {
	
	CRSDetails crs = new CRSDetails();

	crs.setCourseCreator("NEEDS TO BE FILLED IN AT NEXT STAGE");
	crs.setCourseID("NEEDS TO BE FILLED IN AT NEXT STAGE");
	crs.setCourseSystem("NEEDS TO BE FILLED IN AT NEXT STAGE");
	crs.setCourseTitle("NEEDS TO BE FILLED IN AT NEXT STAGE");
	crs.setDescription("NEEDS TO BE FILLED IN AT NEXT STAGE");
	// The text fields are placeholders for a later step; these counts describe one AU per course.
	crs.setLevel("1");
	crs.setMaxFieldsCST("2");
	crs.setTotalAUs("1");
	crs.setMaxNormal("1");
	
	return crs;
}
}
