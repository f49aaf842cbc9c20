package com.pelvonor.chat.modules.me.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.BaseLazyFragment;

/**
 * Store tab showing cars in a three-column grid. Tapping any cell opens the purchase dialog, and
 * the header row opens MyCarActivity.
 */
public class BuyCarFragment extends BaseLazyFragment implements View.OnClickListener {

    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept from onAttach for the dialog and the Intent below.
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
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        BuyCarAdapter buyCarAdapter = new BuyCarAdapter();
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(buyCarAdapter);
        mLRecyclerView.setAdapter(lRecyclerViewAdapter);
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The position is not used. The dialog shows whatever item was last passed to the
                // shared instance's setData.
                PopBuyCarView.getInstance().show(context);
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

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_my_car:
                // Only rl_my_car is registered with this listener, so no other ids reach onClick.
                startActivity(new Intent(context, MyCarActivity.class));
                break;
        }
    }

}
