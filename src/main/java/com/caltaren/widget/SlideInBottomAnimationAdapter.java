package com.caltaren.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Wraps an adapter and slides each row in from the bottom the first time its position is bound.
 * Notifications sent to the wrapped adapter are passed on to this one.
 */
public class SlideInBottomAnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int DURATION = 300;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    /**
     * The highest position animated so far; rows at or above it are shown without animation.
     */
    private int mLastPosition = -1;
    /**
     * The slide running on each row. It is an animator of its own: the view's animate() is shared
     * with RecyclerView's item animator, which cancels it for inserted rows.
     */
    private final Map<View, Animator> mAnimators = new WeakHashMap<>();

    @SuppressWarnings("unchecked")
    public SlideInBottomAnimationAdapter(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // RecyclerView only ever moves one item at a time.
                notifyItemMoved(fromPosition, toPosition);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        mAdapter.onBindViewHolder(holder, position);

        View view = holder.itemView;
        Animator running = mAnimators.remove(view);
        if (running != null) {
            running.cancel();
        }
        if (position > mLastPosition) {
            Animator slide = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getMeasuredHeight(), 0);
            slide.setDuration(DURATION);
            slide.setInterpolator(new DecelerateInterpolator());
            slide.start();
            mAnimators.put(view, slide);
            mLastPosition = position;
        } else {
            view.setTranslationY(0);
        }
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }
}
