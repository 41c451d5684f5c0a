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

    private final Drawable drawable;
    private final int speed, width, height, wind;
    private final boolean speedRandom, sizeRandom, windRandom;

    private float x, y, dy, dx;
    private int w, h;
    private boolean placed;

    private FallObject(Drawable drawable, int speed, boolean speedRandom, int width, int height,
                       boolean sizeRandom, int wind, boolean windRandom) {
        this.drawable = drawable;
        this.speed = speed;
        this.speedRandom = speedRandom;
        this.width = width;
        this.height = height;
        this.sizeRandom = sizeRandom;
        this.wind = wind;
        this.windRandom = windRandom;
        // random speed and size lie between half and one and a half times the given value; a
        // random wind lies between -wind and wind, so copies drift either way
        dy = speedRandom ? speed * (0.5f + RANDOM.nextFloat()) : speed;
        float scale = sizeRandom ? 0.5f + RANDOM.nextFloat() : 1f;
        w = Math.max(1, Math.round(width * scale));
        h = Math.max(1, Math.round(height * scale));
        dx = windRandom ? wind * (2 * RANDOM.nextFloat() - 1) : wind;
    }

    FallObject copy() {
        return new FallObject(drawable, speed, speedRandom, width, height, sizeRandom, wind, windRandom);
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
        drawable.setBounds(left, top, left + w, top + h);
        drawable.draw(canvas);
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
            return new FallObject(drawable, speed, speedRandom, width, height, sizeRandom, wind, windRandom);
        }
    }
}
