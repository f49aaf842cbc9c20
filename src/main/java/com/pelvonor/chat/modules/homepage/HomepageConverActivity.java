/*
 * Fills a two-column grid from the server's default background list and turns a tap into a save
 * request for that image's filename. The covers list is the one state shared by the grid adapter,
 * which draws it, and the click listener, which indexes it. initData replaces the list's contents
 * and then tells the wrapper to redraw. saveCover runs under a loading popup that its success and
 * error paths both hide first, and only a response that showErrorCode passes ends the screen.
 */
package com.pelvonor.chat.modules.homepage;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Image;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The recommended covers of the home page: the one picked becomes one's cover (background) and
 * the screen closes with RESULT_OK, so the page that opened it shows the new cover when it
 * resumes.
 */
public class HomepageConverActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read by position in CoverAdapter and in the click listener; only initData changes it,
     * clearing before it adds, so a reload never doubles the grid.
     */
    private final List<Image> covers = new ArrayList<>();
    private CoverAdapter adapter;
    /**
     * Wraps CoverAdapter; the LRecyclerView holds this wrapper, so redraws and the click listener
     * go through it.
     */
    private LRecyclerViewAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_list);
        ((TextView) findViewById(R.id.title)).setText("选择推荐封面");
        findViewById(R.id.backBtn).setOnClickListener(this);
        // s_activity_list is a shared list layout; the right button and header are hidden because
        // this screen uses neither.
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        findViewById(R.id.s_list_header).setVisibility(View.GONE);

        LRecyclerView listView = (LRecyclerView) findViewById(R.id.s_list);
        listView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new CoverAdapter();
        listAdapter = new LRecyclerViewAdapter(adapter);
        listView.setAdapter(listAdapter);
        listAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A click can come while the list is still empty or being replaced; checking
                // against covers keeps an out-of-range position from throwing.
                if (position >= 0 && position < covers.size()) {
                    saveCover(covers.get(position).getFilename());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        // Runs after the adapter and listener are in place so the answer has a grid to fill.
        initData();
    }

    private void initData() {
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo("default_background_list"), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // optJSONArray gives null when the key is missing or not an array, which
                    // leaves the grid empty rather than failing.
                    JSONArray list = response.optJSONArray("default_background_list");
                    covers.clear();
                    if (list != null) {
                        covers.addAll(JSON.parseArray(list.toString(), Image.class));
                    }
                    listAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(HomepageConverActivity.this, error);
            }
        });
        // With a 5000 ms timeout, 3 retries and multiplier 1.0, Volley grows the timeout by itself
        // on each retry, so attempts wait 5, 10, 20 and 40 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void saveCover(String filename) {
        String encoded;
        try {
            // Encoding keeps characters such as "&" or spaces in a filename from splitting the
            // query string it is appended to.
            encoded = URLEncoder.encode(filename, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encoded = filename;
        }
        PopLoading.getInstance().setText("正在保存").show(this);
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiBackgroundCreate("&filename=" + encoded), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PopLoading.getInstance().hide(HomepageConverActivity.this);
                // The save counts as done only when showErrorCode returns false; otherwise the
                // screen stays open for another pick.
                if (!MySingleton.showErrorCode(HomepageConverActivity.this, response)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(HomepageConverActivity.this);
                // A network failure keeps the screen open so the user can tap again.
                ToastUtils.getInstance().showToast(HomepageConverActivity.this, "保存失败，请重试");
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

    private class CoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the
            // inflated s_item_cover view itself is the ImageView that onBindViewHolder casts to.
            return new RecyclerView.ViewHolder(LayoutInflater.from(HomepageConverActivity.this).inflate(R.layout.s_item_cover, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OtherUtils.displayImage(HomepageConverActivity.this, covers.get(position).getFilename(), (ImageView) holder.itemView);
        }

        @Override
        public int getItemCount() {
            return covers.size();
        }
    }
}
