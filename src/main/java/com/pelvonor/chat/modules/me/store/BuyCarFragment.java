/*
 * Shows the store's cars in a three-column grid and opens the purchase popup for a tapped car.
 * initView builds the list and wires the clicks, and lazyLoad fetches car_list, whose answer
 * replaces the adapter's items. A tap passes the item at that position to the shared
 * PopBuyCarView. The my-car row opens MyCarActivity.
 */
package com.pelvonor.chat.modules.me.store;

import android.content.Context;
import android.content.Intent;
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
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MallData;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class BuyCarFragment extends BaseLazyFragment implements View.OnClickListener {

    private Context context;
    private BuyCarAdapter buyCarAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the popup, the error toast and the intent. It is the context this fragment was
        // attached to.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.fragment_buy_car, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        rootView.findViewById(R.id.rl_my_car).setOnClickListener(this);
        // mLRecyclerView and rootView are fields of BaseLazyFragment. rootView is the view that
        // createView inflated in onCreateView.
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        buyCarAdapter = new BuyCarAdapter();
        // The click listener is set on the LRecyclerViewAdapter wrapper, but the items themselves
        // live in buyCarAdapter.items.
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(buyCarAdapter);
        mLRecyclerView.setAdapter(lRecyclerViewAdapter);
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // position indexes buyCarAdapter.items directly. The PopBuyCarView singleton keeps
                // this item until the next setData call.
                PopBuyCarView.getInstance().setData(buyCarAdapter.items.get(position)).show(context);
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });
    }

    @Override
    protected void lazyLoad() {
        initData();
    }

    private void initData() {
        // The store's cars, read into the adapter the view holds when the answer comes.
        final String info = "car_list";
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo(info), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An answer without car_list leaves the grid as it was. A car_list holding an
                // empty array clears the grid.
                if (buyCarAdapter != null && response.has(info)) {
                    buyCarAdapter.items.clear();
                    buyCarAdapter.items.addAll(JSON.parseArray(response.optString(info), MallData.MallDataBean.ItemsBean.class));
                    buyCarAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
            }
        });
        // 5 s per attempt with up to 3 retries, so at most four attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_my_car:
                startActivity(new Intent(context, MyCarActivity.class));
                break;
        }
    }

}
