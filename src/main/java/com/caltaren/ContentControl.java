package com.caltaren;

import com.common.base.BaseApplication;

/**
 * Switches for the YouTube features, kept in the app's preferences. An unset switch allows
 * YouTube.
 */
public class ContentControl {
    private static final String KEY_CAN_INPUT_YTB_URL = "can_input_ytb_url";
    private static final String KEY_USE_YTB_SEARCH_SUGGEST = "use_ytb_search_suggest";
    private static final String KEY_SHOW_YTB_SEARCH_RESULT = "show_ytb_search_result";

    /**
     * Whether a YouTube link typed into the search bar is accepted.
     */
    public static boolean isCanInputYTBUrl() {
        return BaseApplication.getSpUtils().getBoolean(KEY_CAN_INPUT_YTB_URL, true);
    }

    /**
     * Whether search suggestions come from YouTube (true) or Dailymotion (false).
     */
    public static boolean isUseYTBSearchSuggest() {
        return BaseApplication.getSpUtils().getBoolean(KEY_USE_YTB_SEARCH_SUGGEST, true);
    }

    /**
     * Whether search results include YouTube videos.
     */
    public static boolean isShowYTBSearchResult() {
        return BaseApplication.getSpUtils().getBoolean(KEY_SHOW_YTB_SEARCH_RESULT, true);
    }
}
