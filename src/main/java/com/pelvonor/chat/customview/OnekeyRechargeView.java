/*
 * Shows a reusable full-screen dialog for quick recharge: the user picks one of up to two price
 * tiers and a payment channel, then confirms to start payment. show() builds the dialog if needed,
 * displays it at once and fetches the user's pay config and pay-type list; setData() fills the
 * tier buttons and the channel list when that response arrives. onClick() updates the selected
 * amount, opens the full recharge screen, or hands the amount and the selected channel to
 * doPay_type(). That method dispatches to a helper class chosen by the channel code. A single
 * shared instance holds all of this state, so callers chain getInstance(), the setters and then
 * show().
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.R;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PayConfig;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.RechargeActivity;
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
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.timchat.Interface.OnItemTouchListener;

import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for every button in the dialog, so onClick() tells the buttons apart
 * by view id.
 */
public class OnekeyRechargeView implements View.OnClickListener {

    /**
     * The shared instance created lazily by getInstance(). It keeps its fields between uses, apart
     * from those that getInstance() and dismissal reset.
     */
    private static OnekeyRechargeView _instance = null;
    private Context context;
    private Dialog dialog;
    private View.OnClickListener onYesClickListener;
    private View.OnClickListener onDismissClickListener;
    private RecyclerView mRechargeRecyclerview;
    private TextView tv_tip;
    private TextView tv_no_money;
    private PayConfig payConfig;
    /**
     * Amount in yuan of the selected tier. setData() sets it to the first tier, the tier buttons
     * change it, and "textView_ok" sends it to doPay_type(). It stays 0 if no tier was ever
     * loaded.
     */
    private int money;
    private String title;
    private LinearLayout btn_money_left;
    private LinearLayout btn_money_right;
    private TextView textView_rmb_left;
    private TextView textView_coins_left;
    private TextView textView_rmb_right;
    private TextView textView_coins_right;
    /**
     * Source tag sent with the info request and passed as the "from" extra when "btn_more" is
     * clicked. Both dismissal paths reset it to "".
     */
    private String created_in = "";

    private TypeAdapter typeAdapter;
    /**
     * Holds the parsed info response. It starts as an empty User, so doPay_type() sees no pay
     * types and returns early until a response has been parsed.
     */
    private User user = new User();

    /**
     * Clears the title and both listeners on every call, so any setter called before getInstance()
     * is lost. Call the setters after this method and before show().
     */
    public static OnekeyRechargeView getInstance() {
        if (_instance == null) {
            _instance = new OnekeyRechargeView();
        }
        _instance.title = "";
        _instance.onYesClickListener = null;
        _instance.onDismissClickListener = null;
        return _instance;
    }

    /**
     * An empty string leaves the layout's own text in tv_no_money; show() only copies a non-empty
     * title.
     */
    public OnekeyRechargeView setTitle(String str) {
        title = str;
        return _instance;
    }

