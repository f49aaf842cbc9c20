/*
 * RecyclerView adapter that shows what a collected prize gave. clear and addAll change the rows
 * without notifying, so the caller must notify afterwards.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.me.fragment.User_Vip_Gift;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The things a collected prize gave, in the prize dialog: picture, name and number.
 */
public class VipGiftAdaptor extends RecyclerView.Adapter<VipGiftAdaptor.Holder> {
    private final Context context;
    private final List<User_Vip_Gift.PrizeBean> data = new ArrayList<>();

    public VipGiftAdaptor(Context context) {
        this.context = context;
    }

    public void clear() {
        data.clear();
    }

    /**
     * The list must not be null, since ArrayList.addAll throws NullPointerException on null.
     * Entries are appended after any already present, so call clear first to replace them.
     */
    public void addAll(List<User_Vip_Gift.PrizeBean> list) {
        data.addAll(list);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.s_item_prize, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        User_Vip_Gift.PrizeBean prize = data.get(position);
        // The picture is loaded through OtherUtils.displayImage into the holder's image view.
        OtherUtils.displayImage(context, prize.getPic(), holder.pic);
        holder.name.setText(prize.getName());
        // The number gets an X prefix, e.g. 3 shows X3.
        holder.number.setText("X" + prize.getNumber());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Keeps the three views, looked up once per row.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView pic;
        final TextView name;
        final TextView number;

        Holder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.s_prize_pic);
            name = (TextView) itemView.findViewById(R.id.s_prize_name);
            number = (TextView) itemView.findViewById(R.id.s_prize_number);
        }
    }
}
