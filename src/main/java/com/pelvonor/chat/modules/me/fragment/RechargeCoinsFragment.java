/*
 * Shows the user's coin balance, a grid of recharge packages, a grid of payment methods and a
 * rotating line of recent recharge notices, then starts a payment with the chosen package and
 * method. Each onResume calls initData, which fetches one User object; its response handler calls
 * setData, which rebuilds both adapters and starts the notice rotation on the Handler. The shared
 * state is the user field, written by the response and read by setData, the Handler and doPay,
 * together with the two adapters' selected positions. doPay passes the selected package price and
 * the pay_config id to the helper class that matches the chosen method's code.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.AutoVerticalScrollTextView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PayConfig;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.CoinsDetailActivity;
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

import java.util.List;

import org.json.JSONObject;

public class RechargeCoinsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Inflated root kept across onCreateView calls, so initView finds widgets and attaches
     * listeners only on the first inflation and a recreated view reuses the same widgets.
     */
    private View view;
    private Activity mActivity;
    private TextView tv_money;
    private ScrollGrideView gridView_recharge;
    private ScrollGrideView gridView_type;
    /**
     * Both adapters are replaced on every successful fetch, so a selection made before a refresh
     * is reset to each adapter's starting position.
     */
    private PayAdapter payAdapter;
    private TypeAdapter typeAdapter;
    private int type;
    /**
     * Origin tag read from the fragment arguments in onCreate and appended to every data request
     * as the created_in parameter; stays the empty string when the fragment has no arguments.
     */
    private String created_in = "";

    /**
     * Stores created_in in the argument Bundle rather than a field so the value survives the
     * fragment being recreated by the system; onCreate reads it back.
     */
    public static RechargeCoinsFragment newInstance(String created_in) {
        RechargeCoinsFragment rechargeCoinsFragment = new RechargeCoinsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("created_in", created_in);
        rechargeCoinsFragment.setArguments(bundle);
        return rechargeCoinsFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the context for the loading popup, adapters, toasts and payment helpers, all of
        // which are used from callbacks after attach.
        mActivity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Overwrites the empty default only when arguments exist, so fragments built without
            // newInstance send an empty origin tag.
            created_in = bundle.getString("created_in");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The null check makes repeated onCreateView calls return the same view instead of
        // inflating and wiring a second copy.
        if (view == null) {
            view = inflater.inflate(R.layout.item_fragment_charge_coins, null);
            initView();
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so the balance and lists reflect a payment finished in
        // another screen as soon as this one returns.
        initData();
        // When data is already held from an earlier resume, the rotation restarts at once with it;
        // the fresh response will send the message again, and the handler's removeMessages call
        // collapses the two into a single repeating chain.
        if (user != null) {
            handler.sendEmptyMessage(MESSAGE_WHAT_SHOW_RECHARGE_INFO);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing pending messages stops the self-reposting rotation while the screen is hidden;
        // onResume or setData restarts it.
        handler.removeMessages(MESSAGE_WHAT_SHOW_RECHARGE_INFO);
    }

    private AutoVerticalScrollTextView tv_noti;

    private void initView() {
        tv_noti = (AutoVerticalScrollTextView) view.findViewById(R.id.msg_top_notify_title);

        tv_money = (TextView) view.findViewById(R.id.tv_money);
        view.findViewById(R.id.btn_bill).setOnClickListener(this);

        gridView_recharge = (ScrollGrideView) view.findViewById(R.id.gridView_recharge);
        // A package tap only moves the highlight; nothing is charged until the pay button runs
        // doPay, which reads the stored position.
        gridView_recharge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((PayAdapter) parent.getAdapter()).setSelected(position);
                ((PayAdapter) parent.getAdapter()).notifyDataSetChanged();
            }
        });

        gridView_type = (ScrollGrideView) view.findViewById(R.id.gridView_type);

        view.findViewById(R.id.btn_pay).setOnClickListener(this);

        if (type == 2) {
            view.findViewById(R.id.btn_bill).setVisibility(View.GONE);
            view.findViewById(R.id.iv_bill).setVisibility(View.GONE);
        }
    }

    /**
     * Message code shared by onResume, onPause, setData and the handler; it identifies the single
     * repeating rotation message.
     */
    private static final int MESSAGE_WHAT_SHOW_RECHARGE_INFO = 199;

    private void initData() {
        // The popup is hidden in both the success and error listeners, so every finished request
        // clears it.
        PopLoading.getInstance().setText("加载中").show(mActivity);

        // The pipe-separated names list the fields this screen reads back from the parsed User:
        // the recent notices, the coin balance, the payment methods and the package configuration.
        String data = "last_pay_list|coins|pay_type_list|pay_config&created_in_action=page&created_in=" + created_in;
        String url = ApiUtils.getApiUserInfo(data);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(mActivity);
                    // Parsing replaces user wholesale, so setData and later doPay always work on
                    // the latest response; a parse failure is caught and leaves the previous user
                    // and views as they were.
                    user = JSON.parseObject(response.toString(), User.class);
                    setData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure only the popup is hidden; user keeps its previous value, which may
                // still be null, in which case doPay returns without acting.
                PopLoading.getInstance().hide(mActivity);
            }
        });
        // A 5000 ms initial timeout with up to three retries, passed to Volley's
        // DefaultRetryPolicy with a backoff multiplier of 1.0.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private User user;
    /**
     * Count of rotation steps shown so far; taken modulo the notice list size to pick the next
     * notice, so it keeps growing but the index stays in range.
     */
    private long number = 0;
    // Cycles through the recent recharge notices every 3 seconds
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_WHAT_SHOW_RECHARGE_INFO:
                    try {
                        // Clearing queued copies first keeps exactly one rotation chain alive even
                        // when onResume and setData both send the message.
                        handler.removeMessages(MESSAGE_WHAT_SHOW_RECHARGE_INFO);
                        tv_noti.next();
                        if (user.getLast_pay_list() != null && user.getLast_pay_list().size() != 0) {
                            // Index is number modulo list size: with three notices and number 4,
                            // notice 1 is shown; notices are rendered as HTML.
                            tv_noti.setText(Html.fromHtml((user.getLast_pay_list().get((int) (number % user.getLast_pay_list().size())))));
                        }
                        // Advancing the counter even when the list is empty keeps the step count
                        // consistent once notices arrive.
                        number++;
                        // Reposting itself after 3000 ms is what makes the rotation continue; an
                        // exception thrown earlier in this block skips the repost and ends the
                        // chain until the next resume or fetch.
                        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_SHOW_RECHARGE_INFO, 3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    private void setData() {
        // Coins are formatted by OtherUtils.format3Num before display.
        tv_money.setText(OtherUtils.format3Num(user.getCoins()));

        if (user.getPay_config() != null) {
            // The new PayAdapter picks its starting highlight from the config and saved
            // preference; without a pay_config no adapter is created, and doPay's null checks stop
            // before touching it.
            payAdapter = new PayAdapter(mActivity, user.getPay_config());
            gridView_recharge.setAdapter(payAdapter);
            payAdapter.notifyDataSetChanged();
        }

        if (user.getPay_type_list() != null && user.getPay_type_list().size() > 0) {
            // typeAdapter is created only when methods exist; doPay checks the same list before
            // using typeAdapter, so the two stay consistent.
            typeAdapter = new TypeAdapter(mActivity, user.getPay_type_list());
            gridView_type.setAdapter(typeAdapter);
            gridView_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position indexes the same pay_type_list that doPay reads, so the
                    // adapter's type is a direct list index.
                    typeAdapter.setType(position);
                    typeAdapter.notifyDataSetChanged();
                }
            });
            typeAdapter.notifyDataSetChanged();
        }

        // Starts the notice rotation right away while the screen is shown (onResume starts it
        // otherwise); later steps repost themselves every 3000 ms.
        if (isResumed()) {
            handler.sendEmptyMessage(MESSAGE_WHAT_SHOW_RECHARGE_INFO);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bill:
                // Opens the coin transaction history screen.
                startActivity(new Intent(mActivity, CoinsDetailActivity.class));
                break;
            case R.id.btn_pay:
                doPay();
                break;
        }
    }

    private void doPay() {
        // The user and pay_config checks come first so payAdapter is never read when it was not
        // created; the bounds check rejects a stored position of -1 or one past the end of the
        // package list.
        if (user == null || user.getPay_config() == null || user.getPay_config().getList() == null || user.getPay_config().getList().size() <= payAdapter.getSelected() || payAdapter.getSelected() < 0) {
            return;
        }

        // Saves the chosen package position so the next PayAdapter highlights it again, provided
        // the position still fits the new list.
        PreferenceManager.getInstance().setRechargePreSelected(payAdapter.getSelected());
        // The charge amount is the rmb value of the highlighted package, passed unchanged to every
        // helper.
        int price = user.getPay_config().getList().get(payAdapter.getSelected()).getRmb();

        // Guards the typeAdapter use below, which exists only when this list is non-empty.
        if (user.getPay_type_list() == null || user.getPay_type_list().size() == 0) {
            return;
        }

        try {
            // Method codes are compared ignoring case; a code with no matching branch starts no
            // payment and shows nothing, and any exception from a helper is caught and printed.
            User.PayTypeListBean payTypeListBean = user.getPay_type_list().get(typeAdapter.getType());
            // Every helper gets the same arguments: the host activity, the price, the pay_config
            // id, the constant 1 and the chosen method entry.
            if (payTypeListBean.getCode().equalsIgnoreCase("xqt_wx_wap")) {
                XqtWebWXPayHelper webWXPayHelper = new XqtWebWXPayHelper();
                webWXPayHelper.startPay(mActivity, price, user.getPay_config().getId(), 1, payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("qf_wx_qr")) {
                QfWxPayHelper payHelper = new QfWxPayHelper();
                payHelper.startPay(mActivity, price, user.getPay_config().getId(), 1, payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("sheng_wx_wap")) {
                // Amounts of 5000 or more are refused for this method with a toast; for example
                // 4999 proceeds and 5000 does not.
                if (price >= 5000) {
                    ToastUtils.getInstance().showToast(mActivity, "当前数额太大,请选择其他支付方式");
                } else {
                    ShengWxPayHelper weChatPayHelper = new ShengWxPayHelper();
                    weChatPayHelper.startPay(mActivity, price, user.getPay_config().getId(), 1, payTypeListBean);
                }
            } else if (payTypeListBean.getCode().equalsIgnoreCase("alipay")) {
                AliPayHelper aliPayHelper = new AliPayHelper();
                aliPayHelper.startPay(mActivity, price, user.getPay_config().getId(), 1, payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("qpay")) {
                QWalletPayHelper qWalletPayHelper = new QWalletPayHelper();
                qWalletPayHelper.startPay(mActivity, price, user.getPay_config().getId(), 1, payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("aibei")) {
                AibeiPayHelper aibeiPayHelper = new AibeiPayHelper();
                aibeiPayHelper.startPay(mActivity, price, user.getPay_config().getId(), 1, payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("aibei_wx")) {
                // isWXAppInstalled returns true when WeChat is missing or too old, so the negation
                // starts this payment only when WeChat is installed and reports a nonzero
                // supported API level; otherwise the user sees a toast.
                if (!isWXAppInstalled()) {
                    //Aibei微信支付
                    AibeiPayHelper aibeiPayHelper = new AibeiPayHelper();
                    aibeiPayHelper.startPay(mActivity, price, user.getPay_config().getId(), 1, payTypeListBean);
                }
            } else if (payTypeListBean.getCode().equalsIgnoreCase("aibei_ali")) {
                AibeiPayHelper aibeiPayHelper = new AibeiPayHelper();
                aibeiPayHelper.startPay(mActivity, price, user.getPay_config().getId(), 1, payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("aibei_tenpay")) {
                AibeiPayHelper aibeiPayHelper = new AibeiPayHelper();
                aibeiPayHelper.startPay(mActivity, price, user.getPay_config().getId(), 1, payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("aibei_bank")) {
                AibeiPayHelper aibeiPayHelper = new AibeiPayHelper();
                aibeiPayHelper.startPay(mActivity, price, user.getPay_config().getId(), 1, payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("aibei_jd")) {
                AibeiPayHelper aibeiPayHelper = new AibeiPayHelper();
                aibeiPayHelper.startPay(mActivity, price, user.getPay_config().getId(), 1, payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("aibei_qpay")) {
                AibeiPayHelper aibeiPayHelper = new AibeiPayHelper();
                aibeiPayHelper.startPay(mActivity, price, user.getPay_config().getId(), 1, payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("pullmi_wx")) {
                if (!isWXAppInstalled()) {
                    //PullMi微信支付
                    PullMiPayHelper pullMiPayHelper = new PullMiPayHelper();
                    pullMiPayHelper.startPay(mActivity, price, user.getPay_config().getId(), 1, payTypeListBean);
                }
            } else if (payTypeListBean.getCode().equalsIgnoreCase("pullmi_ali")) {
                PullMiPayHelper pullMiPayHelper = new PullMiPayHelper();
                pullMiPayHelper.startPay(mActivity, price, user.getPay_config().getId(), 1, payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("tongle_wx")) {
                TongLePayHelper tongLePayHelper = new TongLePayHelper();
                tongLePayHelper.startPay(mActivity, price, user.getPay_config().getId(), 1, payTypeListBean);
            } else if (payTypeListBean.getCode().equalsIgnoreCase("xqt2_wx_wap")) {
                if (!isWXAppInstalled()) {
                    //Xqt2微信支付
                    Xqt2PayHelper xqt2PayHelper = new Xqt2PayHelper();
                    xqt2PayHelper.startPay(mActivity, price, user.getPay_config().getId(), 1, payTypeListBean);
                }

            } else if (payTypeListBean.getCode().equalsIgnoreCase("wx")) {
                // Same WeChat check as the other WeChat-based codes; the payment is skipped with a
                // toast when it fails.
                if (!isWXAppInstalled()) {
                    //本地微信支付
                    WeChatPayHelper weChatPayHelper = new WeChatPayHelper();
                    weChatPayHelper.startPay(mActivity, price, user.getPay_config().getId(), 1, payTypeListBean);
                }
            } else if (payTypeListBean.getCode().equalsIgnoreCase("xz_wx")) {
                if (!isWXAppInstalled()) {
                    //微信支付
                    XzPayHelper xzPayHelper = new XzPayHelper();
                    xzPayHelper.startPay(mActivity, price, user.getPay_config().getId(), 1, payTypeListBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns true (after showing a toast) when WeChat is missing or too old
    private boolean isWXAppInstalled() {
        boolean result = false;
        // A fresh API object is built on each check with the app id from Constants.
        IWXAPI _api = WXAPIFactory.createWXAPI(mActivity, Constants._APP_ID_WECHAT_, true);
        if (!_api.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast(mActivity, "请先安装微信", Toast.LENGTH_SHORT).show();
        } else if (_api.getWXAppSupportAPI() == 0) {
            ToastUtils.getInstance().showToast(mActivity, "请先更新微信", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        // result is true only when WeChat is present and usable, so the returned value is its
        // negation.
        return !result;
    }

    /**
     * Grid adapter over the package list in pay_config; it keeps the highlighted position that
     * doPay reads.
     */
    class PayAdapter extends BaseAdapter {
        private PayConfig payConfig;
        private Context context;
        /**
         * Position in pay_config's list, not an id; -1 means no package chosen, which doPay
         * rejects.
         */
        private int selected = -1;

        PayAdapter(Context context, PayConfig payConfig) {
            this.context = context;
            this.payConfig = payConfig;
            // Starts from the server's checked_id as a position, then prefers the saved position
            // when it is not -1 and is below the list size: with four packages a saved 2 wins, a
            // saved 5 leaves checked_id.
            selected = payConfig.getChecked_id();
            int pre_selected = PreferenceManager.getInstance().getRechargePreSelect();
            if (pre_selected != -1 && pre_selected < payConfig.getList().size()) {
                selected = pre_selected;
            }
        }

        @Override
        public int getCount() {
            // Reports zero rows when the config or its list is missing, so the grid shows nothing
            // instead of failing.
            return payConfig != null && payConfig.getList() != null ? payConfig.getList().size() : 0;
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself; callers read package data from pay_config directly
            // rather than through getItem.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Views are recycled through the ViewHolder tag, so every branch below sets both
            // visibility and colours to undo a previous row's state.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_recharge_grid_item, null);
                viewHolder = new ViewHolder();
                viewHolder.textView_rmb = (TextView) view.findViewById(R.id.textView_rmb);
                viewHolder.textView_coin = (TextView) view.findViewById(R.id.textView_coin);
                viewHolder.textView_coin_encourage = (TextView) view.findViewById(R.id.textView_coin_encourage);
                viewHolder.linear_root = (LinearLayout) view.findViewById(R.id.linear_root);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            try {
                // Price shows as the rmb value with a yuan suffix, coins through format3Num with a
                // coin suffix.
                viewHolder.textView_rmb.setText(payConfig.getList().get(i).getRmb() + "元");
                viewHolder.textView_coin.setText(OtherUtils.format3Num(payConfig.getList().get(i).getCoin()) + "金币");

                // The bonus line is shown only for a non-empty intro and hidden otherwise, so
                // recycled rows never keep an old intro.
                if (payConfig.getList().get(i).getIntro() != null && !"".equals(payConfig.getList().get(i).getIntro())) {
                    viewHolder.textView_coin_encourage.setVisibility(View.VISIBLE);
                    viewHolder.textView_coin_encourage.setText(payConfig.getList().get(i).getIntro());
                } else {
                    viewHolder.textView_coin_encourage.setVisibility(View.GONE);
                }

                // The selected row gets the chosen background and brighter text colours; all
                // others get the normal set.
                if (i == selected) {
                    viewHolder.linear_root.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_chongzhi_chose_selected));
                    viewHolder.textView_coin.setTextColor(getContext().getResources().getColor(R.color.white80));
                    viewHolder.textView_coin_encourage.setTextColor(getContext().getResources().getColor(R.color.white));
                } else {
                    viewHolder.linear_root.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_chongzhi_chose_normal));
                    viewHolder.textView_coin.setTextColor(getContext().getResources().getColor(R.color.white60));
                    viewHolder.textView_coin_encourage.setTextColor(getContext().getResources().getColor(R.color.chat_gift_select_bg));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }

        public int getSelected() {
            return selected;
        }

        class ViewHolder {
            LinearLayout linear_root;
            TextView textView_rmb;
            TextView textView_coin;
            TextView textView_coin_encourage;
        }
    }

    /**
     * Grid adapter over pay_type_list; it maps each method code to a label and icon and holds the
     * checked position doPay uses.
     */
    class TypeAdapter extends BaseAdapter {
        private List<User.PayTypeListBean> typeList;
        private Context context;
        /**
         * Defaults to 0, so the first method is checked whenever a new adapter is built.
         */
        private int type = 0;

        TypeAdapter(Context context, List<User.PayTypeListBean> stringList) {
            this.typeList = stringList;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the list directly; setData creates this adapter only for a non-empty list.
            return typeList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Null entries in the list get no row view.
            if (typeList.get(i) == null) {
                return null;
            }
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.recharge_type_item, null);
                viewHolder = new ViewHolder();
                viewHolder.radioButton = (ImageView) view.findViewById(R.id.btn_type);
                viewHolder.imageView_type = (ImageView) view.findViewById(R.id.imageView_type);
                viewHolder.textView_type = (TextView) view.findViewById(R.id.textView_type);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Codes are matched ignoring case, in the same spelling doPay uses, so the label shown
            // and the helper started come from the same code.
            if (typeList.get(i).getCode().equalsIgnoreCase("xqt_wx_wap")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("qf_wx_qr")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx_scan));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("sheng_wx_wap")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("xqt_ali_app")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("alipay")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("qpay")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_qq));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("aibei")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("aibei_wx")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("aibei_ali")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("aibei_tenpay")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_cft));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_caifutong));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("aibei_bank")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_bank_union));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_yinlian));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("aibei_jd")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_jd));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_jingdong));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("aibei_qpay")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_qq));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("pullmi_wx")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("pullmi_ali")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("tongle_wx")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("xqt2_wx_wap")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("wx")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("xz_wx")) {
                viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            }

            // The check icon marks only the row whose position equals type; other rows show the
            // unchecked icon, which also resets recycled views.
            viewHolder.radioButton.setImageDrawable(type == i ? context.getResources().getDrawable(R.drawable.icon_chongzhi_gouxuan_hover) : context.getResources().getDrawable(R.drawable.icon_chongzhi_gouxuan_normal));
            return view;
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
}
