/*
 * Shows a single mid-roll ad dialog once playback of a long video passes its halfway point, driven
 * by progress callbacks.
 */
package com.caltaren.player;

import android.app.Activity;

import com.common.ad.AdViewManager;

import java.lang.ref.WeakReference;

public class PlayerAdComponent {

    private volatile boolean mShowAD = true;

    private WeakReference<Activity> mActivityWeakReference;

    public PlayerAdComponent(Activity context) {
        mActivityWeakReference = new WeakReference<>(context);
    }

    public void onProgressCallBack(int time, int duration) {
        // 15 * 60 * 1000 is 900000; with duration 1200000 the dialog is requested once time
        // exceeds 600000.
        if (mShowAD && duration > 15 * 60 * 1000) {
            if (time > duration / 2) {
                // Cleared before the activity check, so if the activity is gone the ad is skipped
                // for good rather than retried.
                mShowAD = false;
                Activity activity = mActivityWeakReference.get();
                if (activity != null && !activity.isFinishing()) {
                    AdViewManager.getInstances().showMiddleAdDialog(activity);
                }
            }
        }
    }

}
