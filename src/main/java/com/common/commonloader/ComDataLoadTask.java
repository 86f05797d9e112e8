package com.common.commonloader;

import android.view.View;

import com.common.util.UIThreadHelper;

/**
 * One load of one item for some views. The result is kept on the item; the listener gets it only
 * if every view is still bound to the item's id when the load ends.
 */
public class ComDataLoadTask<T> implements Runnable {

    /**
     * Lets a loader stop early once its views show another item.
     */
    public interface AsyncHandleListener {
        boolean isCancelled();
    }

    private final AsyncComDataLoader mDataLoader;
    private final IComDataLoaderListener mListener;
    private final IComDataLoader<T> mLoader;
    private final View[] mViews;

    private final AsyncHandleListener mHandleListener = new AsyncHandleListener() {
        @Override
        public boolean isCancelled() {
            return !mDataLoader.isBound(mLoader.getId(), mViews);
        }
    };

    ComDataLoadTask(AsyncComDataLoader dataLoader, IComDataLoaderListener listener, IComDataLoader<T> loader, View... views) {
        mDataLoader = dataLoader;
        mListener = listener;
        mLoader = loader;
        mViews = views;
    }

    @Override
    public void run() {
        T data = null;
        if (!mHandleListener.isCancelled()) {
            try {
                data = mLoader.onHandleSelfData(mHandleListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final T result = data;
        UIThreadHelper.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Set on the main thread, where adapters read the item.
                if (result != null) {
                    mLoader.setLoadDataObj(result);
                }
                boolean success = result != null && mLoader.isLoadSuccess();
                if (success) {
                    mLoader.setLoadSuccess();
                }
                if (success && mDataLoader.isBound(mLoader.getId(), mViews)) {
                    mListener.onLoadingComplete(mLoader, mViews);
                } else {
                    mListener.onCancelLoading(mViews);
                }
            }
        });
    }
}
