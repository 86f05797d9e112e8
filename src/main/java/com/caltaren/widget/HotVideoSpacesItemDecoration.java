package com.caltaren.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space around the video rows of a vertical list. When hasHeader, row 0 is the header and gets
 * none.
 */
public class HotVideoSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpace;
    private boolean mHasHeader;

    public HotVideoSpacesItemDecoration(int space, boolean hasHeader) {
        mSpace = space;
        mHasHeader = hasHeader;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (mHasHeader && position == 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.left = mSpace;
        outRect.right = mSpace;
        outRect.bottom = mSpace;
        // Only the first video row gets a top space; the others sit under the previous row's
        // bottom space.
        int firstVideoPosition = mHasHeader ? 1 : 0;
        outRect.top = position == firstVideoPosition ? mSpace : 0;
    }
}
