/*
 * Draws a progress ring and turns touches into values. A touch point becomes an angle, then a
 * value in [min, max]; that value is clamped, redrawn, and reported to the listener on every move
 * and once more when the drag ends. setProgress keeps progress inside the range. radius leaves
 * room for the drag handle image. The candraw flag lets the owner refuse new drags without cutting
 * off one already running.
 */
package com.drarotor.environmentair.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.drarotor.environmentair.utils.ChartUtils;

/**
 * A ring with a gap at the bottom showing a progress value, with a handle that can be dragged
 * round it. Angles follow Canvas: 0° is 3 o'clock and they grow clockwise. The ring starts at the
 * lower left (135°, minimum), passes the top (270°, middle) and ends at the lower right (45°,
 * maximum).
 */
public class CirqueProgressControlView extends View {
    private static final String TAG = "CirqueProgressControl";
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    /**
     * progress always lies in [minProgress, maxProgress], because setProgress and setProgressRange
     * clamp it.
     */
    private int minProgress = 0, maxProgress = 100, progress = 0;
    private boolean isAnim;
    /**
     * When false, onTouchEvent refuses touches that don't continue a running drag.
     */
    private boolean candraw = true;
    /**
     * True from ACTION_DOWN until UP or CANCEL; lets a drag that started while allowed finish
     * after candraw turns false.
     */
    private boolean dragging;
    private int dragBitmapRes;
    private Bitmap dragBitmap;
    private OnCirqueProgressChangeListener listener;

    public CirqueProgressControlView(Context context) {
        this(context, null);
    }

