/*
 * Collects pages of video results into one growing item list and keeps the paging state for each
 * source: a page number for two sources, a token for the third, and three has-more flags. A parser
 * builds a fresh VideoBean for each response, and one of the assignment methods merges it into a
 * longer-lived bean by appending items and copying that state. Each VideoItemBean also acts as a
 * loader item, so its duration string can be fetched later by id.
 */
package com.caltaren.bean;

import android.text.TextUtils;

import com.common.commonloader.ComDataLoadTask;
import com.common.commonloader.IComDataLoader;
import com.caltaren.api.YouTubeApi;

import java.util.ArrayList;

public class VideoBean {
    public String nextPageToken;
    public ArrayList<VideoItemBean> videoBeanList = new ArrayList();

    public int currentPage;

    public int vimeoCurrentPage;

    /**
     * All three flags start true, so a new bean assumes every source has more pages until a parsed
     * page says otherwise.
     */
    public boolean isDMHasNextPage = true;
    public boolean isVimeoNextPage = true;
    public boolean isYoutubeNextPage = true;

    /**
     * Appends, never replaces, so merging the same page twice duplicates its items.
     */
    public void assignmentDM(VideoBean videoBean) {
        this.isDMHasNextPage = videoBean.isDMHasNextPage;
        this.currentPage = videoBean.currentPage;
        this.videoBeanList.addAll(videoBean.videoBeanList);
    }

    public void assignmentVimeo(VideoBean videoBean) {
        this.isVimeoNextPage = videoBean.isVimeoNextPage;
        this.vimeoCurrentPage = videoBean.vimeoCurrentPage;
        this.videoBeanList.addAll(videoBean.videoBeanList);
    }


    /**
     * Has-more flags are only ever cleared here, never set back to true, so once a merged page
     * reports none left the flag stays false. Page numbers and the token are always overwritten.
     */
    public void assignment(VideoBean videoBean) {
        this.vimeoCurrentPage = videoBean.vimeoCurrentPage;
        if (!videoBean.isVimeoNextPage) {
            this.isVimeoNextPage = false;
        }

        if (!videoBean.isDMHasNextPage) {
            this.isDMHasNextPage = false;
        }

        if (!videoBean.isYoutubeNextPage) {
            this.isYoutubeNextPage = false;
        }

        this.currentPage = videoBean.currentPage;
        this.nextPageToken = videoBean.nextPageToken;
        this.videoBeanList.addAll(videoBean.videoBeanList);
    }


    public void assignmentYouTube(VideoBean videoBean) {

        this.isYoutubeNextPage = videoBean.isYoutubeNextPage;
        this.nextPageToken = videoBean.nextPageToken;
        this.videoBeanList.addAll(videoBean.videoBeanList);
    }

    public static class VideoItemBean implements IComDataLoader<String> {
        public static final int FROM_DAILYMOTION = 0;
        public static final int FROM_YOUTUBE = 1;
        public static final int FROM_VIMEO = 2;

        public String thumbnail_url;
        public String description;
        public String title;
        public String id;
        public String publishedAt;
        public int duration;
        public String durationStr;
        public long updated_time;
        public int from;

        @Override
        public boolean isLoadSuccess() {
            // Loaded means a non-empty durationStr, so an item filled from contentDetails counts
            // as loaded before any fetch.
            return !TextUtils.isEmpty(durationStr);
        }

        @Override
        public void setLoadSuccess() {

        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String onHandleSelfData(ComDataLoadTask.AsyncHandleListener asyncHandleListener) {
            String durationStr = "";
            try {
                durationStr = YouTubeApi.getVideoDuration(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return durationStr;
        }

        @Override
        public void setLoadDataObj(String o) {
            durationStr = o;
        }

        @Override
        public String getLoadDataObj() {
            return durationStr;
        }
    }
}
