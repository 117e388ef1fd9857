/*
 * Static settings shared across the process; UpdateDialog saves update APKs under cacheDirPath.
 */
package com.dalsaria.update.util;

public class StorageConfig {
    public static String cacheDirPath;
    public static boolean externalStorageMounted;
    public static boolean useExternalStorage;
}
