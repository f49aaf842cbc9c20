/*
 * ListView adapter that shows each Job's name in one text row, drawn from its own copy of the list
 * it was given.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.Job;

import java.util.ArrayList;
import java.util.List;

/**
 * The jobs to pick from, one name a cell.
 */
public class EditInfomationJobListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Job> data = new ArrayList<>();

    public EditInfomationJobListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the cells; the caller notifies the change.
     */
    public void setData(List<Job> list) {
        // The entries are copied into this adapter's list, so later changes to the caller's list
        // don't show here. Null just empties it.
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Job getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused and only its text is reset.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.s_item_text_row, parent, false);
        }
        ((TextView) view.findViewById(R.id.s_row_text)).setText(data.get(position).getName());
        return view;
    }
}
