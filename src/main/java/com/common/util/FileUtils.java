package com.common.util;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    private static final long KB = 1024;
    private static final long MB = 1024 * 1024;
    private static final long GB = 1024 * 1024 * 1024;

    /**
     * A byte count in the largest fitting unit: 512 gives "512B", 1572864 gives "1.500MB".
     */
    public static String byte2FitMemorySize(long byteNum) {
        if (byteNum < KB) {
            return byteNum + "B";
        } else if (byteNum < MB) {
            return String.format(Locale.US, "%.3fKB", (double) byteNum / KB);
        } else if (byteNum < GB) {
            return String.format(Locale.US, "%.3fMB", (double) byteNum / MB);
        } else {
            return String.format(Locale.US, "%.3fGB", (double) byteNum / GB);
        }
    }

    /**
     * Bytes of the files in a folder and its subfolders; a plain file gives its own length.
     */
    public static long getDirSize(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return dir.length();
        }
        long size = 0;
        for (File file : files) {
            size += getDirSize(file);
        }
        return size;
    }
}
