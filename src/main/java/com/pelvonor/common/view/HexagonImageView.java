package com.pelvonor.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image inside a regular hexagon (points at top and bottom) centred
 * in the view and as large as the view allows.
 */
public class HexagonImageView extends ImageView {

    private final Path hexagon = new Path();

    public HexagonImageView(Context context) {
        super(context);
    }

    public HexagonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HexagonImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        hexagon.reset();
        float cx = w / 2f;
        float cy = h / 2f;
        // A pointy-top hexagon of radius r is r*sqrt(3) wide and 2r high.
        float r = Math.min(h / 2f, (float) (w / Math.sqrt(3)));
        for (int i = 0; i < 6; i++) {
            double angle = Math.toRadians(60 * i - 90);
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (i == 0) {
                hexagon.moveTo(x, y);
            } else {
                hexagon.lineTo(x, y);
            }
        }
        hexagon.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        if (!hexagon.isEmpty()) {
            canvas.clipPath(hexagon);
        }
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
