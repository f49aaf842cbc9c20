/*
 * Shows the user's own drift bottles in a paged pull-to-refresh list, where a tap opens a bottle's
 * content in a dialog, a long press offers deleting it, and the top-right button opens a
 * delete-all dialog. onCreate wires the views and listeners, then requests page 1. The refresh and
 * load-more listeners set mPage before calling refreshOnlineCount. Each reply or failure ends in
 * setListLoadComplete and updateState, which hide the loading indicators and pick the empty view,
 * the list and the top-right icon from the adapter's item count. Delete replies with status "ok"
 * edit the adapter and run updateState again.
 */
package com.pelvonor.chat.modules.drift_bottle;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MyBottle;
import com.pelvonor.chat.modules.drift_bottle.adapter.DriftBottleMyAdapter;
import com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleDeleteAllDialog;
import com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleMyBottleDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.Map;

import org.json.JSONObject;

public class DriftBottleMyBottleActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mNoBottle;
    private ImageView mCleanBottle;
    private DriftBottleMyAdapter mMyBottleAdapter;
    private LRecyclerView mMyBottleRecycleView;
    /**
     * Current 1-based page. Refresh resets it to 1, load-more increments it, and a failed load of
     * a later page steps it back.
     */
    private int mPage = 1;
    /**
     * Footer loading row, shown only while a page after the first is loading.
     */
    private LinearLayout mBootView;
    private View mInflate;
    private View viewLoading;
    private AnimationDrawable mDrawable;
    /**
     * Chooses the night styling in onCreate, the theme of the content dialog and the status-bar
     * style in onResume.
     */
    private boolean isDayTime;
    private static final String TAG = DriftBottleMyBottleActivity.class.getSimpleName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_drift_bottle);
        hideStatusBar();
        String mBg = null;
        if(getIntent()!=null){
            // A missing "isDaytime" extra falls back to OtherUtils.getTimeState(). A missing "bg"
            // extra leaves mBg null, so no background image is loaded.
            isDayTime = getIntent().getBooleanExtra("isDaytime", OtherUtils.getTimeState());
            mBg = getIntent().getStringExtra("bg");
        }else {
            isDayTime = OtherUtils.getTimeState();
        }
        View viewById = findViewById(R.id.floatTop);
        // On API 19 and up the top bar is made 44dp plus the status-bar height, so its content
        // sits below the status bar.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewById.getLayoutParams();
            layoutParams.height = OtherUtils.dpToPx(44) + ScreenUtil.getStatusBarHeight(this);
            viewById.setLayoutParams(layoutParams);
        }
        findViewById(R.id.backBtn).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.drift_bottle_mine));
        mCleanBottle = (ImageView) findViewById(R.id.top_right_img);
        mNoBottle = (RelativeLayout) findViewById(R.id.my_bottle_nodata);
        mMyBottleRecycleView = (LRecyclerView) findViewById(R.id.my_bottle_recycleview);
        viewLoading = findViewById(R.id.my_bottle_loading);
        // The spinner's background must be an AnimationDrawable. loadingView starts and stops it.
        mDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.iv_loading)).getBackground();
        SimpleItemAnimator mItemAnimator = (SimpleItemAnimator) mMyBottleRecycleView.getItemAnimator();
        // Turning off change animations lets rows redraw in place after notifyDataSetChanged
        // instead of cross-fading.
        mItemAnimator.setSupportsChangeAnimations(false);
        mItemAnimator.setChangeDuration(0);
        mMyBottleRecycleView.setHasFixedSize(true);

        mMyBottleRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mMyBottleAdapter = new DriftBottleMyAdapter(this);

        LRecyclerViewAdapter mLRecyclerViewAdapter = new LRecyclerViewAdapter(mMyBottleAdapter);
        mMyBottleRecycleView.setAdapter(mLRecyclerViewAdapter);
        // The footer is inflated against the content view for layout params but not attached
        // there, because addFooterView places it in the list.
        mInflate = LayoutInflater.from(this).inflate(R.layout.layout_recyclerview_footer_loading,
                (ViewGroup) findViewById(android.R.id.content), false);
        mBootView = (LinearLayout) mInflate.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mInflate);

        findViewById(R.id.rightBtn).setOnClickListener(this);
        // Listeners are registered before the first request. setDeleteState sees an empty adapter
        // here and shows the empty-state icon until data arrives.
        setFresh();
        setItemClick(mLRecyclerViewAdapter);
        setDeleteState();
        // mPage starts at 1, so this first call loads page 1 with the full-screen loading view.
        refreshOnlineCount();
        if(mBg!=null)OtherUtils.displayImage(this, mBg, (ImageView) findViewById(R.id.my_bottle_bg));
        // Night mode swaps the back icon, the title colour and the list and empty-view
        // backgrounds.
        if(!isDayTime){
            ((ImageView)findViewById(R.id.top_left_back_img)).setImageDrawable(getResources().getDrawable(R.drawable.icon_back_bai));
            title.setTextColor(getResources().getColor(R.color.white));
            mMyBottleRecycleView.setBackgroundResource(R.drawable.drift_bottle_content_night_bg);
            mNoBottle.setBackgroundResource(R.drawable.drift_bottle_content_night_bg);
        }
    }

    private void setFresh() {
        mMyBottleRecycleView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the reply clear the adapter before adding rows.
                mPage = 1;
                refreshOnlineCount();
            }
        });
        mMyBottleRecycleView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mPage++;
                refreshOnlineCount();
            }
        });

    }

    /**
     * Clicks go through the wrapping LRecyclerViewAdapter. Positions are read from
     * mMyBottleAdapter, and a null item is ignored.
     */
    private void setItemClick(LRecyclerViewAdapter mLRecyclerViewAdapter) {
        if (mLRecyclerViewAdapter != null) {
            mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    if (mMyBottleAdapter.getItem(position) != null) {
                        new DriftBottleMyBottleDialog(DriftBottleMyBottleActivity.this,
                                mMyBottleAdapter.getItem(position).getContent(), isDayTime).show();
                    }
                }

                @Override
                public void onItemLongClick(View view, final int position) {
                    // The position is captured at long-press time and used to read the item's id
                    // when Delete is chosen.
                    PopMenuView.getInstance().addMenu(getString(R.string.drift_bottle_delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mMyBottleAdapter.getItem(position) != null) {
                                // Only the id is relied on later. deleteBottle searches for that
                                // id again when the reply arrives, in case rows have moved.
                                deleteBottle(mMyBottleAdapter.getItem(position).getId(), position);
                            }
                        }
                    }).addMenu(getString(R.string.drift_bottle_cancle), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopMenuView.getInstance().close(DriftBottleMyBottleActivity.this);

                        }
                    }).show(DriftBottleMyBottleActivity.this);

                }
            });
        }
    }

    private void setDeleteState() {
        // The icon reflects whether any bottles exist. onClick likewise opens the delete-all
        // dialog only when the count is above zero.
        mCleanBottle.setImageDrawable(mMyBottleAdapter.getItemCount() > 0 ?
                getResources().getDrawable(R.drawable.icon_lantong) :
                getResources().getDrawable(R.drawable.icon_shanchu));
    }

    private void refreshOnlineCount() {
        // The full-screen loading view appears only when the list is empty, so a refresh over
        // existing rows keeps them visible.
        if (mMyBottleAdapter.getItemCount() == 0) {
            loadingView(true);
        }

        if (mPage != 1) {
            mBootView.setVisibility(View.VISIBLE);
        }
        String params = "&page=" + mPage;
        // requestPage pins the page this request was made for, so a reply that arrives after mPage
        // has moved on is dropped.
        final int requestPage = mPage;
        String url = ApiUtils.getApiBottleList(params);
        FastJsonRequest fastJsonRequest = new FastJsonRequest<MyBottle>(url, MyBottle.class, new HttpListenerWithHeaders<MyBottle>() {

            @Override
            public void onResponse(MyBottle myBottle, Map<String, String> headers) {
                // A reply for a page other than the current one is ignored. Page 1 replaces the
                // list and later pages append to it.
                if (requestPage != mPage)
                    return;
                // Page 1 replaces the list. If the reply body is null, the list stays cleared.
                if (mPage == 1)
                    mMyBottleAdapter.clear();
                if (myBottle != null) {
                    mMyBottleAdapter.addAllOnlineNumber(myBottle.getData());
                }
                setListLoadComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // Stepping back lets the next load-more retry the same page. For example, if page
                // 3 fails, mPage returns to 2 and the next load-more asks for page 3 again.
                if (mPage != 1)
                    mPage--;
                setListLoadComplete();
                Log.e(TAG, "-------------refreshOnlineCount--------onErrorResponse------");

            }
        });
        // 5000 ms timeout with 3 retries and a backoff multiplier of 1.0, so every attempt waits
        // the same 5 seconds.
        fastJsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(fastJsonRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                // Back simply finishes the activity.
                this.finish();
                break;
            case R.id.rightBtn:
                if (mMyBottleAdapter.getItemCount() > 0) {
                    new DriftBottleDeleteAllDialog(this).show();
                }
                break;
        }
    }


    /**
     * Clears every bottle on the server. Only a reply whose "status" is "ok" clears the adapter
     * and refreshes the view state.
     */
    public void deleteAllBottle() {
        String url = ApiUtils.getApiBottleClear();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Any other status, or a missing one, does nothing and shows no toast. Only a
                    // parse exception or a network error shows the failure toast.
                    if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                        ToastUtils.getInstance().showToast(DriftBottleMyBottleActivity.this, getResources().getString(R.string.drift_bottle_delete_success));
                        mMyBottleAdapter.clear();
                        updateState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.getInstance().showToast(DriftBottleMyBottleActivity.this, getResources().getString(R.string.drift_bottle_delete_fail));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                ToastUtils.getInstance().showToast(DriftBottleMyBottleActivity.this, getResources().getString(R.string.drift_bottle_delete_fail));

            }
        });
        // Same 5-second, 3-retry policy as the list request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * The row with the given id is looked up and removed when the reply arrives.
     */
    private void deleteBottle(final int id, final int position) {
        // The id goes into the query string, and the position argument is not used to pick the
        // row.
        String params = "&id=" + id;
        String url = ApiUtils.getApiBottleDelete(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                        ToastUtils.getInstance().showToast(DriftBottleMyBottleActivity.this, getResources().getString(R.string.drift_bottle_delete_success));
                        // Finds the first row with a matching id. If it is no longer present,
                        // nothing is removed, but the success toast has already been shown.
                        for (int i = 0; i < mMyBottleAdapter.getItemCount(); i++) {
                            if (mMyBottleAdapter.getItem(i) != null && mMyBottleAdapter.getItem(i).getId() == id) {
                                mMyBottleAdapter.delete(i);
                                break;
                            }
                        }
                        // The data set is re-notified after the removal, and updateState then
                        // switches to the empty view if this was the last row.
                        mMyBottleAdapter.notifyDataSetChanged();
                        updateState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.getInstance().showToast(DriftBottleMyBottleActivity.this, getResources().getString(R.string.drift_bottle_delete_fail));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                ToastUtils.getInstance().showToast(DriftBottleMyBottleActivity.this, getResources().getString(R.string.drift_bottle_delete_fail));

            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Shared ending for every list reply and failure. It hides the full-screen loader, updates the
     * empty view and icon, stops the pull-to-refresh indicator and hides the footer loader.
     */
    private void setListLoadComplete() {
        loadingView(false);
        updateState();

        mMyBottleRecycleView.refreshComplete();
        if (mBootView.getVisibility() == View.VISIBLE)
            mBootView.setVisibility(View.GONE);
    }

    /**
     * Keeps exactly one of the empty view and the list visible, based on the adapter count.
     * setVisibility is called only when the value actually changes.
     */
    private void updateState() {
        setDeleteState();
        if (mMyBottleAdapter.getItemCount() == 0) {
            if (mNoBottle.getVisibility() != View.VISIBLE)
                mNoBottle.setVisibility(View.VISIBLE);
            if (mMyBottleRecycleView.getVisibility() != View.GONE)
                mMyBottleRecycleView.setVisibility(View.GONE);
        } else {
            if (mNoBottle.getVisibility() != View.GONE)
                mNoBottle.setVisibility(View.GONE);
            if (mMyBottleRecycleView.getVisibility() != View.VISIBLE)
                mMyBottleRecycleView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Shows or hides the loading overlay and runs its frame animation only while the overlay is
     * visible.
     */
    private void loadingView(boolean b) {
        viewLoading.setVisibility(b ? View.VISIBLE : View.GONE);
        if (mDrawable != null) {
            if (b)
                mDrawable.start();
            else mDrawable.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status-bar style is reapplied on every resume, using the same day or night flag as
        // the rest of the screen.
        setStatusBarStyle(R.color.white, true, isDayTime);
    }
}
