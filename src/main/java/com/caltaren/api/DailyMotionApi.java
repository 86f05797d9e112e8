package com.caltaren.api;

import com.caltaren.bean.VideoBean;
import com.caltaren.parse.DMParse;
import com.downloader.http.OkHttpClientHelper;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Dailymotion data API. The base address is the system property "caltaren.api.dailymotion",
 * defaulting to the real service.
 */
public class DailyMotionApi {
    private static final String VIDEO_FIELDS = "id,title,description,duration,updated_time,thumbnail_url";
    private static final int LIMIT = 10;

    private static String getBaseUrl() {
        return System.getProperty("caltaren.api.dailymotion", "https://api.dailymotion.com");
    }

    /**
     * Trending videos. A null page asks for the first page.
     */
    public static VideoBean getHotVideos(String page) throws Exception {
        String url = getBaseUrl() + "/videos?fields=" + VIDEO_FIELDS + "&sort=trending&limit=" + LIMIT;
        if (page != null) {
            url += "&page=" + page;
        }
        return DMParse.parseDMVideos(OkHttpClientHelper.get().syncRequestGet(url));
    }

    /**
     * Videos matching q. A null page asks for the first page.
     */
    public static VideoBean getSearchVideos(String q, String page) throws Exception {
        String url = getBaseUrl() + "/videos?fields=" + VIDEO_FIELDS + "&search=" + URLEncoder.encode(q, "UTF-8")
                + "&limit=" + LIMIT;
        if (page != null) {
            url += "&page=" + page;
        }
        return DMParse.parseDMVideos(OkHttpClientHelper.get().syncRequestGet(url));
    }

    /**
     * Titles of the first videos matching q, used as search suggestions.
     */
    public static ArrayList<String> getSearchTitle(String q) throws Exception {
        String url = getBaseUrl() + "/videos?fields=title&search=" + URLEncoder.encode(q, "UTF-8") + "&limit=" + LIMIT;
        return DMParse.parseDMTitle(OkHttpClientHelper.get().syncRequestGet(url));
    }
}
