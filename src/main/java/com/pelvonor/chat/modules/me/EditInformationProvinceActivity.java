/*
 * Shows a province list loaded from the server and leads on to city selection. The list is
 * requested once, when the window first gains focus, and handed to the adapter. Tapping a row
 * starts EditInformationCityActivity with the province name and code. When that screen returns
 * RESULT_OK, this screen passes the province and city back to its own caller and finishes.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditInformationProvinceActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * True until the first load. It is cleared right after initData, so later focus gains, such as
     * returning from the city screen, do not load the list again.
     */
    private boolean needRefresh = true;
    private EditInfomationProvinceListAdapter adapter = new EditInfomationProvinceListAdapter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_edit_information_location_activity);
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (needRefresh && hasFocus) {
            initData();
            needRefresh = false;
        }
    }

    private void initView() {

        TextView titleTxt = (TextView) findViewById(R.id.title);
        titleTxt.setText("选择省份");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.location_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Turns off change animations so rows refresh in place when the data set is replaced.
        SimpleItemAnimator mItemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        mItemAnimator.setSupportsChangeAnimations(false);
        mItemAnimator.setChangeDuration(0);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemTouchListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                Intent intent = new Intent(EditInformationProvinceActivity.this, EditInformationCityActivity.class);
                // The city screen opens only while the inherited user field is set; otherwise the
                // tap does nothing.
                if (EditInformationProvinceActivity.this.user != null) {
                    intent.putExtra("province", adapter.getItem(position).getName());
                    intent.putExtra("province_code", adapter.getItem(position).getCode());
                    EditInformationProvinceActivity.this.startActivityForResult(intent, 0);
                }
            }

            @Override
            public void onLongItemClick(RecyclerView.ViewHolder vh, int position) {

            }

        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    /**
     * Only notifies the adapter; the rows were handed over earlier through adapter.setData.
     */
    private void setData() {
        adapter.notifyDataSetChanged();
    }

    //获得加载地址列表信息
    private void initData() {
        PopLoading.getInstance().setText("加载中").show(this);
        String params = "province_list";
        String url = ApiUtils.getApiUserInfo(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The loading popup is hidden before parsing. A missing province_list key
                    // therefore leaves the popup closed and the list empty, with the JSONException
                    // only printed.
                    PopLoading.getInstance().hide(EditInformationProvinceActivity.this);
                    List<Province> province_list = JSON.parseArray(jsonObject.getJSONArray("province_list").toString(), Province.class);
                    adapter.setData(province_list);
                    setData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On network failure only the popup is hidden and no message appears. needRefresh
                // is already false, so the list is not requested again.
                PopLoading.getInstance().hide(EditInformationProvinceActivity.this);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK is forwarded whatever the request code, and data is expected to be
        // non-null then. Province and city are copied from the city screen's result into this
        // screen's result.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(EditInformationProvinceActivity.this, EditInformationActivity.class);
            Bundle b = new Bundle();
            b.putString("province", data.getStringExtra("province"));
            b.putString("city", data.getStringExtra("city"));
            intent.putExtras(b);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


}
