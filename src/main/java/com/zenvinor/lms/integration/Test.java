package com.zenvinor.lms.integration;

/**
 * This interface provides the special tests for an item.
 */
public interface Test
{
	/**
	 * Runs the test program.
	 *
	 * @return  true if no errors exist, false otherwise
	 */
	public boolean test();
}
