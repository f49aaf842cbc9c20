/*
 * Shows stored search history from ChatRepository, newest last stored entry first, in a
 * RecyclerView whose adapter shares this fragment's list. getData rebuilds the list and inserts a
 * blank SearchHistory at index 0 whenever real entries exist, so a size of 1 or less means nothing
 * to show. The adapter is built with the host cast to SearchActivity and reports deletions through
 * onItemDelete with a count, which toggles the list's visibility by the same rule.
 */
package com.pelvonor.chat.modules.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.models.SearchHistory;
import com.pelvonor.chat.modules.search.adapter.SearchHistoryAdapter;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchHistoryFragment extends BaseLazyFragment implements SearchHistoryAdapter.OnItemDeleteListener {

    private View rootView;
    /**
     * Same list instance handed to the adapter; getData mutates it in place and then notifies the
     * adapter.
     */
    private List<SearchHistory> list;
    private RecyclerView mHistoryRecyclerView;
    private SearchHistoryAdapter searchHistoryAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ attributes from the XML are not
        // applied.
        rootView = inflater.inflate(R.layout.search_history_fragment, null);
        initView(rootView);
        return rootView;
    }

    private void initView(View view){
        list = new ArrayList<>();

        mHistoryRecyclerView = (RecyclerView) view.findViewById(R.id.lv_search_history);
        // The cast requires this fragment to be hosted by SearchActivity.
        searchHistoryAdapter = new SearchHistoryAdapter((SearchActivity) getActivity(), list);
        mHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchHistoryAdapter.setonItemDeleteListener(this);
        mHistoryRecyclerView.setAdapter(searchHistoryAdapter);

        // Called directly, so the history loads as soon as the view is built.
        lazyLoad();
    }

    private void getData(){
        list.clear();
        RealmResults<SearchHistory> searchHistoryItemArrayList = ChatRepository.getInstance().getSearchHistory();

        if (searchHistoryItemArrayList != null && !searchHistoryItemArrayList.isEmpty()){
            list.addAll(searchHistoryItemArrayList);
            // Reverses the repository order, then a new empty SearchHistory goes in at index 0, so
            // three stored entries give a list of four.
            Collections.reverse(list);
            list.add(0, new SearchHistory());
        }

        // Size 1 or less occurs only with no stored entries, since any entry brings the blank item
        // too.
        if (list.size() <= 1){
            mHistoryRecyclerView.setVisibility(View.GONE);
        }else {
            mHistoryRecyclerView.setVisibility(View.VISIBLE);
        }
        searchHistoryAdapter.notifyDataSetChanged();
    }

    @Override
    protected void lazyLoad() {
        getData();
    }

    @Override
    public void onItemDelete(int count) {
        // A count of 1 is read as the blank item alone, matching the size check in getData.
        if (count == 1){
            mHistoryRecyclerView.setVisibility(View.GONE);
        }else {
            mHistoryRecyclerView.setVisibility(View.VISIBLE);
        }
    }
}
