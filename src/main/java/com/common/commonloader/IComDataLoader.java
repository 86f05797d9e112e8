package com.common.commonloader;

/**
 * An item that loads extra data for itself, used with AsyncComDataLoader.
 */
public interface IComDataLoader<T> {

    boolean isLoadSuccess();

    void setLoadSuccess();

    /**
     * Identifies the item; a view shows the result only while it is still bound to this id.
     */
    String getId();

    /**
     * Loads the data; runs on a background thread.
     */
    T onHandleSelfData(ComDataLoadTask.AsyncHandleListener asyncHandleListener);

    void setLoadDataObj(T o);

    T getLoadDataObj();
}
