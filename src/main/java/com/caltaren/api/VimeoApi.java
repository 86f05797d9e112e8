package com.caltaren.api;

import android.text.TextUtils;

import com.caltaren.bean.VideoBean;
import com.caltaren.parse.VimeoParse;
import com.downloader.http.OkHttpClientHelper;

import java.net.URLEncoder;

import okhttp3.Request;

/**
 * Vimeo API. The base address is the system property "caltaren.api.vimeo" (default the real
 * service) and the access token "caltaren.api.vimeo.token" (default empty: none is shipped).
 */
public class VimeoApi {
    private static final int PER_PAGE = 10;

    private static String getBaseUrl() {
        return System.getProperty("caltaren.api.vimeo", "https://api.vimeo.com");
    }

    /**
     * Videos matching q; pages start at 1.
     */
    public static VideoBean searchVideo(String q, int page) throws Exception {
        String url = getBaseUrl() + "/videos?query=" + URLEncoder.encode(q, "UTF-8") + "&page=" + page
                + "&per_page=" + PER_PAGE;
        Request.Builder builder = new Request.Builder().url(url);
        String token = System.getProperty("caltaren.api.vimeo.token", "");
        // The header is sent only when a token is set.
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader("Authorization", "bearer " + token);
        }
        return VimeoParse.parseSearchVideos(OkHttpClientHelper.get().syncRequestGet(builder.build()));
    }
}
