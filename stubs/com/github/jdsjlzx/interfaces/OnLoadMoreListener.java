// Stand-in for com.github.jdsjlzx.interfaces.OnLoadMoreListener (LRecyclerView library, not served here):
// told by LRecyclerView when scrolling stops with the last row in view.
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
