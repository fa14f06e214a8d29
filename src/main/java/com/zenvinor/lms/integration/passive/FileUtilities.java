package com.zenvinor.lms.integration.passive;

import com.zenvinor.lms.integration.ConversionException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class FileUtilities {


    /**
     * The move copy loop and the addFileToZip copy loop share this one static buffer and copy in
     * chunks of up to 512 bytes.
     */
    private static byte[] buffer = new byte[512];
    public static final boolean LIST_RELATIVE_PATHS = true;







	/**
	 * Recursively zips a source path.
	 * @param zipFilePath The full zip file path.
	 * @param sourcePath The source path.
     * @param basePath The base path removed from the sourcePath, which will be included in the zipped file.
	 */
	public static void zip(String zipFilePath, String sourcePath, String basePath) {
		// Errors are printed only when the system property DEBUG is "true". Otherwise they are
		// silent, and a partly written zip may remain.
		try {
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFilePath));
			zipRecursively(zos, new File(sourcePath), basePath);
			zos.close();
		} catch(Exception ex) {
	         if(System.getProperty("DEBUG", "false").equals("true")) {
	             System.out.println(ex);
	             ex.printStackTrace();
	         }
		}
	}


    /**
     * Recursively zips a source path, excluding the filename that equals exclude
     * @param zipFilePath The full zip file path.
     * @param sourcePath The source path.
     * @param basePath The base path removed from the sourcePath, which will be included in the zipped file.
     * @param exclude Don't zip the file if the filename equals this (case-sensitive)
     */
    public static void zip(String zipFilePath, String sourcePath, String basePath, String exclude) {
        try {
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFilePath));
            zipRecursively(zos, new File(sourcePath), basePath, exclude);
            zos.close();
        } catch(Exception ex) {
             if(System.getProperty("DEBUG", "false").equals("true")) {
                 System.out.println(ex);
                 ex.printStackTrace();
             }
        }
    }


    /**
     * Opens a zip stream
     * @param zipFilePath The full zip file path.
     * @param sourcePath The source path.
     * @param basePath The base path removed from the sourcePath, which will be included in the zipped file.
     * @return { @link ZipOutputStream }
     */
    public static ZipOutputStream zipOpen(String zipFilePath, String sourcePath, String basePath) {
        // The stream is returned open so zipAdd can append more sources to it, and the caller must
        // close it. It is null if the zip file could not be created.
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFilePath));
            zipRecursively(zos, new File(sourcePath), basePath);
        } catch(Exception ex) {
             if(System.getProperty("DEBUG", "false").equals("true")) {
                 System.out.println(ex);
                 ex.printStackTrace();
             }
        }
        return zos;
    }






    /**
     * Zips a source path to a zip stream.
     * @param zos { @link ZipOutputStream }
     * @param sourcePath The source path.
     * @param basePath The base path removed from the sourcePath, which will be included in the zipped file.
     */
    public static void zipAdd(ZipOutputStream zos, String sourcePath, String basePath) {
        try {
            zipRecursively(zos, new File(sourcePath), basePath);
        } catch(Exception ex) {
             if(System.getProperty("DEBUG", "false").equals("true")) {
                 System.out.println(ex);
                 ex.printStackTrace();
             }
        }
    }





    /**
     * Zips a source path to a stream excluding filename if present (case-sensitive).
     * @param zos { @link ZipOutputStream }
     * @param sourcePath The source path.
     * @param basePath The base path removed from the sourcePath, which will be included in the zipped file.
     * @param exclude Don't zip the file if the filename equals this (case-sensitive)
     */
    public static void zipAdd(ZipOutputStream zos, String sourcePath, String basePath, String exclude) {
        try {
            zipRecursively(zos, new File(sourcePath), basePath, exclude);
        } catch(Exception ex) {
             if(System.getProperty("DEBUG", "false").equals("true")) {
                 System.out.println(ex);
                 ex.printStackTrace();
             }
        }
    }






	/**
	 * Recursively zips a source path.
	 * @param zipFilePath The full zip file path.
	 * @param sourcePath The source path.
	 */
	public static void zip(String zipFilePath, String sourcePath) {
		zip(zipFilePath, sourcePath, "" );
	}

	/**
	 * Recursively zips the specified path.
	 * @param zos The zip output stream.
	 * @param path The path to zip.
	 */
	private static void zipRecursively(ZipOutputStream zos, File path, String basePath) {
		zipRecursively(zos, path, basePath, null);
	}



	/**
	 * Recursively zips the specified path.
	 * @param zos The zip output stream.
	 * @param fileOrDir The path/file to zip.
	 */
	private static void zipRecursively(ZipOutputStream zos, File fileOrDir, String basePath, String exclude) {
		try {
			String[] dirlist = fileOrDir.list();
	        File readFile = null;
	        // list() returns null for a plain file, so a source path that names a single file
	        // becomes one entry. The exclude name is also checked against that top-level name.
	        if (dirlist == null || dirlist.length == 0) {
	        	if(useFile(exclude, fileOrDir.getName())) {
	        		addFileToZip(fileOrDir, zos, basePath);
				}
				return;
	        }	
			for(int x = 0; x < dirlist.length; x++) {
                if (useFile(exclude, dirlist[x])) {
    				readFile = new File(fileOrDir, dirlist[x]);
    				if ( readFile.isDirectory() ) {
                        zipRecursively( zos, readFile, basePath, exclude );
                    } else {
                        addFileToZip( readFile, zos, basePath );
                    }
                }
			}
		} catch(Exception ex) {
	         if(System.getProperty("DEBUG", "false").equals("true")) {
	             System.out.println(ex);
	             ex.printStackTrace();
	         }
		}
	}

	/**
	 * The comparison is exact and case-sensitive, and it is made on the name only, not the path. A
	 * null exclude keeps every name.
	 */
	private static boolean useFile(String exclude, String filename) {
		boolean useFile = true;
		if(exclude != null) {
			if(filename.equals(exclude)) {
				useFile = false;
			}
		}
		return useFile;
	}



	/**
	 * Adds a file to a zip output stream.
	 * @param zipFile The file to add.
	 * @param zos The zip output stream.
	 * @param basePath The base path to include in the zip file.  Specify an empty string to drop the path.
	 * @throws Exception if an exception is encountered.
	 */
    public static void addFileToZip(File zipFile, ZipOutputStream zos, String basePath) throws Exception {
        FileInputStream fis = new FileInputStream(zipFile);
        // The entry name is cut from the first place basePath occurs in the file path. For
        // example, "/tmp/out/course/a.htm" with basePath "course" gives "course/a.htm". basePath
        // must therefore appear in every path passed here. An empty basePath gives an entry named
        // after the file alone.
        zos.putNextEntry( new ZipEntry( (basePath.equalsIgnoreCase("")) ? zipFile.getName() : zipFile.getPath().substring( zipFile.getPath().indexOf(basePath), zipFile.getPath().length() ) ) );
        int readCount = 0;
        while((readCount=fis.read(buffer)) != -1) {
            zos.write(buffer, 0, readCount);
        }
        fis.close();
        zos.closeEntry();
    }

	

	


    public static BufferedReader getBufferedReader(String filename) {
        BufferedReader reader = null;
        try {
                FileInputStream fis = new FileInputStream(filename);
                reader = new BufferedReader(new InputStreamReader(fis));
        } catch(IOException ioe) {
                System.out.println("Error opening input file "+filename);
        }
        return reader;
    }


    public static BufferedReader getBufferedReader(File inputFile) {
        BufferedReader reader = null;
        try {
                FileInputStream fis = new FileInputStream(inputFile);
                reader = new BufferedReader(new InputStreamReader(fis));
        } catch(IOException ioe) {
                System.out.println("Error opening input file "+inputFile);
        }
        return reader;
    }




    public static OutputStreamWriter createOutputStreamWriter(File aFile) {
        OutputStreamWriter w = null;
        try {
                FileOutputStream fos = new FileOutputStream(aFile);
		try {
			w = new OutputStreamWriter(fos, "UTF8");
		} catch (UnsupportedEncodingException ue) {
			System.out.println("Encoding: UTF8 not supported");
		}
        } catch (Exception e) {
                System.out.println("Error getting outputstream for "+aFile);
        }
        return w;
    }



    public static String[] getDirectoryList(String dirName) {
            File f = new File(dirName);
            return f.list();
    }




    /**
     * mkdir creates only the last path level, so the parent must already exist.
     */
    public static File createDirectory(String dirName) {
            File f = new File(dirName);
            if (!f.exists()) {
                    try {
                            System.out.println("Creating directory "+f);
                            f.mkdir();
                    } catch (Exception e) {
                            f = null;
                            System.out.println("Error creating dir "+f);
                    }
            }
            return f;
    }




    public static boolean isDirectory(String dirName) {
            File f = new File(dirName);
            return f.isDirectory();
    }






