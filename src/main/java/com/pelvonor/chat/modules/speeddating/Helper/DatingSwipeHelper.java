/*
 * Reacts to swipe gestures on JoinDating cards. While a card is dragged it fades the card view.
 * Once the swipe completes it restores full opacity, stops the card's two loading animations and
 * passes the swipe direction on to the SwipeCallBack given at construction.
 */
package com.pelvonor.chat.modules.speeddating.Helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.pelvonor.chat.modules.speeddating.adapter.DatingCardAdapter;
import com.pelvonor.chat.modules.speeddating.model.JoinDating;
import com.pelvonor.chat.modules.speeddating.widgets.cardswipelayout.OnSwipeListener;

public class DatingSwipeHelper implements OnSwipeListener<JoinDating> {

    private SwipeCallBack mCallBack;

    public DatingSwipeHelper(Context context, SwipeCallBack callback) {
        mCallBack = callback;
    }

    @Override
    public void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction) {
        // Opacity drops linearly with the magnitude of the drag ratio, so a ratio of 0.5 in either
        // direction gives alpha 0.9 and a full ratio of 1 gives 0.8.
        viewHolder.itemView.setAlpha(1 - Math.abs(ratio) * 0.2f);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, JoinDating o, int direction) {
        // The cast assumes the holder comes from DatingCardAdapter; any other holder type throws
        // ClassCastException.
        DatingCardAdapter.MyViewHolder myViewHolder = (DatingCardAdapter.MyViewHolder) viewHolder;
        viewHolder.itemView.setAlpha(1f);

        myViewHolder.loadingDrawable.stop();
        myViewHolder.loadingDotDrawable.stop();
        // 观察者模式回调
        mCallBack.onSwiped(direction);
    }

    @Override
    public void onSwipedClear() {

    }



    public interface SwipeCallBack {
        //滑动结束
        void onSwiped(int direction);
    }
}
