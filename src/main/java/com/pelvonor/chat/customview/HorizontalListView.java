/*
 * Lays adapter views out in one horizontally scrolling row. A data change only sets mDataChanged;
 * the next onMeasure then rebuilds every child from the adapter, and onLayout places them edge to
 * edge, shifted left by mScrollX, and recomputes mMaxScrollX. Drags, flings and taps reach the
 * GestureDetector through dispatchTouchEvent. Every scroll goes through scrollToX, which clamps to
 * mMaxScrollX and moves the children in place without a new layout. mMaxScrollX is only known
 * after a layout, so a scroll asked for before the first layout stays at 0.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A ListView laid out sideways: the adapter's views stand in one row, as tall as this view, and
 * the row scrolls and flings horizontally. A tap on an item goes to the OnItemClickListener; with
 * none set, or on empty space, a tap goes to the plain OnClickListener (which AdapterView itself
 * would refuse).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Starts true so that the first measure builds the children.
     */
    private boolean mDataChanged = true;
    /**
     * Pixels the row is shifted left, kept between 0 and mMaxScrollX by scrollToX.
     */
    private int mScrollX;
    /**
     * Total child width minus the inner width, or 0 when everything fits. Example: three 200 px
     * children in a 500 px view with no padding give 600 - 500 = 100.
     */
    private int mMaxScrollX;
    private final OverScroller mScroller;
    private final GestureDetector mGesture;
    /**
     * Kept here rather than passed to super; only onTap calls it.
     */
    private OnClickListener mOnClickListener;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            // Invalidated data also sends the row back to its start.
            mScrollX = 0;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling. Returning true keeps the detector receiving the
                // rest of the gesture.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Once a drag starts, the parent may not intercept until dispatchTouchEvent
                // releases it on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the previous x minus the current x, so a finger moving left gives a
                // positive value and scrolls further along the row.
                scrollToX(mScrollX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because mScrollX grows as the finger moves left. The
                // invalidate leads to computeScroll, which steps the fling.
                mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap((int) e.getX(), (int) e.getY());
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mScrollX = 0;
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // Children are added one per adapter position, so the position is also the child index.
        // Example: a child at left 300 with mScrollX 50 asks for 350, which scrollToX then clamps.
        View child = getChildAt(position);
        if (child != null) {
            scrollToX(child.getLeft() + mScrollX);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    private void rebuildChildren() {
        removeAllViewsInLayout();
        if (mAdapter == null) {
            return;
        }
        // Every position gets a new view with a null convertView, so all items exist as children
        // at once.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View child = mAdapter.getView(i, null, this);
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, lp, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            rebuildChildren();
            mDataChanged = false;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // An exact height gives each child the inner height; otherwise children are measured
        // unbounded and pick their own height.
        int childHeightSpec = heightMode == MeasureSpec.EXACTLY
                ? MeasureSpec.makeMeasureSpec(heightSize - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Only a positive width is fixed; WRAP_CONTENT and MATCH_PARENT are both measured at
            // the child's natural width.
            int childWidthSpec = lp.width > 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // A child's own fixed height is used only when this view's height is not exact.
            int spec = heightMode != MeasureSpec.EXACTLY && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : childHeightSpec;
            child.measure(childWidthSpec, spec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = maxChildHeight + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        // The width is always the spec size, even under WRAP_CONTENT.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft() - mScrollX;
        int top = getPaddingTop();
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(left, top, left + w, top + child.getMeasuredHeight());
            left += w;
            contentWidth += w;
        }
        mMaxScrollX = Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
        // When the data has shrunk, the old scroll can lie past the new end, so it is clamped
        // here.
        if (mScrollX > mMaxScrollX) {
            scrollToX(mMaxScrollX);
        }
    }

    private void scrollToX(int x) {
        int target = Math.max(0, Math.min(x, mMaxScrollX));
        // Example: going from 100 to 40 gives dx 60, and every child moves 60 px to the right.
        int dx = mScrollX - target;
        if (dx != 0) {
            mScrollX = target;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetLeftAndRight(dx);
            }
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // Runs on each draw while the scroller is moving, and asks for another frame until the
        // fling ends.
        if (mScroller.computeScrollOffset()) {
            scrollToX(mScroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    /**
     * Children already sit at their scrolled positions, so view coordinates test hits directly. A
     * hit with an item listener clicks the item. A hit without one, or a miss, falls through to
     * the whole-view listener.
     */
    private void onTap(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                if (getOnItemClickListener() != null) {
                    performItemClick(child, i, mAdapter.getItemId(i));
                    return;
                }
                break;
            }
        }
        if (mOnClickListener != null) {
            mOnClickListener.onClick(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The row takes every gesture itself; its items are not touched one by one.
        boolean handled = mGesture.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // super is reached only when the detector did not take the event; onDown returns true, so
        // a gesture is normally handled here from its down on.
        return handled || super.dispatchTouchEvent(ev);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Matches the default that rebuildChildren gives views without layout params.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }
}