    public CirqueProgressControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp converted to pixels; both arcs share it, so the progress arc covers the background
        // exactly.
        float strokeWidth = 8 * getResources().getDisplayMetrics().density;
        for (Paint paint : new Paint[]{bgPaint, progressPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        bgPaint.setColor(0xFFDDDDDD);
        progressPaint.setColor(0xFF2793FF);
    }

    public void setProgressRange(int min, int max) {
        // A reversed min and max are swapped; the current progress is then clamped into the new
        // range.
        minProgress = Math.min(min, max);
        maxProgress = Math.max(min, max);
        setProgress(progress);
    }

    public void setProgress(int progress) {
        // e.g. range 10..70: setProgress(80) stores 70, and setProgress(-5) stores 10.
        this.progress = Math.max(minProgress, Math.min(maxProgress, progress));
        invalidate();
    }

    public void setIsAnim(boolean isAnim) {
        this.isAnim = isAnim;
    }

    /**
     * reason is only logged, and only when the flag actually changes.
     */
    public void setCandraw(boolean candraw, int reason) {
        if (this.candraw != candraw) {
            Log.d(TAG, "setCandraw: " + candraw + ", reason " + reason);
        }
        this.candraw = candraw;
    }

    public boolean isCandraw() {
        return candraw;
    }

    public void setDragBitmapRes(int res) {
        // called on every drag step, so decode only when the image changes
        if (res == dragBitmapRes && dragBitmap != null) {
            return;
        }
        dragBitmapRes = res;
        dragBitmap = BitmapFactory.decodeResource(getResources(), res);
        invalidate();
    }

    public void setOnCirqueProgressChangeListener(OnCirqueProgressChangeListener listener) {
        this.listener = listener;
    }

    private float centerX() {
        // Centre of the area inside the padding, not of the whole view.
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /** Leaves room inside the padding for the stroke and for the handle drawn on the ring. */
    private float radius() {
        float inset = bgPaint.getStrokeWidth() / 2;
        if (dragBitmap != null) {
            inset = Math.max(inset, Math.max(dragBitmap.getWidth(), dragBitmap.getHeight()) / 2f);
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // e.g. a 400×400 view with no padding, density 1 (stroke 8, inset 4) and no handle: radius
        // 200 − 4 = 196.
        return size / 2 - inset;
    }

    private float sweepFor(int value) {
        // A zero-width range would divide by zero, so no progress arc is drawn.
        if (maxProgress == minProgress) {
            return 0;
        }
        // e.g. range 10..70, value 40: 270 × 30 / 60 = 135°, so the arc ends at 135 + 135 = 270°,
        // the top of the ring.
        return SWEEP_ANGLE * (value - minProgress) / (maxProgress - minProgress);
    }

    private int progressAt(float x, float y) {
        // atan2 on screen coordinates (y grows downwards) gives −180..180 measured clockwise from
        // 3 o'clock, the same convention as drawArc.
        double angle = Math.toDegrees(Math.atan2(y - centerY(), x - centerX()));
        // clockwise distance from the ring's start, in [0, 360)
        double fromStart = ((angle - START_ANGLE) % 360 + 360) % 360;
        // The double modulo is needed because Java's % keeps the sign of the dividend, e.g. 45°:
        // (45 − 135) % 360 = −90, then (−90 + 360) % 360 = 270, exactly the end.
        if (fromStart > SWEEP_ANGLE) {
            // in the gap: the nearer end wins, the start (minimum) on a tie
            return fromStart < SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? maxProgress : minProgress;
        }
        // e.g. range 10..70 with a touch at 270° (top): fromStart 135, and 135 / 270 × 60 = 30, so
        // progress is 40.
        return minProgress + (int) Math.round(fromStart / SWEEP_ANGLE * (maxProgress - minProgress));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = centerX();
        float cy = centerY();
        float r = radius();
        // A view smaller than its stroke or handle leaves no room for the ring, so nothing is
        // drawn.
        if (r <= 0) {
            return;
        }
        oval.set(cx - r, cy - r, cx + r, cy + r);
        float sweep = sweepFor(progress);
        // The background arc is always drawn at full length; the progress arc is drawn over it
        // from the same start.
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, bgPaint);
        canvas.drawArc(oval, START_ANGLE, sweep, false, progressPaint);
        if (dragBitmap != null) {
            // The point ChartUtils gives for the current sweep is used as the handle's centre, so
            // the bitmap is offset by half its size.
            PointF p = ChartUtils.calcArcEndPointXY(cx, cy, r, START_ANGLE, sweep);
            canvas.drawBitmap(dragBitmap, p.x - dragBitmap.getWidth() / 2f, p.y - dragBitmap.getHeight() / 2f, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag that began while allowed is still finished, so its end value is reported.
        if (!candraw && !dragging) {
            // Returning false lets the event go elsewhere; on DOWN it also means this view gets
            // none of the gesture's later events.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN falls through into MOVE, so the touch point sets progress and fires
                // onChange at once.
                dragging = true;
                // fall through
            case MotionEvent.ACTION_MOVE:
                // A MOVE with no DOWN on this view before it is ignored.
                if (!dragging) {
                    return false;
                }
                // Keeps a scrolling parent from taking over once the drag has started; undone on
                // UP or CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);
                setProgress(progressAt(event.getX(), event.getY()));
                if (listener != null) {
                    // onChange fires on every DOWN and MOVE, even when the value didn't change.
                    listener.onChange(minProgress, maxProgress, progress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                // CANCEL keeps the last progress, while UP takes the value at its own point.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    setProgress(progressAt(event.getX(), event.getY()));
                }
                if (listener != null) {
                    // onChangeEnd fires once per drag, after dragging has been cleared.
                    listener.onChangeEnd(minProgress, maxProgress, progress);
                }
                return true;
            default:
                // Other actions, such as a second pointer, are consumed only while a drag is
                // running.
                return dragging;
        }
    }

    /**
     * startProgress and endProgress carry the current range's minimum and maximum.
     */
    public interface OnCirqueProgressChangeListener {
        void onChange(int startProgress, int endProgress, int progress);

        void onChangeEnd(int startProgress, int endProgress, int progress);
    }
}
