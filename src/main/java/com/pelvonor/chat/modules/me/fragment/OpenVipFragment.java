/*
 * Runs the VIP purchase screen: it picks a layout from the cached user's VIP level, reloads the
 * user's VIP and payment configuration from the server on every resume, fills three tier rows and
 * four duration buttons, and starts payment through a helper chosen by the selected method's code.
 * onCreateView inflates the tree once and wires it in initView. onResume calls initData, whose
 * Volley response is parsed into user and passed to setData. setData installs the payment-method
 * adapter, fills the benefit texts, writes the VIP data back to the shared UserHelper user and
 * preselects a tier. The selection handlers and doPay share user, type_id, time_id and
 * typeAdapter, so they rely on a response having arrived.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Vip_level_data;
import com.pelvonor.chat.thridparty.pay.AibeiPayHelper;
import com.pelvonor.chat.thridparty.pay.AliPayHelper;
import com.pelvonor.chat.thridparty.pay.PullMiPayHelper;
import com.pelvonor.chat.thridparty.pay.QWalletPayHelper;
import com.pelvonor.chat.thridparty.pay.QfWxPayHelper;
import com.pelvonor.chat.thridparty.pay.ShengWxPayHelper;
import com.pelvonor.chat.thridparty.pay.TongLePayHelper;
import com.pelvonor.chat.thridparty.pay.WeChatPayHelper;
import com.pelvonor.chat.thridparty.pay.Xqt2PayHelper;
import com.pelvonor.chat.thridparty.pay.XqtWebWXPayHelper;
import com.pelvonor.chat.thridparty.pay.XzPayHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 开通VIP
 */

