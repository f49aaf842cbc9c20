/*
 * Renders an in-room gift panel where the user picks a tab (store, bag or action), a quantity and
 * a recipient, then sends the gift to the server with Volley requests. The constructor inflates
 * the layout into this view, and onFinishInflate looks up the child views, wires the listeners and
 * fetches the coin balance. show() fixes the recipient and builds the store tab on first display.
 * onClick routes taps to tab switches, the recipient list or a send. A send goes through
 * sendStoreGift, sendBagGift or sendAllMicGift, chosen by selectFrom and the send-all checkbox,
 * and each response updates the balance, room money, on-screen effects and seat rank through the
 * room presenter's widget helpers. The recipient fields are static and therefore shared across
 * instances until clear() resets them, and setRoomPresenter must run before any path that reaches
 * the presenter.
 */
package com.pelvonor.chat.modules.session.gift;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.BagItemList;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.session.gift.action.GiftActionView;
import com.pelvonor.chat.modules.session.gift.bag.BagGiftItemAdapter;
import com.pelvonor.chat.modules.session.gift.bag.BagGiftView;
import com.pelvonor.chat.modules.session.widget.RoomAwardedTodayDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One object handles every button click and the send-all checkbox, so onClick dispatches on view
 * id and onCheckedChanged serves only mSendAllBtn.
 */
