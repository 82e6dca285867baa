package com.dorvevex.f20ad;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid dividers: each cell gets the divider along its right and bottom edges, as wide and as high
 * as the drawable's intrinsic size.
 */
public class GirdItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public GirdItemDecoration(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, mDivider.getIntrinsicWidth(), mDivider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int width = mDivider.getIntrinsicWidth();
        int height = mDivider.getIntrinsicHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            int top = child.getTop() - params.topMargin;
            int right = child.getRight() + params.rightMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            // right edge, then bottom edge including the corner
            mDivider.setBounds(right, top, right + width, bottom);
            mDivider.draw(c);
            mDivider.setBounds(left, bottom, right + width, bottom + height);
            mDivider.draw(c);
        }
    }
}
