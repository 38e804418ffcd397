// Stand-in for the APICloud engine's file utility (host program, not served anywhere).
package com.uzmap.pkg.uzcore;

import java.io.File;

public class UZCoreUtil {

    /** Deletes a file or a whole folder. */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
