/*
 * Runs a search screen whose one content container swaps between a tag fragment, a history
 * fragment and a result fragment, above which a horizontal strip lists viewed items loaded page by
 * page from the server. onCreate commits the tag fragment and then calls initData, which replaces
 * it with the history fragment in the same pass, and initViewedData requests page 1 of the strip.
 * Submitting through the button or the keyboard's search action stores the trimmed query in
 * ChatRepository and swaps in a result fragment. Clearing the field returns the container to
 * history. mViewdPage is shared by scroll-driven load-more and the request callbacks, which step
 * it back when a page is empty or fails.
 */
package com.pelvonor.chat.modules.search;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.search.adapter.SearchViewedAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Query field, assigned in onCreate and read by the search, clear and text-watch paths.
     */
    private EditText et_content;
    private FragmentManager fm;

    private RecyclerView mRecyclerView;
    private View clean;

    private SearchViewedAdapter mSearchViewedAdapter;

    private LinearLayout mViewedLinearLayout;
    /**
     * Page of the viewed strip to request next; 1 means the adapter is cleared before the response
     * is added.
     */
    private int mViewdPage = 1;

    private FragmentManager supportFragmentManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search2);
        hideStatusBar();

        View topview = findViewById(R.id.search_head_layout);
        // Grows the header by the status bar height so its 40dp of content sits below the bar,
        // since hideStatusBar is called just before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topview.getLayoutParams();
            layoutParams.height = OtherUtils.dpToPx(40) + ScreenUtil.getStatusBarHeight(this);
            topview.setLayoutParams(layoutParams);
        }

        findViewById(R.id.search_back).setOnClickListener(this);
        et_content = (EditText) findViewById(R.id.et_content);
        mViewedLinearLayout = (LinearLayout) findViewById(R.id.search_my_view_ll);

        et_content.addTextChangedListener(new EditChangedListener());
        et_content.setOnEditorActionListener(this);
        clean = findViewById(R.id.clean);
        clean.setOnClickListener(this);

        findViewById(R.id.btn_search).setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.search_my_view_recycleview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mSearchViewedAdapter = new SearchViewedAdapter(this);
        mRecyclerView.setAdapter(mSearchViewedAdapter);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Idle with no more room to scroll right means the user reached the strip's end,
                // so the next page is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !mRecyclerView.canScrollHorizontally(1)) {
                    onLoadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        supportFragmentManager = getSupportFragmentManager();
        // commitAllowingStateLoss does not throw if the state was already saved, at the cost that
        // this change may be lost on restore.
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_search_content, new SearchLabelFragment());
        fragmentTransaction.commitAllowingStateLoss();

        // The keyboard is opened 500 ms after onCreate instead of at once.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        OtherUtils.showSoftInputFromWindow(et_content);
                    }
                },
                500);

        initData();
        initViewedData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarStyle(R.color.white, true, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                finish();
                break;
            case R.id.btn_search:
                pressSearch();
                break;
            // Empties the field, puts the history fragment back and reopens the keyboard for a new
            // query.
            case R.id.clean: {
                et_content.setText("");
                initData();
                OtherUtils.showSoftInputFromWindow(this.et_content);
                break;
            }
        }
    }

    /**
     * A new SearchHistoryFragment replaces whatever the container shows, so its list is reread
     * from the repository each time. The viewed strip is then hidden only when the adapter exists
     * and holds no items; at onCreate time it is still empty, so the strip stays hidden until the
     * first response fills it.
     */
    private void initData() {
        fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SearchHistoryFragment fragment = new SearchHistoryFragment();
        ft.replace(R.id.fl_search_content, fragment);
        ft.commitAllowingStateLoss();

        if (mSearchViewedAdapter != null && mSearchViewedAdapter.getItemCount() == 0) {
            mViewedLinearLayout.setVisibility(View.GONE);
        } else {
            mViewedLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the untrimmed field text to the result fragment, whereas pressSearch stores the
     * trimmed text in history; it also hides the keyboard and the viewed strip.
     */
    public void startSearch() {
        OtherUtils.hideSoftInputFromWindow(et_content);

        SearchResultFragment fragment = SearchResultFragment.newInstance(et_content.getText().toString());
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        ft.replace(R.id.fl_search_content, fragment);
        ft.commitAllowingStateLoss();

        mViewedLinearLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the query "live_list_history&page=N" for the current mViewdPage and sends it through
     * the shared Volley queue.
     */
    private void initViewedData() {
        String params = "live_list_history&page=" + mViewdPage;

        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // showErrorCode returning false is taken as success; the body is then read as
                    // a User whose live_list_history feeds the strip.
                    if (!MySingleton.showErrorCode(SearchActivity.this, jsonObject)) {
                        User userHis = JSON.parseObject(jsonObject.toString(), User.class);
                        if (mViewdPage == 1) {
                            mSearchViewedAdapter.clear();
                        }
                        if (userHis != null && userHis.getLive_list_history() != null && userHis.getLive_list_history().size() != 0) {
                            mSearchViewedAdapter.addAll(userHis.getLive_list_history());
                        } else {
                            // An empty page steps the counter back, so page 3 coming back empty
                            // leaves mViewdPage at 2 and the next scroll to the end asks for page
                            // 3 again.
                            if (mViewdPage > 1) {
                                mViewdPage--;
                            }
                        }

                        // Visibility follows the adapter count after the page is merged, so a
                        // first page with no items hides the strip.
                        mViewedLinearLayout.setVisibility(mSearchViewedAdapter.getItemCount() != 0 ? View.VISIBLE : View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request undoes the increment from onLoadMore; page 1 is never
                // decremented.
                if (mViewdPage > 1) {
                    mViewdPage--;
                }
            }
        });
        // 5000 ms timeout, 3 retries and a backoff multiplier of 1.0, so each retry waits the same
        // time.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean flag = false;
        // Only the keyboard's search action is consumed; other actions return false and keep their
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            pressSearch();
            flag = true;
        }
        return flag;
    }

    class EditChangedListener implements TextWatcher {

        /**
         * Sequence recorded in beforeTextChanged and read in afterTextChanged.
         */
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A zero length here puts the history fragment back and hides the clear button; any
            // other length shows the button.
            if (temp.length() == 0) {
                initData();
                clean.setVisibility(View.GONE);
            } else {
                clean.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Increments first, so initViewedData and its callbacks see the new page and can roll it back.
     */
    private void onLoadMore() {
        mViewdPage++;
        initViewedData();
    }


    /**
     * Returns the query field, which stays null until onCreate has run.
     */
    public EditText getEt_content() {
        return et_content;
    }

    private boolean isEmpty() {
        // Whitespace-only input counts as empty.
        return TextUtils.isEmpty(et_content.getText().toString().trim());
    }

    private void pressSearch() {
        // Empty input only shows a toast prompt; otherwise the trimmed query is saved to history
        // before the result fragment is shown.
        if (isEmpty()) {
            ToastUtils.getInstance().showToast(this, "请输入昵称或ID");
        } else {
            ChatRepository.getInstance().addSearchHistory(et_content.getText().toString().trim());
            startSearch();
        }
    }
}
