package com.fendazo.boardroom.subscribe.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider between the cells of a grid: a line after each cell that has a
 * neighbour to its right, and one under each cell that has a row below it. One instance may
 * serve several RecyclerViews.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;
    private final int mSize;

    public DividerItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
        mSize = Math.max(1, mDivider.getIntrinsicHeight());
    }

    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    private static boolean hasRight(int position, int span) {
        return position % span != span - 1;
    }

    private static boolean hasBelow(int position, int span, int count) {
        return position / span < (count - 1) / span;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int span = spanCount(parent);
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(0, 0, hasRight(position, span) ? mSize : 0,
                hasBelow(position, span, state.getItemCount()) ? mSize : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int span = spanCount(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            int top = child.getTop() - params.topMargin;
            int right = child.getRight() + params.rightMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            if (hasRight(position, span)) {
                mDivider.setBounds(right, top, right + mSize, bottom);
                mDivider.draw(c);
            }
            if (hasBelow(position, span, state.getItemCount())) {
                // Also covers the crossing with the vertical line on the right.
                mDivider.setBounds(left, bottom, right + (hasRight(position, span) ? mSize : 0), bottom + mSize);
                mDivider.draw(c);
            }
        }
    }
}
