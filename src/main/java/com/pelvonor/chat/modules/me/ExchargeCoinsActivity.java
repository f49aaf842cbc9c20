/*
 * Lets the user trade points for coins using a table supplied by the server. Each resume loads the
 * coin balance, the exchange ratio and the option list, and rebuilds mList from that list in the
 * same order. MyAdaptor draws the options in a grid and records which one is chosen. The confirm
 * button looks up the matching entry in money_exchange and sends its amount in one exchange
 * request. The exchanging flag blocks a second request until the first answers, and a successful
 * answer updates the balance and reloads the screen.
 */
package com.pelvonor.chat.modules.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Money_exchange;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExchargeCoinsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Points amount of the chosen option. It is set when the selected cell is drawn or tapped,
     * then parsed again in exChargeCoins just before sending; that last value is the one used.
     */
    private long money = 0;//财富
    private MyAdaptor myAdaptor;
    /**
     * Display rows built from money_exchange's list in the same order, so an index here also
     * indexes that list.
     */
    private ArrayList<PayDataList> mList = new ArrayList<>();
    /**
     * Null until the first load succeeds; exChargeCoins sends nothing while it is null.
     */
    private Money_exchange money_exchange;
    /**
     * True from the moment an exchange request is queued until its success or error listener runs.
     */
    private boolean exchanging = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_excharge_coins_activity2);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the balance and options are fetched again after the user
        // returns from AuthNameActivity.
        initData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("积分兑换金币");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        findViewById(R.id.btn_sure_charge).setOnClickListener(this);
        myAdaptor = new MyAdaptor(this);
        GridView gridView = (GridView) findViewById(R.id.gridView_me_excharge_core);
        gridView.setAdapter(myAdaptor);
    }

    private void initData() {
        // The loading popup is shown on every load here, including the reload after a successful
        // exchange.
        PopLoading.getInstance().setText("加载中").show(this);
        String params = "money|money_exchange_data";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    PopLoading.getInstance().hide(ExchargeCoinsActivity.this);
                    User user = JSON.parseObject(jsonObject.toString(), User.class);
                    ((TextView) (findViewById(R.id.tv_coins))).setText(OtherUtils.defaultformatMoney(String.valueOf(user.getMoney())));
                    // The same JSON is parsed a second time, this time into the exchange table.
                    money_exchange = JSON.parseObject(jsonObject.toString(), Money_exchange.class);
                    ((TextView) findViewById(R.id.tv_ratio)).setText(money_exchange.getMoney_exchange_data().getRatio());
                    // Cleared before refilling so that a reload does not duplicate options.
                    mList.clear();
                    for (Money_exchange.MoneyExchangeDataBean.ListBean listBean : money_exchange.getMoney_exchange_data().getList()) {
                        // Each option becomes two labels: the coin amount with 金币 and the points
                        // amount with 积分, formatted by format3Num. A coin or money value that is
                        // not numeric throws out of the loop, and the notify below is skipped.
                        mList.add(new PayDataList(OtherUtils.format3Num(Long.valueOf(listBean.getCoin())) + "金币", OtherUtils.format3Num(Long.valueOf(listBean.getMoney())) + "积分"));
                    }
                    myAdaptor.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(ExchargeCoinsActivity.this);
                MySingleton.showVolleyError(null, volleyError);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.btn_sure_charge:
                exChargeCoins();
                break;
            default:
                break;
        }
    }

    /**
     * 积分兑换金币
     */
    private void exChargeCoins() {
        // Ignores taps while a request is pending, so a double tap sends only one exchange.
        if (exchanging) {
            return;
        }
        int selected = myAdaptor.selected;
        // selected starts at 1, so with a one-option table (size 1) nothing is sent until the user
        // taps that option and selected becomes 0.
        if (money_exchange == null || selected < 0 || selected >= mList.size()) {
            return;
        }
        try {
            // The amount is taken from the raw list entry, not from the formatted label in mList.
            // A value that does not parse ends the attempt before the flag is set.
            money = Long.parseLong(money_exchange.getMoney_exchange_data().getList().get(selected).getMoney());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The amount travels as a query parameter; an option worth 1000 points adds &money=1000.
        String params = "&money=" + money;
        String url = ApiUtils.getApiPayExchange(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Cleared before parsing so an exception below cannot leave exchanging stuck at
                // true.
                exchanging = false;
                try {
                    if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                        // getString throws when msg is absent, so a success response without msg
                        // goes to the catch and skips the balance update and the reload.
                        String msg = jsonObject.getString("msg");
                        // The new balance is read from the exchange response itself and shown at
                        // once, then reloaded by initData below.
                        User user = JSON.parseObject(jsonObject.toString(), User.class);
                        if (user != null) {
                            TextView tv_coins = (TextView) findViewById(R.id.tv_coins);
                            if (tv_coins != null) {
                                tv_coins.setText(OtherUtils.defaultformatMoney(String.valueOf(user.getMoney())));
                            }
                        }
                        if (msg != null && !msg.trim().isEmpty()) {
                            ToastUtils.getInstance()
                                    .showToast(ExchargeCoinsActivity.this, msg, Toast.LENGTH_LONG)
                                    .show();
                        }
                        initData();
                    } else {
                        String err_code = "";
                        if (jsonObject.has("err_code")) {
                            err_code = jsonObject.getString("err_code");
                        }

                        String err_msg = "";
                        if (jsonObject.has("err_msg")) {
                            err_msg = jsonObject.getString("err_msg");
                        }
                        // The empty default for err_code keeps this String switch from throwing.
                        // Both setup codes open a dialog that leads to AuthNameActivity.
                        switch (err_code) {
                            case "no_auth":
                            case "no_bank_id":
                                PopConfirmView.getInstance()
                                        .setText(err_msg)
                                        .setYesClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                startActivity(new Intent(ExchargeCoinsActivity.this, AuthNameActivity.class));
                                            }
                                        })
                                        .setYesText("去设置")
                                        .show(ExchargeCoinsActivity.this);
                                break;
                            default:
                                if (err_msg != null) {
                                    ToastUtils.getInstance()
                                            .showToast(ExchargeCoinsActivity.this, err_msg, Toast.LENGTH_LONG)
                                            .show();
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                exchanging = false;
                MySingleton.showVolleyError(null, volleyError);
            }
        });

        // No retries, so a timed-out exchange is not sent again. The flag is set only right before
        // queueing, so every early return above leaves it false.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        exchanging = true;
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    class MyAdaptor extends BaseAdapter {
        private Context context;
        /**
         * Index of the highlighted option, starting at the second entry; only the confirm path
         * checks it against mList's size.
         */
        private int selected = 1;

        MyAdaptor(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public PayDataList getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView textView_rmb;
            TextView textView_coin;
            LinearLayout linear_root;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Inflated without a parent. The holder is stored as the view's tag so recycled
                // cells skip the findViewById lookups.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_excharge_corn_grideview, null);
                viewHolder = new ViewHolder();
                viewHolder.textView_rmb = (TextView) convertView.findViewById(R.id.tv_rmb);
                viewHolder.textView_coin = (TextView) convertView.findViewById(R.id.tv_coin);
                viewHolder.linear_root = (LinearLayout) convertView.findViewById(R.id.ll_root);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                // The coin label goes into tv_rmb and the points label into tv_coin.
                viewHolder.textView_rmb.setText(getItem(position).getCoreMoney());
                viewHolder.textView_coin.setText(getItem(position).getJifen());
                // Drawing the selected cell also writes money, so money follows the highlighted
                // option after each redraw. A parse error is caught after the colours are already
                // set.
                if (position == selected) {
                    viewHolder.linear_root.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.me_excharge_corn_item_bg_pressed));
                    viewHolder.textView_rmb.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.textView_coin.setTextColor(context.getResources().getColor(R.color.white80));
                    money = Long.parseLong(money_exchange.getMoney_exchange_data().getList().get(position).getMoney());
                } else {
                    viewHolder.linear_root.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.me_excharge_corn_item_bg_normal));
                    viewHolder.textView_rmb.setTextColor(context.getResources().getColor(R.color.global_color));
                    viewHolder.textView_coin.setTextColor(context.getResources().getColor(R.color.black9));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new listener is attached on each bind, since a recycled view may now show a
            // different position.
            viewHolder.linear_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected = position;
                    if (money_exchange != null) {
                        money = Long.parseLong(money_exchange.getMoney_exchange_data().getList().get(position).getMoney());
                    }
                    // Redraws every cell so the previous selection loses its highlight.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the two preformatted labels of one option; instances are built only in initData.
     */
    class PayDataList {
        public String coreMoney;
        public String jifen;

        public PayDataList(String coreMoney, String jifen_money) {
            this.coreMoney = coreMoney;
            this.jifen = jifen_money;
        }

        public String getCoreMoney() {
            return coreMoney;
        }

        public String getJifen() {
            return jifen;
        }
    }

}
