/*
 * Lists the cities of one province and returns the one the user picks. onCreate reads the province
 * name and code from the intent and wires the RecyclerView to the province-list adapter, reused
 * here for cities. It then calls initData, which fetches city_list for that code behind a loading
 * popup. A tap on a row puts the province name and that row's name into the result with RESULT_OK
 * and finishes. Back finishes without setting a result.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Province;
import com.pelvonor.chat.modules.me.adapter.EditInfomationProvinceListAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.tencent.qcloud.timchat.Interface.OnItemTouchListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The cities of the province picked before ("province", "province_code" extras). Picking one
 * returns "province" and "city".
 */
public class EditInformationCityActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built at field initialisation with this activity as its context; the adapter uses the
     * context only when it creates rows, which happens after onCreate.
     */
    private final EditInfomationProvinceListAdapter adapter = new EditInfomationProvinceListAdapter(this);
    private String province;
    private String provinceCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_edit_information_location_activity);
        province = getIntent().getStringExtra("province");
        provinceCode = getIntent().getStringExtra("province_code");

        ((TextView) findViewById(R.id.title)).setText(province != null ? province : "选择城市");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.location_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemTouchListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                Intent intent = new Intent();
                intent.putExtra("province", province);
                // The row's name is the city; getItem throws for a position outside the loaded
                // list.
                intent.putExtra("city", adapter.getItem(position).getName());
                setResult(RESULT_OK, intent);
                finish();
            }

            // Long presses do nothing.
            @Override
            public void onLongItemClick(RecyclerView.ViewHolder vh, int position) {
            }
        });
        initData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            finish();
        }
    }

    private void initData() {
        PopLoading.getInstance().setText("加载中").show(this);
        // The code is appended as it is, so a missing extra puts the text null into the query.
        String url = ApiUtils.getApiUserInfo("city_list&province_code=" + provinceCode);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Hidden first, so the popup goes away even if parsing fails below.
                PopLoading.getInstance().hide(EditInformationCityActivity.this);
                try {
                    JSONArray cities = jsonObject.optJSONArray("city_list");
                    // With no city_list array the list keeps what it already showed, which is
                    // nothing on the first load.
                    if (cities != null) {
                        List<Province> list = JSON.parseArray(cities.toString(), Province.class);
                        adapter.setData(list);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(EditInformationCityActivity.this);
                MySingleton.showVolleyError(EditInformationCityActivity.this, volleyError);
            }
        });
        // 5000 ms timeout and 3 retries, with the timeout doubling on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
