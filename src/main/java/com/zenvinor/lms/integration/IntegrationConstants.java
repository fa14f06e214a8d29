/*
 * Declares two public string constants used as identifiers in integration code.
 */
package com.zenvinor.lms.integration;

public class IntegrationConstants {
  public static final String LOT_ID = "_lot";
  public static final String MENTORING_ID = "mnt";
}
