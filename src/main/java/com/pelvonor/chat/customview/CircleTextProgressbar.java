/*
 * Draws a filled disc with a ring over it behind the TextView's own text, and shrinks the ring one
 * step at a time on the view's message queue. start cancels any pending step, resets progress to
 * 100 and posts progressChangeTask; each run lowers progress by one, redraws, tells the listener
 * and reposts itself until progress reaches 0. stop, or detaching the view, removes the pending
 * step and leaves progress where it was.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Text in a circle whose ring counts down: after start() the ring runs from full (100) to empty
 * (0) over the time set with setTimeMillis, reporting each step to the countdown listener.
 */
public class CircleTextProgressbar extends TextView {

    private static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    /**
     * Whole countdown time; each of the 100 steps waits timeMillis / 100 ms, so 3000 gives 30 ms
     * per step, and below 100 the integer division gives 0 ms steps.
     */
    private long timeMillis = 3000;
    private int progress = MAX;
    private int listenerWhat;
    private OnCountdownProgressListener countdownProgressListener;

    private final Runnable progressChangeTask = new Runnable() {
        @Override
        public void run() {
            // Drops any duplicate post of this task so only one step chain runs.
            removeCallbacks(this);
            progress--;
            if (progress < 0) {
                progress = 0;
            }
            invalidate();
            if (countdownProgressListener != null) {
                countdownProgressListener.onProgress(listenerWhat, progress);
            }
            if (progress > 0) {
                postDelayed(this, timeMillis / MAX);
            }
        }
    };

    public CircleTextProgressbar(Context context) {
        this(context, null);
    }

    public CircleTextProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(Color.parseColor("#FF5D8C"));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#66000000"));
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setCountdownProgressListener(int what, OnCountdownProgressListener listener) {
        this.listenerWhat = what;
        this.countdownProgressListener = listener;
    }

    /**
     * Starts from a full ring; a countdown already running starts over.
     */
    public void start() {
        // Cancelling first keeps two step chains from running at once and doubling the speed.
        stop();
        resetProgress();
        postDelayed(progressChangeTask, timeMillis / MAX);
    }

    public void stop() {
        removeCallbacks(progressChangeTask);
    }

    public void resetProgress() {
        progress = MAX;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by half the stroke so the ring's outer edge stays inside the view.
        float radius = size / 2f - stroke / 2f;
        canvas.drawCircle(cx, cy, radius, fillPaint);
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Sweep starts at the top (-90 degrees) and runs clockwise; progress 25 gives 360 * 25 /
        // 100 = 90 degrees.
        canvas.drawArc(arcRect, -90, 360f * progress / MAX, false, ringPaint);
        super.onDraw(canvas);
    }

    public interface OnCountdownProgressListener {
        void onProgress(int what, int progress);
    }
}
