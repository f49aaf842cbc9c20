/*
 * Shows blacklisted users as RecyclerView rows with avatar, nickname, signature and a VIP level
 * badge. The adapter owns its backing list, which grows through addAll and empties through clear.
 * Tapping a row opens HomepageActivity with that user's uid as the "uid" extra.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class BlackListAdapter extends RecyclerView.Adapter<BlackListAdapter.ViewHoder> {

    private Context context;
    /**
     * Created here and never reassigned, so getItemCount and onBindViewHolder always have a list
     * to read.
     */
    private List<User> mDatas = new ArrayList<>();
    private View mView;

    public BlackListAdapter(Context context) {
        this.context = context;
    }

    //追加数据
    public void addAll(List<User> list) {
        // The size before appending is where the inserted range starts: 10 rows plus 5 new
        // notifies 5 items from position 10. An empty list makes addAll return false, so nothing
        // is notified.
        int lastIndex = this.mDatas.size();
        if (this.mDatas.addAll(list)) {
            notifyItemRangeInserted(lastIndex, list.size());
        }
    }

    //清空数据
    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        // A full refresh is needed because every position has gone. It is sent even when the list
        // was already empty.
        notifyDataSetChanged();
    }

    @Override
    public ViewHoder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent means this call does not apply the layout parameters of the
        // item XML's root.
        mView = View.inflate(context, R.layout.blacklist_item, null);
        return new ViewHoder(mView);
    }

    @Override
    public void onBindViewHolder(ViewHoder holder, int position) {
        User user = mDatas.get(position);
        holder.mTv_item_onetoone_rv_nick3.setText(user.getNickname());
        holder.sign.setText(user.getSign());
        // The badge is hidden unless VIP data and a level are present. Level "0" hides it; any
        // other level picks its image through ImageRes.
        holder.iv_vip_level.setVisibility(View.GONE);
        // This outer check has no else. When VIP data or its level is missing, the GONE set just
        // above stays, which also clears a badge left on a recycled holder.
        if (user.getVip_data() != null && user.getVip_data().getLevel() != null)
            if (!"0".equalsIgnoreCase(user.getVip_data().getLevel())) {
                holder.iv_vip_level.setImageResource(ImageRes.getVipLevel(user.getVip_data().getLevel()));
                holder.iv_vip_level.setVisibility(View.VISIBLE);
            } else {
                holder.iv_vip_level.setVisibility(View.GONE);
            }

        // The avatar value is passed through OtherUtils.getFileUrl before Fresco's
        // SimpleDraweeView loads it.
        holder.mIv_item_onttoone_rv_avetor3.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                // The uid is read from the list at click time, using the position this holder was
                // bound with.
                intent.putExtra("uid", mDatas.get(position).getUid());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Looks up the four child views of blacklist_item once, so binding does not search the view
     * tree again.
     */
    public class ViewHoder extends RecyclerView.ViewHolder {

        private SimpleDraweeView mIv_item_onttoone_rv_avetor3;
        private TextView mTv_item_onetoone_rv_nick3;
        private TextView sign;
        private ImageView iv_vip_level;

        public ViewHoder(View itemView) {
            super(itemView);
            mIv_item_onttoone_rv_avetor3 = itemView.findViewById(R.id.iv_item_onttoone_rv_avetor3);
            mTv_item_onetoone_rv_nick3 = itemView.findViewById(R.id.tv_item_onetoone_rv_nick3);
            sign = itemView.findViewById(R.id.sign);
            iv_vip_level = itemView.findViewById(R.id.iv_vip_level);
        }
    }
}
