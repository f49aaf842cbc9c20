/*
 * A GridView that always measures tall enough for all of its rows, so it never scrolls itself and
 * can sit inside a scrolling parent. When a listener is set, it also reports a tap that lands
 * outside every item. A touch counts as a tap when the finger moves less than 5 dp on both axes
 * between down and up.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import com.pelvonor.chat.utils.OtherUtils;

public class NoScrollGridView extends GridView {
    private OnTouchInvalidPositionListener mTouchInvalidPosListener;

    /**
     * These hold -1 until the first ACTION_DOWN arrives.
     */
    private float down_x = -1;
    private float down_y = -1;

    /**
     * The tap tolerance is converted once, when the view is created. At a density of 3, 5 dp
     * becomes 15 px.
     */
    private float click_dx = OtherUtils.dpToPx(5);
    private float click_dy = OtherUtils.dpToPx(5);

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its size in the lower 30 bits, so MAX_VALUE >> 2 is the largest size
        // that fits. With AT_MOST, GridView measures the height of every row instead of a height
        // limited by the screen.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public interface OnTouchInvalidPositionListener {
        /**
         * @param motionEvent description as {@link MotionEvent#getAction()}
         * @return If true is returned, the <code>NoScrollGridView</code> will also consume the event
         */
        boolean onTouchInvalidPosition(int motionEvent);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        mTouchInvalidPosListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, the view behaves exactly like a GridView.
        if (mTouchInvalidPosListener == null) {
            return super.onTouchEvent(event);
        }
        if (!isEnabled()) {
            // A disabled view that is clickable still consumes the touch
            // events, it just doesn't respond to them.
            return isClickable() || isLongClickable();
        }

        // getAction is compared without masking, so pointer events from a second finger never
        // match either branch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            down_x = event.getX();
            down_y = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = Math.abs(down_x - event.getX());
            float dy = Math.abs(down_y - event.getY());
            // Example at density 3: down at (100,100) and up at (110,108) gives dx=10 and dy=8,
            // both under 15, so this counts as a tap.
            if (dx < click_dx && dy < click_dy) {
                if (pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
                    // The grid still handles the UP so that its own touch state is reset. The
                    // listener's return value then decides whether the event is consumed. For an
                    // UP event, getActionMasked equals ACTION_UP.
                    super.onTouchEvent(event);
                    return mTouchInvalidPosListener.onTouchInvalidPosition(event.getActionMasked());
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
