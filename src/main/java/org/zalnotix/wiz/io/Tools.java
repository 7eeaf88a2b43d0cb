package org.zalnotix.wiz.io;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javolution.util.FastList;

/**
 * A class containing various stateless code tool methods.
 */

public class Tools {

    /** The (system dependent) file separator. */
    public static final String FILE_SEPARATOR = System.getProperty("file.separator");

    /**
     * Return a copy (i.e. not the same instance) of a given collection as a Set, using a class
     * implementing the Set interface (HashSet).
     */
    public static <T> Set<T> getCopyAsSet(Collection<T> pSet) {

        // Copying into a HashSet drops duplicate elements and any order pSet had. Later changes to
        // the returned set do not reach pSet, and a null pSet throws a NullPointerException.
        return new HashSet<T>(pSet);
    }

    /**
     * Return a copy (i.e. not the same instance) of a given collection as a javolution List.
     */
    public static <T> List<T> getCopyAsList(Collection<T> pSet) {

        // Unlike getCopyAsSet, the list keeps duplicates. Adding to or removing from it leaves
        // pSet unchanged.
        return new FastList<T>(pSet);
    }

    /**
     * Write a <code>File</code> to the filesystem.
     * 
     * @param pFilename
     *            filename of the <code>File</code>
     * @param pText
     *            text of the <code>File</code>
     * @param pOutput
     *            whether output should be written to the console or not
     * @return <code>true</code> if the file was written successfully and <code>false</code>
     *         otherwise
     */
    public static boolean writeFile(String pFilename, String pText, boolean pOutput) {

        boolean success = false;

        File outputFile = new File(pFilename);
        FileWriter fw = null; // (closed below in any case, if it was opened)
        try {
            // FileWriter creates the file or truncates an existing one, and encodes with the
            // platform default charset.
            fw = new FileWriter(outputFile);
            fw.write(pText);
            if (pOutput) {
                System.out.println("<II> File written (" + outputFile.getName() + ")");
            }
            // Reached only if both the open and the write returned normally, so any IOException
            // before this leaves the result false.
            success = true;
        }
        catch (IOException e) {
            if (pOutput) {
                System.out.println("<EE> Couldn't write file (" + outputFile.getName() + ")");
            }
        }
        finally {
            try {
                if (fw != null) {
                    fw.close();
                }
            }
            catch (IOException ex) {
                // The writer may still hold text that only reaches the file on close. A failed
                // close therefore reports failure even after a successful write.
                success = false;
            }
        }

        return success;
    }

    /*
     * Get the graph name (starting at pos 0) from a file name, given as a <code>File</code>. A file
     * name will always consist of a graph name followed by an extension, ".past" for example.
     * However, it is possible that a graph name itself contains a "." and for this reason the
     * method works as follows: First it looks for the first occurrence of a "." in the file name,
     * then it looks for any occurrence of a "." or a "_" from that position on. The first occurrence
     * of either of those two will be the end of the graph name. If there is none of those from the
     * first occurrence of "." on, then the complete file name is returned.
     * 
     * @param pFile file object (input file name) for which the graph name is to be found, file
     * object should be a File, but it's not mandatory, may also be a directory, but this doesn't
     * absolutely have to exist
     * 
     * @return string containing graph name
     */
    public static String getGraphnameFromFilename(File pFile) {

        String filename = pFile.getName();

        // Example: "graph.v1.past" gives p1 = 5 and p2a = 8, with no "_", so p2 = 8 and "graph.v1"
        // is returned. Without any ".", p1 is -1 and both searches start at 0, so "a_b" yields
        // "a".
        int p1 = filename.indexOf("."); // position of first "."
        int p2a = filename.indexOf(".", p1 + 1); // position of second "."
        int p2b = filename.indexOf("_", p1 + 1); // position of first "_"

        // p2b is -1 if there is no "_" below p1 or possibly no "_" at all. p2a is -1 if
        // there is no "." below p1, but the graphname may be it's own extension, in which case
        // there should be no match higher:

        int p2 = (p2a == -1 ? p2b : (p2b == -1 ? p2a : Math.min(p2a, p2b)));

        // p2 is either -1 or at least p1 + 1, so this test is true only when nothing was found
        // after the first ".". For example, "graph.past" is returned whole.
        return (p2 < p1 ? filename // return complete file name, no further "." or "_" found
            : filename.substring(0, p2));
    }

