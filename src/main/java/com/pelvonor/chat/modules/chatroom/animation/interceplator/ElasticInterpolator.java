package com.pelvonor.chat.modules.chatroom.animation.interceplator;

import android.view.animation.Interpolator;

/**
 * Elastic easing: the value overshoots and swings around its target like a plucked rubber band,
 * the swings dying away. OUT swings around the end (a pop that settles), IN around the start,
 * INOUT at both.
 */
public class ElasticInterpolator implements Interpolator {

    private final EasingType.Type type;
    private final float amplitude;
    private final float period;

    /**
     * @param amplitude height of the first swing, at least 1 (smaller is taken as 1)
     * @param period    length of one swing as a share of the duration (0.3 is lively)
     */
    public ElasticInterpolator(EasingType.Type type, float amplitude, float period) {
        this.type = type;
        this.amplitude = amplitude;
        this.period = period;
    }

    @Override
    public float getInterpolation(float t) {
        switch (type) {
            case IN:
                return in(t, amplitude, period);
            case INOUT:
                return inOut(t, amplitude, period);
            case OUT:
            default:
                return out(t, amplitude, period);
        }
    }

    private static double phase(float a, float p) {
        // With amplitude 1 the swing starts a quarter period in, so the curve begins at 0.
        return a < 1 ? p / 4 : p / (2 * Math.PI) * Math.asin(1 / a);
    }

    private static float in(float t, float a, float p) {
        if (t <= 0) return 0;
        if (t >= 1) return 1;
        if (p == 0) p = 0.3f;
        a = Math.max(a, 1f);
        double s = phase(a, p);
        t -= 1;
        return (float) -(a * Math.pow(2, 10 * t) * Math.sin((t - s) * (2 * Math.PI) / p));
    }

    private static float out(float t, float a, float p) {
        if (t <= 0) return 0;
        if (t >= 1) return 1;
        if (p == 0) p = 0.3f;
        a = Math.max(a, 1f);
        double s = phase(a, p);
        return (float) (a * Math.pow(2, -10 * t) * Math.sin((t - s) * (2 * Math.PI) / p) + 1);
    }

    private static float inOut(float t, float a, float p) {
        if (t <= 0) return 0;
        if (t >= 1) return 1;
        if (p == 0) p = 0.3f * 1.5f;
        a = Math.max(a, 1f);
        double s = phase(a, p);
        t = t * 2 - 1;
        if (t < 0) {
            return (float) (-0.5 * (a * Math.pow(2, 10 * t) * Math.sin((t - s) * (2 * Math.PI) / p)));
        }
        return (float) (a * Math.pow(2, -10 * t) * Math.sin((t - s) * (2 * Math.PI) / p) * 0.5 + 1);
    }
}
