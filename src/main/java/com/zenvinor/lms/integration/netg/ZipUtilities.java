/*
 * Writes folder trees into zip archives, naming each entry by its path from a given root folder
 * name. zip creates, fills and closes an archive. zipAdd fills a stream the caller already holds.
 * zipOpen creates and fills a stream but leaves it open for the caller to extend and close. One
 * pair of recursive walkers skips entries whose name equals a single file name; the other skips
 * names found in a slash-separated list. Both pass each kept file to addFileToZip, which derives
 * the entry name and copies the bytes through one static buffer.
 */
package com.zenvinor.lms.integration.netg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilities {

    /**
     * Shared by every addFileToZip call as the copy buffer; each read fills at most 512 bytes.
     */
    private static byte[] buffer = new byte[512];

    public static void zip(String _targetZip, String _sourceFolder,
        String _rootFolder, boolean _keepRoot, String _sourceFile)
        throws Exception {
        try {
            ZipOutputStream targetZip = new ZipOutputStream(new FileOutputStream(
                        _targetZip));
            zipRecursively(targetZip, new File(_sourceFolder), _rootFolder,
                _keepRoot, _sourceFile);
            targetZip.close();
        } catch (Exception exe) {
            throw exe;
        }
    }

    /**
     * Failures are printed and swallowed rather than thrown. The stream stays open, and closing it
     * is the caller's job.
     */
    public static void zipAdd(ZipOutputStream targetZip, String _sourceFolder,
        String _rootFolder, boolean _keepRoot) {
        try {
            zipRecursively(targetZip, new File(_sourceFolder), _rootFolder,
                _keepRoot);
        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }

    private static void zipRecursively(ZipOutputStream targetZip, File folder,
        String rootFolder, boolean keepRoot) throws Exception {
        zipRecursively(targetZip, folder, rootFolder, keepRoot, null);
    }

    /**
     * When folder.list() gives null or nothing, the path is either a plain file, which is added
     * unless excluded, or an empty directory, which adds no entry.
     */
    private static void zipRecursively(ZipOutputStream targetZip, File folder,
        String rootFolder, boolean keepRoot, String sourceFile)
        throws Exception {
        try {
            String[] entries = folder.list();

            if ((entries == null) || (entries.length == 0)) {
                if (!folder.isDirectory() && useFile(sourceFile, folder.getName())) {
                    addFileToZip(folder, targetZip, rootFolder, keepRoot);
                }

                return;
            }

            for (int i = 0; i < entries.length; i++) {
                // The exclusion is checked on directories too, so a subfolder bearing the excluded
                // name is skipped along with its contents.
                if (useFile(sourceFile, entries[i])) {
                    File f = new File(folder, entries[i]);

                    if (f.isDirectory()) {
                        zipRecursively(targetZip, f, rootFolder, keepRoot,
                            sourceFile);
                    } else {
                        addFileToZip(f, targetZip, rootFolder, keepRoot);
                    }
                }
            }
        } catch (Exception exe) {
            throw exe;
        }
    }

    /**
     * A null sourceFile excludes nothing; otherwise only an exact, case-sensitive name match is
     * excluded.
     */
    private static boolean useFile(String sourceFile, String fileName) {
        boolean fileOK = true;

        if ((sourceFile != null) && (fileName.equals(sourceFile)))
            fileOK = false;

        return fileOK;
    }

    private static void addFileToZip(File sourceFile, ZipOutputStream targetZip,
        String rootFolder, boolean keepRoot) throws Exception {
        try {
            // Create an inputstream from the file so we can
            // read it in
            // And a new entry in the output stream
            InputStream input = new FileInputStream(sourceFile);
            String fullPath = sourceFile.getPath();
            String zipEntryName = null;

            // If there is a root folder, clean up the fullpath
            // We're either going to have a / or \ on each side
            // of root so we have to check for both and make the
            // appropiate conversion
            if (!isStringEmpty(rootFolder)) {
                // Tries the root name between separators first, then followed by a separator, then
                // bare. For example, root course with path /data/course/a/b.txt matches /course/
                // at index 5. With keepRoot false, 5+8=13 gives a/b.txt; with keepRoot true it
                // gives /course/a/b.txt, and the leading separator is then stripped.
                int idx = 0;
                String endRoot = File.separator + rootFolder + File.separator;
                idx = fullPath.indexOf(endRoot);

                if (idx == -1) {
                    endRoot = rootFolder + File.separator;
                    idx = fullPath.indexOf(endRoot);

                    if (idx == -1) {
                        endRoot = rootFolder;
                        idx = fullPath.indexOf(rootFolder);
                    }
                }

                if ((idx != -1) && (!keepRoot)) {
                    idx = idx + endRoot.length();
                }

                if (idx != -1) {
                    zipEntryName = fullPath.substring(idx);
                }
            }

            if ((zipEntryName != null) && zipEntryName.startsWith(File.separator)) {
                zipEntryName = zipEntryName.substring(1);
            }

            // if there is no folder name (we got some bad data),
            // don't run this thru or it will break
            if (zipEntryName == null) {
                // error creating zipARchive
                throw new Exception(
                    "Failed to create zip file entry: no name was generated for it creating a zip file (adding" +
                    " entry: " + fullPath + ")");
            }

            ZipEntry entry = new ZipEntry(zipEntryName);
            targetZip.putNextEntry(entry);

            // Do the actual copy
            int bytes_read;

            while ((bytes_read = input.read(buffer)) != -1) {
                targetZip.write(buffer, 0, bytes_read);
            }

            input.close();
            targetZip.closeEntry();
        } catch (Exception e) {
            throw e;
        }
    }

    /*
     * isStringEmpty - check if a string s is null or empty
     *   - return true if string object is null, else return whether s has length 0
     */
    private static boolean isStringEmpty(String s) {
        boolean stringIsEmpty = true;

        if (s != null) {
            stringIsEmpty = (s.length() == 0);
        }

        return (stringIsEmpty);
    }

    /**
     * The sourceFile argument becomes the root folder name used for entry names. The zip's own
     * file name, with .zip appended, is the name excluded from the walk, so an archive written
     * inside the source folder is not added to itself.
     */
    public static void zipFolder(String sourceRootPath, String zipFilePath,
        String zipFileName, String sourceFile) throws Exception {
        try {
            zipFolder(sourceRootPath, sourceFile, true, zipFileName,
                zipFilePath, ".zip");
        } catch (Exception e) {
            throw e;
        }
    }

    private static void zipFolder(String _sourceFolder, String _sourceFile,
        boolean _keepRoot, String _zipFileName, String _zipPath, String _fileExt)
        throws Exception {
        // check to see if the filename has an extension of _fileExt, if
        // not, append it to the zip name passed in
        if (!_zipFileName.endsWith(_fileExt)) {
            _zipFileName = _zipFileName + _fileExt;
        }

        // set the absolute path name (_zipPath + zipFileName)
        String absoluteZipFile = _zipPath + File.separator + _zipFileName;

        try {
            ZipUtilities.zip(absoluteZipFile, _sourceFolder, _sourceFile,
                _keepRoot, _zipFileName);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The returned stream is still open; the caller adds any further entries and must close it.
     */
    public static ZipOutputStream zipOpen(String _targetZip,
        String _sourceFolder, String _rootFolder, boolean _keepRoot,
        String _sourceFiles) throws Exception {
        ZipOutputStream targetZip = null;

        try {
            targetZip = new ZipOutputStream(new FileOutputStream(_targetZip));
            zipExcludeRecursively(targetZip, new File(_sourceFolder),
                _rootFolder, _keepRoot, _sourceFiles);
        } catch (Exception exe) {
            throw exe;
        }

        return targetZip;
    }

    private static void zipExcludeRecursively(ZipOutputStream targetZip,
        File folder, String rootFolder, boolean keepRoot, String sourceFiles)
        throws Exception {
        try {
            String[] entries = folder.list();

            if ((entries == null) || (entries.length == 0)) {
                if (!folder.isDirectory() &&
                        (sourceFiles.indexOf(folder.getName()) == -1)) {
                    addFileToZip(folder, targetZip, rootFolder, keepRoot);
                }

                return;
            }

            for (int i = 0; i < entries.length; i++) {
                if (!findKnetTopics(sourceFiles, entries[i])) {
                    File f = new File(folder, entries[i]);

                    if (f.isDirectory()) {
                        zipExcludeRecursively(targetZip, f, rootFolder,
                            keepRoot, sourceFiles);
                    } else {
                        addFileToZip(f, targetZip, rootFolder, keepRoot);
                    }
                }
            }
        } catch (Exception exe) {
            throw exe;
        }
    }

    /**
     * Splits the list on slashes and matches a whole token ignoring case, e.g. with a.htm/B.HTM
     * the name b.htm matches. An empty list matches nothing.
     */
    private static boolean findKnetTopics(String sourceFileList, String knetTopics) {
        boolean foundIt = false;
        StringTokenizer tokens = new StringTokenizer(sourceFileList, "/");
        String token = "";

        while (tokens.hasMoreTokens()) {
            token = tokens.nextToken();

            if (knetTopics.equalsIgnoreCase(token)) {
                foundIt = true;

                break;
            }
        }

        return foundIt;
    }
}
