/*
 * Deletes a file, or a whole directory tree depth-first, printing rather than throwing any
 * failure.
 */
package com.pelvero.connect.utils;

import java.io.File;

public class FileHelper {


    public void deleteIfExists(File file) {
        try {
            if (file.isDirectory()) {

                File[] files = file.listFiles();
                // Children are removed first because File.delete cannot remove a non-empty
                // directory.
                for (File tmp : files) deleteIfExists(tmp);
            }
            file.delete();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
