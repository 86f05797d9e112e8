/*
 * Plain holder filled by the parsers: page metadata plus a list of download sources.
 */
package com.downloader.parse;

import java.util.ArrayList;

public class DownloadParseResult {
    public String title;
    public String detailUrl;
    public int from;
    public String imgUrl;
    public static final int MP4_SOURCETYPE = 1;
    public static final int M3U8_SOURCE_TYPE = 2;

    public static class DownloadSource{
        public String qualiti;
        public String format;
        public String size;
        public int videoType;

        /**
         * 链接
         */
        public String url;
    }

    /**
     * Defaults to mp4; only the Dailymotion fallback switches it to m3u8. The list starts empty
     * and parsers append to it.
     */
    public int sourcType = MP4_SOURCETYPE;
    public ArrayList<DownloadParseResult.DownloadSource> list = new ArrayList<>();

}
