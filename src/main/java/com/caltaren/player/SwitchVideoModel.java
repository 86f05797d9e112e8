package com.caltaren.player;

/**
 * One playable quality of a video: the name shown to the user and its URL.
 */
public class SwitchVideoModel {
    private String mName;
    private String mUrl;

    public SwitchVideoModel(String name, String url) {
        mName = name;
        mUrl = url;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }
}
