/*
 * Thin wrappers over File. createDir and mkdirs are the same call and ignore whether it worked.
 * isEmptyDir is also true for a plain file, since list() gives null for it.
 */
package com.taltalia.common.util;

import java.io.File;

public class DirUtils {
    public static void createDir(String path) {
        mkdirs(path);
    }

    public static void mkdirs(String path) {
        new File(path).mkdirs();
    }

    /** True when the folder is missing or holds nothing. */
    public static boolean isEmptyDir(String path) {
        String[] names = new File(path).list();
        return names == null || names.length == 0;
    }
}
