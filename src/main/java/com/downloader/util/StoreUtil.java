package com.downloader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;
import android.text.TextUtils;

import java.io.File;

/**
 * Where downloads are stored. The phone store is the "Download" folder in the app's first external
 * files dir; the SD store is the same folder in the second one, when a second one exists and is
 * mounted. The path the user picked is saved and wins; until then the phone store is used.
 */
public class StoreUtil {

    private static final String KEY_SELECT_INTERNAL_STORE = "select_internal_store";
    private static final String KEY_DOWNLOAD_PATH = "download_store_path";
    private static final String DOWNLOAD_DIR = "Download";

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The saved download path, or the phone store's path when none is saved (null if the phone
     * store is unavailable).
     */
    public static String getSaveDownloadPath(Context context) {
        String path = getPreferences(context).getString(KEY_DOWNLOAD_PATH, null);
        if (TextUtils.isEmpty(path)) {
            File internal = getInternalSDStorePath(context);
            path = internal != null ? internal.getPath() : null;
        }
        return path;
    }

    public static void saveDownloadPath(Context context, String path) {
        getPreferences(context).edit().putString(KEY_DOWNLOAD_PATH, path).apply();
    }

    /**
     * The download folder, created if missing; null when there is no path.
     */
    public static File getDownloadStorePath(Context context) {
        String path = getSaveDownloadPath(context);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Whether the phone store is selected; true until the user picks the SD store.
     */
    public static boolean isSelectInternalStore(Context context) {
        return getPreferences(context).getBoolean(KEY_SELECT_INTERNAL_STORE, true);
    }

    public static void setSelectDownloadStore(Context context, boolean internal) {
        getPreferences(context).edit().putBoolean(KEY_SELECT_INTERNAL_STORE, internal).apply();
    }

    /**
     * The phone store's download folder, or null when external storage is unavailable.
     */
    public static File getInternalSDStorePath(Context context) {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        if (dirs.length > 0 && dirs[0] != null) {
            return storeDir(dirs[0]);
        }
        return null;
    }

    /**
     * The SD store's download folder, or null when there is no mounted second store.
     */
    public static String getExternalSDStorePathInnter(Context context) {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        if (dirs.length > 1 && dirs[1] != null
                && Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(dirs[1]))) {
            return storeDir(dirs[1]).getPath();
        }
        return null;
    }

    // The "Download" folder under a files dir, created so its size can be read.
    private static File storeDir(File filesDir) {
        File dir = new File(filesDir, DOWNLOAD_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Free bytes of the store that holds the current download folder.
     */
    public static long getStoreAvailableSize(Context context) {
        File dir = getDownloadStorePath(context);
        return dir != null ? getStoreAvailableSize(context, dir.getPath()) : 0;
    }

    public static long getStoreAvailableSize(Context context, String path) {
        StatFs statFs = new StatFs(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getAvailableBytes();
        }
        return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
    }

    /**
     * Total bytes of the store that holds the current download folder.
     */
    public static long getStoreTotalSize(Context context) {
        File dir = getDownloadStorePath(context);
        if (dir == null) {
            return 0;
        }
        StatFs statFs = new StatFs(dir.getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getTotalBytes();
        }
        return (long) statFs.getBlockCount() * statFs.getBlockSize();
    }
}
