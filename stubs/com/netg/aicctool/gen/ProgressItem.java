/*
 * Stand-in for the AICC generator's progress record (outside code that can't be had here); the
 * callers only create it and hand it to Converter.generate.
 */
package com.netg.aicctool.gen;

public class ProgressItem {
}
