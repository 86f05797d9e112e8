/*
 * Abstract base for a pager page that supports a batch-delete mode. The host enters and leaves the
 * mode through onShowBatchDelModel and onHideBatchDelModel, which flip mBatchDelModel and pass the
 * visible change to onBatchDelModelInner; leaving also empties mDelIDList. Subclasses supply the
 * IDs to delete, the item count and select-all handling, and report back through
 * OnBatchDelListener.
 */
package com.downloader.ui;

import android.app.Activity;

import com.common.base.BaseFragment;

import java.util.ArrayList;

public abstract class BaseBatchDelFragment<T extends Activity> extends BaseFragment<T> {


    protected boolean mBatchDelModel;//批量删除模式
    protected OnBatchDelListener mBatchDelListener;
    protected ArrayList<Integer> mDelIDList = new ArrayList<>();
    private boolean mSelected;

    public boolean isCurrBatchDelModel() {
        return mBatchDelModel;
    }


    /**
     * 显示批量删除模式的界面
     */
    public void onShowBatchDelModel() {
        mBatchDelModel = true;
        onBatchDelModelInner(true);
    }

    protected abstract void onBatchDelModelInner(boolean show);

    /**
     * 隐藏批量删除模式的界面
     */
    public void onHideBatchDelModel() {
        mBatchDelModel = false;
        // Cleared before the subclass callback so the page redraws with no selection left over.
        mDelIDList.clear();
        onBatchDelModelInner(false);

    }

    /**
     * 是否写页面选中
     */
    public void setPageSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isPageSelected() {
        return mSelected;
    }

    /**
     * 获取批量删除的数据
     */
    protected abstract ArrayList<Integer> getBatchDelIDList();

    public void setOnBatchDelListener(OnBatchDelListener listener) {
        mBatchDelListener = listener;
    }

    public interface OnBatchDelListener {
        void onSelect(int num);

        void onCanShowBatch(boolean canShow);
    }


    /**
     * 全选模式
     */
    protected abstract void onAllSelectModel();

    /**
     * 非全选模式
     */
    protected abstract void onNotAllSelectModel();


    /**
     * 获取所有的数据的条数
     */
    protected abstract int getAllItemCount();
}
