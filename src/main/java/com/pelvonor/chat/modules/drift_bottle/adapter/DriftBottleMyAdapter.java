/*
 * Shows the user's own drift bottles in a RecyclerView, one row per bottle with its content text
 * and a formatted creation time. The backing list starts empty and is owned by the adapter.
 * Callers fill it with addAllOnlineNumber, which appends only unseen items, and shrink it with
 * delete or clear. Every change notifies the RecyclerView so visible rows match the list.
 */
package com.pelvonor.chat.modules.drift_bottle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.MyBottle;
import com.tencent.qcloud.timchat.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class DriftBottleMyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;

    private List<MyBottle.DataBean> mMyBottleList;

    public DriftBottleMyAdapter(Context context) {
        mContext = context;
        mMyBottleList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches each row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_drift_bottle_adapter, parent, false));
    }

    /**
     * Both text views are read from the same list position, so the list must not change between
     * getItemCount and binding without a notify call.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ViewHolder) holder).mBottleContent.setText(mMyBottleList.get(position).getContent());
        ((ViewHolder) holder).mBottleTime.setText(TimeUtil.getTimeStrMill(mMyBottleList.get(position).getCreated_at()));
    }

    @Override
    public int getItemCount() {
        return mMyBottleList.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mBottleContent;
        private TextView mBottleTime;

        public ViewHolder(View itemView) {
            super(itemView);
            mBottleContent = (TextView) itemView.findViewById(R.id.my_bottle_adapter_content);
            mBottleTime = (TextView) itemView.findViewById(R.id.my_bottle_adapter_time);

        }
    }

    public void clear() {
        mMyBottleList.clear();
        notifyDataSetChanged();
    }

    public void addAllOnlineNumber(List<MyBottle.DataBean> online) {
        // Null or empty input returns early and sends no notification.
        if (online == null || online.size() == 0 || mMyBottleList == null) return;
        int last_size = mMyBottleList.size();
        for (MyBottle.DataBean userInfo : online) {
            // Duplicates are judged by DataBean.equals, so items that are not equal by that test
            // are all appended.
            if (!mMyBottleList.contains(userInfo)) {
                mMyBottleList.add(userInfo);
            }
        }
        // last_size marks where new rows begin. For example, with 3 rows and 2 new distinct items
        // this calls notifyItemRangeInserted(3, 2). If every item was a duplicate, nothing is
        // notified.
        if (last_size != mMyBottleList.size()) {
            notifyItemRangeInserted(last_size, Math.abs(mMyBottleList.size() - last_size));
        }

    }

    public MyBottle.DataBean getItem(int position) {
        // An out-of-range position throws from List.get rather than returning null.
        return mMyBottleList.get(position) != null ? mMyBottleList.get(position) : null;

    }

    public void delete(int position) {
        // Positions at or past the end are ignored. A removal refreshes the whole list rather than
        // a single row.
        if (position < mMyBottleList.size()) {
            mMyBottleList.remove(position);
            notifyDataSetChanged();
        }
    }
}
