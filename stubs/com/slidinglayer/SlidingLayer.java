package com.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingLayer library's layer: closeLayer slides it aside to the right,
 * leaving a strip at the edge; a tap on the closed layer slides it back.
 */
public class SlidingLayer extends FrameLayout {
    private boolean mOpened = true;

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void closeLayer(boolean smoothAnim) {
        slideTo(getWidth() - getWidth() / 8f, smoothAnim);
        mOpened = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mOpened && event.getAction() == MotionEvent.ACTION_UP) {
            slideTo(0, true);
            mOpened = true;
            return true;
        }
        return !mOpened;
    }

    private void slideTo(float x, boolean smoothAnim) {
        if (smoothAnim) {
            animate().translationX(x);
        } else {
            setTranslationX(x);
        }
    }
}
