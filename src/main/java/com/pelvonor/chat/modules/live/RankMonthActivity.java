package com.pelvonor.chat.modules.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseListActivity;
import com.pelvonor.chat.model.RankReceiveVip;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.live.adapter.RankinglistAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * Last month's wealth rank, in full: the rank of the month that has ended, with the rules line
 * above. The first three stand on the podium of the list's header (as on RankFragment's pages),
 * the rest are the rows the adapter numbers from 4.
 */
public class RankMonthActivity extends BaseListActivity {

    private RankinglistAdapter adapter;
    private final ImageView[] topAvatars = new ImageView[3];
    private final TextView[] topNames = new TextView[3];
    private final TextView[] topMoney = new TextView[3];
    private final User[] topUsers = new User[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new RankinglistAdapter(this, null);
        adapter.setDataType("rich_rank");
        initList("上月榜单", adapter);
        View head = LayoutInflater.from(this).inflate(R.layout.ranking_list_head, listView, false);
        listAdapter.addHeaderView(head);
        int[] avatarIds = {R.id.civ_avatar_top1, R.id.civ_avatar_top2, R.id.civ_avatar_top3};
        int[] nameIds = {R.id.tv_nickname_top1, R.id.tv_nickname_top2, R.id.tv_nickname_top3};
        int[] moneyIds = {R.id.tv_money_top1, R.id.tv_money_top2, R.id.tv_money_top3};
        int[] buttonIds = {R.id.btn_receive_vip1, R.id.btn_receive_vip2, R.id.btn_receive_vip3};
        for (int i = 0; i < 3; i++) {
            final int slot = i;
            topAvatars[i] = (ImageView) head.findViewById(avatarIds[i]);
            topNames[i] = (TextView) head.findViewById(nameIds[i]);
            topMoney[i] = (TextView) head.findViewById(moneyIds[i]);
            // a month that has ended has no prize to collect here
            head.findViewById(buttonIds[i]).setVisibility(View.GONE);
            topAvatars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topUsers[slot] != null) {
                        Intent intent = new Intent(RankMonthActivity.this, HomepageActivity.class);
                        intent.putExtra("uid", topUsers[slot].getUid());
                        startActivity(intent);
                    }
                }
            });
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
        List<User> users = rank.getList();
        adapter.clear();
        for (int i = 0; i < 3; i++) {
            topUsers[i] = users != null && users.size() > i ? users.get(i) : null;
            User top = topUsers[i];
            topNames[i].setText(top != null ? top.getNickname() : "");
            topMoney[i].setText(top != null ? String.valueOf(top.getCoins()) : "");
            OtherUtils.displayImage(this, top != null ? top.getAvatar() : null, topAvatars[i], R.drawable.customer_avatar);
        }
        if (users != null && users.size() > 3) {
            adapter.addAll(users.subList(3, users.size()));
        }
        header.setText(rank.getIntro());
        header.setVisibility(rank.getIntro() != null && !rank.getIntro().isEmpty() ? View.VISIBLE : View.GONE);
        listAdapter.notifyDataSetChanged();
    }
}
