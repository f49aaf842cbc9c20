/*
 * Shows one titled pull-to-refresh list and fills it from a url. A screen calls initList with its
 * title and row adapter, which sets the layout and wraps the adapter. A pull then runs onRefresh
 * and initData, which fetches getListUrl's JSON through the shared Volley queue and hands it to
 * the screen's showList. Either way the pull spinner is stopped afterwards, and a failure or a
 * showList exception is shown as a Volley error. initList must come before any load, because the
 * answer handlers use listView.
 */
package com.pelvonor.chat.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.R;
import com.pelvonor.chat.http.MySingleton;

import org.json.JSONObject;

/**
 * A titled screen of one pull-to-refresh list (s_activity_list) whose rows are loaded from one
 * url: the screen gives its title, adapter, url and how an answer becomes rows.
 */
public abstract class BaseListActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {

    protected LRecyclerView listView;
    protected LRecyclerViewAdapter listAdapter;
    protected TextView header;

    /**
     * Shows the list screen with this title and these rows.
     */
    protected void initList(String title, RecyclerView.Adapter adapter) {
        setContentView(R.layout.s_activity_list);
        ((TextView) findViewById(R.id.title)).setText(title);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        header = (TextView) findViewById(R.id.s_list_header);

        listView = (LRecyclerView) findViewById(R.id.s_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // LRecyclerView is given the library's wrapping adapter, not the screen's adapter
        // directly.
        listAdapter = new LRecyclerViewAdapter(adapter);
        listView.setAdapter(listAdapter);
        listView.setOnRefreshListener(this);
    }

    /** Where the rows are loaded from. */
    protected abstract String getListUrl();

    /** Puts the rows of one answer into the list. */
    protected abstract void showList(JSONObject response) throws Exception;

    @Override
    public void onRefresh() {
        initData();
    }

    /**
     * Loads the list again.
     */
    public void initData() {
        // A null body makes Volley send this request as a GET.
        JsonObjectRequest request = new JsonObjectRequest(getListUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    showList(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception in showList is reported like a bad answer, wrapped as a
                    // ParseError, and the spinner is still stopped below.
                    MySingleton.showVolleyError(BaseListActivity.this, new ParseError(e));
                }
                listView.refreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listView.refreshComplete();
                MySingleton.showVolleyError(BaseListActivity.this, error);
            }
        });
        // Each try waits 5000 ms and up to 3 retries follow; with multiplier 1.0 Volley doubles
        // the wait on each retry, giving 5, 10, 20 and 40 seconds.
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
