package com.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment: inflates onLayoutRes(), calls initView on the new view and initData once the view
 * is created. mActivity and mContext are set in onAttach.
 */
public abstract class BaseFragment<T extends Activity> extends Fragment {

    // Scroll distance in px before the floating controls hide or show again.
    private static final int SCROLL_THRESHOLD = 20;

    protected T mActivity;
    protected Context mContext;

    private int mScrolledDistance;
    private boolean mControlsShown = true;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (T) getActivity();
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(onLayoutRes(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    public abstract int onLayoutRes();

    public abstract void initView(View view);

    public void initData() {
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(View parent, int id) {
        return (V) parent.findViewById(id);
    }

    /**
     * Called when a list scroll should hide (false) or show (true) the floating controls.
     */
    public void onScrollShowOrHide(boolean isShown) {
    }

    /**
     * Feed from a RecyclerView scroll listener: scrolling down hides, scrolling up shows, each only
     * once per change of direction.
     */
    public void onRecyclerViewScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only movement that would change the state is counted.
        if ((mControlsShown && dy > 0) || (!mControlsShown && dy < 0)) {
            mScrolledDistance += dy;
        }
        if (mControlsShown && mScrolledDistance > SCROLL_THRESHOLD) {
            mControlsShown = false;
            mScrolledDistance = 0;
            onScrollShowOrHide(false);
        } else if (!mControlsShown && mScrolledDistance < -SCROLL_THRESHOLD) {
            mControlsShown = true;
            mScrolledDistance = 0;
            onScrollShowOrHide(true);
        }
    }
}
