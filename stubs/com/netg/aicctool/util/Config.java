/*
 * Stand-in for the AICC generator's settings (outside code that can't be had here): the
 * .properties files of the config folder, and the values set at run time.
 */
package com.netg.aicctool.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class Config {
  private static Properties settings = new Properties();

  public Config(String dir) throws IOException {
    File[] files = new File(dir).listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      if (files[i].getName().endsWith(".properties")) {
        FileInputStream in = new FileInputStream(files[i]);
        settings.load(in);
        in.close();
      }
    }
  }

  public static void set(String key, String value) {
    settings.setProperty(key, value);
  }
}
