/*
 * Shows one mall category's items in a three-column grid and opens the shared buy popup for a
 * tapped item. The category bean travels as a Serializable argument from newInstance, is read back
 * in onCreate, and initView copies its items into a BuyCarAdapter wrapped in an
 * LRecyclerViewAdapter. lazyLoad does nothing, so the grid holds only what the argument carried
 * and nothing is fetched.
 */
package com.pelvonor.chat.modules.me.store;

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
import com.pelvonor.chat.model.MallData;

/**
 * A store tab of the mall data (cars, packs...): its items in a grid; an item opens the buy
 * dialog for it.
 */
public class StorePackFragment extends BaseLazyFragment {
    private static final String ARG_MALL_DATA = "mall_data";

    private MallData.MallDataBean mallDataBean;

    public static StorePackFragment newInstance(MallData.MallDataBean mallDataBean) {
        StorePackFragment fragment = new StorePackFragment();
        Bundle args = new Bundle();
        // Kept in the arguments rather than a field so that the fragment manager can hand the bean
        // back after it recreates the fragment.
        args.putSerializable(ARG_MALL_DATA, mallDataBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mallDataBean = (MallData.MallDataBean) getArguments().getSerializable(ARG_MALL_DATA);
        }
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
        mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        final BuyCarAdapter adapter = new BuyCarAdapter();
        // A missing argument or a null item list leaves the grid empty instead of failing.
        if (mallDataBean != null && mallDataBean.getItems() != null) {
            adapter.items.addAll(mallDataBean.getItems());
        }
        LRecyclerViewAdapter listAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(listAdapter);
        listAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The position is checked against the adapter's own list before indexing it, so a
                // position outside that list opens nothing.
                if (position >= 0 && position < adapter.items.size()) {
                    PopBuyCarView.getInstance().setData(adapter.items.get(position)).show(getContext());
                }
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        });
        // With no items the adapter count is 0, so this passes false.
        showHasNetWorkView(adapter.getItemCount() > 0);
    }

    /**
     * Left empty because the items come only from the argument.
     */
    @Override
    protected void lazyLoad() {
    }
}
