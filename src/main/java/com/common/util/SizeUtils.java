/*
 * Converts dp to pixels by the app's display density, adding 0.5 so the cast rounds: 3dp at
 * density 1.5 gives 5.
 */
package com.common.util;

import com.common.base.BaseApplication;

public class SizeUtils {

    public static int dp2px(float dpValue) {
        float scale = BaseApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
