/*
 * Runs other conversion and splitting tools in batches from command files. main reads each
 * optional flag's value as a file path and loads that file as lines. Each line is turned into an
 * argument array by getArray and passed to the matching tool's main method. Lines are split on
 * whitespace, except inside double-quoted spans, which splitByQuotes marks as indivisible.
 */
package com.zenvinor.lms.integration.lot;

import com.zenvinor.lms.integration.LOTSMFConverter;
import com.zenvinor.lms.integration.lot.aicc.AICCSplitter;
import com.zenvinor.lms.integration.lot.ims.IMSSplitter;

import java.util.StringTokenizer;
import java.util.Vector;

public class LOTProcessor {
	
	/**
	 * Groups run in a fixed order: AICC split, IMS split, AICC conversion, LRN conversion, then
	 * SPCSF conversion. An exception is printed and later groups still run, but the remaining
	 * lines of the failing group are abandoned.
	 */
	public static void main(String[] inArgs) {
		
		
		String aiccSplit = getParameter("-aiccsplit",inArgs);
		String imsSplit = getParameter("-imssplit",inArgs);		
		String aiccConverter = getParameter("-aicccourses", inArgs);
		String lrnConverter = getParameter("-lrncourses", inArgs);
		String spcsfConverter = getParameter("-spcsfcourses", inArgs);
		
		System.out.println("IMS File = "+imsSplit);
		System.out.println("lrn convert = "+lrnConverter);
		System.out.println("Spcsf = "+spcsfConverter);
			
		
		if (aiccSplit != null) {
			try {
				Vector commands = FileUtil.loadFileToVector(aiccSplit);
				processAiccSplitter(commands);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (imsSplit != null) {
			try {
				Vector commands = FileUtil.loadFileToVector(imsSplit);
				processIMSSplitter(commands);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		
		if (aiccConverter != null) {
			try {
				Vector commands = FileUtil.loadFileToVector(aiccConverter);
				processAiccConverter(commands);
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
		
		if (lrnConverter != null) {
			try {
				Vector commands = FileUtil.loadFileToVector(lrnConverter);
				processLRNConverter(commands);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (spcsfConverter != null) {
			try {
				Vector commands = FileUtil.loadFileToVector(spcsfConverter);
				processSPCSF(commands);
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}
	}
	
	
	/**
	 * Each line of the command file is one full argument list for one call, and lines run in file
	 * order.
	 */
	public static void processAiccSplitter(Vector commands) {
		for (int nx = 0; nx < commands.size(); nx++) {
			String[] args = getArray((String)commands.get(nx));
			AICCSplitter.main(args);
		}
	}

	public static void processIMSSplitter(Vector commands) {
		for (int nx = 0; nx < commands.size(); nx++) {
			String[] args = getArray((String)commands.get(nx));
			IMSSplitter.main(args);
		}
	}
	
	public static void processAiccConverter(Vector commands) {
		for (int nx = 0; nx < commands.size(); nx++) {
			String[] args = getArray((String)commands.get(nx));			
			ConvertOldAICC.main(args);
		}
	}
	
	public static void processLRNConverter(Vector commands) {
		for (int nx = 0; nx < commands.size(); nx++) {
			String[] args = getArray((String)commands.get(nx));
			LRNProcessor.main(args);
		}		
	}
	
	public static void processSPCSF(Vector commands) {
		for (int nx = 0; nx < commands.size(); nx++) {
			String[] args = getArray((String)commands.get(nx));
			LOTSMFConverter.main(args);				
		}		
	}
	

	//
	// Divides a string like <hello world "hello world 2"> into three separate
	// elements: <hello, world> & <hello world 2>
	//
	private DivisibleString[] splitByQuotes(String inString) {
		// Trace of a b "c d" e: this adds ("a b ", divisible), then ("c d", indivisible), then ("
		// e", divisible). With an unmatched quote, as in a "b c, the quote is dropped and "b c"
		// stays divisible, because indexOf gives -1 and substring(0) keeps the whole remainder.
		Vector tmpVector = new Vector();
		while (inString.indexOf('\"') != -1) {
			tmpVector.add(new DivisibleString(inString.substring(0, inString.indexOf('\"')), true));
			inString = inString.substring(inString.indexOf('\"')+1);
			if (inString.indexOf('\"') != -1) {
				tmpVector.add(new DivisibleString(inString.substring(0, inString.indexOf('\"')), false));
			}
			inString = inString.substring(inString.indexOf('\"')+1);
		}
		if (inString.length() > 0) {
			tmpVector.add(new DivisibleString(inString, true));
		}
		return (DivisibleString[]) tmpVector.toArray(new DivisibleString[0]);
	}
	
	/**
	 * This is an inner, non-static class, so instances need an enclosing LOTProcessor; that is why
	 * getArray creates one.
	 */
	private class DivisibleString {
		boolean isDivisible;
		String str;
		public DivisibleString(String inString, boolean divisible) {
			str = inString;
			isDivisible = divisible;
		}
		public boolean isDivisible() {
			return isDivisible;
		}
		public String getString() {
			return str;
		}
	}

	
	/**
	 * StringTokenizer splits divisible segments on whitespace, so blank segments add nothing. An
	 * indivisible segment becomes one argument as it stands, even when empty: a b "c d" e gives
	 * [a, b, c d, e].
	 */
	private static String[] getArray(String inString) {
		LOTProcessor tmpParser = new LOTProcessor();
		DivisibleString[] str = tmpParser.splitByQuotes(inString);
		Vector tmpVector = new Vector();
		for (int nx = 0; nx < str.length; nx++) {
			if (str[nx].isDivisible()) {
				StringTokenizer st = new StringTokenizer(str[nx].getString());
				while (st.hasMoreTokens()) {
					tmpVector.add(st.nextToken());
				}
			} else {
				tmpVector.add(str[nx].getString());
			}
		}
		return (String[]) tmpVector.toArray(new String[0]);
	}
	
	
	/**
	 *  Searches for the parameter key
	 *  in the inArgs and returns the value.
	 */
	public static String getParameter(String key,String[] inArgs) {
		// An argument matches when, after trimming, it is a case-insensitive prefix of the key, so
		// "-IMS" selects -imssplit. The next argument is returned trimmed; a match in last
		// position throws ArrayIndexOutOfBoundsException.
		for (int nx = 0; nx < inArgs.length; nx++) {
			if (key.toLowerCase().indexOf(inArgs[nx].trim().toLowerCase()) == 0) {
				return inArgs[nx+1].trim();
			}
		}
		return null;
	}	
}
