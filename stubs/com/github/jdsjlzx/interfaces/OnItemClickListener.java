// Stand-in for com.github.jdsjlzx.interfaces.OnItemClickListener (LRecyclerView library, not served here):
// told by LRecyclerViewAdapter of taps and long presses on the wrapped adapter's rows, with the row's
// position in the wrapped adapter.
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