/**
 * Copies the bytes of srcFileName to dstFileName and creates missing parent directories first.
 * Nothing happens if the source does not exist. The source is deleted only when deleteSrc is set
 * and the destination exists after the copy.
 */
public static void move(String srcFileName, String dstFileName, boolean deleteSrc) {
  // Now we will copy the file as bytes to the directory
  File source = new File( srcFileName );
  if (source.exists()) {
	try {
	    File dest = new File( dstFileName );
	    InputStream in = new FileInputStream( source );
	    String dirName = dest.getParent();
	    if (dirName != null && !dirName.equals("")) {
		    File createDir = new File(dirName);
		    createDir.mkdirs();
	    }
	    FileOutputStream out = new FileOutputStream( dest );
	    int readCount = 0;
	    while( (readCount=in.read(buffer)) != -1) {
	      out.write(buffer, 0, readCount);
	    }
	    in.close();
	    out.close();
	    if(deleteSrc && dest.exists()) {
	    	source.delete();
	    }
	} catch(Exception ex) {
	    System.out.println(ex);
	    ex.printStackTrace();
	}
  }
}





	
	public static void printZipEntries(OutputStream os, String zipFile) {
        try {
	        ZipFile zipFileBuffer = new ZipFile(zipFile);
	   		Vector lines = new Vector();
	        Enumeration e = zipFileBuffer.entries();
	        while(e.hasMoreElements()) {
	            java.util.zip.ZipEntry entry = (java.util.zip.ZipEntry)e.nextElement();
	            lines.addElement(entry.getName()+" "+entry.getSize()+"\n");
	        }
	        // The lines are sorted as whole strings, so entries are listed in name order.
	        Collections.sort(lines);
	        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
	        Enumeration eFileNames = lines.elements();
	        while(eFileNames.hasMoreElements()) {
	       		writer.write((String)eFileNames.nextElement());
	        }
	        writer.flush();
	        writer.close();
        } catch(Exception ex) {
	         if(System.getProperty("DEBUG", "false").equals("true")) {
	             System.out.println(ex);
	             ex.printStackTrace();
	         }
	    }
	}




	/**
	 * Splits one line on commas that are outside quotes. Each token is trimmed, optionally
	 * lower-cased, and optionally suffixed with its zero-based position. For example, a,'b,c',"d"
	 * gives [a, b,c, d], and "A,B" with both flags set gives [a0, b1]. A blank line gives an empty
	 * Vector. A trailing comma adds no empty last token, but a quoted empty last token such as ''
	 * is kept.
	 */
	protected static Vector parseCSVRecord(String csvLine, boolean convert2Lower, boolean append) throws IOException, ConversionException {
		Vector tokens = new Vector();
		if (csvLine.trim().length() > 0) {
			int currentTokenNum = 0;
			StringBuffer sb = new StringBuffer();
			char[] chars = csvLine.toCharArray();
			boolean inDoubleQuote = false;
			boolean inSingleQuote = false;
			boolean start = true;
			boolean escapeIsSet = false;
			boolean isQuoteToken = false;

			for (int i = 0; i < chars.length; i++) {
				char mychar = chars[i];
				switch (mychar) {
					// A doubled backslash yields one backslash. A single backslash only changes
					// the meaning of the quote character that closes the current quote.
					case ('\\') :
						{
							if (escapeIsSet) {
								sb.append(mychar);
								escapeIsSet = false;
							} else {
								escapeIsSet = true;
							}
							start = false;
						}
						break;

					case (',') :
						{
							if (!inSingleQuote && !inDoubleQuote) {
								tokens.addElement(makeToken(sb, currentTokenNum, convert2Lower, append));
								isQuoteToken = false;
								currentTokenNum++;
								start = true;
							} else {
								sb.append(mychar);
							}
						}
						break;

					// A single quote inside double quotes is literal text, and a double quote
					// inside single quotes is literal text in the same way.
					case ('\'') :
						{
							if (inDoubleQuote) {
								sb.append(mychar);
							} else {
								if (inSingleQuote) {
									if (escapeIsSet) {
										sb.append(mychar);
									} else {
										inSingleQuote = false;
										// isQuoteToken records that the token was quoted, so an
										// empty quoted value is still emitted at end of line.
										isQuoteToken = true;
									}
								} else {
									inSingleQuote = true;
								}
							}
							start = false;
							escapeIsSet = false;
						}
						break;

					case ('"') :
						{
							if (inDoubleQuote) {
								if (escapeIsSet) {
									sb.append(mychar);
								} else {
									inDoubleQuote = false;
									isQuoteToken = true;
								}
							} else {
								if (inSingleQuote) {
									sb.append(mychar);
								} else {
									inDoubleQuote = true;
								}
							}
							start = false;
							escapeIsSet = false;
						}
						break;

					default :
						{
							// A backslash before an ordinary character is kept, so \n stays as two
							// characters.
							if (escapeIsSet) {
								sb.append('\\');
							}
							sb.append(mychar);
							start = false;
							escapeIsSet = false;
						}
						break;

				} // end of switch
			}
			// loop thru characters

			if (inSingleQuote || inDoubleQuote) {
				// An open quote at end of line is an error rather than being closed silently.
				throw new ConversionException("Unterminated string. Error line is: " + csvLine);
			} else {
				if (isQuoteToken || sb.length() > 0) {
					tokens.addElement(makeToken(sb, currentTokenNum, convert2Lower, append));
				}
			}

		} // end of if line is valid input

		return tokens;
	}
	
	/**
	 * Return a String token from the CSV input buffer
	 */
	private static String makeToken(StringBuffer sb, int index, boolean convert2Lower, boolean append) {
		String retval = sb.toString().trim();
		// Clearing the buffer here lets the caller reuse it for the next token.
		sb.setLength(0);
		if(convert2Lower) {
			retval = retval.toLowerCase();
		}
		if(append) {
			retval = retval + index;
		}
		return retval;
	}






    /**
     * List files "recursively" in the passed dir.
     * @param dirPath Directory to list recursively.
     * @return Vector of filenames in filename format, base-dir-relative filenames or null.
     */
    public static Vector listFilesRecursively(String dirPath) {
        Vector fileList = new Vector();
        File dirFile = new File(dirPath);
        if (dirFile.exists() && dirFile.isDirectory()) {
            fileList = listFilesRecursively(fileList, dirFile, "");
        } else {
          return null;
        }
        return fileList;
    }





    /**
     * List files and sub-directories in the passed directory.
     * @param fileList Holds the recursive listing of files.
     * @param dirFile File pointing to the directory (parameter is expected to point to a directory).
     * @param basePath Path to directory.
     * @return Vector of filenames in file format, base-dir-relative filenames.
     */
    private static Vector listFilesRecursively(Vector fileList, File dirFile, String basePath) {
        String path = dirFile.getAbsolutePath();
        String[] dirList = dirFile.list();
        // An empty basePath marks the top directory, whose entries get no prefix. Deeper entries
        // are prefixed, for example "sub/x.txt".
        if (basePath != "") { // not the base directory
            basePath = basePath+"/";
        }
        if (dirList.length > 0) {
            FileReader fileReader = null;
            BufferedReader reader = null;
            for (int i=0; i < dirList.length; i++) {
                File file = new File(path+"/"+dirList[i]);
                if (file.isDirectory()) {
                    fileList = listFilesRecursively(fileList, file, basePath+dirList[i]);
                } else {
                    fileList.add(basePath+dirList[i]);
                }
            }
        }
        return fileList;
    }


    /**
     * Children are deleted before the directory itself, because a non-empty directory cannot be
     * removed. Failures are ignored.
     */
    public static void deleteDirectoryRecusively(File dirFile) {
        try {
            if (dirFile != null) {
                File[] files = null;
                files = dirFile.listFiles();
                for (int i=0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isDirectory()) {
                        FileUtilities.deleteDirectoryRecusively(file);
                    } else {
                        file.delete();
                    }
                }
                dirFile.delete();
            }
        } catch (Exception e) {}
    }



    /**
     * Removes java.io.File.separator from path if indeed it does have one a last char..
     * @param path To have the slash removed from
     * @return String with slash stripped away.
     */
    public static String removeTrailingSlashIfAny(String path) {
        String cleanedPath = path;
        // Only one trailing separator is removed. On Unix, "a/b/" becomes "a/b" and "a//" becomes
        // "a/".
        if (path != null && path.length() > 0 && cleanedPath.endsWith(File.separator)) {
            cleanedPath = cleanedPath.substring(0,cleanedPath.length()-File.separator.length());
        }
        return cleanedPath;
    }



    /**
     * Uses the platform default charset. The returned lines have no line terminators.
     */
    public static Vector readFileAsLines(File inputFile) throws ConversionException {
        Vector lines = new Vector();
        try {
            FileInputStream is = new FileInputStream(inputFile);
            InputStreamReader isr = new InputStreamReader(is);
            LineNumberReader reader = new LineNumberReader(isr);
            String line = reader.readLine();
            while(line != null) {
                lines.add(line);
                line = reader.readLine();
            }
        } catch (Exception e) {
        	throw new ConversionException(e.toString());
        }
        return lines;
    }



    /**
     * Same rules as readFileAsLines, applied to bytes held in memory.
     */
    public static Vector readByteArrayAsLines(byte[] inputData) throws ConversionException {
        Vector lines = new Vector();
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(inputData);
            InputStreamReader isr = new InputStreamReader(is);
            LineNumberReader reader = new LineNumberReader(isr);
            String line = reader.readLine();
            while(line != null) {
                lines.add(line);
                line = reader.readLine();
            }
        } catch (Exception e) {
        	throw new ConversionException(e.toString());
        }
        return lines;
    }



