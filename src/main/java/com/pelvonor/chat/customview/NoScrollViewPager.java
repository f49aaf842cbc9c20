/*
 * A ViewPager whose swipe paging can be turned off. When it is off, the pager ignores drags and
 * instead checks, on finger release, for a horizontal swipe longer than 50 px. It reports the
 * swipe direction to a listener: 3 for a swipe to the left and 1 for a swipe to the right. The
 * scrollTo and setCurrentItem overrides only call super.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
    private boolean noScroll = false;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setOnSlidePagerListener(IOnSlidePagerListener listener) {
        mListener = listener;
    }

    public NoScrollViewPager(Context context) {
        this(context, null);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false means the pager does not consume the touch, so the event goes back up to
        // its parent.
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(ev);
    }

    private float x1, y1;

    private float x2, y2;

    public interface IOnSlidePagerListener {
        void onSlide(int direction);

    }

    private IOnSlidePagerListener mListener;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (noScroll) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x1 = event.getX();
                    y1 = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    x2 = event.getX();
                    y2 = event.getY();

                    // Only a movement that is more horizontal than vertical counts. The threshold
                    // is 50 raw pixels, not dp. Example: down at x=300 and up at x=200 with dy=20
                    // gives 100 > 50, so onSlide(3) is called.
                    if (Math.abs(y1 - y2) < Math.abs(x1 - x2)) {
                        if (x1 - x2 > 50) { // left
                            if (mListener != null) {
                                mListener.onSlide(3);
                                // Intercepting on UP makes the touched child receive
                                // ACTION_CANCEL, so the swipe does not also trigger a click.
                                return true;
                            }
                        } else if (x2 - x1 > 50) { //right
                            if (mListener != null) {
                                mListener.onSlide(1);
                                return true;
                            }
                        }
                    }
                    break;
            }
            // Returning false on other events leaves taps to the children, and the pager never
            // starts dragging a page.
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
