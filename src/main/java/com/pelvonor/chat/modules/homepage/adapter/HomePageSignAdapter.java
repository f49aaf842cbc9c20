/*
 * A WealthWomenAdapter that loads its own rows: the constructor sends a task_list request, and the
 * answer replaces whatever rows the adapter holds and redraws. A missing "task_list" key leaves
 * the adapter empty. A parse failure is printed and swallowed, and a network error is ignored, so
 * the rows stay as they were. Because the request starts in the constructor, each new instance
 * sends one.
 */
package com.pelvonor.chat.modules.homepage.adapter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.TaskList;
import com.pelvonor.chat.modules.me.adapter.WealthWomenAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

/**
 * The day-to-day tasks of the sign dialog: the same rows as the task list, loaded by the adapter
 * itself when the dialog makes it.
 */
public class HomePageSignAdapter extends WealthWomenAdapter {

    public HomePageSignAdapter(Context context) {
        super(context);
        load();
    }

    private void load() {
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo("task_list"), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Clearing first keeps a second answer from stacking onto the first.
                    clear();
                    if (response.has("task_list")) {
                        addAll(JSON.parseArray(response.get("task_list").toString(), TaskList.TaskListBean.class));
                    }
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // The timeout starts at 5 s and doubles on each of up to 3 retries, because the multiplier
        // is 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
