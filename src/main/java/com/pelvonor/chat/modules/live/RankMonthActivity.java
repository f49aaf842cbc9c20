package com.pelvonor.chat.modules.live;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.base.BaseListActivity;
import com.pelvonor.chat.model.RankReceiveVip;
import com.pelvonor.chat.modules.live.adapter.RankinglistAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

/**
 * Last month's wealth rank, in full: the rank of the month that has ended, with the rules line
 * above.
 */
public class RankMonthActivity extends BaseListActivity {

    private RankinglistAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new RankinglistAdapter(this, null);
        adapter.setDataType("rich_rank");
        initList("上月榜单", adapter);
        initData();
    }

    @Override
    protected String getListUrl() {
        return ApiUtils.getApiRankLast("&type=month");
    }

    @Override
    protected void showList(JSONObject response) {
        RankReceiveVip rank = JSON.parseObject(response.toString(), RankReceiveVip.class);
        adapter.clear();
        if (rank.getList() != null) {
            adapter.addAll(rank.getList());
        }
        header.setText(rank.getIntro());
        header.setVisibility(rank.getIntro() != null && !rank.getIntro().isEmpty() ? View.VISIBLE : View.GONE);
        listAdapter.notifyDataSetChanged();
    }
}
