package com.pelvonor.chat.modules.speeddating.widgets.cardswipelayout;

import android.support.v7.widget.RecyclerView;

/**
 * Told about a card of a swipe stack: while it is dragged (ratio -1..1 of the way out, and the
 * direction), when it has left the stack with its item, and when the last card has gone.
 */
public interface OnSwipeListener<T> {

    void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction);

    void onSwiped(RecyclerView.ViewHolder viewHolder, T t, int direction);

    void onSwipedClear();
}
