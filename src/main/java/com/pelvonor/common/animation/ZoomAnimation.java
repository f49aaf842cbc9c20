package com.pelvonor.common.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Zooms one item of a menu panel out of the panel's start (SHOW) or back into it (HIDE): the
 * item grows from nothing while it moves from the panel's first edge to its place, or the
 * reverse. The edge is the top for a VERTICAL panel and the left for a HORIZONTAL one.
 */
public class ZoomAnimation extends AnimationSet {

    public enum Direction {
        HIDE, SHOW
    }

    public enum ShapeOritention {
        VERTICAL, HORIZONTAL
    }

    public ZoomAnimation(Direction direction, long duration, View view, ShapeOritention oritention) {
        super(true);
        boolean show = direction == Direction.SHOW;
        float from = show ? 0f : 1f;
        float to = show ? 1f : 0f;

        // Distance from the panel's first edge to the item, which the item travels.
        float dx = oritention == ShapeOritention.HORIZONTAL ? -view.getLeft() : 0f;
        float dy = oritention == ShapeOritention.VERTICAL ? -view.getTop() : 0f;

        addAnimation(new ScaleAnimation(from, to, from, to,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
        addAnimation(show ? new TranslateAnimation(dx, 0, dy, 0) : new TranslateAnimation(0, dx, 0, dy));
        addAnimation(new AlphaAnimation(from, to));
        setDuration(duration);
        setFillAfter(!show);
    }
}
