/*
 * Shows a bottom popup where the user picks a gift and a quantity, sees their coin balance and
 * sends the gift to a given user, optionally anonymously. show(user) builds the popup's views once
 * per popup lifetime, restores the anonymous checkbox on every call, starts an asynchronous
 * balance request and then shows the popup over the anchor view. sendGift combines the selected
 * gift from AvchatGiftView with the quantity from the number adapter, posts it through
 * LkMessageUtil and, on success, updates the balance, pushes the gift message to the chat event
 * streams and may show a short success popup. The success popup is closed three seconds later
 * through the Handler. dismiss() drops the popup reference, so the next show(user) rebuilds every
 * view, adapter and gift view from scratch.
 */
package com.pelvonor.chat.modules.avchat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKCustomGiftMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.session.gift.AvchatGiftNumberAdapter;
import com.pelvonor.chat.modules.session.gift.AvchatGiftView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the recharge row, the send button and the popup's root
 * layout.
 */
public class GiftPopwindow implements View.OnClickListener {
    private static final String TAG = GiftPopwindow.class.getSimpleName();

    private PopupWindow popupWindow;
    private Activity context;
    private View view;
    /**
     * Last known coin balance. After construction it changes only through setData, which ignores
     * calls made before the popup's views exist.
     */
    private long has_coins;
    private TextView tv_gift_pop_coins, tv_gift_pop_present;
    private LinearLayout ll_gift_pop_recharge;
    private ViewPager vp_gift_pop;
    private User user;

