package com.pelvonor.chat.modules.me.store;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.BaseLazyFragment;

/**
 * Lists the user's cars in a two-column grid. The shared recyclerview_fragment layout supplies the
 * list with id lrv_one_to_one_list.
 */
public class MyCarFragment extends BaseLazyFragment {

    private Context context;
    private MyCarAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept from onAttach, not read again in this class.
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
        // Held in a field, unlike BuyCarFragment, where the adapter is a local.
        adapter = new MyCarAdapter();
        mLRecyclerView.setAdapter(new LRecyclerViewAdapter(adapter));
    }

    @Override
    protected void lazyLoad() {
        initData();
    }

    private void initData() {

    }
}
