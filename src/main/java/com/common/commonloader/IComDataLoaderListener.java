package com.common.commonloader;

import android.view.View;

/**
 * Callbacks of AsyncComDataLoader, all on the main thread.
 */
public interface IComDataLoaderListener {

    void onStartLoading(View... t);

    void onLoadingComplete(IComDataLoader infoLoader, View... t);

    /**
     * The load ended without a result for these views, or the views were bound to another item.
     */
    void onCancelLoading(View... t);
}
