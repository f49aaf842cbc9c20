/*
 * Draws a time string in a configurable color, then content in white on the same baseline, and
 * slides both left by two pixels per draw. Once the whole text has left the view, it wraps back to
 * the right edge. The first draw that has text starts a runnable on the shared handler that
 * reposts itself every speed milliseconds and invalidates. pause, resume and destroy remove or
 * re-post that same runnable.
 */
package com.pelvonor.chat.modules.avchat.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.pelvonor.chat.utils.OtherUtils;

/**
 * 自动滚动广播
 */

public class AutoScrollTextView extends View {

    public Handler handler = new Handler();
    private String time; // 时间
    private String content; // 内容
    /**
     * Milliseconds between redraw ticks.
     */
    private long speed = 5L;
    private String fontColor = "#ffff00";
    private int fontAlpha = 255;
    private float fontSize = OtherUtils.sp2px(10);

    private float x = 0;
    /**
     * Last value passed to setText, so an identical call does not restart the scroll.
     */
    private String text = "";

    public AutoScrollTextView(Context context) {
        super(context);
    }

    public AutoScrollTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (time == null || content == null) {
            return;
        }

        // The runnable reposts itself before invalidating, so the loop keeps running until its
        // callbacks are removed.
        if (myRunnable == null) {
            myRunnable = new Runnable() {
                @Override
                public void run() {
                    handler.postDelayed(this, speed);
                    invalidate();
                }
            };
            myRunnable.run();
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Typeface tf = Typeface.SANS_SERIF;
        paint.setTypeface(tf);
        paint.setTextSize(fontSize);
        paint.setAlpha(fontAlpha);
        float len = 0;

        paint.setColor(Color.parseColor(fontColor));
        canvas.save();
        canvas.drawText(time, x, getHeight() / 2 + 10, paint);
        len += paint.measureText(time);

        paint.setColor(Color.parseColor("#ffffff"));
        canvas.drawText(content, x + len, getHeight() / 2 + 10, paint);
        len += paint.measureText(content, 0, content.length());

        canvas.restore();

        float contentLen = len;
        int w = getWidth();
        // Wraps only after the right end passes the left edge. With width 300 and text 120 wide, x
        // steps from 300 down to -122, then resets to 300.
        if (x < -contentLen) {
            x = w;
        } else {
            x -= 2;
        }
    }

    private Runnable myRunnable;

    public void resume() {
        if (myRunnable != null) {
            // Posting while the runnable is still queued starts a second chain, so this expects a
            // prior pause.
            handler.postDelayed(myRunnable, speed);
        }
    }

    public void pause() {
        if (myRunnable != null) {
            handler.removeCallbacks(myRunnable);
        }
    }

    public void destroy() {
        if (myRunnable != null) {
            handler.removeCallbacks(myRunnable);
        }
    }

    public void setContent(String time, String content) {
        // Before layout getWidth is 0, so the text would start at the left edge.
        x = getWidth();
        this.time = time + " ";
        this.content = content;
        invalidate();
    }

    public void clearContent() {
        // Does not invalidate, and the redraw loop keeps running.
        time = null;
        content = null;
    }

    public void setText(String text) {
        if (!this.text.equals(text)) {
            this.text = text;
            clearContent();
            // An empty time becomes a single space prefix.
            setContent("", text);
        }
    }
}
