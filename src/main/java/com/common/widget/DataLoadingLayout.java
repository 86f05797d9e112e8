package com.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stands in for a data view until its first data arrives: a progress bar while loading, a message
 * on error. isLoading() stays true until loadSuccess(), so callers can tell the first load from
 * later ones.
 */
public class DataLoadingLayout extends LinearLayout {

    private ProgressBar mProgressBar;
    private TextView mTipTV;
    private View mDataView;
    private boolean mIsLoading;

    public DataLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        mProgressBar = new ProgressBar(context);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTipTV = new TextView(context);
        mTipTV.setGravity(Gravity.CENTER);
        mTipTV.setVisibility(GONE);
        addView(mTipTV, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The view shown once loading succeeds.
     */
    public void setDataView(View dataView) {
        mDataView = dataView;
    }

    public void loading() {
        mIsLoading = true;
        setVisibility(VISIBLE);
        mProgressBar.setVisibility(VISIBLE);
        mTipTV.setVisibility(GONE);
        if (mDataView != null) {
            mDataView.setVisibility(GONE);
        }
    }

    public void loadError(int resId) {
        setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
        mTipTV.setVisibility(VISIBLE);
        mTipTV.setText(resId);
        if (mDataView != null) {
            mDataView.setVisibility(GONE);
        }
    }

    public void loadSuccess() {
        mIsLoading = false;
        setVisibility(GONE);
        if (mDataView != null) {
            mDataView.setVisibility(VISIBLE);
        }
    }

    /**
     * True from loading() until loadSuccess(), also while an error is shown.
     */
    public boolean isLoading() {
        return mIsLoading;
    }
}
