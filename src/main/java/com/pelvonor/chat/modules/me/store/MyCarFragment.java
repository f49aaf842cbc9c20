/*
 * Lists the cars the user owns in a two-column grid, with no item clicks. initView creates the
 * adapter, and lazyLoad requests my_car_list. The answer replaces the adapter's items, then
 * showHasNetWorkView is given whether any item came back.
 */
package com.pelvonor.chat.modules.me.store;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MallData;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class MyCarFragment extends BaseLazyFragment {

    private Context context;
    private MyCarAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.recyclerview_fragment, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new MyCarAdapter();
        // Unlike BuyCarFragment, no item click listener is set, so tapping a car does nothing.
        mLRecyclerView.setAdapter(new LRecyclerViewAdapter(adapter));
    }

    @Override
    protected void lazyLoad() {
        initData();
    }

    private void initData() {
        // The cars this user bought. The answer is read into the adapter the view holds by then,
        // since MyCarActivity asks for it before the view is made.
        final String info = "my_car_list";
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo(info), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An answer without my_car_list leaves both the items and the shown view
                // unchanged.
                if (adapter != null && response.has(info)) {
                    adapter.items.clear();
                    adapter.items.addAll(JSON.parseArray(response.optString(info), MallData.MallDataBean.ItemsBean.class));
                    adapter.notifyDataSetChanged();
                    // The count is read after the refill, so an empty list passes false and one or
                    // more items pass true.
                    showHasNetWorkView(adapter.getItemCount() > 0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This uses getContext() rather than the stored context; getContext() returns null
                // once the fragment is detached.
                MySingleton.showVolleyError(getContext(), error);
            }
        });
        // 5 s per attempt with up to 3 retries, so at most four attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
