/*
 * Draws the theme's list divider under each row of a vertical RecyclerView except the last.
 * getItemOffsets reserves a gap the height of the divider below each such row, and onDraw paints
 * the divider into that gap. Both use isLastRow, so the reserved space and the drawn line always
 * agree.
 */
package com.lansatec.android.tdthermo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider (android.R.attr.listDivider) between the rows of a vertical
 * RecyclerView; no line is drawn below the last row.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final Drawable divider;

    public DividerItemDecoration(Context context) {
        // The drawable is read once, and the TypedArray is recycled straight after, as the
        // framework requires.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        // Lines span the list's width minus its left and right padding.
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // The last row has no gap reserved, so nothing is drawn below it.
            if (isLastRow(child, parent, state)) {
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The translation keeps the line attached to its row while items animate.
            final int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            // The line is exactly the intrinsic height reserved in getItemOffsets.
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLastRow(view, parent, state)) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    private boolean isLastRow(View child, RecyclerView parent, RecyclerView.State state) {
        // Uses the adapter position and the State's item count, not the child index, so rows
        // scrolled off screen do not change which row counts as last.
        return parent.getChildAdapterPosition(child) == state.getItemCount() - 1;
    }
}
