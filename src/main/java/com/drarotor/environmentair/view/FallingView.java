/*
 * Animates FallObject copies over the view. On each frame, onDraw moves every placed copy, places
 * any unplaced one at random, and draws it. It then posts a single runnable that invalidates about
 * 20 ms later, so the loop continues while there are objects and a size. Copies added before
 * layout are placed on the first frame that has a size.
 */
package com.drarotor.environmentair.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FallingView extends View {
    /**
     * Target delay between frames; the actual rate also depends on when the view is redrawn.
     */
    private static final int FRAME_DELAY_MS = 20;

    private final List<FallObject> fallObjects = new ArrayList<>();
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public FallingView(Context context) {
        super(context);
    }

    public FallingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds num copies of the given object. */
    public void addFallObject(FallObject fallObject, int num) {
        for (int i = 0; i < num; i++) {
            FallObject copy = fallObject.copy();
            // Before layout the size is 0, so placement waits for the first onDraw with a size.
            if (getWidth() > 0 && getHeight() > 0) {
                copy.place(getWidth(), getHeight(), true);
            }
            fallObjects.add(copy);
        }
        invalidate();
    }

    public void clear() {
        fallObjects.clear();
        // Removing the pending frame stops the loop; the invalidate then draws an empty view,
        // which posts no new frame.
        removeCallbacks(nextFrame);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Returning here also skips re-posting, so an empty or unsized view stops animating.
        if (fallObjects.isEmpty() || width <= 0 || height <= 0) {
            return;
        }
        for (FallObject fallObject : fallObjects) {
            if (fallObject.isPlaced()) {
                fallObject.move(width, height);
            } else {
                fallObject.place(width, height, true);
            }
            fallObject.draw(canvas);
        }
        // Re-posting the one runnable keeps a single frame loop, however often others invalidate.
        removeCallbacks(nextFrame);
        postDelayed(nextFrame, FRAME_DELAY_MS);
    }
}