/**
 * Tries and read contents of UTF8 encoded file as a byte array.
 */
public static byte[] readUTF0FileAsByteArray(File inputFile) throws ConversionException {
	byte[] data = null;
	FileInputStream fis = null;
	try {
		int size = new Long(inputFile.length()).intValue();
		byte[] buf = new byte[size];
		fis = new FileInputStream(inputFile);
		data = buf;
		fis.read(data);

	} catch (Exception e) {
		throw new ConversionException(e.toString());
	}
	return data;
}



/**
 * Tries and read contents of UTF8 file from Windows which has 3 extra bytes as
 * the first 3 characters and drops them.
 */
public static byte[] readWindowsUTF8File(File inputFile) throws ConversionException {
	byte[] inputData = null;
	byte[] data = FileUtilities.readUTF0FileAsByteArray(inputFile);
	if (data != null && data.length > 0) {
		// -17, -69, -65 are EF BB BF as signed Java bytes, the UTF-8 byte order mark. All three are
		// tested, and they are then dropped, so a 10-byte file yields 7 bytes. An empty file yields
		// null, not an empty array.
		if (data.length >= 3 && data[0] == -17 && data[1] == -69 && data[2] == -65) { // byte order mark -> remove first 3
			int size = data.length;
			int newSize = size - 3;
			inputData = new byte[data.length-3];
			int idx = 0;
			for(int i=3; i < size; i++) {
				inputData[idx++] = data[i];
			}
		} else {
			inputData = data; 
		}
	}
	return inputData;
}



