/*
 * RecyclerView adapter for a grid of store items. Each row shows the picture, name and price taken
 * from the item's data.
 */
package com.pelvonor.chat.modules.me.store;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.MallData;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a store grid (cars, packs): picture, name and price of each item it holds.
 */
public class BuyCarAdapter extends RecyclerView.Adapter<BuyCarAdapter.Holder> {
    /**
     * Package-private with no setter, so changes are made directly on this list and need a notify
     * call afterwards.
     */
    final List<MallData.MallDataBean.ItemsBean> items = new ArrayList<>();

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.s_item_car, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MallData.MallDataBean.ItemsBean.DataBean car = items.get(position).getData();
        // An item without data leaves the row untouched, so a recycled holder keeps showing the
        // item it was last bound to.
        if (car != null) {
            // The picture comes from the data's filename through OtherUtils.displayImage.
            OtherUtils.displayImage(holder.itemView.getContext(), car.getFilename(), holder.image);
            holder.name.setText(car.getName());
            holder.price.setText(car.getPrice());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView price;

        Holder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.s_car_image);
            name = (TextView) itemView.findViewById(R.id.s_car_name);
            price = (TextView) itemView.findViewById(R.id.s_car_price);
        }
    }
}
