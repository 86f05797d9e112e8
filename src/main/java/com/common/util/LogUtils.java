/*
 * Writes verbose and error messages to the Android log, all under one fixed tag.
 */
package com.common.util;

import android.util.Log;

/**
 * Logging under one tag.
 */
public class LogUtils {

    private static final String TAG = "DownloadTube";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
