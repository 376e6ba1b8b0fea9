/*
 * Lays out a FrameLayout as a square whose side is the smaller of the width and height from the
 * normal measure pass.
 */
package com.pelvero.connect.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquaredFrame extends FrameLayout {

    public SquaredFrame(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a 400x300 measure becomes 300x300.
        int minimumMeasure = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(minimumMeasure, minimumMeasure);
    }

}
