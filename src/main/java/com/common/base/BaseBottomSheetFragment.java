/*
 * A bottom sheet dialog fragment whose subclasses supply a layout id and set up their views.
 * onCreateView inflates that layout into rootView before calling initView, so initView can find
 * its children through rootView.
 */
package com.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Bottom sheet base: inflates getLayoutResId() into rootView, then calls initView().
 */
public abstract class BaseBottomSheetFragment extends BottomSheetDialogFragment {

    protected View rootView;
    protected Context mContext;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getContext();
        // Not attached to container here, because the fragment framework adds the returned view
        // itself.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        initView();
        return rootView;
    }

    public abstract int getLayoutResId();

    public abstract void initView();
}
