package com.pelvonor.common.animation.menu.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A foldable menu panel: a LinearLayout whose items spring out of and shrink back into it (see
 * SpringAnimation). Its items may draw past its bounds while they overshoot.
 */
public class ShrinkLinearLayout extends LinearLayout {

    public ShrinkLinearLayout(Context context) {
        super(context);
        init();
    }

    public ShrinkLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShrinkLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClipChildren(false);
        setClipToPadding(false);
    }
}
