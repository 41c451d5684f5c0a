package com.drarotor.environmentair.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private boolean controlViewTouch;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set by the activity for each event: true while the touch is on the ring, whose drag must not
     * be taken as a scroll.
     */
    public void setControlViewTouch(boolean controlViewTouch) {
        this.controlViewTouch = controlViewTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (controlViewTouch) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
