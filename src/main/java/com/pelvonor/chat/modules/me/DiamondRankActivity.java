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
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.DiamondRankList;
import com.pelvonor.chat.modules.me.adapter.DiamondRankAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

/**
 * The diamond rank: who ranks where, and the prize one can collect (DiamondRankAdapter's rows,
 * whose prize dialog reloads the rank through initData).
 */
public class DiamondRankActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {

    private LRecyclerView listView;
    private LRecyclerViewAdapter listAdapter;
    private DiamondRankAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_list);
        ((TextView) findViewById(R.id.title)).setText("钻石榜");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        findViewById(R.id.s_list_header).setVisibility(View.GONE);

        listView = (LRecyclerView) findViewById(R.id.s_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DiamondRankAdapter(this);
        listAdapter = new LRecyclerViewAdapter(adapter);
        listView.setAdapter(listAdapter);
        listView.setOnRefreshListener(this);
        initData();
    }

    @Override
    public void onRefresh() {
        initData();
    }

    /**
     * Loads the rank again.
     */
    public void initData() {
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiRankDiamond(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(DiamondRankActivity.this, response)) {
                        DiamondRankList rank = JSON.parseObject(response.toString(), DiamondRankList.class);
                        adapter.clear();
                        if (rank != null && rank.getList() != null) {
                            adapter.addAll(rank.getList());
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
                MySingleton.showVolleyError(DiamondRankActivity.this, error);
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
