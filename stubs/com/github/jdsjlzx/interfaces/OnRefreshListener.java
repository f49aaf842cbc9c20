// Stand-in for com.github.jdsjlzx.interfaces.OnRefreshListener (LRecyclerView library, not served here):
// told by LRecyclerView when the list is pulled down past its refresh header and released.
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {
    void onRefresh();
}