/**
 * Writes one key=value line per entry in HashMap iteration order, with no escaping. Keys must be
 * Strings.
 */
public static void writeHashMapAsPropertyFile(HashMap props, String finalFileName) throws ConversionException {
	try {
		File outputPropertiesFile = new File(finalFileName);
		FileOutputStream fos = new FileOutputStream(outputPropertiesFile);
		OutputStreamWriter ow = new OutputStreamWriter(fos);
		PrintWriter pw = new PrintWriter(ow);
		int propsLen = props.size();
		Set keySet = props.keySet();
		Iterator keys = keySet.iterator();
		String key = null;
		while(keys.hasNext()) {
			key = (String)keys.next();
			pw.println(key+"="+props.get(key));
		}
		pw.close();
	} catch (Exception e) {
		throw new ConversionException(e.toString());
	}
}



/**
 * Deletes depth-first and stops at the first child that cannot be deleted, returning false.
 * Children removed before that point stay deleted.
 */
public static  boolean deleteDir(File dir) {
    if (dir.isDirectory()) {
        String[] children = dir.list();
	for (int i=0; i<children.length; i++) {
	    boolean success = FileUtilities.deleteDir(new File(dir, children[i]));
	    if (!success) {
	        return false;
	    }
	}
    }
    // either file or an empty directory
    return dir.delete();
}




    /**
     * Utility to copy all files underneath srcDir to destDir.
     * @param srcDir Source directory webContent.
     * @param destDir Destination directory desired to hold all these files.
     */
    public static void copyCourseFiles(String srcDir, String destDir) {
        if (srcDir==null||destDir==null) return;
        // Relative names let the same suffix be joined to both srcDir and destDir.
        Vector fileNames = listFilesRecursively(srcDir, com.zenvinor.lms.integration.passive.FileUtilities.LIST_RELATIVE_PATHS);
        // A source that is not an existing folder is named in the error.
        if (fileNames == null) throw new ConversionException(srcDir + " is not a folder");
        File aFile = null;
        File destFile = null;
        File srcFile = null;
        for (int i=0;i<fileNames.size();i++) {
            String fName = (String)fileNames.get(i);
            // deleteSrc is false, so the source tree stays as it was.
            FileUtilities.move(srcDir+File.separator+fName,destDir+File.separator+fName,false);
        }
    }




    /**
     * List files "recursively" in the passed dir optionally returning relative-file names.
     * @param dirPath Directory to list recursively.
     * @param useRelativePath Return base-dir relative paths, if not absolute pathnames are returned.
     * @return Vector of filenames in filename format, base-dir-relative filenames or null.
     */
    public static Vector listFilesRecursively(String dirPath, boolean useRelativePath) {
        return listFilesRecursively(dirPath, null, useRelativePath);
    }




    /**
     * When useRelativePath is true, names are relative to dirPath, for example "sub/x.txt".
     * Otherwise each name starts with dirPath and "/". The result is null when dirPath is not an
     * existing directory.
     */
    public static Vector listFilesRecursively(String dirPath, FilenameFilter filter, boolean useRelativePath) {
        Vector fileList = new Vector();
        File dirFile = new File(dirPath);
        if (dirFile.exists() && dirFile.isDirectory()) {
            String path = dirPath;
            if (useRelativePath) {
                path = "";
            }
            fileList = listFiles(fileList, dirFile, path, filter, true);
        } else {
          return null;
        }
        return fileList;
    }



    /**
     * List files recursively in the passed directory.
     * @param fileList Holds the recursive listing of files.
     * @param dirFile File pointing to the directory (parameter is expected to point to a directory).
     * @param basePath Path to directory.
     * @return Vector of filenames in file format, base-dir-relative filenames.
     */
    private static Vector listFiles(Vector fileList, File dirFile, String basePath, FilenameFilter filter, boolean recurse) {
        String path = dirFile.getAbsolutePath();
        String[] dirList = dirFile.list();
        if (basePath != "") { // not the base directory
            basePath = basePath+"/";
        }
        if (dirList.length > 0) {
            FileReader fileReader = null;
            BufferedReader reader = null;
            for (int i=0; i < dirList.length; i++) {
                File file = new File(path+"/"+dirList[i]);
                // Directories are always descended into when recursing, so the filter only decides
                // which plain files are listed.
                if (file.isDirectory() && recurse) {
                    fileList = listFiles(fileList, file, basePath+dirList[i], filter, true);
                } else if (filter != null) {
                    boolean accept = filter.accept(file, file.getName());
                    if (accept) {
                        fileList.add(basePath+dirList[i]);
                    }
                } else {
                    fileList.add(basePath+dirList[i]);
                }
            }
        }
        return fileList;
    }




    public static void main(String args[]) {
        FileUtilities.copyCourseFiles("D:\\content", "e:\\content1");
        System.out.println("don");
    }


}
