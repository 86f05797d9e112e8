// Stands in for GSYVideoPlayer's StandardVideoAllCallBack: a plain stand-in of the playback engine's callback.
package com.shuyu.gsyvideoplayer.listener;

/**
 * Playback events of a GSYVideoPlayer.
 */
public interface StandardVideoAllCallBack {

    void onPrepared(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);
}
