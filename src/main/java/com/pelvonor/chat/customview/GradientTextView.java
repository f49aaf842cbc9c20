package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text filled with a gold gradient running from the top of the view to the bottom.
 */
public class GradientTextView extends TextView {

    private static final int[] COLORS = {Color.parseColor("#FFF8C4"), Color.parseColor("#FFD24A"), Color.parseColor("#FF9A00")};

    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt on every size change, so a new text size still gets the whole gradient.
        getPaint().setShader(new LinearGradient(0, 0, 0, h, COLORS, null, Shader.TileMode.CLAMP));
    }
}
