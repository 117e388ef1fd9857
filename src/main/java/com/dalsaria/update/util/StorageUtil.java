/*
 * Reports whether external storage is mounted and its root is writable; a read-only mount gives
 * false.
 */
package com.dalsaria.update.util;

import android.os.Environment;

public class StorageUtil {
    /**
     * 外部存储已挂载且可写
     */
    public static boolean isExternalStorageUsable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory().canWrite();
    }
}
