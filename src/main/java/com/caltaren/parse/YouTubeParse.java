/*
 * Parses JSON responses that each carry an "items" array. parseSearchVideos and parseVideos build
 * a VideoBean whose paging rests on nextPageToken, parseYouTubeTitle returns titles only, and
 * parseDuration returns one duration string. Search items hold the video id nested under "id",
 * while list items hold it as a plain string. Only list items can arrive with a duration already
 * set.
 */
package com.caltaren.parse;

import android.text.TextUtils;

import com.caltaren.bean.VideoBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YouTubeParse {

    /**
     * Reads only the first item because the loop breaks after one pass; an empty items array
     * returns "".
     */
    public static String parseDuration(String json) throws Exception {
        JSONArray items = new JSONObject(json).getJSONArray("items");
        String duration = "";
        for (int i = 0; i < items.length(); i++) {
            duration = items.getJSONObject(i).getJSONObject("contentDetails").getString("duration");
            break;
        }
        return duration;
    }

    public static VideoBean parseSearchVideos(String json) throws Exception {
        JSONObject rooJO = new JSONObject(json);
        VideoBean videoBean = new VideoBean();
        String nextPageToken = null;
        // opt returns null for an absent key where getString would throw. A null or empty token
        // then sets isYoutubeNextPage false.
        if (rooJO.opt("nextPageToken") != null) {
            nextPageToken = rooJO.getString("nextPageToken");
        }

        videoBean.isYoutubeNextPage = !TextUtils.isEmpty(nextPageToken);
        videoBean.nextPageToken = nextPageToken;
        JSONArray videosJA = rooJO.getJSONArray("items");
        for (int i = 0; i < videosJA.length(); i++) {
            JSONObject jsonObject = videosJA.getJSONObject(i);
            VideoBean.VideoItemBean videoItemBean = new VideoBean.VideoItemBean();
            // Search results nest the id under id.videoId; parseVideos reads "id" as a plain
            // string instead.
            videoItemBean.id = jsonObject.getJSONObject("id").getString("videoId");
            JSONObject snippetJO = jsonObject.getJSONObject("snippet");
            videoItemBean.title = snippetJO.getString("title");
            videoItemBean.description = snippetJO.getString("description");
            JSONObject thumJO = snippetJO.getJSONObject("thumbnails");
            // The "standard" thumbnail is preferred, with "high" as the fallback. If neither
            // exists, getJSONObject throws and the whole page fails to parse.
            if (thumJO.optJSONObject("standard") != null) {
                videoItemBean.thumbnail_url = thumJO.getJSONObject("standard").getString("url");
            } else {
                videoItemBean.thumbnail_url = thumJO.getJSONObject("high").getString("url");
            }
            videoItemBean.publishedAt = snippetJO.getString("publishedAt");
            // durationStr is never set here, so search items report not loaded until a duration is
            // stored.
            videoItemBean.from = VideoBean.VideoItemBean.FROM_YOUTUBE;
            videoBean.videoBeanList.add(videoItemBean);
        }
        return videoBean;
    }

    /**
     * Titles keep the array order; any item without snippet.title throws.
     */
    public static ArrayList<String> parseYouTubeTitle(String json) throws Exception {
        JSONArray videoJOArray = new JSONObject(json).getJSONArray("items");
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < videoJOArray.length(); i++) {
            titles.add(videoJOArray.getJSONObject(i).getJSONObject("snippet").getString("title"));
        }
        return titles;
    }

    public static VideoBean parseVideos(String json) throws Exception {
        JSONObject rooJO = new JSONObject(json);
        VideoBean videoBean = new VideoBean();
        // A last page has no "nextPageToken": the token is null and isYoutubeNextPage false.
        String nextPageToken = rooJO.optString("nextPageToken", null);
        videoBean.isYoutubeNextPage = !TextUtils.isEmpty(nextPageToken);
        videoBean.nextPageToken = nextPageToken;
        JSONArray videosJA = rooJO.getJSONArray("items");
        for (int i = 0; i < videosJA.length(); i++) {
            VideoBean.VideoItemBean videoItemBean = new VideoBean.VideoItemBean();
            JSONObject jsonObject = videosJA.getJSONObject(i);
            videoItemBean.id = jsonObject.getString("id");
            JSONObject snippetJO = jsonObject.getJSONObject("snippet");
            videoItemBean.title = snippetJO.getString("title");
            videoItemBean.description = snippetJO.getString("description");
            JSONObject thumJO = snippetJO.getJSONObject("thumbnails");
            if (thumJO.optJSONObject("standard") != null) {
                videoItemBean.thumbnail_url = thumJO.getJSONObject("standard").getString("url");
            } else {
                videoItemBean.thumbnail_url = thumJO.getJSONObject("high").getString("url");
            }
            videoItemBean.publishedAt = snippetJO.getString("publishedAt");
            // With contentDetails present, a non-empty duration makes isLoadSuccess true for the
            // item without a separate fetch; otherwise durationStr stays null.
            if (jsonObject.optJSONObject("contentDetails") != null) {
                videoItemBean.durationStr = jsonObject.getJSONObject("contentDetails").getString("duration");
            }
            videoItemBean.from = VideoBean.VideoItemBean.FROM_YOUTUBE;
            videoBean.videoBeanList.add(videoItemBean);
        }
        return videoBean;
    }
}
