package com.downloader.util;

import com.common.base.BaseApplication;

/**
 * Download settings kept in the app's default preferences.
 */
public class PreferenceUtils {

    private static final String KEY_ONLY_WIFI_DOWNLOAD = "only_wifi_download";
    private static final String KEY_PLAY_AND_CACHE = "play_and_cache";

    /**
     * Whether downloads run only on Wi-Fi; off by default.
     */
    public static boolean getOnlyWifiDownload() {
        return BaseApplication.getSpUtils().getBoolean(KEY_ONLY_WIFI_DOWNLOAD, false);
    }

    public static void setOnlyWifiDownload(boolean onlyWifi) {
        BaseApplication.getSpUtils().edit().putBoolean(KEY_ONLY_WIFI_DOWNLOAD, onlyWifi).apply();
    }

    /**
     * Whether the player caches what it plays; off by default.
     */
    public static boolean getPlayAndCache() {
        return BaseApplication.getSpUtils().getBoolean(KEY_PLAY_AND_CACHE, false);
    }

    public static void setPlayAndCache(boolean playAndCache) {
        BaseApplication.getSpUtils().edit().putBoolean(KEY_PLAY_AND_CACHE, playAndCache).apply();
    }
}
