/*
 * Binds a list of JoinDating entries to stacked dating cards and drives the live preview of the
 * top card. Only position 0 shows the entry's profile. When that entry has a play URL, the card
 * gets a fresh video view that is handed to the shared SpeedDatingPullHelper, whose play callback
 * hides the cover and loading views on state 0. Position 1 shows a searching placeholder and
 * deeper positions a static cover. Binding a playable top card also restarts a one-second Handler
 * countdown, which writes to the external label from setDisplayView and notifies the
 * CountDownCallBack at zero; clear cancels it.
 */
package com.pelvonor.chat.modules.speeddating.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.room.widgets.ViewLive;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingPullHelper;
import com.pelvonor.chat.modules.speeddating.model.JoinDating;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class DatingCardAdapter extends RecyclerView.Adapter {

    public static final String TAG = DatingCardAdapter.class.getSimpleName();

    private Context mContext;

    /**
     * Seconds left before the next card, seeded from the stored preference here and reseeded each
     * time initCountDown runs.
     */
    private int count_down = PreferenceManager.getInstance().getDatingNextTime();

    private List<JoinDating> list = new ArrayList<>();

    private SpeedDatingPullHelper speedDatingPullHelper;
    private CountDownCallBack mCountDownCallBack;

    /**
     * Holds only the most recently created video view; each playable bind replaces it.
     */
    private PLVideoTextureView mPl_video;

    private View loading;

    private TextView tv_name;
    private TextView tv_count_down;

    /**
     * Handler on the thread that creates the adapter; it schedules countDownUpdateRunnable once
     * per second.
     */
    private Handler mHandler = new Handler() {};

    public DatingCardAdapter(Context context, List<JoinDating> dataList, SpeedDatingPullHelper speedDatingPullHelper) {
        // The caller's list is kept by reference, so addAll and clear change the caller's
        // collection as well.
        this.list = dataList;
        this.mContext = context;
        this.speedDatingPullHelper = speedDatingPullHelper;
    }

    /**
     * Registers views outside the list: the top card's name label, the countdown label and a
     * loading indicator. The countdown label must be set before a card with a play URL binds,
     * because initCountDown writes to it without a null check.
     */
    public void setDisplayView(TextView tv_name, TextView tv_count_down, View loading) {
        this.tv_name = tv_name;
        this.tv_count_down = tv_count_down;
        this.loading = loading;
    }

    public void addAll(List<JoinDating> data) {
        // Inserted items are announced from the old end, so with 3 items and 2 added, positions 3
        // and 4 are notified.
        int startPos = list.size();
        if (list.addAll(data)) {
            notifyItemRangeInserted(startPos, data.size());
        }
    }

    public void clear() {
        // The countdown is cancelled before the data is removed, so no pending tick can fire the
        // end callback for a cleared list.
        countDownEnd();
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dating_card, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MyViewHolder myViewHolder = (MyViewHolder) holder;

        // Only the top card shows an entry's data and live video; other positions reuse
        // placeholders.
        if (position == 0) {
            JoinDating item = list.get(position);

            if (tv_name != null) {
                tv_name.setText(item.getNickname());
            }

            myViewHolder.name.setText(item.getNickname());
            myViewHolder.name.setVisibility(View.VISIBLE);
            myViewHolder.city.setText(item.getCity());
            myViewHolder.city.setVisibility(View.GONE);
            myViewHolder.gender.setImageResource(R.drawable.dynamic_wumon);
            myViewHolder.age.setText(String.valueOf(item.getAge()));
            myViewHolder.gender_box.setVisibility(View.VISIBLE);
            myViewHolder.sign.setText(item.getSign());
            myViewHolder.sign.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(mContext, item.getRoom_enter_cover(), myViewHolder.iv_cover, R.drawable.supei_morentu);
            myViewHolder.iv_cover.setVisibility(View.VISIBLE);
            // A non-empty dating cover is loaded into the mask but kept hidden; isMask records
            // whether the play callback should reveal it.
            if (item.getDating_cover() != null && !item.getDating_cover().isEmpty()) {
                myViewHolder.isMask = true;
                OtherUtils.displayImage(mContext, item.getDating_cover(), myViewHolder.iv_mask);
            } else {
                myViewHolder.isMask = false;
                myViewHolder.iv_mask.setImageResource(R.color.transparent);
            }
            myViewHolder.iv_mask.setVisibility(View.GONE);

            // A stored value of 1 enables the animated loading overlay; any other value hides it.
            if (PreferenceManager.getInstance().getDatingLoadingDisplay() == 1) {
                myViewHolder.loadingDrawable.start();
                myViewHolder.loadingDotDrawable.start();
                myViewHolder.tv_loading.setText("正在加载视频");
                myViewHolder.ll_loading.setVisibility(View.VISIBLE);
            } else {
                myViewHolder.ll_loading.setVisibility(View.GONE);
            }
            if (loading != null) {
                loading.setVisibility(View.VISIBLE);
            }
            // Every top-card bind removes the previous video view and stops the shared player,
            // even when the new entry has no URL, so a card without a URL leaves no earlier stream
            // running.
            myViewHolder.fl_video_layout.removeAllViews();
            speedDatingPullHelper.stopPlay();
            if (item.getDating_play_url() != null && !item.getDating_play_url().isEmpty()) {

                initCountDown();
                // The callback captures this holder, and the next top-card bind replaces it on the
                // shared helper.
                speedDatingPullHelper.setOnPlayCallback(new SpeedDatingPullHelper.OnPlayCallback() {
                    @Override
                    public void onPlay(int state_code) {
                        // Only state 0 hides the cover and loading views and reveals the mask when
                        // isMask is set; other states leave the card as it was bound.
                        if (state_code == 0) {
                            myViewHolder.iv_cover.setVisibility(View.GONE);
                            myViewHolder.loadingDrawable.stop();
                            myViewHolder.loadingDotDrawable.stop();
                            myViewHolder.ll_loading.setVisibility(View.GONE);
                            myViewHolder.iv_mask.setVisibility(myViewHolder.isMask ? View.VISIBLE : View.GONE);
                            if (loading != null) {
                                loading.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
                // A new texture view is created for each bind and filled to the parent with -1
                // (MATCH_PARENT) layout params. It is attached and passed to the helper before the
                // URL and mic are set and playVideo is called.
                mPl_video = new PLVideoTextureView(mContext);
                mPl_video.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                myViewHolder.fl_video_layout.addView(mPl_video);
                speedDatingPullHelper.setPLVideoTextureView(mPl_video);
                speedDatingPullHelper.setPlayUrl(item.getDating_play_url());
                speedDatingPullHelper.setMic(item.getMic());
                speedDatingPullHelper.playVideo();
            } else {
                noListData(myViewHolder);
            }
        } else {
            noListData(myViewHolder);
            // The card just under the top one shows the searching message; deeper cards stop their
            // animations and hide the loading views.
            if (position == 1) {
                if (PreferenceManager.getInstance().getDatingLoadingDisplay() == 1) {
                    myViewHolder.loadingDrawable.start();
                    myViewHolder.loadingDotDrawable.start();
                    myViewHolder.tv_loading.setText("正在搜寻附近美女");
                    myViewHolder.ll_loading.setVisibility(View.VISIBLE);
                } else {
                    myViewHolder.ll_loading.setVisibility(View.GONE);
                }
                if (loading != null) {
                    loading.setVisibility(View.VISIBLE);
                }
            } else {
                myViewHolder.loadingDrawable.stop();
                myViewHolder.loadingDotDrawable.stop();
                myViewHolder.ll_loading.setVisibility(View.GONE);
                if (loading != null) {
                    loading.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Resets a holder to the default cover, with all profile fields and the countdown label
     * hidden, because a recycled holder may still show an earlier entry.
     */
    private void noListData(MyViewHolder myViewHolder) {
        myViewHolder.name.setVisibility(View.GONE);
        myViewHolder.city.setVisibility(View.GONE);
        myViewHolder.gender_box.setVisibility(View.GONE);
        myViewHolder.sign.setVisibility(View.GONE);
        myViewHolder.tv_count_down.setVisibility(View.GONE);
        myViewHolder.iv_cover.setImageResource(R.drawable.supei_morentu);
        myViewHolder.iv_cover.setVisibility(View.VISIBLE);
        myViewHolder.iv_mask.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (null != holder) {
            DatingCardAdapter.MyViewHolder myViewHolder = (DatingCardAdapter.MyViewHolder) holder;
            myViewHolder.loadingDrawable.stop();
            myViewHolder.loadingDotDrawable.stop();
        }
    }

    /**
     * The constructor looks up each child view once. iv_loading and iv_loading_dot must carry
     * AnimationDrawable images in item_dating_card, or the casts throw.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ViewLive viewLive;
        public FrameLayout fl_video_layout;
        public TextView name;
        public ImageView gender;
        public TextView age;
        public TextView city;
        public TextView sign;
        public LinearLayout gender_box;
        public ImageView iv_cover;
        public ImageView iv_mask;
        public ImageView iv_loading;
        public ImageView iv_loading_dot;
        public AnimationDrawable loadingDrawable;
        public AnimationDrawable loadingDotDrawable;
        public TextView tv_loading;
        public LinearLayout ll_loading;
        public TextView tv_count_down;
        public boolean isMask;

        MyViewHolder(View view) {
            super(view);
            viewLive = (ViewLive) view.findViewById(R.id.vl_big_view);
            fl_video_layout = (FrameLayout) view.findViewById(R.id.fl_video_layout);
            name = (TextView) view.findViewById(R.id.tv_name);
            gender = (ImageView) view.findViewById(R.id.gender);
            age = (TextView) view.findViewById(R.id.age);
            city = (TextView) view.findViewById(R.id.tv_city);
            city.setVisibility(View.GONE);
            sign = (TextView) view.findViewById(R.id.tv_sign);
            iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
            iv_mask = (ImageView) view.findViewById(R.id.iv_mask);
            gender_box = (LinearLayout) view.findViewById(R.id.gender_box);
            ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
            tv_loading = (TextView) view.findViewById(R.id.tv_loading);
            iv_loading = (ImageView) view.findViewById(R.id.iv_loading);
            loadingDrawable = (AnimationDrawable) iv_loading.getDrawable();
            iv_loading_dot = (ImageView) view.findViewById(R.id.iv_loading_dot);
            loadingDotDrawable = (AnimationDrawable) iv_loading_dot.getDrawable();
            tv_count_down = (TextView) view.findViewById(R.id.tv_count_down);
        }
    }

    /**
     * Decrements once per tick and reposts itself. Starting from 3, the label reads 2, 1 and then
     * 0, at which point the end callback fires and no further tick is scheduled.
     * setCountDownCallBack must have been called before then.
     */
    private Runnable countDownUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            count_down--;
            countDownUpdate();
            if (count_down <= 0) {
                count_down = 0;
                mCountDownCallBack.onCountDownEnd();
                mHandler.removeCallbacks(countDownUpdateRunnable);
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Pending ticks are removed before posting, so repeated binds never run two countdowns at
     * once. The first decrement comes one second after the full value is shown.
     */
    private void initCountDown() {
        count_down = PreferenceManager.getInstance().getDatingNextTime();
        countDownUpdate();
        mHandler.removeCallbacks(countDownUpdateRunnable);
        mHandler.postDelayed(countDownUpdateRunnable, 1000);
        // The label is shown only when the stored time-display flag equals 1, but the countdown
        // runs either way.
        tv_count_down.setVisibility(PreferenceManager.getInstance().getDatingTimeDisplay() == 1 ? View.VISIBLE : View.GONE);
    }

    private void countDownUpdate() {
        tv_count_down.setText("倒计时：" + count_down + "秒");
    }

    public interface CountDownCallBack {
        //倒计时结束
        void onCountDownEnd();
    }

    public void setCountDownCallBack(CountDownCallBack callBack) {
        this.mCountDownCallBack = callBack;
    }

    /**
     * Only cancels pending ticks; count_down keeps its value until the next initCountDown.
     */
    private void countDownEnd() {
        mHandler.removeCallbacks(countDownUpdateRunnable);
    }
}
