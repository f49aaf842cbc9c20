/*
 * A vertically scrolling text view that differs from AutoVerticalScrollTextView only in the look
 * of the TextView returned by makeView.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.R;

/**
 * 自定义垂直滚动的TextView
 */

public class SpeedVerticalScrollTextView extends AutoVerticalScrollTextView {

    public SpeedVerticalScrollTextView(Context context) {
        super(context);
    }

    public SpeedVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call returns a new 14sp, single-line TextView in the white colour resource, built with
     * the inherited mContext.
     */
    @Override
    public View makeView() {
        TextView t = new TextView(mContext);
        t.setTextSize(14f);
        //垂直scrollview设置单行显示
        t.setSingleLine(true);
        t.setTextColor(getResources().getColor(R.color.white));
        return t;
    }
}
