package com.example.matrix16driver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to the next line when one does not fit.
 */
public class FlowLayoutView extends ViewGroup {

    public FlowLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Children are measured against the full spec, so one may be as wide as this view.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int height = placeChildren(maxWidth, false);
        // Always takes the whole width offered. The height is what the lines need, within the
        // spec.
        setMeasuredDimension(maxWidth, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lays out against the width actually given, which may differ from the measured one.
        placeChildren(r - l, true);
    }

    /**
     * Walks the visible children line by line, laying them out when layout is set, and returns the
     * height they take.
     */
    private int placeChildren(int maxWidth, boolean layout) {
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int width = child.getMeasuredWidth();
            // x > 0 puts a child wider than the line on a line of its own, instead of leaving an
            // empty line before it.
            if (x > 0 && x + width > maxWidth) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + width, y + child.getMeasuredHeight());
            }
            x += width;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The last line never wraps, so its height is added here. The result is 0 with no visible
        // children.
        return y + lineHeight;
    }
}
