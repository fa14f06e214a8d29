/*
 * Builds and lists zip archives, copies and writes files, opens readers and writers, and creates,
 * lists or deletes directories. The zip entry points open a ZipOutputStream and walk a tree
 * through zipRecursively, which hands each regular file to addFileToZip. addFileToZip records each
 * entry name in the static zipEntries vector, which keeps growing across calls until
 * resetZipEntries replaces it; getZipEntries reads it back. zipOpen leaves its stream open so
 * zipAdd can append more trees before the caller closes it. Most failures are printed only when
 * the DEBUG system property is "true".
 */
package com.zenvinor.classic;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class FileUtilities {

	/**
	 * Shared by every caller; holds entry names in the order files were added, across all zip
	 * calls since the last reset.
	 */
	static Vector zipEntries = new Vector();
	
	static final String[] EMPTY_STRING_ARRAY = new String[0];

	public static void resetZipEntries() {
		// Call before building a new archive so getZipEntries reports only that archive's entries.
		zipEntries = new Vector();
	}
	
	public static String getZipEntries() {
		// Each name is followed by a newline, e.g. a.txt and b/c.txt give "a.txt\nb/c.txt\n"; no
		// entries gives the empty string.
		String outStr = "";
		for (int i=0; i < zipEntries.size(); i++) {
			outStr = outStr + zipEntries.get(i).toString() + "\n";
		}
		return outStr;
	}
	
	public static void zip(String zipFileName, String directoryToZip,
			String replacePath) {
		// zipRecursively catches its own errors, so this handler mainly sees failures opening or
		// closing the archive; opening overwrites an existing file.
		try {
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(
					zipFileName));
			zipRecursively(zos, new File(directoryToZip), replacePath);
			zos.close();
		} catch (Exception ex) {
			if (System
					.getProperty("DEBUG", "false").equals(
							"true")) {
				System.out.println(ex);
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Same as the three-argument zip, but any file or directory whose simple name equals
	 * skipDirectory is left out at every depth.
	 */
	public static void zip(String zipFileName, String directoryToZip,
			String replacePath, String skipDirectory) {
		try {
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(
					zipFileName));
			zipRecursively(zos, new File(directoryToZip), replacePath, skipDirectory);
			zos.close();
		} catch (Exception ex) {
			if (System.getProperty("DEBUG", "false").equals(
							"true")) {
				System.out.println(ex);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns the stream still open, or null if the output file could not be created; the caller
	 * must close it after any zipAdd calls to finish the archive.
	 */
	public static ZipOutputStream zipOpen(String zipFileName, String directoryToZip,
			String replacePath) {
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new FileOutputStream(
					zipFileName));
			zipRecursively(zos, new File(directoryToZip), replacePath);
		} catch (Exception ex) {
			if (System
					.getProperty("DEBUG", "false").equals(
							"true")) {
				System.out.println(ex);
				ex.printStackTrace();
			}
		}
		return zos;
	}

	/**
	 * A name already written to the stream makes putNextEntry throw a ZipException, which ends the
	 * walk of the directory being listed.
	 */
	public static void zipAdd(ZipOutputStream zos, String directoryToZip,
			String replacePath) {
		try {
			zipRecursively(zos, new File(directoryToZip), replacePath);
		} catch (Exception ex) {
			if (System
					.getProperty("DEBUG", "false").equals(
							"true")) {
				System.out.println(ex);
				ex.printStackTrace();
			}
		}
	}

	public static void zipAdd(ZipOutputStream zos, String directoryToZip,
			String replacePath, String skipDirectory) {
		try {
			zipRecursively(zos, new File(directoryToZip), replacePath, skipDirectory);
		} catch (Exception ex) {
			if (System
					.getProperty("DEBUG", "false").equals(
							"true")) {
				System.out.println(ex);
				ex.printStackTrace();
			}
		}
	}

	public static void zip(String zipFileName, String directoryToZip) {
		// An empty replacePath names every entry after its file alone.
		zip(zipFileName, directoryToZip, "");
	}

	private static void zipRecursively(ZipOutputStream zos,
			File directoryToZip, String replacePath) {
		// A null skipDirectory makes useFile accept every name.
		zipRecursively(zos, directoryToZip, replacePath, null);
	}

	private static void zipRecursively(ZipOutputStream zos,
			File directoryToZip, String replacePath, String skipDirectory) {
		try {
			// list() gives null for a plain file or unreadable path and an empty array for an
			// empty directory.
			String[] dirList = directoryToZip.list();
			if (dirList == null || dirList.length == 0) {
				if (useFile(skipDirectory, directoryToZip.getName())) {
					// A plain file passed as the root is zipped on its own; an empty directory
					// cannot be opened as a stream, so it throws before any name is recorded and
					// adds no entry.
					addFileToZip(directoryToZip, zos, replacePath);
				}
			} else {
				for (int i = 0; i < dirList.length; i++) {
					if (useFile(skipDirectory, dirList[i])) {
						File f = new File(directoryToZip, dirList[i]);
						if (f.isDirectory()) {
							zipRecursively(zos, f, replacePath, skipDirectory);
						} else {
							addFileToZip(f, zos, replacePath);
						}
					}
				}
			}
		} catch (Exception ex) {
			// A failure stops the rest of this directory's loop; the caller one level up carries
			// on with its next child.
			if (System
					.getProperty("DEBUG", "false").equals(
							"true")) {
				System.out.println(ex);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Matching is exact and case-sensitive on the simple name, so files are skipped too; e.g.
	 * "build" drops src/build and lib/build but keeps build2.
	 */
	private static boolean useFile(String skipDirectory, String fileName) {
		boolean useFile = true;
		if (skipDirectory != null) {
			if (fileName.equals(skipDirectory)) {
				useFile = false;
			}
		}
		return useFile;
	}

	/**
	 * The name starts at the first occurrence of replacePath in the path, e.g.
	 * /home/proj/src/A.java with "src" gives src/A.java; if replacePath does not occur, indexOf
	 * returns -1 and substring throws before any entry is written.
	 */
	public static void addFileToZip(File fileAddedToZip, ZipOutputStream zos, String replacePath)
			throws Exception {
		FileInputStream fis = new FileInputStream(fileAddedToZip);
		byte[] buffer = new byte[512];
		// Entry name is the part of the path starting at replacePath; an empty replacePath
		// gives the file name alone
		ZipEntry ze = new ZipEntry(
				replacePath.equalsIgnoreCase("") ? fileAddedToZip.getName() : fileAddedToZip.getPath().substring(fileAddedToZip.getPath().indexOf(replacePath), fileAddedToZip.getPath().length()));
		try {
			// Recorded before putNextEntry, so a name the stream rejects still appears in
			// getZipEntries.
			zipEntries.add(ze.getName());
			zos.putNextEntry(ze);
			int i = 0;
			// Copies in 512-byte chunks until read returns -1 at end of file.
			while ((i = fis.read(buffer)) != -1) {
				zos.write(buffer, 0, i);
			}
		} finally {
			fis.close();
		}
		// Ends this entry's data so the next putNextEntry starts a fresh one.
		zos.closeEntry();
	}

	/**
	 * Decodes with the platform default charset; returns null when the file cannot be opened, so
	 * callers must check.
	 */
	public static BufferedReader getBufferedReader(final String fileName) {
		BufferedReader reader = null;
		try {
			FileInputStream fis = new FileInputStream(fileName);
			InputStreamReader isr = new InputStreamReader(fis);
			reader = new BufferedReader(isr);
		} catch (IOException ioe) {
			System.out.println("Error opening input file " + fileName);
		}
		return reader;
	}

	public static BufferedReader getBufferedReader(File f) {
		BufferedReader reader = null;

		try {
			FileInputStream fis = new FileInputStream(f);
			InputStreamReader isr = new InputStreamReader(fis);
			reader = new BufferedReader(isr);

		} catch (IOException ioe) {
			System.out.println("Error opening input file " + f);
		}
		return reader;
	}

	/**
	 * Returns null if the file cannot be created; an existing file is truncated. "UTF8" is an
	 * accepted alias of UTF-8.
	 */
	public static OutputStreamWriter createOutputStreamWriter(File f) {
		OutputStreamWriter out = null;
		try {
			FileOutputStream fos = new FileOutputStream(f);
			try {
				out = new OutputStreamWriter(fos, "UTF8");
			} catch (UnsupportedEncodingException uee) {
				System.out.println("Encoding: UTF8 not supported");
			}
		} catch (Exception ioe) {
			System.out.println("Error getting outputstream for " + f);
		}
		return out;
	}

	/**
	 * Gives bare child names, not paths, in no set order; a missing path or plain file yields the
	 * shared empty array instead of null.
	 */
	public static String[] getDirectoryList(String dirname) {
		File dir = new File(dirname);

		String[] chld = dir.list();

		if (chld == null) {
			chld = EMPTY_STRING_ARRAY;
		}
		return chld;
	}

	/**
	 * mkdir creates only the last path element and its boolean result is not checked, so the
	 * returned File may name a path that does not exist.
	 */
	public static File createDirectory(String dirName) {
		File dir = new File(dirName);
		if (!dir.exists()) {
			try {
				System.out.println("Creating directory " + dir);
				dir.mkdir();
			} catch (Exception e) {
				dir = null;
				System.out.println("Error creating dir " + dir);
			}
		}

		return dir;
	}

	public static boolean isDirectory(String fileName) {
		File f = new File(fileName);
		return f.isDirectory();
	}

	/**
	 * Copies bytes instead of renaming, overwriting toFile; the source is deleted only when
	 * removeSourceFile is set and the target exists, and a missing source does nothing.
	 */
	public static void move(String fromFile, String toFile, boolean removeSourceFile) {
		File f = new File(fromFile);
		if (f.exists()) {
			try {
				File f2 = new File(toFile);
				byte[] buffer = new byte[512];

				InputStream ins = new FileInputStream(f);
				FileOutputStream os = new FileOutputStream(f2);
				int i = 0;
				while ((i = ins.read(buffer)) != -1) {
					os.write(buffer, 0, i);
				}
				ins.close();
				os.close();

				if (removeSourceFile) {
					if (f2.exists()) {
						f.delete();
					}
				}
			} catch (Exception e) {
				if (System.getProperty("DEBUG", "false")
						.equals("true")) {
					System.out.println(e);
					e.printStackTrace();
				}
			}
		}
	}

	public static void printZipEntries(OutputStream out, String zipFileName) {
		try {
			ZipFile zipFile = new ZipFile(zipFileName);
			Vector<String> entries = new Vector<String>();
			Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
			while (enumeration.hasMoreElements()) {
				ZipEntry curZipEntry = enumeration.nextElement();
				// Size is -1 when the archive does not record it.
				entries.addElement(curZipEntry.getName() + " "
						+ curZipEntry.getSize() + "\n");
			}
			zipFile.close();
			// Sorting the whole lines orders them by name, e.g. "a/b.txt 10" comes before "b.txt
			// 3".
			Collections.sort(entries);
			BufferedWriter fs = new BufferedWriter(new OutputStreamWriter(out));
			Enumeration<String> sortedEntries = entries.elements();

			while (sortedEntries.hasMoreElements()) {
				fs.write(sortedEntries.nextElement());
			}
			fs.flush();
			// Closing the writer also closes the caller's stream.
			fs.close();
		} catch (Exception e) {
			if (System.getProperty("DEBUG", "false")
					.equals("true")) {
				System.out.println(e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Overwrites fileName using the platform default charset.
	 */
	public static void writeFile(String fileName, String strToOut) {
		try {
			FileOutputStream fout = new FileOutputStream(fileName);
			Writer out = new OutputStreamWriter(fout);
			out.write(strToOut);
			out.flush();
			out.close();
		} catch (Exception e) {
			if (System
					.getProperty("DEBUG", "false").equals(
							"true")) {
				System.out.println(e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes children first because File.delete fails on a non-empty directory; the first failure
	 * returns false and leaves the remaining files in place.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
}
