package com.zenvinor.lms.integration.lot;

/**
 *All classes should implement this method to export data suitable to create output file
 */

public interface Writeable {
	/**
	 *Based on the current settings of member variables create a string representation of the object.
	 * @return String
	 */
	public String outputString();
	
}
