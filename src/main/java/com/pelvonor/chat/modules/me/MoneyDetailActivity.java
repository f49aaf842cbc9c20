package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.R;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log_list;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.adapter.DayAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

/**
 * One's points (money): the balance and what was earned on each of the last days; a day opens its
 * detail (DayEarnDetaillActivity).
 */
public class MoneyDetailActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {

    private LRecyclerView listView;
    private LRecyclerViewAdapter listAdapter;
    private DayAdapter adapter;
    private TextView header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_list);
        ((TextView) findViewById(R.id.title)).setText("积分明细");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        header = (TextView) findViewById(R.id.s_list_header);
        User user = UserHelper.getInstance().getUser();
        if (user != null) {
            header.setText("我的积分：" + user.getMoney());
        }

        listView = (LRecyclerView) findViewById(R.id.s_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DayAdapter(this, 1);
        listAdapter = new LRecyclerViewAdapter(adapter);
        listView.setAdapter(listAdapter);
        listView.setOnRefreshListener(this);
        initData();
    }

    @Override
    public void onRefresh() {
        initData();
    }

    private void initData() {
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiRankLastDaysMoney(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(MoneyDetailActivity.this, response)) {
                        if (response.has("money")) {
                            header.setText("我的积分：" + response.getString("money"));
                        }
                        Coin_log_list list = JSON.parseObject(response.toString(), Coin_log_list.class);
                        adapter.clear();
                        if (list != null && list.getCoin_log_list() != null) {
                            adapter.addAll(list.getCoin_log_list());
                        }
                        listAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listView.refreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listView.refreshComplete();
                MySingleton.showVolleyError(MoneyDetailActivity.this, error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            finish();
        }
    }
}
