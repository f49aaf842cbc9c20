/*
 * RecyclerView adapter that shows each Province's name in one text row. setData copies the given
 * entries, and callers such as the city picker read a tapped row back through getItem.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * The provinces (or the cities of one province) to pick from, one name a row.
 */
public class EditInfomationProvinceListAdapter extends RecyclerView.Adapter<EditInfomationProvinceListAdapter.Holder> {
    private final Context context;
    private final List<Province> data = new ArrayList<>();

    public EditInfomationProvinceListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows; the caller notifies the change.
     */
    public void setData(List<Province> list) {
        // Copies the entries; null leaves no rows.
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 to getItemCount() - 1.
     */
    public Province getItem(int position) {
        return data.get(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.s_item_text_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.name.setText(data.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Keeps the row's text view so that binding doesn't search the layout again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.s_row_text);
        }
    }
}
