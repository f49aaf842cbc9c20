/*
 * Backs the search screen's history list, in which position 0 is a heading row with a clear-all
 * control and every later position is a saved search term taken from the same list. Tapping a term
 * copies it into the SearchActivity input and runs the search. Its delete icon removes the term
 * from ChatRepository and from the list, then reports the remaining count through
 * OnItemDeleteListener. The constructor keeps the caller's list by reference, so removals and
 * clears here change that list too.
 */
package com.pelvonor.chat.modules.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.models.SearchHistory;
import com.pelvonor.chat.modules.search.SearchActivity;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Index 0 is taken by the heading row, because getItemCount returns this list's size
     * unchanged.
     */
    private List<SearchHistory> mDatas;
    private SearchActivity context;
    private static final int SEARCH_HISTORY_CONTENT = 0x1;
    private static final int SEARCH_HISTORY_HEAD = 0x2;
    private OnItemDeleteListener onItemDeleteListener;

    public SearchHistoryAdapter(SearchActivity context, List<SearchHistory> mDatas) {
        this.context = context;
        this.mDatas = mDatas;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        switch (viewType) {

            case SEARCH_HISTORY_CONTENT:
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, parent, false));
            case SEARCH_HISTORY_HEAD:
                return new ViewHolderFoot(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_head, parent, false));

        }
        // Any view type other than the two constants also gets the heading layout.
        return new ViewHolderFoot(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_head, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {

            case SEARCH_HISTORY_CONTENT:
                ((ViewHolder) holder).name.setText(mDatas.get(position).getName());
                ((ViewHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped term replaces the input text, and the caret is placed after
                        // its last character before the search starts.
                        context.getEt_content().setText(mDatas.get(position).getName());
                        context.getEt_content().setSelection(mDatas.get(position).getName().length());
                        context.startSearch();
                    }
                });
                ((ViewHolder) holder).delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The stored term is deleted by name before the row is removed.
                        // notifyDataSetChanged then rebinds every row, so each listener's captured
                        // position matches the shifted list.
                        ChatRepository.getInstance().delSearchHistory(mDatas.get(position).getName());
                        mDatas.remove(position);
                        notifyDataSetChanged();
                        // The listener gets the number of entries left, not the removed position.
                        // It is optional and skipped when unset.
                        if (onItemDeleteListener != null)
                            onItemDeleteListener.onItemDelete(mDatas.size());
                    }
                });
                break;

            case SEARCH_HISTORY_HEAD:
                ((ViewHolderFoot) holder).clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Clears storage and the whole list, including index 0. No delete listener
                        // is called on this path.
                        ChatRepository.getInstance().delAllSearchHistory();

                        mDatas.clear();
                        notifyDataSetChanged();
                    }
                });
                break;
        }

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the heading. With three entries, position 0 is the heading
        // and positions 1 and 2 are term rows.
        return position == 0 ? SEARCH_HISTORY_HEAD : SEARCH_HISTORY_CONTENT;
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private ImageView delete;
        private TextView name;


        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            delete = (ImageView) itemView.findViewById(R.id.delete);
            name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * The heading holder inherits the term holder's constructor, so it also runs the root, delete
     * and name lookups against the heading layout.
     */
    private class ViewHolderFoot extends ViewHolder {

        private TextView clear;

        public ViewHolderFoot(View inflate) {
            super(inflate);
            clear = (TextView) inflate.findViewById(R.id.clear_search_history);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the count callbacks.
     */
    public void setonItemDeleteListener(OnItemDeleteListener onItemDeleteListener) {
        this.onItemDeleteListener = onItemDeleteListener;
    }

    public interface OnItemDeleteListener {
        void onItemDelete(int position);
    }


}
