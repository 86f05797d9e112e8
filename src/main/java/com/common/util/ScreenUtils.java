/*
 * Gives the screen width in pixels from the application context's display metrics.
 */
package com.common.util;

import com.common.base.BaseApplication;

public class ScreenUtils {

    /**
     * Screen width in px.
     */
    public static int getScreenWidth() {
        return BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
