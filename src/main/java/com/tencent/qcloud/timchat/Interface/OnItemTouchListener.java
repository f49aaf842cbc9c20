package com.tencent.qcloud.timchat.Interface;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Item taps and long presses for a RecyclerView, which has no item click listener of its own:
 * add it with addOnItemTouchListener and it reports the touched item's holder and adapter
 * position. Touches that scroll the list are not taps.
 */
public abstract class OnItemTouchListener implements RecyclerView.OnItemTouchListener {

    private final RecyclerView recyclerView;
    private final GestureDetectorCompat gestureDetector;

    public OnItemTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                RecyclerView.ViewHolder vh = holderAt(e);
                if (vh != null && vh.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClick(vh, vh.getAdapterPosition());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                RecyclerView.ViewHolder vh = holderAt(e);
                if (vh != null && vh.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onLongItemClick(vh, vh.getAdapterPosition());
                }
            }
        });
    }

    private RecyclerView.ViewHolder holderAt(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        return child != null ? recyclerView.getChildViewHolder(child) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Only watches; the touch still goes on to the list and its items.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public abstract void onItemClick(RecyclerView.ViewHolder vh, int position);

    public abstract void onLongItemClick(RecyclerView.ViewHolder vh, int position);
}
