/*
 * Lets the user pick a job from a list loaded from the server and returns the chosen name. Loading
 * starts on the first window focus gain, guarded by needRefresh so that later focus changes do not
 * reload. The JSON response is parsed into a User, whose job list feeds the GridView adapter.
 * Tapping an item returns its name under the "job" key with RESULT_OK and closes the screen; back
 * closes it without a result.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.adapter.EditInfomationJobListAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

public class EditInformationJobActivity extends BaseActivity implements View.OnClickListener {

    private GridView listView;
    private EditInfomationJobListAdapter adapter = new EditInfomationJobListAdapter(this);
    /**
     * Set to false after the first load; any later focus change leaves the list alone.
     */
    private boolean needRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_edit_information_job_activity);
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
        ((TextView) findViewById(R.id.title)).setText("职业");
        findViewById(R.id.backBtn).setOnClickListener(this);
        // No confirm button, because tapping an item already returns the choice.
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        listView = (GridView) findViewById(R.id.job_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(EditInformationJobActivity.this, EditInformationActivity.class);
                Bundle b = new Bundle();
                // The returned value is the name of the tapped adapter item.
                b.putString("job", adapter.getItem(position).getName());
                intent.putExtras(b);
                setResult(RESULT_OK, intent);
                finish();
            }
        });


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;

        }
    }

    private void setData() {
        // Takes the job list from the User parsed in initData.
        adapter.setData(user.getJob_list());
        adapter.notifyDataSetChanged();

    }

    private void initData() {
        // Shows a loading popup that both response paths hide.
        PopLoading.getInstance().setText("加载中").show(this);
        String params = "job_list";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    PopLoading.getInstance().hide(EditInformationJobActivity.this);
                    user = JSON.parseObject(jsonObject.toString(), User.class);
                    setData();

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure shows a toast, while a network error below only hides the
                    // popup, leaving the grid empty.
                    ToastUtils.getInstance().showToast(EditInformationJobActivity.this, "加载失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(EditInformationJobActivity.this);

            }
        });
        // 5000 ms initial timeout, up to 3 retries, backoff multiplier 1.0.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    /**
     * Results delivered to this activity are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
