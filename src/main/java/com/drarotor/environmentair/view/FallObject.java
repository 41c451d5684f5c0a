package com.drarotor.environmentair.view;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.Random;

/**
 * One falling item. A built object is a template: FallingView draws copies of it, each with its own
 * position and, where the builder asked for it, its own random speed, size and wind.
 */
public class FallObject {
    private static final Random RANDOM = new Random();

    private final Builder builder;

    private final float dy, dx;
    private final int w, h;
    private float x, y;
    private boolean placed;

    private FallObject(Builder b) {
        builder = b;
        // random speed and size lie between half and one and a half times the given value; a
        // random wind lies between -wind and wind, so copies drift either way
        dy = b.speedRandom ? b.speed * (0.5f + RANDOM.nextFloat()) : b.speed;
        float scale = b.sizeRandom ? 0.5f + RANDOM.nextFloat() : 1f;
        w = Math.max(1, Math.round(b.width * scale));
        h = Math.max(1, Math.round(b.height * scale));
        dx = b.windRandom ? b.wind * (2 * RANDOM.nextFloat() - 1) : b.wind;
    }

    FallObject copy() {
        return new FallObject(builder);
    }

    boolean isPlaced() {
        return placed;
    }

    /**
     * Puts the object at a random x, either anywhere in the view (the first time, so the copies are
     * spread out) or just above the top edge (when it starts again).
     */
    void place(int viewWidth, int viewHeight, boolean anywhere) {
        x = RANDOM.nextInt(Math.max(1, viewWidth - w));
        y = anywhere ? RANDOM.nextInt(viewHeight + h) - h : -h;
        placed = true;
    }

    void move(int viewWidth, int viewHeight) {
        x += dx;
        y += dy;
        if (y > viewHeight || x + w < 0 || x > viewWidth) {
            place(viewWidth, viewHeight, false);
        }
    }

    void draw(Canvas canvas) {
        int left = Math.round(x);
        int top = Math.round(y);
        builder.drawable.setBounds(left, top, left + w, top + h);
        builder.drawable.draw(canvas);
    }

    public static class Builder {
        private final Drawable drawable;
        private int speed = 3, width = 50, height = 50, wind = 0;
        private boolean speedRandom, sizeRandom, windRandom;

        public Builder(Drawable drawable) {
            this.drawable = drawable;
        }

        /** Pixels moved down per frame. */
        public Builder setSpeed(int speed, boolean isRandom) {
            this.speed = speed;
            this.speedRandom = isRandom;
            return this;
        }

        /** Drawn size in pixels. */
        public Builder setSize(int width, int height, boolean isRandom) {
            this.width = width;
            this.height = height;
            this.sizeRandom = isRandom;
            return this;
        }

        /** Pixels moved sideways per frame, positive to the right. */
        public Builder setWind(int wind, boolean isRandom) {
            this.wind = wind;
            this.windRandom = isRandom;
            return this;
        }

        public FallObject build() {
            return new FallObject(this);
        }
    }
}