    /**
     * Get the simple (as opposed to absolute or relative) name of a directory, given the directory
     * as a File. For example, if pFile is the absolute path "/tmp/" (note that the trailing slash
     * (/) means that pFile represents a directory), then "tmp" will be returned (without any
     * slashes). If the directory cannot be resolved for example because pFile represents the root
     * directory "/", then an empty string is returned. If pFile represents an existing file, then
     * the name of the containing directory is returned. Trailing "." and ".." parts are resolved.
     * Some further examples:<br>
     * "/test" -> "test"<br>
     * "/test/" -> "test"<br>
     * "test/55" -> "55"<br>
     * "test/55/" -> "55"
     * 
     * @param pFile
     *            the File for which the simple name should be found
     * @return the simple (without any parents) name of the directory represented by the File
     */
    public static String getDirectoryName(File pFile) {

        pFile = new File(pFile.getAbsolutePath()); // convert to absolute path
        // isFile is true only for an existing regular file. A path that does not exist is treated
        // as a directory.
        if (pFile.isFile()) {
            pFile = new File(pFile.getParent()); // if pFile represents a file, get the path to this file
        }

        // Cases of the above form: "x/55/." etc:
        while (pFile.getName().equals(".")) {
            pFile = new File(pFile.getParent());
        }

        // Cases of the above form: "x/55/../" etc:
        int count = 0;
        // Each trailing ".." is stripped and counted. The loop below then drops that many real
        // components, so "/a/b/c/../.." becomes "/a/b/c" and then "/a". A ".." between other names
        // is left alone.
        while (pFile.getName().equals("..")) {
            pFile = new File(pFile.getParent());
            count++;
        }
        while (count > 0) {
            pFile = new File(pFile.getParent());
            count--;
        }

        return pFile.getName();
    }

    /**
     * Get the absolute path of a File, followed by the file separator. The path is first cleaned up
     * with {@link #cleanupPath(String)}, then trailing "." and ".." parts are resolved as in the
     * method {@link #getDirectoryName(java.io.File)}. The method doesn't check whether the file or
     * directory represented by pFile exists at all. If pFile is not the absolute path itself, then
     * it is interpreted relative to the current working directory.
     * 
     * @param pFile
     *            the File for which the absolute path should be found
     * @return the absolute path of pFile, ending with the file separator
     */
    public static String getAbsolutePath(File pFile) {

        String absPath = pFile.getAbsolutePath(); // absolute path it is

        // cleanup string prior to (expensive) call to File:
        absPath = cleanupPath(absPath);
        // cleanupPath has already removed every "/./" and trailing "/.". Only trailing ".." parts
        // remain for the loops below.
        pFile = new File(absPath);

        // Cases of the above form: "x/55/." etc:
        while (pFile.getName().equals(".")) {
            pFile = new File(pFile.getParent());
        }

        // Cases of the above form: "x/55/../" etc:
        int count = 0;
        while (pFile.getName().equals("..")) {
            pFile = new File(pFile.getParent());
            count++;
        }
        while (count > 0) {
            pFile = new File(pFile.getParent());
            count--;
        }

        // The separator is always appended, so callers can concatenate a file name directly.
        return pFile.getAbsolutePath() + FILE_SEPARATOR;
    }

    /**
     * Method that will take a String based path like /this/./yes/./here, and convert it into
     * /this/yes/here. That is, leading "./", trailing "/." and inner "/./" parts are removed,
     * without calling the expensive File.getAbsolutePath() method. ".." parts are left as they
     * are. The system dependent file separator is used as path separator.
     * 
     * @param pPath
     *            the string path to be "cleaned up"
     * 
     * @return the "cleaned up" version of pPath, or "." if nothing is left.
     */
    public static String cleanupPath(String pPath) {

        // Trivial cases: leading "./" and trailing "/.":

        while (pPath.startsWith("." + FILE_SEPARATOR)) {
            // The fixed 2 is the length of "./" and assumes a one-character separator. The same
            // applies to the trailing "/." below.
            pPath = pPath.substring(2);
        }
        while (pPath.endsWith(FILE_SEPARATOR + ".")) {
            pPath = pPath.substring(0, pPath.length() - 2);
        }
        // Input such as "", "./" or "./." is reduced to nothing here and reported as ".".
        if (pPath.length() == 0) {
            return ".";
        }

        // A backslash separator has to be escaped for the regex:
        String fileSepForRegex = FILE_SEPARATOR.equals("\\") ? "\\\\" : FILE_SEPARATOR;

        // Inner "/./" parts:
        Pattern p = Pattern.compile(fileSepForRegex + "[.]" + fileSepForRegex);
        Matcher m = p.matcher(pPath);

        String tmpPath;
        while (m.find()) { // at least one match
            tmpPath = pPath;
            // This keeps the first separator of the match and drops the "./" after it. A new
            // matcher is needed because pPath has changed. Each pass removes one occurrence:
            // "/a/././b" becomes "/a/./b" and then "/a/b".
            pPath = tmpPath.substring(0, m.start() + 1) + tmpPath.substring(m.end());
            m = p.matcher(pPath);
        }

        return pPath;
    }

}
