package com.pelvonor.common.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * A ZoomAnimation with a spring: shown items overshoot their place and settle back, hidden items
 * pull back a little before they shrink away. Items start one after another.
 */
public class SpringAnimation extends ZoomAnimation {

    private static final long DURATION = 300;
    private static final long STAGGER = 40;

    public SpringAnimation(Direction direction, long duration, View view, ShapeOritention oritention) {
        super(direction, duration, view, oritention);
        setInterpolator(direction == Direction.SHOW ? new OvershootInterpolator(2f) : new AnticipateInterpolator(2f));
    }

    /**
     * Springs every item of the panel out (SHOW) or in (HIDE), the nearest item first.
     */
    public static void startAnimations(ViewGroup panel, Direction direction, ShapeOritention oritention) {
        int count = panel.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = panel.getChildAt(i);
            SpringAnimation animation = new SpringAnimation(direction, DURATION, child, oritention);
            animation.setStartOffset(STAGGER * i);
            child.startAnimation(animation);
        }
    }
}