public class GiftPickerView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ViewPager currentGiftPage;
    private LinearLayout pageNumberLayout, top_linear, mSendeGiftLayout;
    private RelativeLayout mGiftLayoutRoot, mGiftLayout, mGiftActionLayout;
    private TextView textView_sendto, textView_nickname, textView_intro, textView_money, textView_my_award, mNumberText, mNewGiftTip,mRoomGiftToday;
    private CheckBox mSendAllBtn;
    private RadioButton mGift, mBag, mAction;
    private RecyclerView mGiftRecycler, mSendUserGiftList;
    private GiftNumberAdapter mGiftAdapter;
    private GiftUserAdapter mGiftUserAdapter;
    private LinearLayout linearLayout_recharge;
    private ViewPager actionViewPager;
    /**
     * Set on the first show() so that the store tab is built and the balance refreshed once; later
     * shows keep whichever tab the user left open.
     */
    private boolean loaded = false;

    /**
     * Recipient user id, shared statically; -1 means nobody chosen yet, and show(0, ...) fills in
     * the room host only while it is still -1, so an earlier choice survives hiding and reshowing.
     */
    public static long to_uid = -1;
    public static String avator, nick_name;
    /**
     * Static counter that only clear() touches here, where it is reset to 0.
     */
    public static int selectednumber;
    /**
     * Static history list; clear() replaces it with a new empty list instead of emptying it.
     */
    public static List<TalkUserList.TalkUser> mSendHistoryList = new ArrayList<>();
    /**
     * Backing list handed to GiftNumberAdapter at setup; it is cleared first so the quantity row
     * starts empty until setGiftViewReset or setbagGiftViewReset supplies options.
     */
    private List<Integer> mGiftNumberList = new ArrayList<>();
    private Context context;
    /**
     * Remaining ticks of the combo countdown; startCountDown sets it and countRunable decrements
     * it once per tick.
     */
    private int count;
    /**
     * Bound to the main looper so the countdown and award runnables touch views on the UI thread.
     */
    private Handler uiHandler;
    /**
     * Milliseconds per countdown tick; with COUNT_DOWN_NUM of 10 the combo window lasts 10 × 400 =
     * 4000 ms.
     */
    private static final int COUNT_DOWN_DURATION = 400;
    private static final int COUNT_DOWN_NUM = 10;
    /**
     * Server timestamp of the balance currently shown; updateMycoins drops any update older than
     * this, so a late response cannot roll the display back.
     */
    private long updated_at_coin;
    private TextView button_count_down;
    private Button button_send;
    /**
     * Current tab, one of "", "store", "bag" or "action"; the select methods compare against it to
     * skip rebuilding, and the send path uses it to pick the request.
     */
    private String selectFrom = "";
    private GiftView gifView;
    private BagGiftView bagGiftView;
    private GiftActionView mGiftActionView;
    private Activity activity;
    private View mGiftNumLayout;
    private PopupWindow popupWindow_bag;
    private TextView mBagTitle;
    private View mOpen;
    private ListView mBagGiftList;
    /**
     * Set through setRoomPresenter; every helper near the end of the class dereferences it without
     * a null check.
     */
    private ARoomPresenter roomPresenter;

    /**
     * Must be called before show() or any send, because the fragment lookups, effects and room
     * money updates all go through this presenter.
     */
    public void setRoomPresenter(ARoomPresenter aRoomPresenter) {
        roomPresenter = aRoomPresenter;
    }

    public GiftPickerView(Context context) {
        super(context);
        init(context);
    }

    public GiftPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public GiftPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors. setupGiftView is not called here; it runs from
     * onFinishInflate, which the framework calls when this view is itself inflated from XML.
     */
    private void init(Context context) {
        this.context = context;
        // May yield null when the context does not wrap an Activity, which is why most UI actions
        // below check activity before acting.
        this.activity = OtherUtils.scanForActivity(context);

        uiHandler = new Handler(context.getMainLooper());

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children directly to this
        // LinearLayout, so findViewById in setupGiftView can find them.
        inflater.inflate(R.layout.room_message_activity_gift_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the children exist, so the many findViewById calls resolve; called earlier,
        // the lookups would return null.
        setupGiftView();
    }


    /**
     * Returns true when the press was consumed by hiding a visible panel, and false so the caller
     * can handle it otherwise.
     */
    public boolean onBackPressed() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            return true;
        }
        return false;
    }

    /**
     * Leaving the window stops the combo countdown, cancels the pending award-hide callback,
     * dismisses the bag popup and drops it so openGiftBag builds a fresh one next time.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearCountDown();
        uiHandler.removeCallbacks(myawardRunnable);
        // Running the runnable directly, after removing its delayed copy, restores the top bar and
        // hides the award text right away instead of after the 3-second delay.
        myawardRunnable.run();
        if (popupWindow_bag != null) {
            popupWindow_bag.dismiss();
            popupWindow_bag = null;
        }

    }


    /**
     * A to_userid of 0 targets the room host, whose user id equals the room id, but only when no
     * recipient is set; any other id overwrites all three static recipient fields. Example:
     * show(0, ...) with to_uid -1 in room 1001 sets to_uid to 1001, while a later show(0, ...)
     * after picking user 55 keeps 55.
     */
    public void show(long to_userid, String to_nickname, String to_useravator) {
        if (to_userid == 0) { //默认赠送给主播
            if (to_uid == -1) {
                to_uid = getRoomId();
                nick_name = getRoomStateInfo().getNickname();
                avator = getRoomStateInfo().getAvatar();
            }
        } else { //指定人
            to_uid = to_userid;
            nick_name = to_nickname;
            avator = to_useravator;
        }

        // Goes through the overridden setVisibility, which redraws the cached balance before the
        // panel appears.
        setVisibility(VISIBLE);
        textView_nickname.setText(nick_name);

        // The first show builds the store grid through selectStore; later calls only change the
        // recipient label.
        if (!loaded) {
            loaded = true;
            selectStore();
            textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));
        }
    }

    /**
     * Position 1 checks the gift tab, 2 the bag tab and 3 the action tab, and other values are
     * ignored; setChecked does not fire the OnClickListener, so the tab content is not rebuilt by
     * this call alone.
     */
    public void setRadioBtnChecked(int posistion) {
        if (posistion == 1 && mGift != null) {
            mGift.setChecked(true);
        } else if (posistion == 2 && mBag != null) {
            mBag.setChecked(true);
        } else if (posistion == 3 && mAction != null) {
            mAction.setChecked(true);
        }
    }

    /**
     * Removing the pending callback first means repeated awards restart the 3-second window rather
     * than letting an older callback hide the newer text early.
     */
    public void showMyAwardInfo(long coins) {
        uiHandler.removeCallbacks(myawardRunnable);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_left);
        textView_my_award.setAnimation(anim);
        anim.start();
        textView_my_award.setVisibility(VISIBLE);
        // The amount goes through format3Num and is wrapped in font tags so the label and the
        // number render in different colours.
        textView_my_award.setText(Html.fromHtml("<font color='#ffffff'>金币x </font>" + "<font color='#ffff00'>" + OtherUtils.format3Num(coins) + "</font>"));
        // The award text takes the top bar's place; myawardRunnable swaps them back.
        top_linear.setVisibility(INVISIBLE);
        uiHandler.postDelayed(myawardRunnable, 3000);
    }

    /**
     * Looks up every child view, wires the click listeners and the send-all checkbox, sets up two
     * horizontal RecyclerViews (quantity options and recipients) and starts the balance fetch.
     */
    protected void setupGiftView() {
        mGiftLayoutRoot = (RelativeLayout) findViewById(R.id.giftLayoutRoot);
        mGiftLayoutRoot.setOnClickListener(this);

        mGift = (RadioButton) findViewById(R.id.gift_layout_radio_gift);
        mBag = (RadioButton) findViewById(R.id.gift_layout_radio_bag);
        mAction = (RadioButton) findViewById(R.id.gift_layout_radio_action);

        mGiftActionLayout = (RelativeLayout) findViewById(R.id.gift_layout_action);
        mGiftLayout = (RelativeLayout) findViewById(R.id.gift_layou);
        mSendAllBtn = (CheckBox) findViewById(R.id.gift_layout_send_all);
        mSendAllBtn.setOnCheckedChangeListener(this);
        // Initial visibility only; showSendUserPopwin recomputes it from how many users are on the
        // mic.
        mSendAllBtn.setVisibility(RoomController.getInstance().isVoice() ? VISIBLE : GONE);
        mGift.setOnClickListener(this);
        mBag.setOnClickListener(this);
        mAction.setOnClickListener(this);

        mGiftRecycler = (RecyclerView) findViewById(R.id.gift_layout_recycler);
        mGiftNumberList.clear();
        mSendUserGiftList = (RecyclerView) findViewById(R.id.gift_layout_send_to_ry);
        mSendeGiftLayout = (LinearLayout) findViewById(R.id.gift_layout_send_to_ll);
        mGiftAdapter = new GiftNumberAdapter(context, mGiftNumberList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mGiftRecycler.setLayoutManager(layoutManager);
        mGiftRecycler.setAdapter(mGiftAdapter);

        mGiftUserAdapter = new GiftUserAdapter(context);
        LinearLayoutManager layoutManager_user = new LinearLayoutManager(context);
        layoutManager_user.setOrientation(LinearLayoutManager.HORIZONTAL);
        mSendUserGiftList.setLayoutManager(layoutManager_user);
        mSendUserGiftList.setAdapter(mGiftUserAdapter);

        mNewGiftTip = (TextView) findViewById(R.id.new_gift_tip);
        mGiftNumLayout = findViewById(R.id.gift_layout_ll);
        mNumberText = (TextView) findViewById(R.id.gift_layout_number_text);
        currentGiftPage = (ViewPager) findViewById(R.id.scrPlugin);
        actionViewPager = (ViewPager) findViewById(R.id.gift_layout_action_viewpager);
        pageNumberLayout = (LinearLayout) findViewById(R.id.layout_scr_bottom);

        textView_money = (TextView) findViewById(R.id.textView_money);
        linearLayout_recharge = (LinearLayout) findViewById(R.id.linearlayout_recharge);
        textView_my_award = (TextView) findViewById(R.id.textView_my_award);
        top_linear = (LinearLayout) findViewById(R.id.top_linear);
        mRoomGiftToday = (TextView) findViewById(R.id.room_gift_today_tv);

        textView_sendto = (TextView) findViewById(R.id.textView_sendto);
        button_send = (Button) findViewById(R.id.button_send_gift);
        button_count_down = (TextView) findViewById(R.id.button_count_down);
        button_send.setOnClickListener(this);
        button_count_down.setOnClickListener(this);

        linearLayout_recharge.setOnClickListener(this);
        mRoomGiftToday.setOnClickListener(this);
        // Shows the cached balance straight away; initCoins overwrites it when the server answers.
        textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));

        textView_nickname = (TextView) findViewById(R.id.textView_nickname);
        textView_nickname.setOnClickListener(this);
        textView_intro = (TextView) findViewById(R.id.textView_intro);

        initCoins();

        // Called when a recipient is picked from the list: it updates the static recipient, passes
        // it to the dialog fragment, resets the arrow icon to collapsed and unchecks send-all.
        mGiftUserAdapter.setOnClickItemListener(new GiftUserAdapter.IOnClickItemListener() {
            @Override
            public void onDistoryView(long userId, String userName, String userAvator) {
                GiftPickerView.to_uid = userId;
                GiftPickerView.nick_name = userName;
                GiftPickerView.avator = userAvator;
                // Keeps the fragment's copy of the recipient in step with the static fields, so
                // another show() sees the same target.
                getGiftPickerDialogFragment().setData(GiftPickerView.to_uid, GiftPickerView.nick_name, GiftPickerView.avator);

                Drawable drawable = context.getResources().getDrawable(R.drawable.con_xialahui);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                textView_nickname.setCompoundDrawables(null, null, drawable, null);
                textView_nickname.setText(userName);
                // Unchecking fires onCheckedChanged only if the box was checked, which restores
                // the single-recipient label and shows the nickname again.
                mSendAllBtn.setChecked(false);
            }
        });
    }

    /**
     * Fetches the user's coins, parses the reply with JSON.parseObject into User, stores the value
     * in UserHelper and redraws the label. Parse failures are printed and network errors are
     * ignored, so the cached value stays on screen.
     */
    private void initCoins() {
        String url = ApiUtils.getApiUserInfo("coins");
        JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    User user = JSON.parseObject(jsonObject.toString(), User.class);
                    UserHelper.getInstance().getUser().setCoins(user.getCoins());
                    textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // A 5000 ms timeout with up to 3 retries; the gift-sending requests below use 0 retries,
        // so a timed-out send is not issued again by the queue.
        jor.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jor);
    }

    /**
     * Switches back from the action layout if it is showing, then builds a new GiftView over the
     * shared pager and page indicator and fills it with the fragment's gift list; any exception
     * while reading the list is printed and leaves the grid empty.
     */
    private void showGiftView() {
        if (mGiftActionLayout != null && mGiftActionLayout.getVisibility() == VISIBLE) {
            mGiftActionLayout.setVisibility(GONE);
            mGiftLayout.setVisibility(VISIBLE);
        }

        // Each call replaces gifView, so getSelectedGift on the send path always reads from the
        // grid built last.
        gifView = new GiftView(activity, currentGiftPage, pageNumberLayout, this);
        try {
            List<GiftList.GiftItem> giftItems = getGiftPickerDialogFragment().getGiftItemList();
            gifView.showGiftGridView(giftItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout swap as showGiftView, but it fills the shared pager with a new BagGiftView, so
     * the store and bag grids replace each other in the same pager.
     */
    public void showBagGiftView() {
        if (mGiftActionLayout != null && mGiftActionLayout.getVisibility() == View.VISIBLE) {
            mGiftActionLayout.setVisibility(View.GONE);
            mGiftLayout.setVisibility(View.VISIBLE);
        }

        bagGiftView = new BagGiftView(activity, currentGiftPage, pageNumberLayout, this);
        bagGiftView.showGifts();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the root outside the panel content hides the picker, but only while the
            // Activity is still alive.
            case R.id.giftLayoutRoot: // 点击空白关闭view
                if (activity != null && !activity.isFinishing()) {
                    hideGiftPickerView();
                }
                break;
            case R.id.gift_layout_radio_gift: // 礼物
                // selectStore does nothing when the store tab is already open, but showGiftBag is
                // still forwarded to the fragment on each tap.
                selectStore();
                if (activity != null && !activity.isFinishing()) {
                    showGiftBag(1);
                }
                break;
            case R.id.gift_layout_radio_bag: // 背包
                selectBag();
                if (activity != null && !activity.isFinishing()) {
                    showGiftBag(2);
                }
                break;
            case R.id.gift_layout_radio_action: // 动作
                selectAction();
                if (activity != null && !activity.isFinishing()) {
                    showGiftBag(3);
                }
                break;
            // Toggles the recipient row: a visible row is collapsed with the down arrow, otherwise
            // it is filled and shown with the up arrow.
            case R.id.textView_nickname: // 赠送给
                if (mSendeGiftLayout.getVisibility() == VISIBLE) {
                    mSendeGiftLayout.setVisibility(GONE);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.con_xialahui);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    textView_nickname.setCompoundDrawables(null, null, drawable, null);
                } else {
                    showSendUserPopwin();
                    Drawable drawable = context.getResources().getDrawable(R.drawable.icon_shanglahui);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    textView_nickname.setCompoundDrawables(null, null, drawable, null);
                }

                break;
            // The send button and the countdown counter share one handler, so tapping the counter
            // during a combo sends another batch and restarts the countdown.
            case R.id.button_send_gift: // 点击发送
            case R.id.button_count_down: // 点击倒计时
                // Quantity comes from the selected entry in the horizontal quantity list.
                int number = mGiftAdapter.getGiftNumber();
                // A group send needs the box checked and more than one user on the mic; with one
                // user or none, the single-recipient path runs even while the box is checked.
                if (mSendAllBtn.isChecked() && mGiftUserAdapter.getAllUserOnMicList() != null && mGiftUserAdapter.getAllUserOnMicList().size() > 1) {
                    sendAllMicGift(number);
                } else {
                    // The action tab has no branch here, so pressing send while it is open sends
                    // nothing.
                    if (selectFrom.equalsIgnoreCase("store"))
                        sendStoreGift(number);
                    else if (selectFrom.equalsIgnoreCase("bag"))
                        sendBagGift(number);
                    // After a single send the recipient is added to the user list, except the host
                    // and the sender. Example: in room 1001, sending to 1001 or to one's own id
                    // adds no entry.
                    if (to_uid != getRoomId() && to_uid != PreferenceManager.getInstance().getUserId()) {
                        TalkUserList.TalkUser talkUser = mGiftUserAdapter.addUser(avator, nick_name, to_uid);
                        mGiftUserAdapter.addTalkUser(talkUser);
                    }
                }
                break;
            case R.id.linearlayout_recharge:
                Intent intent_recharge = new Intent(context, RechargeActivity.class);
                // Passes the room value of CreateInType under "from" to the recharge screen.
                intent_recharge.putExtra("from", CreateInType.ROOM.getValue());
                context.startActivity(intent_recharge);
                break;
            case R.id.room_gift_today_tv:
                RoomAwardedTodayDialog dialog = new RoomAwardedTodayDialog();
                // The dialog is built fresh on each tap and shown over the hosting Activity.
                dialog.showRoomAwardedDialog(activity);
                break;
        }
    }

    // 礼物
    private void selectStore() {
        // Guarded by selectFrom so that repeated taps do not rebuild the grid; it clears the
        // intro, builds the store grid and refreshes the new-bag dot from preferences.
        if (!selectFrom.equalsIgnoreCase("store")) {
            setGiftIntro("");
            selectFrom = "store";
            showGiftView();
            getBagMd5();
        }
    }

    // 背包
    public void selectBag() {
        // Hides the quantity row and page indicator before building the bag grid, then clears the
        // stored new-bag tip so the next getBagMd5 hides the dot.
        if (!selectFrom.equalsIgnoreCase("bag")) {
            setGiftNumVisibility(View.INVISIBLE);
            setGiftIntro("");
            selectFrom = "bag";
            showBagGiftView();
            PreferenceManager.getInstance().setBagNewTip("");
        }
    }

    // 动作
    public void selectAction() {
        // Swaps the gift layout for the action layout and builds a GiftActionView on its own
        // pager; gifView and bagGiftView are left untouched.
        if (!selectFrom.equalsIgnoreCase("action")) {
            if (mGiftLayout != null && mGiftLayout.getVisibility() == View.VISIBLE) {
                mGiftLayout.setVisibility(View.GONE);
                mGiftActionLayout.setVisibility(View.VISIBLE);
            }
            selectFrom = "action";
            mGiftActionView = new GiftActionView(activity, actionViewPager);
            mGiftActionView.showGifts();
        }
    }

    public GiftView getGiftView() {
        return gifView;
    }

    /**
     * Does nothing without a base room helper. It fills the recipient adapter from the mic list's
     * talk users, or from to_uid alone when no mic list exists, and passes to_uid so the adapter
     * knows the current target.
     */
    private void showSendUserPopwin() {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            mSendeGiftLayout.setVisibility(VISIBLE);
            if (RoomController.getInstance().getBaseRoomHelper().getMicList() != null) {
                mGiftUserAdapter.setData(RoomController.getInstance().getBaseRoomHelper().getMicList().getTalk_user(), to_uid);
            } else {
                mGiftUserAdapter.setData(to_uid);
            }
            // Send-all is offered only in voice rooms with at least two users on the mic, matching
            // the condition used when sending.
            mSendAllBtn.setVisibility(RoomController.getInstance().isVoice() && mGiftUserAdapter.getAllUserOnMicList().size() > 1 ? VISIBLE : GONE);
            mGiftUserAdapter.notifyDataSetChanged();
        }
    }

    // 赠送普通礼物
    private void sendStoreGift(int giftNumber) {
        if (to_uid == PreferenceManager.getInstance().getUserId()) {
            ToastUtils.getInstance().showToast(activity, context.getResources().getString(R.string.send_gift_to_own_tips));
        } else {
            final GiftList.GiftItem topGift = gifView.getSelectedGift();
            if (topGift == null) {
                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.send_gift_select_limit));
            } else {
                // For combo gifts the countdown starts before the request, turning the send button
                // into a 10-tick counter whose taps send again.
                if (topGift.isCombo())
                    startCountDown(COUNT_DOWN_NUM);

                final String gift_id = gifView.getSelectedGiftId();
                // "-1" is the selected id that means no gift is selected, and the method then
                // sends nothing.
                if (!"-1".equals(gift_id)) {
                    if ("1".equalsIgnoreCase(topGift.getPack())) {
                        // Pack gifts are always sent with to_uid 0, whoever is chosen. Example:
                        // gift 12, quantity 5 in room 1001 yields
                        // "&gift_id=12&to_uid=0&roomid=1001&number=5&created_in=…&created_in_id=1001".
                        String params = "&gift_id=" + gift_id + "&to_uid=" + 0 + "&roomid=" + getRoomId() + "&number="
                                + giftNumber + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId();
                        String url = ApiUtils.getApiGiftLogCreate(params);
                        JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                try {
                                    if (!MySingleton.showErrorCode(activity, jsonObject)) {
                                        // The coin log carries has_coins, the new balance, and
                                        // updated_at, the timestamp that updateMycoins uses to
                                        // discard stale values; getJSONObject throws when the key
                                        // is absent, and the outer catch then skips the rest of
                                        // the handler.
                                        JSONObject coinlog = jsonObject.getJSONObject("coin_log");
                                        if (coinlog == null || coinlog.get("has_coins") == null) {
                                            // no change
                                        } else {
                                            long updateCoins = coinlog.getLong("has_coins");
                                            UserHelper.getInstance().getUser().setCoins(updateCoins);
                                            if (textView_money != null && textView_money.getContext() != null) {
                                                updateMycoins(updateCoins, coinlog.getLong("updated_at"));
                                            }
                                        }
                                        // The chat entity is built from the whole response and
                                        // typed as audio in voice rooms and video otherwise; its
                                        // gift model drives all the UI updates below.
                                        GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, String.valueOf(getRoomId()), jsonObject.toString());
                                        if (giftChatEntity.getGiftModel() != null) {
                                            GiftModel gift = giftChatEntity.getGiftModel();
                                            if (gift != null) {
                                                // A pack purchase marks the bag as new, shows the
                                                // dot at once and shows the coin log's message as a
                                                // toast when it is not empty.
                                                if (gift.getPack() != null && "1".equalsIgnoreCase(gift.getPack())) {
                                                    PreferenceManager.getInstance().setBagNewTip("new_bag");
                                                    getBagMd5();
                                                    if (!coinlog.optString("msg").isEmpty()) {
                                                        String message = coinlog.getString("msg");
                                                        ToastUtils.getInstance().showToast(activity, message);
                                                    }
                                                }
                                                // Room money is raised locally only when the host is
                                                // the recipient, the gift's effect is non-null but
                                                // empty, and room_money is non-zero.
                                                if (to_uid == getRoomId() && gift.getEffect() != null && gift.getEffect().isEmpty() && gift.getRoom_money() != 0) {
                                                    updateRoomMoney(gift.getRoom_money());
                                                }
                                                // Plays the gift effect in the message list, then
                                                // updates seat rank and points, which only happens
                                                // in voice rooms.
                                                showLocalGiftEffect(giftChatEntity);
                                                updateRoomRankAndIntegral(gift);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                MySingleton.showVolleyError(getContext(), volleyError);

                            }
                        });
                        jor.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        MySingleton.getInstance().getRequestQueue().add(jor);
                    } else if ("0".equalsIgnoreCase(topGift.getPack())) {
                        String params = "&gift_id=" + gift_id + "&to_uid=" + to_uid + "&roomid=" + getRoomId() + "&number="
                                + giftNumber + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId();
                        String url = ApiUtils.getApiGiftLogCreate(params);
                        JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                try {
                                    if (!MySingleton.showErrorCode(activity, jsonObject)) {

                                        JSONObject coinlog = jsonObject.getJSONObject("coin_log");
                                        if (coinlog == null || coinlog.get("has_coins") == null) {
                                            // no change
                                        } else {
                                            long updateCoins = coinlog.getLong("has_coins");
                                            UserHelper.getInstance().getUser().setCoins(updateCoins);
                                            if (textView_money != null && textView_money.getContext() != null) {
                                                updateMycoins(updateCoins, coinlog.getLong("updated_at"));
                                            }
                                        }

                                        GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, String.valueOf(getRoomId()), jsonObject.toString());

                                        if (giftChatEntity.getGiftModel() != null) {
                                            GiftModel gift = giftChatEntity.getGiftModel();
                                            if (gift != null) {
                                                if (gift.getPack() != null && "1".equalsIgnoreCase(gift.getPack())) {
                                                    PreferenceManager.getInstance().setBagNewTip("new_bag");
                                                    getBagMd5();
                                                    if (!coinlog.optString("msg").isEmpty()) {
                                                        String message = coinlog.getString("msg");
                                                        ToastUtils.getInstance().showToast(activity, message);
                                                    }
                                                }
                                                if (to_uid == getRoomId() && gift.getEffect() != null && gift.getEffect().isEmpty() && gift.getRoom_money() != 0) {
                                                    updateRoomMoney(gift.getRoom_money());
                                                }
                                                showLocalGiftEffect(giftChatEntity);
                                                updateRoomRankAndIntegral(gift);
                                                // Closes the picker when the gift has a non-blank
                                                // effect, is luxury, or is a non-combo gift with an
                                                // effect picture. Example: combo 1, empty effect and
                                                // luxury 0 keeps the panel open, so the countdown
                                                // can send repeats.
                                                if ((gift.getEffect() != null && !gift.getEffect().trim().isEmpty()) || gift.getLuxury() == 1 || (gift.getCombo() != 1 && gift.getEffect_pic() != null && !gift.getEffect_pic().trim().isEmpty())) {
                                                    if (activity != null && !activity.isFinishing()) {
                                                        hideGiftPickerView();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                MySingleton.showVolleyError(getContext(), volleyError);

                            }
                        });
                        jor.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        MySingleton.getInstance().getRequestQueue().add(jor);
                    }
                }
            }
        }
    }

    // 赠送背包礼物
    private void sendBagGift(int giftNumber) {
        final BagItemList.BagItem bItem = bagGiftView.getSelectedGift();
        if (bItem == null) {
            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.send_gift_select_limit));
        } else {
            final String id = bagGiftView.getSelectedGiftId();
            if (!"-1".equalsIgnoreCase(id)) {
                if ("gift".equalsIgnoreCase(bItem.getType())) {
                    // room_bullet, broadcast_bullet and speaker map to fly-screen types 0, 1 and
                    // 2; in voice rooms they only show a toast, and elsewhere they open the
                    // message input with that type.
                    if ("room_bullet".equalsIgnoreCase(bItem.getItem().getEffect())) {
                        if (isVoice())
                            ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                        else {
                            if (activity != null && !activity.isFinishing()) {
                                showInputWindow("", "", "");
                                showFlyScreenButton(0);
                            }
                        }
                    } else if ("broadcast_bullet".equalsIgnoreCase(bItem.getItem().getEffect())) {
                        if (isVoice())
                            ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                        else {
                            if (activity != null && !activity.isFinishing()) {
                                showInputWindow("", "", "");
                                showFlyScreenButton(1);
                            }
                        }
                    } else if ("speaker".equalsIgnoreCase(bItem.getItem().getEffect())) {
                        if (isVoice())
                            ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                        else {
                            if (activity != null && !activity.isFinishing()) {
                                showInputWindow("", "", "");
                                showFlyScreenButton(2);
                            }
                        }
                    } else {
                        // The self-send check applies only to gifts that are actually posted, not
                        // to the bullet types above.
                        if (to_uid == PreferenceManager.getInstance().getUserId())
                            ToastUtils.getInstance().showToast(activity, context.getResources().getString(R.string.send_gift_to_own_tips));
                        else {
                            // Here combo is a string flag, and "1" starts the same 10-tick
                            // countdown as in the store path.
                            if (bItem.getItem().getCombo().equalsIgnoreCase("1"))
                                startCountDown(COUNT_DOWN_NUM);
                            // The server gift id is the item's type_id, while the bag item's own
                            // id is kept for the local refresh after success.
                            String params = "&gift_id=" + bItem.getType_id() + "&to_uid=" + to_uid + "&roomid=" + getRoomId() + "&number="
                                    + giftNumber + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId() + "&created_from=bag";
                            String url = ApiUtils.getApiGiftLogCreate(params);
                            JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {
                                        if (!MySingleton.showErrorCode(activity, jsonObject)) {
                                            // Tells the bag view which item was used and how many,
                                            // so the grid can reflect the send; the bag path never
                                            // changes the coin balance.
                                            bagGiftView.refreshBagItem(id, giftNumber);

                                            GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, String.valueOf(getRoomId()), jsonObject.toString());
                                            if (giftChatEntity.getGiftModel() != null) {
                                                GiftModel gift = giftChatEntity.getGiftModel();
                                                if (gift != null) {
                                                    if (to_uid == getRoomId() && gift.getEffect() != null && gift.getEffect().isEmpty() && gift.getRoom_money() != 0) {
                                                        updateRoomMoney(gift.getRoom_money());
                                                    }
                                                    showLocalGiftEffect(giftChatEntity);
                                                    updateRoomRankAndIntegral(gift);
                                                    // Same rule for closing the picker as in the store
                                                    // path.
                                                    if ((gift.getEffect() != null && !gift.getEffect().trim().isEmpty()) || gift.getLuxury() == 1 || (gift.getCombo() != 1 && gift.getEffect_pic() != null && !gift.getEffect_pic().trim().isEmpty())) {
                                                        if (activity != null && !activity.isFinishing()) {
                                                            hideGiftPickerView();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    MySingleton.showVolleyError(getContext(), volleyError);

                                }
                            });
                            jor.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            MySingleton.getInstance().getRequestQueue().add(jor);
                        }
                    }
                } else if ("pack".equalsIgnoreCase(bItem.getType())) {
                    // A pack is opened one at a time, so number is fixed at "1", and only when it
                    // has a contents list to show.
                    if (bItem.getItem() != null && bItem.getItem().getItem() != null)
                        openGiftBag(id, "1", bItem.getItem().getName(), bItem.getItem().getItem());
                }
            }
        }
    }

    /**
     * Builds one group request for all selected on-mic users. It resolves the gift id and extra
     * parameters from the open tab, repeats the bag path's bullet, self-send and pack handling
     * with early returns, and sends nothing for the action tab or unknown bag types.
     */
    private void sendAllMicGift(int giftNumber) {
        String params = "";
        final String gift_id;
        String otherParams = "";
        if (selectFrom.equalsIgnoreCase("store")) {
            final GiftList.GiftItem topGift = gifView.getSelectedGift();
            if (topGift == null) {
                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.send_gift_select_limit));
                return;
            }
            if (topGift.isCombo()) {
                startCountDown(COUNT_DOWN_NUM);
            }
            // In the store path the id is not checked against "-1" here, unlike in sendStoreGift.
            gift_id = gifView.getSelectedGiftId();
        } else if (selectFrom.equalsIgnoreCase("bag")) {
            final BagItemList.BagItem bItem = bagGiftView.getSelectedGift();
            if (bItem == null) {
                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.send_gift_select_limit));
                return;
            }
            // Bag gifts use type_id as the gift id and add created_from=bag, the same as a single
            // bag send.
            gift_id = bItem.getType_id();
            otherParams = "&created_from=bag";
            if ("gift".equalsIgnoreCase(bItem.getType())) {
                if ("room_bullet".equalsIgnoreCase(bItem.getItem().getEffect())) {
                    if (isVoice()) {
                        ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                        return;
                    } else {
                        if (activity != null && !activity.isFinishing()) {
                            showInputWindow("", "", "");
                            showFlyScreenButton(0);
                        }
                        return;
                    }
                } else if ("broadcast_bullet".equalsIgnoreCase(bItem.getItem().getEffect())) {
                    if (isVoice()) {
                        ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                        return;
                    } else {
                        if (activity != null && !activity.isFinishing()) {
                            showInputWindow("", "", "");
                            showFlyScreenButton(1);
                        }
                        return;
                    }
                } else if ("speaker".equalsIgnoreCase(bItem.getItem().getEffect())) {
                    if (isVoice()) {
                        ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                        return;
                    } else {
                        if (activity != null && !activity.isFinishing()) {
                            showInputWindow("", "", "");
                            showFlyScreenButton(2);
                        }
                        return;
                    }
                } else {
                    if (to_uid == PreferenceManager.getInstance().getUserId()) {
                        ToastUtils.getInstance().showToast(activity, context.getResources().getString(R.string.send_gift_to_own_tips));
                        return;
                    }
                    if (bItem.getItem().getCombo().equalsIgnoreCase("1"))
                        startCountDown(COUNT_DOWN_NUM);
                }
            } else if ("pack".equalsIgnoreCase(bItem.getType())) {
                if (bItem.getItem() != null && bItem.getItem().getItem() != null)
                    openGiftBag(bagGiftView.getSelectedGiftId(), "1", bItem.getItem().getName(), bItem.getItem().getItem());
                return;
            } else {
                return;
            }
        } else {
            return;
        }
        // Taken at send time, so the response refreshes the item that was actually sent even if
        // the selection changes while the request is running.
        final String bagItemId = selectFrom.equalsIgnoreCase("bag") ? bagGiftView.getSelectedGiftId() : null;
        // to_uid carries whatever getUserOnMicList returns for the selected mic users, and the
        // group endpoint comes from getApiGiftLogGroup.
        params = "&gift_id=" + gift_id + "&to_uid=" + mGiftUserAdapter.getUserOnMicList() + "&roomid=" + getRoomId() + "&number="
                + giftNumber + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId() + otherParams;
        String url = ApiUtils.getApiGiftLogGroup(params);
        JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (!MySingleton.showErrorCode(activity, jsonObject)) {
                        if (bagItemId != null)
                            bagGiftView.refreshBagItem(bagItemId, giftNumber);
                        JSONObject user = jsonObject.getJSONObject("user");
                        JSONObject gift_log = jsonObject.getJSONObject("gift_log");
                        // The group reply reports the balance as user.coins and its timestamp as
                        // gift_log.at, not in the coin_log used by single sends.
                        if (user == null || user.get("coins") == null || gift_log == null || gift_log.get("at") == null) {
                            // no change
                        } else {
                            long updateCoins = user.getLong("coins");
                            UserHelper.getInstance().getUser().setCoins(updateCoins);
                            if (textView_money != null && textView_money.getContext() != null) {
                                updateMycoins(updateCoins, gift_log.getLong("at"));
                            }
                        }
                        // The extra true argument builds the entity for a group send, and its
                        // effect goes through showAllMicGiftEffect.
                        GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, String.valueOf(getRoomId()), jsonObject.toString(), true);
                        if (giftChatEntity.getGiftModel() != null) {
                            GiftModel gift = giftChatEntity.getGiftModel();
                            if (gift != null) {
                                // This compares the static single recipient, not the group, so
                                // room money only moves when the last chosen target is the host.
                                if (to_uid == getRoomId() && gift.getEffect() != null && gift.getEffect().isEmpty() && gift.getRoom_money() != 0) {
                                    updateRoomMoney(gift.getRoom_money());
                                }
                                showAllMicGiftEffect(giftChatEntity);
                                updateRoomRankAndIntegral(gift);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(getContext(), volleyError);

            }
        });
        jor.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jor);
    }

    /**
     * Each tick lowers count, shows it and reposts itself while count is positive; at 0 it
     * restores the send button. Example: starting at 10, the counter shows 10 down to 1 over about
     * 4 seconds, and then the send button returns.
     */
    private Runnable countRunable = new Runnable() {
        @Override
        public void run() {
            count--;
            button_count_down.setText("" + count);
            if (count > 0) {
                uiHandler.postDelayed(this, COUNT_DOWN_DURATION);
            } else {
                clearCountDown();
            }
        }
    };

    /**
     * Removing the pending tick first means each combo send restarts the window at the full count
     * instead of running two timers at once.
     */
    private void startCountDown(int countStart) {
        uiHandler.removeCallbacks(countRunable);

        count = countStart;
        button_count_down.setVisibility(VISIBLE);
        button_send.setVisibility(INVISIBLE);
        button_count_down.setText("" + count);
        uiHandler.postDelayed(countRunable, COUNT_DOWN_DURATION);
    }

    /**
     * Also called on detach, so no tick remains queued after the view leaves the window.
     */
    private void clearCountDown() {
        uiHandler.removeCallbacks(countRunable);
        button_count_down.setVisibility(GONE);
        button_send.setVisibility(VISIBLE);
    }

    /**
     * Applies only balances stamped at or after the last shown one. Example: with updated_at_coin
     * 200, a value stamped 150 is ignored, while one stamped 200 or 250 is shown and stored.
     */
    public void updateMycoins(long coins, long atTime) {
        if (textView_money != null && atTime >= updated_at_coin) {
            updated_at_coin = atTime;
            textView_money.setText(OtherUtils.format3Num(coins));
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Each time the panel is made visible, the label is redrawn from UserHelper, which the
        // send responses keep up to date.
        if (visibility == VISIBLE)
            textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));
        super.setVisibility(visibility);
    }

    /**
     * Shows or hides the new-bag dot on the bag tab; ignored before the view is looked up.
     */
    public void setBagTip(int visibility) {
        if (mNewGiftTip != null)
            mNewGiftTip.setVisibility(visibility);
    }

    public void setSendTitle(String title) {
        button_send.setText(title);
    }

    /**
     * Fills the quantity options for the bag tab; an empty list hides the quantity text, page
     * indicator and quantity row, while a list such as [1, 10, 66] shows them; null is ignored.
     */
    public void setbagGiftViewReset(List<Integer> list) {
        if (list != null) {
            mGiftAdapter.setData(list);
            mGiftAdapter.notifyDataSetChanged();
            mNumberText.setVisibility(list.size() == 0 ? GONE : VISIBLE);
            setGiftNumVisibility(list.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Same behaviour as setbagGiftViewReset, used for the store tab's quantity options.
     */
    public void setGiftViewReset(List<Integer> list) {
        if (list != null) {
            mGiftAdapter.setData(list);
            mGiftAdapter.notifyDataSetChanged();
            mNumberText.setVisibility(list.size() == 0 ? GONE : VISIBLE);
            setGiftNumVisibility(list.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Controls the page indicator and the quantity row together, null-checked so it is harmless
     * before setup.
     */
    public void setGiftNumVisibility(int visibility) {
        if (pageNumberLayout != null)
            pageNumberLayout.setVisibility(visibility);
        if (mGiftNumLayout != null)
            mGiftNumLayout.setVisibility(visibility);
    }

    /**
     * A null or whitespace-only intro hides the text view instead of showing an empty line.
     */
    public void setGiftIntro(String title) {
        if (title == null || title.trim().isEmpty()) {
            textView_intro.setVisibility(GONE);
        } else {
            textView_intro.setVisibility(VISIBLE);
            textView_intro.setText(title);
        }
    }

    /**
     * Builds the popup once and reuses it until it is dismissed; the title, contents list and open
     * handler are set again on each call, so the open button always uses the latest item id and
     * number.
     */
    private void openGiftBag(final String id, final String number, String title, final List<BagItemList.BagItem.Item.GiftBagItem> list) {
        if (popupWindow_bag == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.room_gift_bag_open, null);
            view.findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activity != null && !activity.isFinishing()) {
                        // Dismissing also drops the reference, so the next open inflates a new
                        // popup.
                        popupWindow_bag.dismiss();
                        popupWindow_bag = null;
                    }
                }
            });

            mBagTitle = (TextView) view.findViewById(R.id.tv_title);
            mOpen = view.findViewById(R.id.tv_open);
            mBagGiftList = (ListView) view.findViewById(R.id.lv_gift_list);

            // Full-screen and focusable, so it takes input while shown.
            popupWindow_bag = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow_bag.setOutsideTouchable(true);
            // A non-null background lets the outside-touch setting dismiss the popup when the user
            // taps outside it.
            popupWindow_bag.setBackgroundDrawable(new BitmapDrawable());
        }
        mBagTitle.setText(title);
        mBagGiftList.setAdapter(new BagGiftItemAdapter(context, R.layout.item_room_gift_bag_open, list));
        mOpen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The use request sends the bag item id with the count of "1" passed in.
                String params = "&id=" + id + "&number=" + number;
                String url = ApiUtils.getApiUserBagUse(params);
                JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!MySingleton.showErrorCode(activity, response)) {
                                if (response.has("user")) {
                                    JSONObject user = response.getJSONObject("user");
                                    // 设置用户金币
                                    long updateCoins = user.getLong("coins");
                                    UserHelper.getInstance().getUser().setCoins(updateCoins);
                                    if (textView_money != null && textView_money.getContext() != null)
                                        textView_money.setText(OtherUtils.format3Num(updateCoins));

                                    // Room money uses the reply's income only when the viewer owns
                                    // the room, meaning the room id equals the viewer's own user
                                    // id.
                                    if (activity != null && !activity.isFinishing() && getRoomId() == PreferenceManager.getInstance().getUserId()) {
                                        updateRoomMoney(user.getLong("income"));
                                    }
                                }
                                if (response.has("action") && "refresh".equalsIgnoreCase(response.getString("action"))) {
                                    // Resetting selectFrom is needed because selectBag does
                                    // nothing while it already equals "bag"; this forces the bag
                                    // grid to rebuild with the new contents.
                                    selectFrom = "";
                                    selectBag();
                                    if (activity != null && !activity.isFinishing()) {
                                        popupWindow_bag.dismiss();
                                        popupWindow_bag = null;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        MySingleton.showVolleyError(getContext(), volleyError);

                    }
                });
                jor.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance().getRequestQueue().add(jor);
            }
        });
        if (activity != null && !activity.isFinishing()) {
            popupWindow_bag.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
        }

    }

    /**
     * Shows the bag dot only when the stored tip equals "new_bag", ignoring case, and hides it for
     * any other value.
     */
    private void getBagMd5() {
        String tip = PreferenceManager.getInstance().getBagNewTip();
        if (tip.equalsIgnoreCase("new_bag"))
            setBagTip(View.VISIBLE);
        else
            setBagTip(View.GONE);
    }

    private long getRoomId() {
        // Parses the room manager's id string; a non-numeric id throws NumberFormatException from
        // Long.valueOf.
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * Goes through roomPresenter, so it throws if setRoomPresenter has not been called.
     */
    public GiftPickerDialogFragment getGiftPickerDialogFragment() {
        return roomPresenter.getWidgetsHelper().getGiftPickerDialogFragment();
    }

    public void hideGiftPickerView() {
        roomPresenter.getWidgetsHelper().hideGiftPickerView();
    }

    public void showGiftBag(int position) {
        roomPresenter.getWidgetsHelper().getGiftPickerDialogFragment().showGiftBag(position);
    }

    public void updateRoomMoney(long money) {
        // Only the WidgetsHelper variant has a room user list to update; with other helpers the
        // call does nothing.
        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            WidgetsHelper widgetsHelper = (WidgetsHelper) roomPresenter.getWidgetsHelper();
            widgetsHelper.getRoomUserList().updateRoomMoney(money);
        }
    }

    public void showLocalGiftEffect(GiftChatEntity giftChatEntity) {
        roomPresenter.getWidgetsHelper().getRoomMessageList().showLocalGiftEffect(giftChatEntity);
    }

    public void showAllMicGiftEffect(GiftChatEntity giftChatEntity) {
        roomPresenter.getWidgetsHelper().getRoomMessageList().showAllMicGiftEffect(giftChatEntity);
    }

    private void updateRoomRankAndIntegral(GiftModel gift) {
        // Rank and points are shown on voice-room seats, so only the VoiceWidgetsHelper variant is
        // updated.
        if (roomPresenter.getWidgetsHelper() instanceof VoiceWidgetsHelper) {
            VoiceWidgetsHelper widgetsHelper = (VoiceWidgetsHelper) roomPresenter.getWidgetsHelper();
            widgetsHelper.getVoiceRoomSeatView().updateRankAndIntegral(gift);
        }
    }

    public void showInputWindow(String toUserid, String toUserName, String toUserAvator) {
        // The bullet price is loaded before the input window opens, so it is ready when the
        // fly-screen button is shown.
        roomPresenter.getWidgetsHelper().getRoomMessageList().initBulletPrice();
        roomPresenter.getWidgetsHelper().getRoomMessageList().showInputWindow(toUserid, toUserName, toUserAvator);
    }

    public void showFlyScreenButton(int type) {
        roomPresenter.getWidgetsHelper().getInputTextMsgDialog().showFlyScreenButton(type);
    }

    /**
     * True only when a room manager exists and its type equals "voice", ignoring case; without a
     * manager it returns false.
     */
    private boolean isVoice() {
        boolean isVoiceType = false;
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            String roomType = roomManager.getRoomType();
            isVoiceType = "voice".equalsIgnoreCase(roomType);
        }
        return isVoiceType;
    }

    /**
     * Posted by showMyAwardInfo with a 3-second delay, and also run directly on detach, to put the
     * top bar back in place of the award text.
     */
    private Runnable myawardRunnable = new Runnable() {
        @Override
        public void run() {
            top_linear.setVisibility(VISIBLE);
            textView_my_award.setVisibility(GONE);
        }
    };

    /**
     * Resets all shared recipient state; with to_uid back at -1, the next show(0, ...) targets the
     * room host again.
     */
    public static void clear() {
        avator = null;
        nick_name = null;
        selectednumber = 0;
        to_uid = -1;
        // Code that still holds the old list keeps its entries, because a new list is assigned
        // rather than the old one emptied.
        mSendHistoryList = null;
        mSendHistoryList = new ArrayList<>();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When checked, the label switches to the send-to-all text and the single nickname is
        // hidden; when unchecked, both are restored.
        if (isChecked) {
            textView_sendto.setText(context.getResources().getString(R.string.room_gift_send_to_all));
            textView_nickname.setVisibility(GONE);
        } else {
            textView_sendto.setText(context.getResources().getString(R.string.room_gift_send_to));
            textView_nickname.setVisibility(VISIBLE);
        }
        if (mGiftUserAdapter != null) {
            // Passes the checked state to the recipient adapter's selectAll, so the adapter's
            // selection follows the checkbox.
            mGiftUserAdapter.selectAll(isChecked);
        }
    }
}
