package com.pelvonor.chat.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * ScrollView with a stretchy header: pulling down while at the top makes the header image (and
 * the image laid over it) taller, with resistance, and letting go springs it back. Scroll changes
 * are reported to the ScrollViewListener.
 */
public class DampView extends ScrollView {

    /** Share of the finger's travel that goes into the header. */
    private static final float DAMPING = 0.4f;
    /** The header grows to at most this many times its own height. */
    private static final float MAX_STRETCH = 1.8f;
    private static final long RESTORE_DURATION = 300;

    private ImageView imageView;
    private ImageView bgView;
    private int originalHeight = -1;
    private float startY = -1;
    private boolean stretching;
    private ValueAnimator restoreAnimator;
    private ScrollViewListener scrollViewListener;

    public DampView(Context context) {
        super(context);
    }

    public DampView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DampView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param imageView the header image that stretches
     * @param bgView    a view laid over it that stretches with it; may be null
     */
    public void setImageView(ImageView imageView, ImageView bgView) {
        this.imageView = imageView;
        this.bgView = bgView;
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (imageView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (startY < 0) {
                    startY = ev.getY();
                }
                float dy = ev.getY() - startY;
                if (getScrollY() == 0 && dy > 0) {
                    if (!stretching) {
                        if (restoreAnimator != null) {
                            restoreAnimator.cancel();
                        }
                        if (originalHeight < 0) {
                            originalHeight = imageView.getHeight();
                        }
                        stretching = true;
                    }
                    int height = (int) Math.min(originalHeight + dy * DAMPING, originalHeight * MAX_STRETCH);
                    setHeaderHeight(height);
                    return true;
                } else if (stretching) {
                    // Pushed back above the starting point: the header is at rest again and the
                    // list scrolls normally.
                    setHeaderHeight(originalHeight);
                    stretching = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                if (stretching) {
                    stretching = false;
                    restore();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void restore() {
        int from = imageView.getLayoutParams().height;
        restoreAnimator = ValueAnimator.ofInt(from, originalHeight);
        restoreAnimator.setDuration(RESTORE_DURATION);
        restoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        restoreAnimator.start();
    }

    private void setHeaderHeight(int height) {
        resize(imageView, height);
        if (bgView != null) {
            resize(bgView, height);
        }
    }

    private static void resize(ImageView view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    public interface ScrollViewListener {
        void onScrollChanged(DampView scrollView, int x, int y, int oldx, int oldy);
    }
}
