/*
 * Shows the diamond rank in a list built by BaseListActivity. onCreate sets up the list with its
 * adapter, hides the header and loads the data. getListUrl names the rank endpoint, and showList
 * replaces the rows from a response.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.base.BaseListActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.DiamondRankList;
import com.pelvonor.chat.modules.me.adapter.DiamondRankAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

/**
 * The diamond rank: who ranks where, and the prize one can collect (DiamondRankAdapter's rows,
 * whose prize dialog reloads the rank through initData).
 */
public class DiamondRankActivity extends BaseListActivity {

    private DiamondRankAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new DiamondRankAdapter(this);
        initList("钻石榜", adapter);
        // This screen has no header line.
        header.setVisibility(View.GONE);
        initData();
    }

    @Override
    protected String getListUrl() {
        return ApiUtils.getApiRankDiamond();
    }

    @Override
    protected void showList(JSONObject response) {
        if (!MySingleton.showErrorCode(this, response)) {
            DiamondRankList rank = JSON.parseObject(response.toString(), DiamondRankList.class);
            // Cleared first so that a reload, such as the one after collecting a prize, replaces
            // the rows instead of appending; a null rank or list leaves the list empty.
            adapter.clear();
            if (rank != null && rank.getList() != null) {
                adapter.addAll(rank.getList());
            }
            // Notifies the base class's listAdapter; adapter itself is not notified here.
            listAdapter.notifyDataSetChanged();
        }
    }
}
