package com.pelvonor.chat.customview.facebookrebound;

import android.view.Choreographer;

import java.util.ArrayList;
import java.util.List;

/**
 * A damped spring pulling a value towards its end value: acceleration = tension * (end - value) -
 * friction * velocity. Moving springs are stepped once per display frame on the main thread (in
 * 1 ms sub-steps) until they come to rest, and each step is reported to the listeners.
 */
public class Spring {

    private static final double STEP = 0.001;
    /** A frame longer than this (a stall) is integrated as this long. */
    private static final double MAX_FRAME = 0.064;
    private static final double REST_DISPLACEMENT = 0.005;
    private static final double REST_VELOCITY = 0.005;

    private double tension;
    private double friction;
    private double currentValue;
    private double endValue;
    private double velocity;
    private boolean atRest = true;
    private final List<SpringListener> listeners = new ArrayList<>();

    /**
     * @param tension  stiffness, in 1/s²
     * @param friction damping, in 1/s
     */
    Spring(double tension, double friction) {
        this.tension = tension;
        this.friction = friction;
    }

    /**
     * Turns Origami/Quartz Composer style values (tension about 40, friction about 7) into the
     * physical tension and friction the spring integrates with.
     */
    static double tensionFromOrigami(double origamiTension) {
        return origamiTension == 0 ? 0 : (origamiTension - 30.0) * 3.62 + 194.0;
    }

    static double frictionFromOrigami(double origamiFriction) {
        return origamiFriction == 0 ? 0 : (origamiFriction - 8.0) * 3.0 + 25.0;
    }

    void setConfig(double tension, double friction) {
        this.tension = tension;
        this.friction = friction;
    }

    Spring addListener(SpringListener listener) {
        listeners.add(listener);
        return this;
    }

    public double getCurrentValue() {
        return currentValue;
    }

    /**
     * Puts the spring at this value, at rest there: the end value moves with it and the velocity
     * is dropped.
     */
    public Spring setCurrentValue(double value) {
        currentValue = value;
        endValue = value;
        velocity = 0;
        atRest = true;
        SpringLooper.remove(this);
        for (SpringListener l : new ArrayList<>(listeners)) {
            l.onSpringUpdate(this);
        }
        return this;
    }

    /**
     * Sets the value the spring pulls towards and starts it moving if it is not there yet.
     */
    public Spring setEndValue(double value) {
        if (endValue == value && isAtRest()) {
            return this;
        }
        endValue = value;
        for (SpringListener l : new ArrayList<>(listeners)) {
            l.onSpringEndStateChange(this);
        }
        if (atRest && !isAtRestPosition()) {
            atRest = false;
            for (SpringListener l : new ArrayList<>(listeners)) {
                l.onSpringActivate(this);
            }
            SpringLooper.add(this);
        }
        return this;
    }

    public boolean isAtRest() {
        return atRest;
    }

    private boolean isAtRestPosition() {
        return Math.abs(endValue - currentValue) <= REST_DISPLACEMENT && Math.abs(velocity) <= REST_VELOCITY;
    }

    /**
     * Advances the spring by elapsed seconds; returns false once it has come to rest.
     */
    boolean advance(double elapsed) {
        if (atRest) {
            return false;
        }
        double remaining = Math.min(elapsed, MAX_FRAME);
        while (remaining > 0) {
            double dt = Math.min(STEP, remaining);
            // Semi-implicit Euler: new velocity first, then the position from it.
            double acceleration = tension * (endValue - currentValue) - friction * velocity;
            velocity += acceleration * dt;
            currentValue += velocity * dt;
            remaining -= dt;
        }
        boolean rest = isAtRestPosition();
        if (rest) {
            currentValue = endValue;
            velocity = 0;
        }
        for (SpringListener l : new ArrayList<>(listeners)) {
            l.onSpringUpdate(this);
        }
        if (rest) {
            atRest = true;
            for (SpringListener l : new ArrayList<>(listeners)) {
                l.onSpringAtRest(this);
            }
        }
        return !rest;
    }

    /**
     * Steps all moving springs on display frames, on the main thread.
     */
    private static final class SpringLooper {
        private static final List<Spring> active = new ArrayList<>();
        private static long lastFrameNanos = -1;
        private static boolean scheduled;

        private static final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                scheduled = false;
                double elapsed = lastFrameNanos < 0 ? 1.0 / 60 : (frameTimeNanos - lastFrameNanos) / 1e9;
                lastFrameNanos = frameTimeNanos;
                for (Spring spring : new ArrayList<>(active)) {
                    if (!spring.advance(elapsed)) {
                        active.remove(spring);
                    }
                }
                if (active.isEmpty()) {
                    lastFrameNanos = -1;
                } else {
                    schedule();
                }
            }
        };

        static void add(Spring spring) {
            if (!active.contains(spring)) {
                active.add(spring);
            }
            schedule();
        }

        static void remove(Spring spring) {
            active.remove(spring);
        }

        private static void schedule() {
            if (!scheduled) {
                scheduled = true;
                Choreographer.getInstance().postFrameCallback(frameCallback);
            }
        }
    }
}
