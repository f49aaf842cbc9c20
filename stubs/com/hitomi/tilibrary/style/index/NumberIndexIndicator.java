// Stand-in for com.hitomi.tilibrary.style.index.NumberIndexIndicator (Transferee library, not served
// here): the "3/9" text at the top of the Transferee viewer, following the shown page.
package com.hitomi.tilibrary.style.index;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NumberIndexIndicator {
    private TextView indexText;

    /** Adds the text to the viewer's root and keeps it on the pager's current page. */
    public void attach(FrameLayout parent, final ViewPager viewPager) {
        indexText = new TextView(parent.getContext());
        indexText.setTextColor(Color.WHITE);
        indexText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int margin = (int) (parent.getResources().getDisplayMetrics().density * 24);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = margin;
        parent.addView(indexText, lp);
        show(viewPager.getCurrentItem(), viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                show(position, viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount());
            }
        });
    }

    private void show(int position, int count) {
        indexText.setText((position + 1) + "/" + count);
        // One image needs no index.
        indexText.setVisibility(count > 1 ? TextView.VISIBLE : TextView.GONE);
    }
}
