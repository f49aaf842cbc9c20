// Stand-in for com.hitomi.tilibrary.style.progress.ProgressPieIndicator (Transferee library, not
// served here): a pie in the middle of a Transferee page that fills as its image downloads and goes
// away when the image is shown.
package com.hitomi.tilibrary.style.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Keeps one centered 50 dp pie view per page position. onProgress redraws a position's pie with
 * its sweep clamped to 0–100 %. onFinish hides the pie and drops the position, so later updates
 * for that position are ignored.
 */
public class ProgressPieIndicator {
    private final SparseArray<PieView> pies = new SparseArray<>();

    /** Puts a pie, at 0 %, in the middle of the page of the given position. */
    public void attach(int position, FrameLayout parent) {
        PieView pie = new PieView(parent.getContext());
        int size = (int) (parent.getResources().getDisplayMetrics().density * 50);
        parent.addView(pie, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        pies.put(position, pie);
    }

    public void onProgress(int position, int progress) {
        PieView pie = pies.get(position);
        if (pie != null) {
            pie.setProgress(progress);
        }
    }

    public void onFinish(int position) {
        PieView pie = pies.get(position);
        if (pie != null) {
            pie.setVisibility(View.GONE);
            pies.remove(position);
        }
    }

    private static class PieView extends View {
        private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF bounds = new RectF();
        private int progress;

        PieView(Context context) {
            super(context);
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2);
            ring.setColor(Color.WHITE);
            fill.setColor(Color.WHITE);
        }

        void setProgress(int progress) {
            this.progress = Math.max(0, Math.min(100, progress));
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float inset = ring.getStrokeWidth();
            bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
            canvas.drawOval(bounds, ring);
            bounds.inset(inset * 2, inset * 2);
            canvas.drawArc(bounds, -90, 360f * progress / 100, true, fill);
        }
    }
}