    /**
     * Builds the dialog on the first call after a dismissal, because dismissal sets dialog to
     * null. It then registers the reset-on-dismiss listener, starts the async load and shows the
     * dialog before any data has arrived.
     */
    public void show(Context c, String created_in) {
        context = c;
        // A null created_in keeps the previous tag rather than clearing it.
        if (created_in != null) {
            this.created_in = created_in;
        }
        if (dialog == null) {
            // With no context there is nothing to inflate into. The method returns here before
            // loading or showing anything.
            if (context == null) {
                return;
            }
            View inflate = LayoutInflater.from(context).inflate(R.layout.onekey_recharge_layout, null);
            dialog = new Dialog(context, R.style.Dialog_Fullscreen);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(inflate);
            dialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Back and outside taps cannot close the dialog, so only btn_close, btn_more,
            // tv_one_key and textView_ok close it.
            dialog.setCancelable(false);

            btn_money_left = (LinearLayout) dialog.findViewById(R.id.btn_money_left);
            btn_money_right = (LinearLayout) dialog.findViewById(R.id.btn_money_right);
            textView_rmb_left = (TextView) dialog.findViewById(R.id.textView_rmb_left);
            textView_coins_left = (TextView) dialog.findViewById(R.id.textView_coins_left);
            textView_rmb_right = (TextView) dialog.findViewById(R.id.textView_rmb_right);
            textView_coins_right = (TextView) dialog.findViewById(R.id.textView_coins_right);
            tv_no_money = (TextView) dialog.findViewById(R.id.tv_no_money);

            btn_money_left.setOnClickListener(this);
            btn_money_right.setOnClickListener(this);

            dialog.findViewById(R.id.btn_close).setOnClickListener(this);
            dialog.findViewById(R.id.btn_more).setOnClickListener(this);
            dialog.findViewById(R.id.tv_one_key).setOnClickListener(this);
            dialog.findViewById(R.id.textView_ok).setOnClickListener(this);

            mRechargeRecyclerview = (RecyclerView) dialog.findViewById(R.id.RecyclerView_charge_type);
            // Turning off change animations stops rows from flashing when a channel tap calls
            // notifyDataSetChanged().
            SimpleItemAnimator mItemAnimator = (SimpleItemAnimator) mRechargeRecyclerview.getItemAnimator();
            mItemAnimator.setSupportsChangeAnimations(false);
            mItemAnimator.setChangeDuration(0);
            mRechargeRecyclerview.setHasFixedSize(true);
            mRechargeRecyclerview.setLayoutManager(new LinearLayoutManager(context));
        }

        if (!"".equals(title)) {
            tv_no_money.setText(title);
        }

        // Resets the same fields that dismiss() resets, so a dismissal that skips dismiss() still
        // leaves the instance ready for the next show().
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                OnekeyRechargeView.this.dialog = null;
                OnekeyRechargeView.this.title = "";
                OnekeyRechargeView.this.created_in = "";
            }
        });

        // initData() only queues a request, so showDialog() runs first and the tiers and channels
        // appear later, once setData() runs in the response callback.
        initData();

        showDialog();
    }

    /**
     * Shows the loading popup and requests user info with the pay-type list and pay config. On
     * success it parses the response into user and calls setData().
     */
    private void initData() {
        PopLoading.getInstance().setText("加载中").show(context);
        // The pipe-separated field list and the created_in_action=box query pair go into
        // ApiUtils.getApiUserInfo(). An empty created_in is still appended as "created_in=".
        String params = "pay_type_list|pay_config&created_in_action=box&created_in=" + created_in;
        String infoUrl = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest infoRequest = new JsonObjectRequest(infoUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(context);
                    // A parse or setData() failure is only logged. The loader has already been
                    // hidden, and the dialog keeps its layout defaults.
                    user = JSON.parseObject(response.toString(), User.class);
                    setData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the loader is hidden and nothing else changes. The dialog
                // stays open, but no pay types are loaded, so confirming does nothing.
                PopLoading.getInstance().hide(context);
            }
        });
        // Each attempt waits 5000 ms. Up to 3 retries follow, and the backoff multiplier of 1.0
        // keeps the timeout at 5000 ms for every retry.
        infoRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(infoRequest);
    }

    /**
     * Copies the response into the view. Tier 0 goes to the left button and tier 1 to the right
     * button, and tiers beyond the second are ignored. A non-empty pay-type list gets a new
     * adapter with row 0 preselected.
     */
    private void setData() {
        payConfig = user.getPay_config();

        if (user.getPay_config() != null && user.getPay_config().getList() != null) {
            List<PayConfig.PayItem> list = user.getPay_config().getList();
            // The first tier becomes the default. For a list with rmb 6 then 30, money becomes 6
            // and the left button is marked selected.
            if (list.size() > 0) {
                PayConfig.PayItem payItem = list.get(0);
                money = payItem.getRmb();
                btn_money_left.setSelected(true);
                if (textView_rmb_left != null)
                    textView_rmb_left.setText(payItem.getRmb() + "元");
                if (textView_coins_left != null)
                    textView_coins_left.setText(payItem.getCoin() + "金币");
            }

            // The second tier only fills the right button's text. money changes to it only when
            // the user taps btn_money_right.
            if (list.size() > 1) {
                PayConfig.PayItem payItem = list.get(1);
                if (textView_rmb_right != null)
                    textView_rmb_right.setText(payItem.getRmb() + "元");
                if (textView_coins_right != null)
                    textView_coins_right.setText(payItem.getCoin() + "金币");
            }
        }

        // With a null or empty pay-type list no adapter is set, and doPay_type() then returns
        // without paying.
        if (user.getPay_type_list() != null && user.getPay_type_list().size() > 0) {
            typeAdapter = new TypeAdapter(context, user.getPay_type_list());
            mRechargeRecyclerview.setAdapter(typeAdapter);
            mRechargeRecyclerview.addOnItemTouchListener(new OnItemTouchListener(mRechargeRecyclerview) {

                @Override
                public void onLongItemClick(RecyclerView.ViewHolder vh, int position) {
                }

                @Override
                public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                    // Stores the tapped row as the chosen channel and rebinds every row so that
                    // only that row shows the check mark.
                    typeAdapter.setType(position);
                    typeAdapter.notifyDataSetChanged();
                }
            });
            typeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Assumes context is an Activity, and skips showing when that Activity is finishing.
     */
    public void showDialog() {
        if (dialog != null && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Clears dialog, title and created_in even when the Activity is finishing and the dialog was
     * not dismissed. The next show() therefore always builds a fresh dialog.
     */
    private void dismiss() {
        if (dialog != null && !((Activity) context).isFinishing()) {
            dialog.dismiss();
        }
        dialog = null;
        title = "";
        created_in = "";
    }

    /**
     * Close, "btn_more" and "tv_one_key" all dismiss the dialog and then notify the dismiss
     * listener. The tier buttons only change selection, and "textView_ok" starts payment.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_close:
                dismiss();
                if (onDismissClickListener != null) {
                    onDismissClickListener.onClick(view);
                }
                break;
            case R.id.btn_money_left:
                // The left tier needs at least one configured item. Otherwise the tap is ignored
                // and neither the selection nor money changes.
                if (payConfig != null && payConfig.getList() != null && payConfig.getList().size() != 0) {
                    money = payConfig.getList().get(0).getRmb();
                    btn_money_left.setSelected(true);
                    btn_money_right.setSelected(false);
                }
                break;
            case R.id.btn_money_right:
                // The right tier needs two or more items. With a single tier, tapping it leaves
                // the left tier selected.
                if (payConfig != null && payConfig.getList() != null && payConfig.getList().size() >= 2) {
                    money = payConfig.getList().get(1).getRmb();
                    btn_money_left.setSelected(false);
                    btn_money_right.setSelected(true);
                }
                break;
            case R.id.textView_ok:
                // Pays whatever money currently holds, which may still be 0 if no config arrived.
                doPay_type(money, view);
                break;
            case R.id.btn_more:
                intent = new Intent(context, RechargeActivity.class);
                // Opens the full recharge screen and passes the current source tag before
                // dismiss() resets it to "".
                intent.putExtra("from", created_in);
                context.startActivity(intent);
                dismiss();
                if (onDismissClickListener != null) {
                    onDismissClickListener.onClick(view);
                }
                break;
            case R.id.tv_one_key:
                intent = new Intent(context, RechargeActivity.class);
                // Opens the full recharge screen with the "pagerPosition" extra set to 1 instead
                // of a source tag.
                intent.putExtra("pagerPosition", 1);
                context.startActivity(intent);
                dismiss();
                if (onDismissClickListener != null) {
                    onDismissClickListener.onClick(view);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns at once when there is no pay-type list. Otherwise it dismisses the dialog, notifies
     * the yes listener and then matches the selected channel's code, ignoring case. An unmatched
     * code starts nothing, and any exception is logged and swallowed.
     */
    private void doPay_type(int num, View view) {
        if (user == null || user.getPay_type_list() == null || user.getPay_type_list().size() == 0) {
            return;
        }
        try {
            // Dismissal runs before the code check, so the dialog closes even when the chosen
            // channel is rejected below or matches no branch.
            dismiss();

            if (onYesClickListener != null) {
                onYesClickListener.onClick(view);
            }
            // Uses the adapter's selected row, which is 0 unless the user tapped another channel.
            User.PayTypeListBean bean = user.getPay_type_list().get(typeAdapter.getType());
            if (bean.getCode().equalsIgnoreCase("xqt_wx_wap")) {
                new XqtWebWXPayHelper().startPay((Activity) context, num, payConfig.getId(), 1, bean);
            } else if (bean.getCode().equalsIgnoreCase("qf_wx_qr")) {
                new QfWxPayHelper().startPay((Activity) context, num, payConfig.getId(), 1, bean);
            } else if (bean.getCode().equalsIgnoreCase("sheng_wx_wap")) {
                new ShengWxPayHelper().startPay((Activity) context, num, payConfig.getId(), 1, bean);
            } else if (bean.getCode().equalsIgnoreCase("alipay")) {
                new AliPayHelper().startPay((Activity) context, num, payConfig.getId(), 1, bean);
            } else if (bean.getCode().equalsIgnoreCase("qpay")) {
                new QWalletPayHelper().startPay((Activity) context, num, payConfig.getId(), 1, bean);
            } else if (bean.getCode().equalsIgnoreCase("aibei")) {
                new AibeiPayHelper().startPay((Activity) context, num, payConfig.getId(), 1, bean);
            } else if (bean.getCode().equalsIgnoreCase("aibei_wx")) {
                // For this code and the other codes guarded the same way, payment stops when
                // isWXAppInstalled() reports a problem. The user then sees only its toast, and the
                // dialog is already closed.
                if (isWXAppInstalled()) return;
                new AibeiPayHelper().startPay((Activity) context, num, payConfig.getId(), 1, bean);
            } else if (bean.getCode().equalsIgnoreCase("aibei_ali")) {
                new AibeiPayHelper().startPay((Activity) context, num, payConfig.getId(), 1, bean);
            } else if (bean.getCode().equalsIgnoreCase("aibei_tenpay")) {
                new AibeiPayHelper().startPay((Activity) context, num, payConfig.getId(), 1, bean);
            } else if (bean.getCode().equalsIgnoreCase("aibei_bank")) {
                new AibeiPayHelper().startPay((Activity) context, num, payConfig.getId(), 1, bean);
            } else if (bean.getCode().equalsIgnoreCase("aibei_jd")) {
                new AibeiPayHelper().startPay((Activity) context, num, payConfig.getId(), 1, bean);
            } else if (bean.getCode().equalsIgnoreCase("aibei_qpay")) {
                new AibeiPayHelper().startPay((Activity) context, num, payConfig.getId(), 1, bean);
            } else if (bean.getCode().equalsIgnoreCase("pullmi_wx")) {
                if (isWXAppInstalled()) return;
                new PullMiPayHelper().startPay((Activity) context, num, payConfig.getId(), 1, bean);
            } else if (bean.getCode().equalsIgnoreCase("pullmi_ali")) {
                new PullMiPayHelper().startPay((Activity) context, num, payConfig.getId(), 1, bean);
            } else if (bean.getCode().equalsIgnoreCase("tongle_wx")) {
                new TongLePayHelper().startPay((Activity) context, num, payConfig.getId(), 1, bean);
            } else if (bean.getCode().equalsIgnoreCase("xqt2_wx_wap")) {
                if (isWXAppInstalled()) return;
                new Xqt2PayHelper().startPay((Activity) context, num, payConfig.getId(), 1, bean);
            } else if (bean.getCode().equalsIgnoreCase("wx")) {
                if (isWXAppInstalled()) return;
                new WeChatPayHelper().startPay((Activity) context, num, payConfig.getId(), 1, bean);
            } else if (bean.getCode().equalsIgnoreCase("xz_wx")) {
                if (isWXAppInstalled()) return;
                new XzPayHelper().startPay((Activity) context, num, payConfig.getId(), 1, bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 检验是否安装微信；未安装或版本不支持时提示并返回 true
     */
    private boolean isWXAppInstalled() {
        // Creates an SDK handle with the app id from Constants. The true argument turns on the
        // SDK's signature check.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, Constants._APP_ID_WECHAT_, true);
        if (!msgApi.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast(context, "请先安装微信", Toast.LENGTH_SHORT).show();
        } else if (msgApi.getWXAppSupportAPI() == 0) {
            ToastUtils.getInstance().showToast(context, "请先更新微信", Toast.LENGTH_SHORT).show();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns the shared instance so calls can be chained. The yes listener runs after dismissal
     * and before the payment helper is started.
     */
    public OnekeyRechargeView setYesClickListener(View.OnClickListener onYesClickListener) {
        this.onYesClickListener = onYesClickListener;
        return _instance;
    }

    /**
     * This listener runs after dismissal for the close, "btn_more" and "tv_one_key" buttons, but
     * not after payment.
     */
    public OnekeyRechargeView setDismissClickListener(View.OnClickListener onDismissClickListener) {
        this.onDismissClickListener = onDismissClickListener;
        return _instance;
    }

    /**
     * Lists the payment channels. Each row shows a label and an icon chosen by the channel code,
     * and a check mark on the row whose position equals type.
     */
    class TypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<User.PayTypeListBean> typeList;
        /**
         * Position of the selected row. It starts at 0 and changes only through setType().
         * TypeAdapter never checks it against the list size.
         */
        private int type = 0;
        private Context context;

        TypeAdapter(Context context, List<User.PayTypeListBean> typeList) {
            this.typeList = typeList;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with a null parent, so the item layout's own root layout parameters are not
            // applied.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_recharge_type_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Maps each known code to a label string and an icon. Several codes share the same
            // label and icon. An unknown code sets neither, so a recycled holder keeps the text
            // and icon of the row it showed before.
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
            // The filled check-mark icon marks the selected row and the empty one marks every
            // other row, so only one row is checked.
            viewHolder.radioButton.setImageDrawable(context.getResources().getDrawable(type == position ? R.drawable.icon_chongzhi_gouxuan_hover : R.drawable.icon_chongzhi_gouxuan_normal));
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemCount() {
            return typeList.size();
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Caches the three views of a channel row: the check-mark image, the channel icon and the
         * channel label.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView radioButton;
            private ImageView imageView_type;
            private TextView textView_type;

            public ViewHolder(View itemView) {
                super(itemView);
                radioButton = (ImageView) itemView.findViewById(R.id.btn_type);
                imageView_type = (ImageView) itemView.findViewById(R.id.imageView_type);
                textView_type = (TextView) itemView.findViewById(R.id.textView_type);
            }
        }
    }

}
