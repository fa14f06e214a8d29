/*
 * Stand-in for the AICC generator's application log (outside code that can't be had here): it
 * only records whether the log is open; the Converter stand-in writes its own log file.
 */
package com.netg.aicctool.util;

public class Log {
  private static boolean open;

  public static void createAppLog() {
    open = true;
  }

  public static void closeAppLog() {
    open = false;
  }
}
