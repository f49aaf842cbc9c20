package com.pelvonor.chat.modules.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseListActivity;
import com.pelvonor.chat.model.RankReceiveVip;
import com.pelvonor.chat.modules.live.adapter.RankinglistAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

/**
 * Last month's wealth rank, in full: the rank of the month that has ended, with the rules line
 * above. The first three stand on the podium of the list's header (as on RankFragment's pages),
 * the rest are the rows the adapter numbers from 4.
 */
public class RankMonthActivity extends BaseListActivity {

    private RankinglistAdapter adapter;
    private RankPodium podium;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new RankinglistAdapter(this, null);
        adapter.setDataType("rich_rank");
        initList("上月榜单", adapter);
        View head = LayoutInflater.from(this).inflate(R.layout.ranking_list_head, listView, false);
        listAdapter.addHeaderView(head);
        podium = new RankPodium(head);
        // a month that has ended has no prize to collect here
        for (int id : RankPodium.BUTTON_IDS) {
            head.findViewById(id).setVisibility(View.GONE);
        }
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
        adapter.addAll(podium.show(rank.getList()));
        header.setText(rank.getIntro());
        header.setVisibility(rank.getIntro() != null && !rank.getIntro().isEmpty() ? View.VISIBLE : View.GONE);
        listAdapter.notifyDataSetChanged();
    }
}
