package com.common.commonloader;

import android.text.TextUtils;
import android.view.View;

import com.common.util.ThreadPoolUtils;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads an item's own data off the main thread and hands it to views that may be recycled: each
 * view remembers the id of the item it was last bound to, and an older load never reaches a view
 * that now shows another item.
 */
public class AsyncComDataLoader {

    private static volatile AsyncComDataLoader sInstance;

    private final ThreadPoolUtils mThreadPool = new ThreadPoolUtils(ThreadPoolUtils.FixedThread, 3);
    // view -> id of the item it is bound to
    private final Map<View, String> mBoundIds = Collections.synchronizedMap(new WeakHashMap<View, String>());

    private AsyncComDataLoader() {
    }

    public static AsyncComDataLoader getInstance() {
        if (sInstance == null) {
            synchronized (AsyncComDataLoader.class) {
                if (sInstance == null) {
                    sInstance = new AsyncComDataLoader();
                }
            }
        }
        return sInstance;
    }

    /**
     * Call on the main thread. A loaded item completes at once; otherwise onStartLoading runs now
     * and onLoadingComplete or onCancelLoading once the load ends.
     */
    public <T> void display(IComDataLoaderListener listener, IComDataLoader<T> loader, View... views) {
        for (View view : views) {
            mBoundIds.put(view, loader.getId());
        }
        if (loader.isLoadSuccess()) {
            listener.onLoadingComplete(loader, views);
            return;
        }
        listener.onStartLoading(views);
        mThreadPool.execute(new ComDataLoadTask<>(this, listener, loader, views));
    }

    /**
     * Whether every view is still bound to the given id.
     */
    boolean isBound(String id, View... views) {
        for (View view : views) {
            if (!TextUtils.equals(id, mBoundIds.get(view))) {
                return false;
            }
        }
        return true;
    }
}
