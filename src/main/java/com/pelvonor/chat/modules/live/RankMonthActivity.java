package com.pelvonor.chat.modules.live;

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
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RankReceiveVip;
import com.pelvonor.chat.modules.live.adapter.RankinglistAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

/**
 * Last month's wealth rank, in full: the rank of the month that has ended, with the rules line
 * above.
 */
public class RankMonthActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {

    private LRecyclerView listView;
    private LRecyclerViewAdapter listAdapter;
    private RankinglistAdapter adapter;
    private TextView header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_list);
        ((TextView) findViewById(R.id.title)).setText("上月榜单");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        header = (TextView) findViewById(R.id.s_list_header);

        listView = (LRecyclerView) findViewById(R.id.s_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RankinglistAdapter(this, null);
        adapter.setDataType("rich_rank");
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
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiRankLast("&type=month"), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    RankReceiveVip rank = JSON.parseObject(response.toString(), RankReceiveVip.class);
                    adapter.clear();
                    if (rank.getList() != null) {
                        adapter.addAll(rank.getList());
                    }
                    header.setText(rank.getIntro());
                    header.setVisibility(rank.getIntro() != null && !rank.getIntro().isEmpty() ? View.VISIBLE : View.GONE);
                    listAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listView.refreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listView.refreshComplete();
                MySingleton.showVolleyError(RankMonthActivity.this, error);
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
