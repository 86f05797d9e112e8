package com.caltaren.api;

import com.caltaren.bean.VideoBean;
import com.caltaren.parse.YouTubeParse;
import com.downloader.http.OkHttpClientHelper;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * YouTube Data API v3. The base address is the system property "caltaren.api.youtube" (default
 * the real service) and the API key "caltaren.api.youtube.key" (default empty: none is shipped).
 */
public class YouTubeApi {
    private static final int MAX_RESULTS = 10;

    private static String getBaseUrl() {
        return System.getProperty("caltaren.api.youtube", "https://www.googleapis.com/youtube/v3");
    }

    private static String getKey() {
        return System.getProperty("caltaren.api.youtube.key", "");
    }

    private static String getSearchUrl(String q) throws Exception {
        return getBaseUrl() + "/search?part=snippet&type=video&maxResults=" + MAX_RESULTS
                + "&q=" + URLEncoder.encode(q, "UTF-8") + "&key=" + getKey();
    }

    /**
     * Videos matching q. A null pageToken asks for the first page.
     */
    public static VideoBean getSearchVideo(String q, String pageToken) throws Exception {
        String url = getSearchUrl(q);
        if (pageToken != null) {
            url += "&pageToken=" + pageToken;
        }
        return YouTubeParse.parseSearchVideos(OkHttpClientHelper.get().syncRequestGet(url));
    }

    /**
     * Titles of the first videos matching q, used as search suggestions.
     */
    public static ArrayList<String> getSearchTitle(String q) throws Exception {
        return YouTubeParse.parseYouTubeTitle(OkHttpClientHelper.get().syncRequestGet(getSearchUrl(q)));
    }

    /**
     * The ISO-8601 duration of one video, e.g. "PT4M13S" ("" when the id is unknown).
     */
    public static String getVideoDuration(String id) throws Exception {
        String url = getBaseUrl() + "/videos?part=contentDetails&id=" + id + "&key=" + getKey();
        return YouTubeParse.parseDuration(OkHttpClientHelper.get().syncRequestGet(url));
    }
}
