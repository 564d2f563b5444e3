/*
 * Reads text files into one string and writes strings to files, creating missing parent
 * directories first. writeFile goes through makeParentDirs, which gets the directory from
 * getParentPath by cutting the path at the last separator. Reads swallow I/O errors, while writes
 * turn them into unchecked exceptions.
 */
package com.ralveria.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {

    public static String readFileToString(String filePath) {
        String result = null;
        File file = new File(filePath);
        // Returns null when the path is not an existing regular file. Otherwise the file is
        // decoded with the platform default charset and each line gets a trailing space, so "a\nb"
        // becomes "a b ". A read error keeps the text gathered so far.
        if (file.isFile()) {
            result = "";
            InputStreamReader read = null;
            BufferedReader bufferedReader = null;
            try {
                read = new InputStreamReader(new FileInputStream(file));
                bufferedReader = new BufferedReader(read);
                String lineTxt = null;
                while ((lineTxt = bufferedReader.readLine()) != null) {
                    result += lineTxt + " ";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != bufferedReader) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    public static boolean writeFile(String filePath, String content) {
        return writeFile(filePath, content, false);
    }

    public static boolean writeFile(String filePath, String content, boolean append) {
        if (filePath == null || filePath.length() == 0) {
            return false;
        }
        // Returns false only for a null or empty path. Every other outcome is either true or a
        // RuntimeException.
        boolean result = true;
        FileWriter fileWriter = null;
        try {
            FileUtils.makeParentDirs(filePath);
            fileWriter = new FileWriter(filePath, append);
            fileWriter.write(content);
            fileWriter.close();
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            // Closes the writer when write throws before the explicit close is reached.
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
        return result;
    }

    public static String getParentPath(String filePath) {
        String path;
        if (filePath == null || filePath.length() == 0) {
            path = filePath;
        } else {
            // Cuts at the last separator: "a/b/c.txt" gives "a/b", while "c.txt" and "/c.txt" both
            // give "".
            int index = filePath.lastIndexOf(File.separator);
            path = index == -1 ? "" : filePath.substring(0, index);
        }
        return path;
    }

    public static boolean makeParentDirs(String filePath) {
        String parentPath = getParentPath(filePath);
        boolean ret = false;
        if (filePath == null || filePath.length() == 0) {
            return false;
        } else {
            File parent = new File(parentPath);
            // An existing directory counts as success. Otherwise the result is whatever mkdirs
            // reports.
            if (parent.exists() && parent.isDirectory()) {
                ret = true;
            } else {
                ret = parent.mkdirs();
            }
        }
        return ret;
    }
}
