/*
 * Shows the fans ranking of the user whose id arrives as the long extra "uid". onCreate builds the
 * list and calls loadFans, which asks the rank API for that id and hands the parsed list to
 * showFans. showFans copies it into fans, the one list the inner FansAdapter reads, and shows or
 * hides the empty label. A missing id sends no request and shows only the empty label.
 */
package com.pelvonor.chat.modules.chatroom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RankReceiveVip;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The fans ranking of a room's owner (extra "uid"): who gave the most, in rank order. A tap on a
 * fan opens their home page.
 */
public class RoomFansListActivity extends BaseActivity {

    /**
     * Only showFans writes this list, and FansAdapter reads it for rows and count, so the adapter
     * must be notified after each change.
     */
    private final List<User> fans = new ArrayList<>();
    private FansAdapter adapter;
    private View tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.r_activity_room_fans_list);
        findViewById(R.id.iv_fans_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvEmpty = findViewById(R.id.tv_fans_empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_fans_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FansAdapter(this);
        recyclerView.setAdapter(adapter);
        loadFans(getIntent().getLongExtra("uid", 0));
    }

    private void loadFans(long uid) {
        // A missing extra arrives as 0, which shows the empty state at once and sends no request.
        if (uid == 0) {
            showFans(null);
            return;
        }
        String url = ApiUtils.getApiRankLast("&uid=" + uid);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The body is parsed only when showErrorCode returns false; otherwise the list
                    // is left as it was.
                    if (!MySingleton.showErrorCode(RoomFansListActivity.this, response)) {
                        RankReceiveVip rank = JSON.parseObject(response.toString(), RankReceiveVip.class);
                        // A null parse result or a null list shows the empty state.
                        showFans(rank != null ? rank.getList() : null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only reported and leaves the list unchanged.
                MySingleton.showVolleyError(RoomFansListActivity.this, error);
            }
        });
        // Volley starts with a 5 s timeout, allows up to 3 retries, and with a multiplier of 1
        // doubles the timeout each time: 5, 10, 20 and 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void showFans(List<User> list) {
        // Clearing first makes each call replace the rows rather than add to them; a null list
        // leaves them empty.
        fans.clear();
        if (list != null) {
            fans.addAll(list);
        }
        adapter.notifyDataSetChanged();
        // This is checked after the copy, so an empty or null server list shows the label, and any
        // fan hides it.
        tvEmpty.setVisibility(fans.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class FansAdapter extends RecyclerView.Adapter<FansAdapter.Holder> {
        private final Context context;

        FansAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(context).inflate(R.layout.r_item_room_fans, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final User user = fans.get(position);
            // The rank is the 1-based position in the order the server sent, so the first row
            // reads 1.
            holder.tvRank.setText(String.valueOf(position + 1));
            holder.avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
            holder.tvName.setText(user.getNickname());
            // The level is clamped into the image table: a negative level such as -3 uses entry 0,
            // and a level past the end uses the last entry.
            int wealthLevel = Math.max(0, user.getWealth_level());
            holder.ivLevel.setImageResource(ImageRes.imageWealthRes[Math.min(wealthLevel, ImageRes.imageWealthRes.length - 1)]);
            // Coins are shown when non-zero, otherwise money; a fan with 0 coins and 1200 money
            // shows the formatted 1200.
            holder.tvValue.setText(user.getCoins() != 0 ? OtherUtils.format3Num(user.getCoins()) : OtherUtils.format3Num(user.getMoney()));
            // The listener is set on every bind, so a recycled row opens the fan it now shows,
            // through the captured final user.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", user.getUid());
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return fans.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView tvRank;
            final SimpleDraweeView avatar;
            final TextView tvName;
            final ImageView ivLevel;
            final TextView tvValue;

            Holder(View view) {
                super(view);
                tvRank = (TextView) view.findViewById(R.id.tv_fans_rank);
                avatar = (SimpleDraweeView) view.findViewById(R.id.sdv_fans_avatar);
                tvName = (TextView) view.findViewById(R.id.tv_fans_name);
                ivLevel = (ImageView) view.findViewById(R.id.iv_fans_level);
                tvValue = (TextView) view.findViewById(R.id.tv_fans_value);
            }
        }
    }
}