public class OpenVipFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "OpenVipFragment";
    /**
     * Root view, inflated once and kept, so later onCreateView calls return the same tree with its
     * bound fields intact; every findViewById in this class searches it.
     */
    private View view;

    /**
     * Host activity captured in onAttach. It is the context for the loading popup, toasts, the
     * adapter and every payment helper, so it must be set before onResume runs initData.
     */
    private Activity mActivity;
    private String created_in = "";
    /**
     * The four duration buttons map to indexes 0 to 3 of the pay config's vip list. tv_num1 to
     * tv_num3 and the _top, _middle and _bottom fields map to level-data entries 0, 1 and 2.
     */
    private TextView tv_time1, tv_time2, tv_time3, tv_time4, tv_num1, tv_num2, tv_num3, tv_price, tv_coins_top, tv_sure_openVip, tv_diamond_top, tv_room_bullet_top, tv_broadcast_bullet_top, tv_broadcast_bullet_horn_top;
    private TextView tv_coins_middle, tv_diamond_middle, tv_room_bullet_middle, tv_broadcast_bullet_middle, tv_broadcast_bullet_horn_middle;
    private TextView tv_coins_bottom, tv_diamond_bottom, tv_room_bullet_bottom, tv_broadcast_bullet_bottom, tv_broadcast_bullet_horn_bottom;

    private TextView tv_coins_rmb_top, tv_diamond_rmb_top, tv_room_bullet_rmb_top, tv_broadcast_bullet_rmb_top, tv_broadcast_bullet_horn_rmb_top;
    private TextView tv_coins_rmb_middle, tv_diamond_rmb_middle, tv_room_bullet_rmb_middle, tv_broadcast_bullet_rmb_middle, tv_broadcast_bullet_horn_rmb_middle;
    private TextView tv_coins_rmb_bottom, tv_diamond_rmb_bottom, tv_room_bullet_rmb_bottom, tv_broadcast_bullet_rmb_bottom, tv_broadcast_bullet_horn_rmb_bottom;

    private ImageView iv_avatar, iv_vip_level;
    private TextView tv_nickname, tv_vip_name, tv_vip_end_at;
    /**
     * Latest parsed server reply; null until the first request succeeds and replaced on every
     * successful resume.
     */
    private User user;
    private ScrollGrideView grideViewVip;
    /**
     * Selected tier as a 1-based string: onSelectVipType stores index + 1, and readers subtract 1
     * before indexing the level data, so "1" means entry 0.
     */
    private String type_id = "1";
    /**
     * Selected duration as a 0-based string index into the pay config's vip list, written by
     * onSelecteTime and read when repricing and paying.
     */
    private String time_id = "0";
    /**
     * Created only when the reply lists at least one payment method; its selected position picks
     * the method in doPay.
     */
    private TypeAdapter typeAdapter;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The tree is inflated once per fragment instance, and the layout is chosen from the
        // shared cached user at that moment, so a level that arrives later in setData does not
        // swap layouts.
        if (view == null) {
            // A null user, null vip data or null level all fall back to the layout for users
            // without VIP.
            if (UserHelper.getInstance().getUser() == null || UserHelper.getInstance().getUser().getVip_data() == null || UserHelper.getInstance().getUser().getVip_data().getLevel() == null) {
                view = inflater.inflate(R.layout.item_fragment_not_opened_vip, null);
            } else {
                // Level "0" also counts as no VIP; any other non-null level, including values
                // setData does not map, gets the open-VIP layout.
                if ("0".equals(UserHelper.getInstance().getUser().getVip_data().getLevel())) {
                    view = inflater.inflate(R.layout.item_fragment_not_opened_vip, null);
                } else {
                    view = inflater.inflate(R.layout.item_fragment_open_vip, null);
                }
            }
            // initView looks up the same ids in whichever layout was inflated, so both layouts
            // must contain every id it calls methods on, or those calls throw.
            initView();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the level, expiry and prices whenever the screen
        // returns to the foreground, for example after a payment screen closes.
        initData();
    }

    /**
     * Binds fields to the inflated tree and makes this fragment the click listener for the three
     * tier cards, the four duration buttons and the confirm button. Only the nickname and avatar
     * are filled here; all server-driven text waits for setData.
     */
    private void initView() {
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        tv_vip_name = (TextView) view.findViewById(R.id.tv_vip_name);
        tv_vip_end_at = (TextView) view.findViewById(R.id.tv_vip_end_at);
        iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        iv_vip_level = (ImageView) view.findViewById(R.id.iv_vip_level);

        tv_sure_openVip = (TextView) view.findViewById(R.id.tv_sure_openVip);

        // Nickname and avatar come from stored preferences rather than the server reply, so they
        // show before initData completes.
        tv_nickname.setText(PreferenceManager.getInstance().getUserNickName());
        OtherUtils.displayImage(getContext(), PreferenceManager.getInstance().getUserAvatar(), iv_avatar);
        view.findViewById(R.id.vip_type_normal).setOnClickListener(this);
        view.findViewById(R.id.vip_type_senior).setOnClickListener(this);
        view.findViewById(R.id.vip_type_diamond).setOnClickListener(this);
        view.findViewById(R.id.tv_sure_openVip).setOnClickListener(this);
        // Grid of payment methods; it stays empty until setData installs an adapter.
        grideViewVip = (ScrollGrideView) view.findViewById(R.id.gridView_open_vip_type);
        grideViewVip.setFocusable(false);
        tv_coins_top = (TextView) view.findViewById(R.id.tv_coins_top);
        tv_coins_middle = (TextView) view.findViewById(R.id.tv_coins_middle);
        tv_coins_bottom = (TextView) view.findViewById(R.id.tv_coins_bottom);

        tv_coins_rmb_top = (TextView) view.findViewById(R.id.tv_coins_rmb_top);
        tv_coins_rmb_middle = (TextView) view.findViewById(R.id.tv_coins_rmb_middle);
        tv_coins_rmb_bottom = (TextView) view.findViewById(R.id.tv_coins_rmb_bottom);


        tv_diamond_top = (TextView) view.findViewById(R.id.tv_diamond_top);
        tv_diamond_middle = (TextView) view.findViewById(R.id.tv_diamond_middle);
        tv_diamond_bottom = (TextView) view.findViewById(R.id.tv_diamond_bottom);

        tv_diamond_rmb_top = (TextView) view.findViewById(R.id.tv_diamond_rmb_top);
        tv_diamond_rmb_middle = (TextView) view.findViewById(R.id.tv_diamond_rmb_middle);
        tv_diamond_rmb_bottom = (TextView) view.findViewById(R.id.tv_diamond_rmb_bottom);


        tv_room_bullet_top = (TextView) view.findViewById(R.id.tv_room_bullet_top);
        tv_room_bullet_middle = (TextView) view.findViewById(R.id.tv_room_bullet_middle);
        tv_room_bullet_bottom = (TextView) view.findViewById(R.id.tv_room_bullet_bottom);

        tv_room_bullet_rmb_top = (TextView) view.findViewById(R.id.tv_room_bullet_rmb_top);
        tv_room_bullet_rmb_middle = (TextView) view.findViewById(R.id.tv_room_bullet_rmb_middle);
        tv_room_bullet_rmb_bottom = (TextView) view.findViewById(R.id.tv_room_bullet_rmb_bottom);


        tv_broadcast_bullet_top = (TextView) view.findViewById(R.id.tv_broadcast_bullet_top);
        tv_broadcast_bullet_middle = (TextView) view.findViewById(R.id.tv_broadcast_bullet_middle);
        tv_broadcast_bullet_bottom = (TextView) view.findViewById(R.id.tv_broadcast_bullet_bottom);


        tv_broadcast_bullet_rmb_top = (TextView) view.findViewById(R.id.tv_broadcast_bullet_rmb_top);
        tv_broadcast_bullet_rmb_middle = (TextView) view.findViewById(R.id.tv_broadcast_bullet_rmb_middle);
        tv_broadcast_bullet_rmb_bottom = (TextView) view.findViewById(R.id.tv_broadcast_bullet_rmb_bottom);

        tv_broadcast_bullet_horn_top = (TextView) view.findViewById(R.id.tv_broadcast_bullet_horn_top);
        tv_broadcast_bullet_horn_middle = (TextView) view.findViewById(R.id.tv_broadcast_bullet_horn_middle);
        tv_broadcast_bullet_horn_bottom = (TextView) view.findViewById(R.id.tv_broadcast_bullet_horn_bottom);


        tv_broadcast_bullet_horn_rmb_top = (TextView) view.findViewById(R.id.tv_broadcast_bullet_horn_rmb_top);
        tv_broadcast_bullet_horn_rmb_middle = (TextView) view.findViewById(R.id.tv_broadcast_bullet_horn_rmb_middle);
        tv_broadcast_bullet_horn_rmb_bottom = (TextView) view.findViewById(R.id.tv_broadcast_bullet_horn_rmb_bottom);


        tv_num1 = (TextView) view.findViewById(R.id.tv_num1);
        tv_num2 = (TextView) view.findViewById(R.id.tv_num2);
        tv_num3 = (TextView) view.findViewById(R.id.tv_num3);

        tv_time1 = (TextView) view.findViewById(R.id.tv_time1);
        tv_time2 = (TextView) view.findViewById(R.id.tv_time2);
        tv_time3 = (TextView) view.findViewById(R.id.tv_time3);
        tv_time4 = (TextView) view.findViewById(R.id.tv_time4);

        // Duration buttons reach onSelecteTime through onClick with indexes 0 to 3 in this order.
        tv_time1.setOnClickListener(this);
        tv_time2.setOnClickListener(this);
        tv_time3.setOnClickListener(this);
        tv_time4.setOnClickListener(this);
        tv_price = (TextView) view.findViewById(R.id.textView_price);


    }


    /**
     * Requests user info and passes the parsed result to setData. The loading popup stays up until
     * the response or the final error arrives.
     */
    private void initData() {
        PopLoading.getInstance().setText("加载中").show(mActivity);
        // Pipe-separated field list sent to the user-info API. setData and the selection handlers
        // read pay_type_list, vip_data, vip_level_data and pay_config from the reply.
        String params = "wealth_level|live_level|coins|pay_type_list|vip_data|vip_level_data|pay_config";
        final String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The popup is hidden before parsing, so if parsing or setData throws, the
                    // screen is still unblocked; the exception is only printed.
                    PopLoading.getInstance().hide(mActivity);
                    // fastjson maps the whole reply onto a new User, replacing the previous object
                    // that the selection handlers and doPay read.
                    user = JSON.parseObject(jsonObject.toString(), User.class);
                    setData();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure only the popup is removed. Views keep whatever the last successful
                // load set, and user stays null if no load has succeeded.
                PopLoading.getInstance().hide(mActivity);
            }
        });
        // Volley's DefaultRetryPolicy with a 5000 ms first timeout and 3 retries allows four
        // attempts. Each retry adds the current timeout times 1.0, so the attempts time out after
        // 5, 10, 20 and 40 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000,
                3, 1.0f));
        // Added to the app-wide request queue. Volley delivers the listeners on the main thread,
        // which lets them update views directly.
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Applies a fresh reply in this order: payment-method grid, tier benefit texts, the shared
     * user's vip data, the preselected tier, then the header's level badge, name and expiry.
     */
    private void setData() {


        if (user.getPay_type_list() != null && user.getPay_type_list().size() > 0) {

            // A new adapter on each load resets the selected method to position 0, the first
            // method listed.
            typeAdapter = new TypeAdapter(mActivity, user.getPay_type_list());
            grideViewVip.setAdapter(typeAdapter);
            grideViewVip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap only records the position and redraws, which moves the check mark;
                    // doPay reads the position later.
                    typeAdapter.setType(position);
                    typeAdapter.notifyDataSetChanged();
                }
            });
            typeAdapter.notifyDataSetChanged();
        }

        // setTextData indexes level entries 0 to 2 and vip durations 0 to 3, so whenever level
        // data is present the reply must carry at least three and four entries.
        if (user.getVip_level_data() != null) {
            setTextData();
        }


        // Copies the fresh vip data into the shared cached user so that other code reading
        // UserHelper, and the next layout choice in onCreateView, see the current level.
        if (user.getVip_data() != null) {
            Vip_data vip_data = user.getVip_data();
            if (UserHelper.getInstance().getUser() != null) {
                UserHelper.getInstance().getUser().setVip_data(vip_data);
            }
        }


        if (user.getVip_data() != null) {
            Vip_data vip_data = user.getVip_data();
            if (vip_data.getLevel() != null) {
                // Levels "0" and "1" both preselect the first card, "2" the second and "3" the
                // third; other values leave the highlight and type_id unchanged. Each call also
                // reprices with the current time_id.
                if ("0".equals(vip_data.getLevel()) || "1".equals(vip_data.getLevel())) {
                    onSelectVipType(0);
                } else if ("2".equals(vip_data.getLevel())) {
                    onSelectVipType(1);
                } else if ("3".equals(vip_data.getLevel())) {
                    onSelectVipType(2);
                }

                // Any level other than "0" relabels the confirm button as a renewal.
                if (!"0".equals(vip_data.getLevel())) {
                    tv_sure_openVip.setText("立即续费");
                }


                // ImageRes maps the level string to the badge drawable shown in the header.
                iv_vip_level.setImageResource(ImageRes.getVipLevel(vip_data.getLevel()));
            }
            if (vip_data.getName() != null) {
                tv_vip_name.setText(vip_data.getName());
            }
            // end_at is skipped when it is null, "0" or blank. Otherwise it is read as epoch
            // seconds. A non-numeric value throws NumberFormatException, which the try in
            // onResponse catches and prints.
            if (vip_data.getEnd_at() != null && !"0".equalsIgnoreCase(vip_data.getEnd_at()) && !TextUtils.isEmpty(vip_data.getEnd_at().trim())) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                long end_at = Long.valueOf(vip_data.getEnd_at());
                // Seconds are converted to milliseconds for Date. For example, 86400 becomes
                // 86,400,000 ms, which is formatted as year-month-day in the device's time zone.
                tv_vip_end_at.setText("(有效期至" + simpleDateFormat.format(new Date(end_at * 1000)) + ")");
            }

        }

    }

    /**
     * Fills the four duration labels and the three benefit rows. Level entry 0 fills the top row
     * and tv_num1, entry 1 the middle row and entry 2 the bottom row. A missing entry throws
     * IndexOutOfBoundsException, which reaches the try in onResponse.
     */
    private void setTextData() {
        Vip_level_data.DayBean dayBean1 = user.getVip_level_data().get(0).getDay();
        Vip_level_data.DayBean dayBean2 = user.getVip_level_data().get(1).getDay();
        Vip_level_data.DayBean dayBean3 = user.getVip_level_data().get(2).getDay();

        // Each label is the raw vip config value plus a month suffix; the same values are the
        // multipliers when prices are computed.
        tv_time1.setText(user.getPay_config().getVip().get(0) + "个月");
        tv_time2.setText(user.getPay_config().getVip().get(1) + "个月");
        tv_time3.setText(user.getPay_config().getVip().get(2) + "个月");
        tv_time4.setText(user.getPay_config().getVip().get(3) + "个月");

        // Counts go through OtherUtils.format3Num behind an "X", and each count has a matching
        // value line that shows the yuan amount as received.
        tv_coins_top.setText("X" + OtherUtils.format3Num(dayBean1.getCoins()));
        tv_coins_middle.setText("X" + OtherUtils.format3Num(dayBean2.getCoins()));
        tv_coins_bottom.setText("X" + OtherUtils.format3Num(dayBean3.getCoins()));

        tv_coins_rmb_top.setText("(价值" + dayBean1.getCoins_rmb() + "元)");
        tv_coins_rmb_middle.setText("(价值" + dayBean2.getCoins_rmb() + "元)");
        tv_coins_rmb_bottom.setText("(价值" + dayBean3.getCoins_rmb() + "元)");

        tv_diamond_top.setText("X" + OtherUtils.format3Num(dayBean1.getDiamond()));
        tv_diamond_middle.setText("X" + OtherUtils.format3Num(dayBean2.getDiamond()));
        tv_diamond_bottom.setText("X" + OtherUtils.format3Num(dayBean3.getDiamond()));

        tv_diamond_rmb_top.setText("(价值" + dayBean1.getDiamond_rmb() + "元)");
        tv_diamond_rmb_middle.setText("(价值" + dayBean2.getDiamond_rmb() + "元)");
        tv_diamond_rmb_bottom.setText("(价值" + dayBean3.getDiamond_rmb() + "元)");

        tv_room_bullet_top.setText("X" + OtherUtils.format3Num(dayBean1.getRoom_bullet()));
        tv_room_bullet_middle.setText("X" + OtherUtils.format3Num(dayBean2.getRoom_bullet()));
        tv_room_bullet_bottom.setText("X" + OtherUtils.format3Num(dayBean3.getRoom_bullet()));

        tv_room_bullet_rmb_top.setText("(价值" + dayBean1.getRoom_bullet_rmb() + "元)");
        tv_room_bullet_rmb_middle.setText("(价值" + dayBean2.getRoom_bullet_rmb() + "元)");
        tv_room_bullet_rmb_bottom.setText("(价值" + dayBean3.getRoom_bullet_rmb() + "元)");

        tv_broadcast_bullet_top.setText("X" + OtherUtils.format3Num(dayBean1.getBroadcast_bullet()));
        tv_broadcast_bullet_middle.setText("X" + OtherUtils.format3Num(dayBean2.getBroadcast_bullet()));
        tv_broadcast_bullet_bottom.setText("X" + OtherUtils.format3Num(dayBean3.getBroadcast_bullet()));

        tv_broadcast_bullet_rmb_top.setText("(价值" + dayBean1.getBroadcast_bullet_rmb() + "元)");
        tv_broadcast_bullet_rmb_middle.setText("(价值" + dayBean2.getBroadcast_bullet_rmb() + "元)");
        tv_broadcast_bullet_rmb_bottom.setText("(价值" + dayBean3.getBroadcast_bullet_rmb() + "元)");

        tv_broadcast_bullet_horn_top.setText("X" + OtherUtils.format3Num(dayBean1.getSpeaker()));
        tv_broadcast_bullet_horn_middle.setText("X" + OtherUtils.format3Num(dayBean2.getSpeaker()));
        tv_broadcast_bullet_horn_bottom.setText("X" + OtherUtils.format3Num(dayBean3.getSpeaker()));

        tv_broadcast_bullet_horn_rmb_top.setText("(价值" + dayBean1.getSpeaker_rmb() + "元)");
        tv_broadcast_bullet_horn_rmb_middle.setText("(价值" + dayBean2.getSpeaker_rmb() + "元)");
        tv_broadcast_bullet_horn_rmb_bottom.setText("(价值" + dayBean3.getSpeaker_rmb() + "元)");


        // The free-photo count is substituted into the vip_free_private_photo format string, so
        // that resource's placeholder must accept the getter's type or String.format throws.
        tv_num1.setText(String.format(getResources().getString(R.string.vip_free_private_photo), dayBean1.getFree_photo()));
        tv_num2.setText(String.format(getResources().getString(R.string.vip_free_private_photo), dayBean2.getFree_photo()));
        tv_num3.setText(String.format(getResources().getString(R.string.vip_free_private_photo), dayBean3.getFree_photo()));

    }

    /**
     * Tier cards pass indexes 0 to 2 and duration buttons 0 to 3; these indexes are what the
     * selection methods store. The confirm button starts payment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip_type_normal:
                onSelectVipType(0);
                break;
            case R.id.vip_type_senior:
                onSelectVipType(1);
                break;
            case R.id.vip_type_diamond:
                onSelectVipType(2);
                break;
            case R.id.tv_time1:
                onSelecteTime(0);
                break;

            case R.id.tv_time2:
                onSelecteTime(1);
                break;

            case R.id.tv_time3:
                onSelecteTime(2);
                break;

            case R.id.tv_time4:
                onSelecteTime(3);
                break;
            case R.id.tv_sure_openVip:
                doPay();
                break;
        }
    }

    /**
     * Highlights the chosen duration button, stores its index in time_id and shows the total for
     * the current tier. Because it reprices at once, it needs a loaded user with level data and
     * pay config.
     */
    private void onSelecteTime(int id) {
        TextView[] array = new TextView[]{tv_time1, tv_time2, tv_time3, tv_time4};
        for (int i = 0; i < array.length; i++) {
            TextView view = array[i];
            if (i == id) {
                view.setTextColor(getResources().getColor(R.color.colorControlNormal));
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.cz_vip_shijian_selected));
            } else {
                view.setTextColor(getResources().getColor(R.color.white));
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.cz_vip_shijian_default));
            }
        }
        time_id = "" + id;
        // Total = price of level entry (type_id - 1) × vip value at index id. For example, type_id
        // "2" and id 3, with entry 1 priced "25" and vip entry 3 of "12", show 300. Both strings
        // must parse as int.
        int price = Integer.valueOf(user.getVip_level_data().get(Integer.valueOf(Integer.valueOf(type_id)) - 1).getPrice()) * Integer.valueOf(user.getPay_config().getVip().get(id));
        tv_price.setText(price + "");
    }

    /**
     * Highlights one of the three tier cards, stores id + 1 in type_id and reprices with the
     * current duration. For example, id 2 with time_id "0", entry 2 priced "50" and vip entry 0 of
     * "1" shows 50.
     */
    private void onSelectVipType(int id) {
        view.findViewById(R.id.vip_type_normal).setBackgroundResource(id == 0 ? R.drawable.cz_vip_selected : R.drawable.cz_vip_default);
        view.findViewById(R.id.vip_type_senior).setBackgroundResource(id == 1 ? R.drawable.cz_vip_selected : R.drawable.cz_vip_default);
        view.findViewById(R.id.vip_type_diamond).setBackgroundResource(id == 2 ? R.drawable.cz_vip_selected : R.drawable.cz_vip_default);
        type_id = "" + (id + 1);
        int price = Integer.valueOf(user.getVip_level_data().get(id).getPrice()) * Integer.valueOf(user.getPay_config().getVip().get(Integer.valueOf(time_id)));
        tv_price.setText(price + "");
    }

    /**
     * Starts payment for the selected tier, duration and method. It returns without doing anything
     * before a reply arrives, when the pay config is missing, or when no methods are listed.
     */
    private void doPay() {
        if (user == null || user.getPay_config() == null) {
            return;
        }
        // price is the tier's unit price, not the product on screen. The duration travels
        // separately as vip_time, and most helpers receive both along with type_id and the pay
        // config id.
        int price = Integer.parseInt(user.getVip_level_data().get(Integer.valueOf(Integer.valueOf(type_id)) - 1).getPrice());
        int vip_time = Integer.parseInt(user.getPay_config().getVip().get(Integer.valueOf(time_id)));
        // This check also guarantees that typeAdapter exists, because setData creates it only for
        // a non-empty list.
        if (user.getPay_type_list() == null || user.getPay_type_list().size() == 0) {
            return;
        }
        // Any exception thrown while starting a payment, such as a null code, is printed and
        // swallowed, leaving the screen unchanged.
        try {
            // The adapter's selected position indexes the same list the grid shows; it defaults to
            // 0.
            User.PayTypeListBean payTypeListBean = user.getPay_type_list().get(typeAdapter.getType());
            // Codes are compared case-insensitively, and a code with no branch does nothing.
            // Several codes share one helper class, and each helper receives the whole list entry.
            if (payTypeListBean.getCode().equalsIgnoreCase("xqt_wx_wap")) {
                XqtWebWXPayHelper xqtWebWXPayHelper = new XqtWebWXPayHelper();
                xqtWebWXPayHelper.startVipPay(mActivity, price, type_id, vip_time, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("qf_wx_qr")) {
                QfWxPayHelper qfWxPayHelper = new QfWxPayHelper();
                qfWxPayHelper.startVipPay(mActivity, price, type_id, vip_time, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("sheng_wx_wap")) {
                ShengWxPayHelper shengWxPayHelper = new ShengWxPayHelper();
                shengWxPayHelper.startVipPay(mActivity, price, type_id, vip_time, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("alipay")) {
                AliPayHelper aliPayHelper = new AliPayHelper();
                aliPayHelper.startVipPay(mActivity, price, type_id, vip_time, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("qpay")) {
                QWalletPayHelper qWalletPayHelper = new QWalletPayHelper();
                qWalletPayHelper.startVipPay(mActivity, price, type_id, vip_time, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("aibei")) {
                AibeiPayHelper aibeiPayHelper = new AibeiPayHelper();
                aibeiPayHelper.startVipPay(mActivity, price, type_id, vip_time, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("aibei_wx")) {
                // isWXAppInstalled returns true, after showing a toast, when WeChat is missing or
                // reports support level 0; payment starts only when it returns false. The same
                // guard precedes pullmi_wx, xqt2_wx_wap, wx and xz_wx.
                boolean flag = isWXAppInstalled();
                if (!flag) {
                    AibeiPayHelper aibeiPayHelper = new AibeiPayHelper();
                    aibeiPayHelper.startVipPay(mActivity, price, type_id, vip_time, user.getPay_config().getId(), payTypeListBean);
                }
            } else if (payTypeListBean.getCode().equalsIgnoreCase("aibei_ali")) {
                AibeiPayHelper aibeiPayHelper = new AibeiPayHelper();
                aibeiPayHelper.startVipPay(mActivity, price, type_id, vip_time, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("aibei_tenpay")) {
                AibeiPayHelper aibeiPayHelper = new AibeiPayHelper();
                aibeiPayHelper.startVipPay(mActivity, price, type_id, vip_time, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("aibei_bank")) {
                AibeiPayHelper aibeiPayHelper = new AibeiPayHelper();
                aibeiPayHelper.startVipPay(mActivity, price, type_id, vip_time, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("aibei_jd")) {
                AibeiPayHelper aibeiPayHelper = new AibeiPayHelper();
                aibeiPayHelper.startVipPay(mActivity, price, type_id, vip_time, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("aibei_qpay")) {
                AibeiPayHelper aibeiPayHelper = new AibeiPayHelper();
                aibeiPayHelper.startVipPay(mActivity, price, type_id, vip_time, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("pullmi_wx")) {
                boolean flag = isWXAppInstalled();
                if (!flag) {
                    PullMiPayHelper pullMiPayHelper = new PullMiPayHelper();
                    pullMiPayHelper.startVipPay(mActivity, price, type_id, vip_time, user.getPay_config().getId(), payTypeListBean);
                }
            } else if (payTypeListBean.getCode().equalsIgnoreCase("pullmi_ali")) {
                PullMiPayHelper pullMiPayHelper = new PullMiPayHelper();
                pullMiPayHelper.startVipPay(mActivity, price, type_id, vip_time, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("tongle_wx")) {
                TongLePayHelper tongLePayHelper = new TongLePayHelper();
                tongLePayHelper.startVipPay(mActivity, price, type_id, vip_time, user.getPay_config().getId(), payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("xqt2_wx_wap")) {
                boolean flag = isWXAppInstalled();
                if (!flag) {
                    Xqt2PayHelper aibeiPayHelper = new Xqt2PayHelper();
                    aibeiPayHelper.startVipPay(mActivity, price, type_id, vip_time, user.getPay_config().getId(), payTypeListBean);
                }
            } else if (payTypeListBean.getCode().equalsIgnoreCase("wx")) {
                boolean flag = isWXAppInstalled();
                if (!flag) {
                    WeChatPayHelper weChatPayHelper = new WeChatPayHelper();
                    weChatPayHelper.startVipPay(mActivity, price, type_id, vip_time, user.getPay_config().getId(), payTypeListBean);
                }
            } else if (payTypeListBean.getCode().equalsIgnoreCase("xz_wx")) {
                boolean flag = isWXAppInstalled();
                if (!flag) {
                    XzPayHelper xzPayHelper = new XzPayHelper();
                    // This helper is called through startPay rather than startVipPay and receives
                    // neither type_id nor vip_time. Only price, the pay config id, the literal 1
                    // and the entry are passed.
                    xzPayHelper.startPay(mActivity, price, user.getPay_config().getId(), 1, payTypeListBean);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grid adapter over the reply's payment methods. It tracks one selected position and draws a
     * check image on that cell; the fragment's item click listener changes the selection.
     */
    class TypeAdapter extends BaseAdapter {
        private Context context;
        private List<User.PayTypeListBean> typeList;
        /**
         * Selected position, 0 by default so the first method is preselected. setType does not
         * check bounds.
         */
        private int type = 0;

        TypeAdapter(Context context, List<User.PayTypeListBean> stringList) {
            this.typeList = stringList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position; doPay reads entries from user.getPay_type_list()
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled cells through a ViewHolder stored as the view tag, then sets the label
         * and icon by payment code and the check image by the selection. A code with no branch
         * keeps whatever label and icon the reused cell or the layout already had.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (typeList.get(position) != null) {
                ViewHolder viewHolder;
                if (convertView == null) {
                    // Inflated without a parent, so the root layout params from the item XML are
                    // not applied by the grid.
                    convertView = LayoutInflater.from(context).inflate(R.layout.recharge_type_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.radioButton = (ImageView) convertView.findViewById(R.id.btn_type);
                    viewHolder.imageView_type = (ImageView) convertView.findViewById(R.id.imageView_type);
                    viewHolder.textView_type = (TextView) convertView.findViewById(R.id.textView_type);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // Codes are matched case-insensitively. Several codes share the same label and
                // icon, so two methods can look identical in the grid.
                if (typeList.get(position).getCode().equalsIgnoreCase("xqt_wx_wap")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("qf_wx_qr")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx_scan));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("sheng_wx_wap")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("xqt_ali_app")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("qpay")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_qq));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_wx")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_ali")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_tenpay")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_cft));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_caifutong));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_bank")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_bank_union));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_yinlian));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_jd")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_jd));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_jingdong));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_qpay")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_qq));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("pullmi_wx")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("pullmi_ali")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("tongle_wx")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("xqt2_wx_wap")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("wx")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("xz_wx")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                }
                // The selected cell gets cz_vip_zffs_selected and every other cell the normal
                // check image; notifyDataSetChanged after setType is what redraws this.
                viewHolder.radioButton.setImageDrawable(context.getResources().getDrawable(type == position ? R.drawable.cz_vip_zffs_selected : R.drawable.icon_chongzhi_gouxuan_normal));
                return convertView;
            }
            return null;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        class ViewHolder {
            ImageView radioButton;
            ImageView imageView_type;
            TextView textView_type;
        }
    }

    /**
     * Returns true when WeChat cannot take the payment, either because it is not installed or
     * because getWXAppSupportAPI reports 0, and shows a toast for each case first. Returns false
     * when WeChat is ready, and callers proceed only then.
     */
    private boolean isWXAppInstalled() {
        // Creates the OpenSDK handle with the app id from Constants, with signature checking
        // enabled by the last argument.
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, Constants._APP_ID_WECHAT_, true);
        if (!api.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast(mActivity, "请先安装微信", Toast.LENGTH_SHORT).show();
            return true;
        } else if (api.getWXAppSupportAPI() == 0) {
            ToastUtils.getInstance().showToast(mActivity, "请先更新微信", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Pads counts below 10 with two non-breaking spaces (U+00A0). For example, 7 yields two such
     * spaces followed by "7", while 12 yields "12". Negative values are below 10 and are padded
     * too.
     */
    private String getOrderlyFreePhotoText(int num) {
        if (num < 10) {
            return String.valueOf('\u00a0') + String.valueOf('\u00a0') + num;
        } else {
            return "" + num;
        }
    }
}
