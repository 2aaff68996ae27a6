package com.bralalia.android.mobile.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Layout whose vertical offset can be animated as a fraction of its height, for example 0.5 on a
 * 200 pixel view moves it 100 pixels.
 */
public class SlidingRelativeLayout extends RelativeLayout {
    private float yFraction = 0;
    // This will invoke this listener as soon as view is initialized
    // so the view has proper height to slide
    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public SlidingRelativeLayout(Context context) {
        super(context);
    }

    public SlidingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getYFraction() {
        return this.yFraction;
    }

    public void setYFraction(float fraction) {
        this.yFraction = fraction;
        // Before layout the height is 0, so the value is kept and applied on the first pre-draw.
        if (getHeight() == 0) {
            // Only one pending listener is registered however many times this is called before
            // layout.
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself and clears the field before re-applying, so
                        // it runs once and a later call at height 0 registers a new one.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        preDrawListener = null;
                        setYFraction(yFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
            return;
        }

        float translationY = getHeight() * fraction;
        setTranslationY(translationY);
    }
}
