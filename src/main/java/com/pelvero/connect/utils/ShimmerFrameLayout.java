package com.pelvero.connect.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The placeholder container shown while the inward view loads. It draws its children as a plain
 * frame layout, with no shimmer of its own.
 */
public class ShimmerFrameLayout extends FrameLayout {

    public ShimmerFrameLayout(Context context) {
        super(context);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nothing is animated here, so there is nothing to stop; the caller hides the layout after.
     */
    public void stopShimmer() {
    }
}
