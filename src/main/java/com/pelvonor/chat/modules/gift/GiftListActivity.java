/*
 * Shows a gift catalogue for the user given by the uid extra and sends one chosen gift to that
 * user. On the first window focus, one request fills both the user field and the grid adapter, and
 * the category tabs then call resetData on the adapter. Tapping a grid item opens a reusable
 * full-screen dialog, whose send button either opens one-key recharge or posts the gift. After a
 * successful send, the activity updates the coin count and closes. The from_p2p extra decides
 * whether leaving the screen, by send or by back, also opens chat with uid.
 */
package com.pelvonor.chat.modules.gift;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.PopInfoView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.gift.adapter.GiftListAdapter;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.json.JSONObject;

public class GiftListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built on the first call to showGiftDetail and kept for reuse; each later opening only
     * rebinds its checkbox, send button, image and texts.
     */
    private Dialog giftDetailWin;
    private GiftListAdapter adapter;
    private GridView listView;
    /**
     * uid defaults to 0 when the extra is missing; it is both the uid in the info request and
     * to_uid in the send request.
     */
    private int uid;
    private int id;
    /**
     * id and type are not used locally; they are passed on as created_in_id and created_in when a
     * gift is sent.
     */
    private String type;
    private TextView tv_gift_pop_all;
    private TextView tv_gift_pop_tb1;
    private TextView tv_gift_pop_tb2;
    private TextView tv_gift_pop_tb3;
    /**
     * Makes onWindowFocusChanged load data only on the first focus gain.
     */
    private boolean needRefresh = true;
    /**
     * Stays true unless the intent sets from_p2p to false.
     */
    private boolean fromP2PPager = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new GiftListAdapter(this);
        uid = getIntent().getIntExtra("uid", 0);
        id = getIntent().getIntExtra("id", 0);
        // Null becomes "" because string concatenation would otherwise put the text "null" into
        // created_in.
        type = getIntent().getStringExtra("type") == null ? "" : getIntent().getStringExtra("type");
        fromP2PPager = getIntent().getBooleanExtra("from_p2p", true);
        // The layout must be set before initView, because its findViewById calls need the inflated
        // views.
        setContentView(R.layout.gift_list);
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Data loads on the first focus gain, not in onCreate. Later focus returns, such as coming
        // back from RechargeActivity, do not reload, so the coins shown stay at the last value set
        // on this screen.
        if (needRefresh && hasFocus) {
            initData();
            needRefresh = false;
        }
    }

    private void initView() {
        tv_gift_pop_all = (TextView) findViewById(R.id.tv_gift_pop_all);
        tv_gift_pop_tb1 = (TextView) findViewById(R.id.tv_gift_pop_tb1);
        tv_gift_pop_tb2 = (TextView) findViewById(R.id.tv_gift_pop_tb2);
        tv_gift_pop_tb3 = (TextView) findViewById(R.id.tv_gift_pop_tb3);
        tv_gift_pop_all.setOnClickListener(this);
        tv_gift_pop_tb1.setOnClickListener(this);
        tv_gift_pop_tb2.setOnClickListener(this);
        tv_gift_pop_tb3.setOnClickListener(this);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.pay).setOnClickListener(this);
        findViewById(R.id.noticeStr2).setOnClickListener(this);
        listView = (GridView) findViewById(R.id.listview);
        // The adapter is attached while still empty; initData fills it and setData notifies it.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item is passed to the dialog, where the send listener captures it.
                showGiftDetail(adapter.getItem(position));
            }
        });
    }

    private void initData() {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        // A single request asks for the pipe-joined fields, including coins and gift_list, for
        // this uid.
        String params = "vip_data|uid|nickname|avatar|age|gender|coins|gift_list&type=1&uid=" + uid;
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    PopLoading.getInstance().hide(GiftListActivity.this);
                    // The same response is parsed twice, once into the user field and once into
                    // the adapter's GiftList. setData runs only after both succeed.
                    user = JSON.parseObject(jsonObject.toString(), User.class);
                    adapter.setData(JSON.parseObject(jsonObject.toString(), GiftList.class));
                    setData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(GiftListActivity.this);
            }
        });
        // Allows 5000 ms per attempt and up to 3 retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void setData() {
        // If user is null, the header is left as it is, but the grid is still notified.
        if (user != null) {
            ((TextView) findViewById(R.id.nickname)).setText(user.getNickname());
            ((TextView) findViewById(R.id.coins)).setText(user.getCoins() + "");
            // Gender 1 gets the man icon; every other value, including 0, gets the woman icon.
            if (user.getGender() == 1) {
                ((ImageView) findViewById(R.id.genderImg)).setImageResource(R.drawable.user_home_zhuye_man_icon);
            } else {
                ((ImageView) findViewById(R.id.genderImg)).setImageResource(R.drawable.user_home_zhuye_woman_icon);
            }
            OtherUtils.displayImage(this, user.getAvatar(), ((ImageView) findViewById(R.id.avatar)));
            // When the VIP data or its level is null, the VIP icon keeps whatever visibility the
            // layout gave it; a level of "0" hides it.
            if (user.getVip_data() != null && user.getVip_data().getLevel() != null) {
                if (!"0".equalsIgnoreCase(user.getVip_data().getLevel())) {
                    ((ImageView) findViewById(R.id.iv_vip_level)).setImageResource(ImageRes.getVipLevel(user.getVip_data().getLevel()));
                    findViewById(R.id.iv_vip_level).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.iv_vip_level).setVisibility(View.GONE);
                }
            }

        }
        // Redraws the grid after initData sets new data or after a send changes the coins.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Each tab case calls normalbg to reset all four tabs, highlights the tapped tab, and
        // passes its index (0 to 3) to resetData.
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.tv_gift_pop_all:
                normalbg();
                tv_gift_pop_all.setBackgroundResource(R.drawable.avchat_gift_pop_pink_full_shape);
                tv_gift_pop_all.setTextColor(Color.WHITE);
                adapter.resetData(0);
                break;
            case R.id.tv_gift_pop_tb1:
                normalbg();
                tv_gift_pop_tb1.setBackgroundResource(R.drawable.avchat_gift_pop_pink_full_shape);
                tv_gift_pop_tb1.setTextColor(Color.WHITE);
                adapter.resetData(1);
                break;
            case R.id.tv_gift_pop_tb2:
                normalbg();
                tv_gift_pop_tb2.setBackgroundResource(R.drawable.avchat_gift_pop_pink_full_shape);
                tv_gift_pop_tb2.setTextColor(Color.WHITE);
                adapter.resetData(2);
                break;
            case R.id.tv_gift_pop_tb3:
                normalbg();
                tv_gift_pop_tb3.setBackgroundResource(R.drawable.avchat_gift_pop_pink_full_shape);
                tv_gift_pop_tb3.setTextColor(Color.WHITE);
                adapter.resetData(3);
                break;
            case R.id.pay:
                Intent intent = new Intent(this, RechargeActivity.class);
                // Tells RechargeActivity which screen opened it.
                intent.putExtra("from", CreateInType.GIFT_LIST_ACTIVITY.getValue());
                startActivity(intent);
                break;
            case R.id.noticeStr2:
                PopInfoView.getInstance()
                        .setTitle(getString(R.string.why_not_girls_like_gift))
                        .setText(getString(R.string.why_not_girls_like_gift_desc))
                        .setYesText("知道了")
                        .show(this);
                break;
        }
    }

    private void showGiftDetail(final GiftList.GiftItem gift) {
        // The dialog is built only once. Tapping the outer layout dismisses it. detailLayout and
        // detailImg get the activity as their click listener, which has no case for them, so a tap
        // there is consumed and does not close the dialog.
        if (giftDetailWin == null) {
            ViewGroup rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.gift_list_detail, null);
            rootView.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    giftDetailWin.dismiss();
                }
            });
            rootView.findViewById(R.id.detailLayout).setOnClickListener(this);
            rootView.findViewById(R.id.detailImg).setOnClickListener(this);
            giftDetailWin = new Dialog(this, R.style.Dialog_Fullscreen);
            giftDetailWin.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            giftDetailWin.requestWindowFeature(Window.FEATURE_NO_TITLE);
            giftDetailWin.setContentView(rootView);
            giftDetailWin.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            giftDetailWin.setCancelable(true);
        }
        ((CheckBox) giftDetailWin.findViewById(R.id.cb_anonymous)).setChecked(PreferenceManager.getInstance().getAnonymous());
        checkBox = PreferenceManager.getInstance().getAnonymous();
        ((CheckBox) giftDetailWin.findViewById(R.id.cb_anonymous)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkBox = isChecked;
                PreferenceManager.getInstance().setAnonymous(isChecked);
            }
        });
        // Replaced on each opening so that send uses the gift shown now, not one from an earlier
        // opening.
        giftDetailWin.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGift(gift);
            }
        });
        OtherUtils.displayImage(this, gift.getFilename(), ((ImageView) giftDetailWin.findViewById(R.id.giftImg)));
        ((TextView) giftDetailWin.findViewById(R.id.giftName)).setText(gift.getName());
        ((TextView) giftDetailWin.findViewById(R.id.price)).setText(gift.getPrice() + "");
        giftDetailWin.show();
    }

    /**
     * Mirrors the anonymous checkbox and decides the hidden value; it holds true until the first
     * opening reads the preference.
     */
    private boolean checkBox = true;

    private void sendGift(final GiftList.GiftItem gift) {
        // With too few coins, no request is made and only the recharge view opens. For example, 50
        // coins for a gift priced 80 opens recharge.
        if(user.getCoins() < gift.getPrice()){
            OnekeyRechargeView.getInstance().show(this,CreateInType.GIFT_LIST_ACTIVITY.getValue());
        }else {
            PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
            // Always one gift with roomid 0. hidden is 1 while checkBox is true; the field follows
            // the box, which is set from the stored preference on each opening. For example, gift 12 to uid 34 with
            // id 0 and type "" gives
            // "&gift_id=12&to_uid=34&roomid=0&number=1&created_in=&created_in_id=0&hidden=1".
            String params = "&gift_id=" + gift.getId() + "&to_uid=" + uid + "&roomid=" + 0 + "&number=" + 1 + "&created_in=" + type + "&created_in_id=" + id +
                    "&hidden=" + (checkBox ? 1 : 0);
            String url = ApiUtils.getApiGiftLogCreate(params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        PopLoading.getInstance().hide(GiftListActivity.this);
                        // Success needs status "ok". The new balance then comes from
                        // coin_log.has_coins and is shown before the screen closes.
                        if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                            giftDetailWin.dismiss();
                            Coin_log coin_log = JSON.parseObject(jsonObject.get("coin_log").toString(), Coin_log.class);
                            user.setCoins(coin_log.getHas_coins());
                            setData();
                            // Both branches finish the activity; the P2P branch first opens chat
                            // with uid.
                            if (fromP2PPager) {
                                ChatActivity.navToChat(GiftListActivity.this, String.valueOf(uid));
                                finish();
                            } else {
                                finish();
                            }
                        } else if (jsonObject.has("err_msg") && jsonObject.getString("err_msg") != null) {
                            ToastUtils.getInstance().showToast(GiftListActivity.this, jsonObject.getString("err_msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    PopLoading.getInstance().hide(GiftListActivity.this);
                }
            });
            // Zero retries, so Volley does not resend a gift-creation request after a timeout.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back also leads to chat with uid when the screen came from P2P, after super has handled
        // the back press.
        if (fromP2PPager) {
            ChatActivity.navToChat(this, String.valueOf(uid));
        }
    }
    /**
     * 普通背景圆角
     */
    private void normalbg() {
        // Called before one tab is highlighted, so only one tab shows the full shape and white
        // text.
        tv_gift_pop_all.setBackgroundResource(R.drawable.avchat_gift_pop_pink_part_shape);
        tv_gift_pop_tb1.setBackgroundResource(R.drawable.avchat_gift_pop_pink_part_shape);
        tv_gift_pop_tb2.setBackgroundResource(R.drawable.avchat_gift_pop_pink_part_shape);
        tv_gift_pop_tb3.setBackgroundResource(R.drawable.avchat_gift_pop_pink_part_shape);

        tv_gift_pop_all.setTextColor(0xFF999999);
        tv_gift_pop_tb1.setTextColor(0xFF999999);
        tv_gift_pop_tb2.setTextColor(0xFF999999);
        tv_gift_pop_tb3.setTextColor(0xFF999999);
    }
}
