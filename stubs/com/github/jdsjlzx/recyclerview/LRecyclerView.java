// Stand-in for com.github.jdsjlzx.recyclerview.LRecyclerView (LRecyclerView library, not served
// here): a RecyclerView whose LRecyclerViewAdapter shows a refresh header at the top. Pulling the
// list down past the header and releasing calls OnRefreshListener.onRefresh; scrolling that stops
// with the last row in view calls OnLoadMoreListener.onLoadMore. Neither is called again until the
// code calls refreshComplete(). LScrollListener hears the scroll direction, distance and state.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.view.ArrowRefreshHeader;

public class LRecyclerView extends RecyclerView {
    /** A pull moves the header by this fraction of the finger's travel. */
    private static final float DRAG_RATE = 2.0f;

    public interface LScrollListener {
        /** The list moved towards its end (the finger went up). */
        void onScrollUp();

        /** The list moved towards its start. */
        void onScrollDown();

        /** The total distance the list has been scrolled so far. */
        void onScrolled(int distanceX, int distanceY);

        void onScrollStateChanged(int state);
    }

    private ArrowRefreshHeader refreshHeader;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private LScrollListener lScrollListener;
    private boolean pullRefreshEnabled = true;
    private boolean canScroll = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float lastY = -1;
    private int distanceX;
    private int distanceY;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = new ArrowRefreshHeader(context);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof LRecyclerViewAdapter) {
            ((LRecyclerViewAdapter) adapter).setRefreshHeader(refreshHeader);
        }
    }

    public void setRefreshHeader(ArrowRefreshHeader refreshHeader) {
        this.refreshHeader = refreshHeader;
        if (getAdapter() instanceof LRecyclerViewAdapter) {
            ((LRecyclerViewAdapter) getAdapter()).setRefreshHeader(refreshHeader);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLScrollListener(LScrollListener listener) {
        lScrollListener = listener;
    }

    /** With false, pulling the list down no longer shows the header nor refreshes. */
    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    /** With false, the list ignores drags: it neither scrolls nor pulls to refresh. */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /** Ends a refresh or a load-more: the header folds away and both can be started again. */
    public void refreshComplete() {
        if (refreshing) {
            refreshing = false;
            refreshHeader.refreshComplete();
        }
        loadingMore = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return canScroll && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (canPull()) {
                    refreshHeader.onMove(deltaY / DRAG_RATE);
                    if (refreshHeader.getVisibleHeight() > 0) {
                        // The pull grows the header instead of scrolling the list.
                        return false;
                    }
                }
                break;
            default:
                lastY = -1;
                if (canPull() && refreshHeader.releaseAction()) {
                    refreshing = true;
                    refreshListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** A pull can start when refreshing is wanted, none is running, and the header row is on screen. */
    private boolean canPull() {
        return pullRefreshEnabled && refreshListener != null && !refreshing
                && refreshHeader.getParent() == this;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        distanceX += dx;
        distanceY += dy;
        if (lScrollListener != null) {
            if (dy > 0) {
                lScrollListener.onScrollUp();
            } else if (dy < 0) {
                lScrollListener.onScrollDown();
            }
            lScrollListener.onScrolled(distanceX, distanceY);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (lScrollListener != null) {
            lScrollListener.onScrollStateChanged(state);
        }
        if (state == SCROLL_STATE_IDLE && loadMoreListener != null && !loadingMore && !refreshing) {
            LayoutManager layoutManager = getLayoutManager();
            if (layoutManager != null && layoutManager.getChildCount() > 0
                    && lastVisiblePosition(layoutManager) >= layoutManager.getItemCount() - 1) {
                loadingMore = true;
                loadMoreListener.onLoadMore();
            }
        }
    }

    private static int lastVisiblePosition(LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            // GridLayoutManager is a LinearLayoutManager too.
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int last = -1;
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return -1;
    }
}
