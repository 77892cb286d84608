package com.example.matrix16driver.utils;

import java.io.File;

public class FileUtil {
    /**
     * Creates the folder and its parents when it does not exist yet.
     */
    public static void checkDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // A plain file with this name also counts as existing and is left as it is.
            dir.mkdirs();
        }
    }
}
