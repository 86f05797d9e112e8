/*
 * Parses one page of search JSON into a VideoBean. It works out whether more pages exist from
 * page, total and per_page, and keeps only items whose privacy settings allow download. Each
 * item's id is taken from the tail of its "uri" path, and a thumbnail is picked from a list of
 * sizes.
 */
package com.caltaren.parse;

import com.common.util.LogUtils;
import com.caltaren.bean.VideoBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class VimeoParse {
    private static final String VIDEOS = "/videos/";

    /**
     * Returns everything after the first "/videos/"; for example, "/videos/12345" gives "12345".
     */
    private static String getId(String uri) {
        return uri.substring(uri.indexOf(VIDEOS) + VIDEOS.length(), uri.length());
    }

    public static VideoBean parseSearchVideos(String json) throws Exception {
        LogUtils.v(" parseSearchVideos " + json);
        JSONObject rooJO = new JSONObject(json);
        int page = rooJO.getInt("page");
        int total = rooJO.getInt("total");
        VideoBean videoBean = new VideoBean();
        videoBean.vimeoCurrentPage = page;
        // number of pages, rounded up
        int countPage = 0;
        // Example: total 25 and per_page 10 leave remainder 5, so countPage is 3, and page 3 sets
        // isVimeoNextPage false. A per_page of 0 throws ArithmeticException.
        if (total % rooJO.getInt("per_page") == 0) {
            countPage = (total / rooJO.getInt("per_page"));
        } else {
            countPage = (total / rooJO.getInt("per_page")) + 1;
        }
        videoBean.isVimeoNextPage = page < countPage;
        JSONArray jsonArray = rooJO.getJSONArray("data");

        for (int i = 0; i < jsonArray.length(); i++) {
            VideoBean.VideoItemBean videoItemBean = new VideoBean.VideoItemBean();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Items without a privacy object are kept. Skipped items make the returned list
            // shorter than per_page, while paging still follows total.
            if (jsonObject.has("privacy")) {
                boolean download = jsonObject.getJSONObject("privacy").getBoolean("download");
                LogUtils.v("parseSearchVideos download " + download);
                if (!download) continue;
            }
            videoItemBean.id = getId(jsonObject.getString("uri"));
            videoItemBean.title = jsonObject.getString("name");
            videoItemBean.duration = jsonObject.getInt("duration");
            videoItemBean.from = VideoBean.VideoItemBean.FROM_VIMEO;
            videoItemBean.description = jsonObject.getString("description");
            videoItemBean.publishedAt = jsonObject.getString("created_time");
            JSONArray sizes = jsonObject.getJSONObject("pictures").getJSONArray("sizes");
            // The first size in array order with width 295 or 640 wins. If neither width appears,
            // thumbnail_url stays null.
            for (int j = 0; j < sizes.length(); j++) {
                JSONObject jsonSize = sizes.getJSONObject(j);
                if (jsonSize.getInt("width") == 295) {
                    videoItemBean.thumbnail_url = jsonSize.getString("link");
                    break;
                }
                if (jsonSize.getInt("width") == 640) {
                    videoItemBean.thumbnail_url = jsonSize.getString("link");
                    break;
                }
            }
            videoBean.videoBeanList.add(videoItemBean);
        }
        return videoBean;
    }
}
