package com.caltaren.ui.navigation;

import android.text.TextUtils;

import com.caltaren.bean.SitesBean;

public class UrlMatchDownloadHelper {

    public static final String DAILYMOTION_REGEX = "http://www.dailymotion.com/video/\\w+";

    public static final String LIVE_LEAK_REGEX = "https://m.liveleak.com/view\\?i=\\w+";

    public static final String FUNNYORDIE_REGEX = "http://www.funnyordie.com/videos/.*/.*";

    public static final String BREAK_REGEX = "http://www.break.com/video/.*";

    /**
     * Null or empty url, or a type with no pattern here (such as VIMEO_TYPE), gives false.
     * matches() needs the whole url to fit, so trailing text after the pattern fails.
     */
    public static boolean isMatch(String url, int type) {
        if (!TextUtils.isEmpty(url)) {
            // type is the site type of the SitesBean entry
            switch (type) {
                case SitesBean.DAILYMOTION_TYPE:
                    return url.matches(DAILYMOTION_REGEX);
                case SitesBean.LIVE_LEAK_TYPE:
                    return url.matches(LIVE_LEAK_REGEX);
                case SitesBean.FUNNYORDIE_TYPE:
                    return url.matches(FUNNYORDIE_REGEX);
                case SitesBean.BREAK_TYPE:
                    return url.matches(BREAK_REGEX);
                default:
                    return false;
            }
        }

        return false;
    }
}
