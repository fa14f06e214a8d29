/*
 * Declares an entry point whose main method does nothing.
 */
package com.zenvinor.lms.integration;

public class MentoringTester {

	public static void main(String[] argv) {
	}
}
