/*
 * Turns JSON responses that carry a "list" array into either a plain title list or a VideoBean
 * with paging state. Both methods read keys with getX, so any missing key or wrong type throws,
 * and the caller gets no partial result.
 */
package com.caltaren.parse;

import com.caltaren.bean.VideoBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DMParse {

    /**
     * Titles keep the array order; an empty array gives an empty list.
     */
    public static ArrayList<String> parseDMTitle(String json) throws Exception {
        JSONArray videoJOArray = new JSONObject(json).getJSONArray("list");
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < videoJOArray.length(); i++) {
            titles.add(videoJOArray.getJSONObject(i).getString("title"));
        }
        return titles;
    }

    public static VideoBean parseDMVideos(String json) throws Exception {
        JSONObject rooJO = new JSONObject(json);
        JSONArray videosJA = rooJO.getJSONArray("list");
        VideoBean videoBean = new VideoBean();
        // has_more and page go into the fields that assignmentDM and assignment copy when merging.
        videoBean.isDMHasNextPage = rooJO.getBoolean("has_more");
        videoBean.currentPage = rooJO.getInt("page");
        for (int i = 0; i < videosJA.length(); i++) {
            JSONObject jsonObject = videosJA.getJSONObject(i);
            VideoBean.VideoItemBean videoItemBean = new VideoBean.VideoItemBean();
            videoItemBean.title = jsonObject.getString("title");
            videoItemBean.description = jsonObject.getString("description");
            videoItemBean.id = jsonObject.getString("id");
            // Duration is stored as a number only; durationStr stays null, so isLoadSuccess
            // reports these items as not loaded.
            videoItemBean.duration = jsonObject.getInt("duration");
            videoItemBean.updated_time = jsonObject.getLong("updated_time");
            videoItemBean.thumbnail_url = jsonObject.getString("thumbnail_url");
            videoItemBean.from = VideoBean.VideoItemBean.FROM_DAILYMOTION;
            videoBean.videoBeanList.add(videoItemBean);
        }

        return videoBean;
    }
}
