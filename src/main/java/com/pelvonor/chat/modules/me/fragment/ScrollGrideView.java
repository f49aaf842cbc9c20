package com.pelvonor.chat.modules.me.fragment;

import android.content.Context;
import android.util.AttributeSet;

import com.pelvonor.chat.customview.NoScrollGridView;

/**
 * The recharge and VIP grids' name for customview.NoScrollGridView: a grid as tall as all its
 * rows, for use inside a scrolling page.
 */
public class ScrollGrideView extends NoScrollGridView {

    public ScrollGrideView(Context context) {
        super(context);
    }

    public ScrollGrideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollGrideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
