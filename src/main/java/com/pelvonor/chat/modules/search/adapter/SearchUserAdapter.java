/*
 * Keeps a list of users for a RecyclerView, appended a page at a time through addAll and emptied
 * by clear. Each row inflates item_search_user, and its holder finds the avatar, name and sign
 * views.
 */
package com.pelvonor.chat.modules.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.R;
import com.pelvonor.chat.model.User;

import java.util.ArrayList;
import java.util.List;

public class SearchUserAdapter extends RecyclerView.Adapter<SearchUserAdapter.ViewHolder> {

    private List<User> mDatas = new ArrayList<>();
    private Context context;

    public SearchUserAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        // Empties the list and refreshes every row at once, since no changed range is tracked.
        this.mDatas.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<User> users) {
        // The start index is read before appending. For example, 5 rows plus 3 users notifies
        // positions 5 to 7 as inserted. An empty list returns false, so nothing is notified.
        int lastIntex = this.mDatas.size();
        if (this.mDatas.addAll(users)) {
            notifyItemRangeInserted(lastIntex, users.size());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not consulted.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_user, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * View lookups happen once per inflated row and are kept for the adapter to reuse.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iv_head;
        private TextView tv_name;
        private TextView tv_sign;

        public ViewHolder(View view) {
            super(view);
            iv_head = (SimpleDraweeView) view.findViewById(R.id.iv_head);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_sign = (TextView) view.findViewById(R.id.tv_sign);
        }
    }
}
