/*
 * Turns an extracted package folder into AICC files by handing its single .nlo file to the
 * external Converter, which writes output into the folder's parent directory. generate checks that
 * the input exists, then opens the application log, loads Config once from the working directory's
 * config folder, sets two settings and runs the conversion. Config loading is shared static state,
 * guarded by a flag under a lock. The other public helpers build the log directory, a timestamped
 * log file name and a timestamped header prefix.
 */
package com.zenvinor.lms.integration.netg;

import com.netg.aicctool.gen.Converter;
import com.netg.aicctool.gen.ProgressItem;
import com.netg.aicctool.util.Config;
import com.netg.aicctool.util.Log;
import com.zenvinor.lms.integration.NETGConverter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class AICCGenerator {

	private static boolean bInitialized = false;
	private static final String LOCK = "LOCK";
	/**
	 * Config is built only on the first call that gets a non-empty directory; if its constructor
	 * throws, the exception is swallowed and the flag stays false, so a later call tries again.
	 */
	private static boolean initialize(String configDir) {
		try {
			if ((configDir != null) && !"".equals(configDir)) {
				synchronized (LOCK) {
					if (!bInitialized) {
						new Config(configDir);
						bInitialized = true;
					}
				}
			}
		} catch (Exception e) {
		}
		return bInitialized;
	}

	private static String getConfigPath(){
		return System.getProperty("user.dir") + File.separator + "config";
	}
	
	public static String getLogPath() {
		String logPath = System.getProperty("user.dir") + File.separator + "logs";
		File f = new File(logPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		return logPath;
	}
	/**
	 * The stamp has minute resolution, so two calls within the same minute with the same prefix
	 * give the same name, shaped as prefix_yyyy-MM-dd_HHmm.log.
	 */
	public static String getLogFile(String prefix) {
		Calendar calNow = Calendar.getInstance(TimeZone.getDefault());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HHmm");
		formatter.setTimeZone(TimeZone.getDefault());
		
		StringBuffer sb = new StringBuffer();
		sb.append(prefix).append("_");
		sb.append(formatter.format(calNow.getTime())).append(".log");
		return sb.toString();
	}
	/**
	 * Gives the prefix followed by a bracketed 12-hour timestamp with an AM/PM marker and a
	 * trailing space.
	 */
	public static String getLogHeaderString(String prefix) {
		Date currDate = new Date();
		if (currDate == null) {
			return prefix;
		}
		String datePortion = (new SimpleDateFormat("MM/dd/yy hh:mm:ss aaa")).format(currDate);

		StringBuffer sb = new StringBuffer(prefix);
		sb.append("[").append(datePortion).append("] ");

		return sb.toString();
	}
	
	/**
	 * Generates an AICC package from an extracted package
	 * @param packageFolder extracted NETG package to be used as input
	 * @return true to indicate successful generation
	 */
	public static boolean generate(java.io.File packageFolder){
		// NETdelivery input course file
		String courseFilesLocation = packageFolder.getAbsolutePath() + File.separator + packageFolder.getName() + ".nlo";

		Vector courseFileNames = new Vector();
		courseFileNames.add(courseFilesLocation);

		// ensure that NETdelivery input course files exist
		java.io.File coursefilesFolder = new java.io.File(courseFilesLocation);
		// Returns before the log or Config is touched, so a missing input leaves no open app log.
		if (coursefilesFolder.exists() == false) {
			NETGConverter.log(courseFilesLocation + " does not exist. Can not generate AICC files", 1);
			return false;
		}

		String logPath = AICCGenerator.getLogPath();
		Log.createAppLog();
		AICCGenerator.initialize(AICCGenerator.getConfigPath());
		boolean bGenerationSuccess = false;
		try {
			// NETdelivery settings
			Config.set("app.settingsui.radiolocal", "false");

			Config.set("app.settingsui.radiomultiple", "true");

			// define location of output folder
			String outputFolder = packageFolder.getParentFile().getAbsolutePath();

			// set location to write NETdelivery log file(s)
			String logFileLocation = logPath;

			Converter oConverter = new Converter(outputFolder, logFileLocation, courseFileNames);
			ProgressItem pi = new ProgressItem();
			
			// generate AICC files
			bGenerationSuccess = oConverter.generate(courseFilesLocation, pi);
			// cleanUp and closeAppLog run whatever the result; an exception closes the app log too.
			if (bGenerationSuccess) {
				NETGConverter.log("AICC files of "+ packageFolder.getName() + " are ready ", 0);
			}
			// cleanUp is reached only when no exception was thrown.
			oConverter.cleanUp();
			Log.closeAppLog();
		} catch (Exception e) {
			NETGConverter.log("An error occurred trying to generate AICC file: " + e.getMessage(), 1);
			Log.closeAppLog();
			return false;
		}
		return bGenerationSuccess;
	}
}
