/*
 * Shows the user's points and a list of recent daily earnings. onCreate fills the header from the
 * cached user and starts the load. showList then refreshes the header from the response's money
 * and replaces the rows.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseListActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log_list;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.adapter.DayAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One's points (money): the balance and what was earned on each of the last days; a day opens its
 * detail (DayEarnDetaillActivity).
 */
public class MoneyDetailActivity extends BaseListActivity {

    private DayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new DayAdapter(this, 1);
        initList("积分明细", adapter);
        User user = UserHelper.getInstance().getUser();
        // With no cached user, the header keeps its layout text until the response arrives.
        if (user != null) {
            header.setText("我的积分：" + user.getMoney());
        }
        initData();
    }

    @Override
    protected String getListUrl() {
        return ApiUtils.getApiRankLastDaysMoney();
    }

    @Override
    protected void showList(JSONObject response) throws JSONException {
        if (!MySingleton.showErrorCode(this, response)) {
            if (response.has("money")) {
                // The server's figure replaces the cached one only when the key is present.
                header.setText("我的积分：" + response.getString("money"));
            }
            Coin_log_list list = JSON.parseObject(response.toString(), Coin_log_list.class);
            // Cleared first so that a reload replaces the days; a null list leaves none.
            adapter.clear();
            if (list != null && list.getCoin_log_list() != null) {
                adapter.addAll(list.getCoin_log_list());
            }
            listAdapter.notifyDataSetChanged();
        }
    }
}
