package com.common.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Runs work on the main thread.
 */
public class UIThreadHelper {

    private static volatile UIThreadHelper sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private UIThreadHelper() {
    }

    public static UIThreadHelper getInstance() {
        if (sInstance == null) {
            synchronized (UIThreadHelper.class) {
                if (sInstance == null) {
                    sInstance = new UIThreadHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * A Handler on the main looper.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Runs at once when already on the main thread, otherwise posts to it.
     */
    public void runOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    /**
     * Posts to the view's queue, so it runs once the view is attached.
     */
    public void runViewUIThread(View view, Runnable runnable) {
        view.post(runnable);
    }
}
