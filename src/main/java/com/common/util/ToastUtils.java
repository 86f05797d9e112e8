package com.common.util;

import android.widget.Toast;

import com.common.base.BaseApplication;

/**
 * Toasts on the application context. The plain variants must run on the main thread; the Safe
 * variants may be called from any thread.
 */
public class ToastUtils {

    public static void showShortToast(int resId) {
        Toast.makeText(BaseApplication.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(int resId) {
        Toast.makeText(BaseApplication.getContext(), resId, Toast.LENGTH_LONG).show();
    }

    public static void showShortToastSafe(final String text) {
        UIThreadHelper.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApplication.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showShortToastSafe(final int resId) {
        UIThreadHelper.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                showShortToast(resId);
            }
        });
    }
}