    /**
     * Separate success popup that is created lazily by showLocalMsg and reused for every later
     * success.
     */
    private PopupWindow msgPop;
    private static final int DISMISS_LOCAL_MSG = 101;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * the delayed dismiss message runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what) {
                case DISMISS_LOCAL_MSG:
                    dismissLocalMsg();
                    break;
            }
        }
    };
    private TextView tv_title;

    private ImageView gift_info_image;
    private TextView gift_info_name;
    private TextView gift_info_coins;
    /**
     * Anonymity flag, sent as hidden=1 or hidden=0. Its default is replaced from preferences on
     * every show(user) call.
     */
    private boolean checkBox = true;

    public GiftPopwindow(Activity context, View view, long has_coins) {
        this.context = context;
        this.view = view;
        this.has_coins = has_coins;
    }
    private View mGiftNumLayout;
    private TextView mNumberText,mTextViewIntro;
    private RecyclerView mGiftRecycler;
    private AvchatGiftNumberAdapter mChatGiftNumberAdapter;
    private LinearLayout pageNumberLayout;
    private AvchatGiftView avchatGiftView;
    /**
     * The same list instance is given to the number adapter when it is created. It is cleared
     * first, so a rebuilt popup starts with no quantities.
     */
    private List<Integer> mGiftNumberList = new ArrayList<>();
    public void show(User user) {
        this.user = user;
        // Views are built only while popupWindow is null, that is, on the first show or after
        // dismiss(). A reused popup keeps its pager, adapter and gift view.
        if (popupWindow == null) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.avchat_gift_popwindow_layout, null);
            tv_gift_pop_coins = (TextView) viewGroup.findViewById(R.id.tv_gift_pop_coins);
            ll_gift_pop_recharge = (LinearLayout) viewGroup.findViewById(R.id.linearlayout_recharge);
            vp_gift_pop = (ViewPager) viewGroup.findViewById(R.id.vp_gift_pop);
            tv_gift_pop_present = (TextView) viewGroup.findViewById(R.id.tv_gift_pop_present);
            mTextViewIntro = viewGroup.findViewById(R.id.textView_intro);
            mGiftNumLayout = viewGroup.findViewById(R.id.gift_layout_ll);
            pageNumberLayout = viewGroup.findViewById(R.id.gift_layout_pugin_ll);
            mNumberText = viewGroup.findViewById(R.id.gift_layout_number_text);
            mGiftRecycler = viewGroup.findViewById(R.id.gift_layout_recycler);
            mGiftNumberList.clear();
            mChatGiftNumberAdapter = new AvchatGiftNumberAdapter(context, mGiftNumberList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mGiftRecycler.setLayoutManager(linearLayoutManager);
            mGiftRecycler.setAdapter(mChatGiftNumberAdapter);

            // The empty BitmapDrawable background is the non-null background that older Android
            // versions need before outside touches and the back key dismiss a focusable
            // PopupWindow.
            popupWindow = new PopupWindow(viewGroup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.anim.bottom_in);
            popupWindow.setOutsideTouchable(true);

            ll_gift_pop_recharge.setOnClickListener(this);
            tv_gift_pop_present.setOnClickListener(this);

            // A tap on the root layout, outside the inner controls, closes the popup through
            // onClick.
            viewGroup.findViewById(R.id.ll_gift_pop_root).setOnClickListener(this);
            // Cleared so that showAvchatGiftView creates a new gift view bound to the newly
            // inflated pager and page indicator.
            avchatGiftView = null;
            showAvchatGiftView();
        }

        // Runs on every show, including reuse. On a reused popup the previous listener is still
        // attached when setChecked runs, so it only writes the same stored value back.
        // setOnCheckedChangeListener then replaces that listener, so only one remains.
        CheckBox cbAnonymous = popupWindow.getContentView().findViewById(R.id.cb_anonymous);
        cbAnonymous.setChecked(PreferenceManager.getInstance().getAnonymous());
        checkBox = cbAnonymous.isChecked();
        cbAnonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                checkBox = isChecked;
                PreferenceManager.getInstance().setAnonymous(isChecked);
            }
        });
        initData();
    }

    private void showAvchatGiftView() {
        // Clears any intro left over from an earlier gift before the gifts are listed again.
        mTextViewIntro.setText("");
        if (avchatGiftView == null){
            avchatGiftView = new AvchatGiftView(context,vp_gift_pop,pageNumberLayout,this);
        }
        avchatGiftView.showGifts();
    }

    /**
     * Does nothing until the popup has been built. Before that, both the field and the label stay
     * unchanged.
     */
    public void setData(long has_coins) {
        if(tv_gift_pop_coins != null){
            this.has_coins = has_coins;
            tv_gift_pop_coins.setText(has_coins + "");
        }

    }
    /**
     * A null list is ignored. An empty list hides both the count label and the quantity row. For
     * example, a list of three quantities makes both visible and replaces the adapter's data.
     */
    public void setGiftViewReset(List<Integer> giftNumberList){
        if (giftNumberList != null){
            mChatGiftNumberAdapter.setData(giftNumberList);
            mChatGiftNumberAdapter.notifyDataSetChanged();
            mNumberText.setVisibility(giftNumberList.size() == 0?View.GONE:View.VISIBLE);
            setGiftNumVisibility(giftNumberList.size() == 0?View.GONE:View.VISIBLE);
        }
    }
    private void setGiftNumVisibility(int visibility){
        if (null != mGiftNumLayout){
            mGiftNumLayout.setVisibility(visibility);
        }
    }

    /**
     * A null intro or one that is only whitespace hides the intro line instead of showing blank
     * text.
     */
    public void setGiftIntro(String intro){
        if (intro == null || intro.trim().isEmpty()){
            mTextViewIntro.setVisibility(View.GONE);
        }else {
            mTextViewIntro.setVisibility(View.VISIBLE);
            mTextViewIntro.setText(intro);
        }
    }

    /**
     * The request is asynchronous, so the popup appears first. The balance label keeps its earlier
     * text until the response, or another setData call, updates it.
     */
    private void initData() {
        refreshData();
        show();
    }

    /**
     * The response is parsed as a User only when MySingleton.showErrorCode returns false. Parse
     * failures and network errors are only printed, and the balance stays as it was.
     */
    private void refreshData() {
        String end = "coins";
        String url = ApiUtils.getApiUserInfo(end);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (!MySingleton.showErrorCode(context, jsonObject)) {
                        User user = JSON.parseObject(jsonObject.toString(), User.class);
                        setData(user.getCoins());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        // Five-second timeout, three retries and a backoff multiplier of 1.0, so every retry keeps
        // the five-second timeout. That allows up to four attempts in total.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void show() {
        // Skipped while the host activity is finishing, since showing a window on a finishing
        // activity can fail with a bad window token.
        if (!context.isFinishing()) {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            // Also dismissed while finishing, as AVChatActivity's onDestroy calls this.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
        // Cleared even when the popup was not showing, which forces the full rebuild in
        // show(user).
        popupWindow = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearlayout_recharge:
                Intent i = new Intent(context, RechargeActivity.class);
                // Tells the recharge screen, through the "from" extra, that it was opened from the
                // gift popup.
                i.putExtra("from", CreateInType.GIFT_CHAT.getValue());
                context.startActivity(i);
                break;
            case R.id.tv_gift_pop_present:
                sendGift();
                break;
            case R.id.ll_gift_pop_root:
                dismiss();
                break;
        }
    }

    private void sendGift() {
        // The quantity is checked before the gift selection, so a zero quantity gives the number
        // error even when no gift is selected.
        if (mChatGiftNumberAdapter.getGiftNumber() == 0){
            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.error_number));
            return;
        }
        final GiftList.GiftItem giftItem = avchatGiftView.getSelectedGift();
        String gift_id = avchatGiftView.getSelectedGiftId();
        // "-1" is the id the gift view returns when no gift is selected.
        if (!"-1".equals(gift_id)) {
            final int number = mChatGiftNumberAdapter.getGiftNumber();
            // Room id and created_in_id are always 0. For example, gift 12 sent three times to uid
            // 500 anonymously gives "&gift_id=12&to_uid=500&roomid=0&number=3&created_in=<UNKNOWN
            // value>&created_in_id=0&hidden=1".
            String api = "&gift_id=" + gift_id + "&to_uid=" + user.getUid() +
                    "&roomid=" + 0 + "&number=" + number + "&created_in=" + CreateInType.UNKNOWN.getValue() +
                    "&created_in_id=" + 0 +  "&hidden=" + (this.checkBox?1:0);
            String param = ApiUtils.getApiGiftLogCreate(api);
            // A target uid of 0 is not sent at all. It shows the no-network tip instead.
            if (user.getUid() == 0){
                ToastUtils.getInstance().showToast(context, context.getString(R.string.no_network_tips));
            }else {
                final LKCustomGiftMessage message = new LKCustomGiftMessage(user.getNickname(), user.getAvatar(),user.getUid());
                final LKMessage lkMessage = message.getMessage();
                // The message is created in the Sending state but is published to the event
                // streams only inside onSuccess.
                lkMessage.setState(LKMessageStatus.Sending);

                LkMessageUtil.sendLKMessage(context, param, new LKCallBack<JSONObject>() {
                    @Override
                    public void onError(int errCode, String msg) {
                        // Error code 4 shows the network tip, code 6 shows nothing, and every
                        // other code shows the server error tip.
                        if (errCode == 4) {
                            ToastUtils.getInstance().showToast(context, context.getString(R.string.network_is_not_available));
                        } else if (errCode == 6) {
                            // no toast for this error code
                        } else {
                            ToastUtils.getInstance().showToast(context, context.getString(R.string.server_error_tips));
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            //更新金币数
                            JSONObject jsonObject = data.getJSONObject("msg").getJSONObject("data").getJSONObject("coin_log");
                            if (jsonObject != null) {
                                // coin_log is keyed by the current user's id as a string. The
                                // nested has_coins value holds that user's new balance.
                                if (jsonObject.getJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId())).get("has_coins") != null) {
                                    long has_coins = jsonObject.getJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId())).getLong("has_coins");
                                    setData(has_coins);
                                    // When hosted by AVChatActivity, the activity's own balance
                                    // display is updated as well.
                                    if (context instanceof AVChatActivity) {
                                        ((AVChatActivity) context).setCoin(has_coins);
                                    }

                                }

                            }
                            // In ChatActivity the popup closes after each send. Other hosts keep
                            // it open, so the user can send again.
                            if (context instanceof ChatActivity) {
                                dismiss();
                            }
                            //更新聊天界面数据
                            LKMessageEvent.getInstance().onNewMessage(lkMessage);
                            message.setLKCustomGiftMessageSuccess(data);//更新聊天界面数据
                            LKMessageEvent.getInstance().onNewMessage(null);

                            //封装IM界面msg
                            LKMessageSave lkMessageSave = new LKMessageSave(lkMessage);
                            // The message is also wrapped into chat-message form for the separate
                            // chat message event stream.
                            LKChatMessageEvent.getInstance().onNewMessage(lkMessageSave.getLKChatMessage());

                            // show the local success popup everywhere except the chat screen
                            if (context instanceof ChatActivity) {
                            }else {
                                showLocalMsg(number,giftItem);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            ToastUtils.getInstance().showToast(context,"请选择礼物");
        }
    }

    /**
     * Fills the success popup with the gift image and name and the total cost. For example, price
     * 20 and num 3 show "-60" followed by the unit suffix.
     */
    private void showLocalMsg(int num, GiftList.GiftItem giftItem) {
        if (msgPop == null) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.avchat_gift_present_success_pop, null);
            tv_title = (TextView) viewGroup.findViewById(R.id.tv_title);
            gift_info_image = (ImageView) viewGroup.findViewById(R.id.gift_info_image);
            gift_info_name = (TextView) viewGroup.findViewById(R.id.gift_info_name);
            gift_info_coins = (TextView) viewGroup.findViewById(R.id.gift_info_coins);
            msgPop = new PopupWindow(viewGroup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Not touchable, so touches pass through to the window underneath while the popup is
            // visible.
            msgPop.setTouchable(false);
            msgPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Removes the pending timer so that a stale dismiss message cannot fire after
                    // an early close.
                    mHandler.removeMessages(DISMISS_LOCAL_MSG);
                }
            });
        }
        tv_title.setText("成功送出");
        OtherUtils.displayImage(context, giftItem.getFilename(), gift_info_image);
        gift_info_name.setText(giftItem.getName());
        gift_info_coins.setText("-" + giftItem.getPrice()*num + "金币");
        // When the popup is already visible, only its contents change and it stays in place.
        if (!msgPop.isShowing()) {
            msgPop.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
        if (msgPop.isShowing()) {
            // Removing any pending message before sending a new one restarts the timer. A second
            // gift sent within three seconds keeps the popup up for three seconds after the latest
            // send.
            mHandler.removeMessages(DISMISS_LOCAL_MSG);
        }
        mHandler.sendEmptyMessageDelayed(DISMISS_LOCAL_MSG, 3 * 1000);
    }

    /**
     * Does nothing when the success popup was never built or is already hidden. Its dismiss
     * listener also clears any pending timer.
     */
    public void dismissLocalMsg() {
        if (msgPop != null) {
            if (msgPop.isShowing()) {
                msgPop.dismiss();
            }
        }
    }
}
