// Stand-in for com.github.library.bubbleview.BubbleTextView (not served): a TextView drawn on a plain
// rounded bubble (the library adds an arrow and attributes for its shape and colour).
package com.github.library.bubbleview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class BubbleTextView extends TextView {
    private static final int BUBBLE_COLOR = 0xFFFFF3C4;

    public BubbleTextView(Context context, AttributeSet attrs) {
        // The library reads arrow, corner and colour attributes; this ignores them.
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable bubble = new GradientDrawable();
        bubble.setShape(GradientDrawable.RECTANGLE);
        bubble.setCornerRadius(10 * density);
        bubble.setColor(BUBBLE_COLOR);
        setBackground(bubble);
        int h = Math.round(12 * density);
        int v = Math.round(8 * density);
        setPadding(h, v, h, v);
    }
}
