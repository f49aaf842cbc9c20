// Stand-in for com.github.jdsjlzx.util.RecyclerViewUtils (LRecyclerView library, not served here):
// helpers on a RecyclerView whose adapter is an LRecyclerViewAdapter.
package com.github.jdsjlzx.util;

import android.support.v7.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

public class RecyclerViewUtils {

    /** Takes the footer views off the list's LRecyclerViewAdapter, if it has one. */
    public static void removeFooterView(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof LRecyclerViewAdapter) {
            ((LRecyclerViewAdapter) adapter).removeFooterViews();
        }
    }
}
