// Stands in for GSYVideoPlayer's GSYVideoManager: a plain stand-in of the playback engine's cache clearing.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.utils.StorageUtils;

import java.io.File;

public class GSYVideoManager {

    /** Deletes everything inside the video cache folder (the folder itself stays). */
    public static void clearAllDefaultCache(Context context) {
        deleteChildren(StorageUtils.getIndividualCacheDirectory(context));
    }

    private static void deleteChildren(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteChildren(file);
            }
            file.delete();
        }
    }
}
