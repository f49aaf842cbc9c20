package com.pelvonor.chat.modules.me.task;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the items stand in a column and the one between the two lines in the
 * middle is selected. Offset rows stay visible above and below it; scrolling snaps to the nearest
 * item and reports it to the OnWheelViewListener.
 */
public class WheelView extends ScrollView {

    private static final int TEXT_COLOR = Color.parseColor("#999999");
    private static final int SELECTED_COLOR = Color.parseColor("#333333");
    private static final int LINE_COLOR = Color.parseColor("#DDDDDD");

    private final LinearLayout column;
    private final List<String> items = new ArrayList<>();
    private final Paint linePaint = new Paint();
    private int offset = 1;
    private int itemHeight;
    private int selectedIndex;
    private OnWheelViewListener onWheelViewListener;

    private final Runnable snapTask = new Runnable() {
        @Override
        public void run() {
            snap();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(Math.max(1, itemHeight / 40));
    }

    /**
     * Rows shown above and below the selected one; the wheel is 2 * offset + 1 rows tall.
     */
    public void setOffset(int offset) {
        this.offset = Math.max(0, offset);
        rebuild();
    }

    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        rebuild();
    }

    /**
     * Selects an item without reporting it; a position outside the list selects the first item.
     */
    public void setSeletion(final int position) {
        selectedIndex = position >= 0 && position < items.size() ? position : 0;
        refreshColors();
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, selectedIndex * itemHeight);
                removeCallbacks(snapTask);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private void rebuild() {
        column.removeAllViews();
        // Blank rows at both ends let the first and last items reach the middle.
        for (int i = 0; i < offset; i++) {
            column.addView(makeRow(""));
        }
        for (String item : items) {
            column.addView(makeRow(item));
        }
        for (int i = 0; i < offset; i++) {
            column.addView(makeRow(""));
        }
        refreshColors();
        requestLayout();
    }

    private TextView makeRow(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(text);
        return tv;
    }

    private void refreshColors() {
        for (int i = 0; i < items.size(); i++) {
            TextView tv = (TextView) column.getChildAt(i + offset);
            if (tv != null) {
                tv.setTextColor(i == selectedIndex ? SELECTED_COLOR : TEXT_COLOR);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int index = Math.round((float) t / itemHeight);
        if (index >= 0 && index < items.size() && index != selectedIndex) {
            selectedIndex = index;
            refreshColors();
        }
        // Snaps once the scroll (a drag or a fling) has been still for a moment.
        removeCallbacks(snapTask);
        postDelayed(snapTask, 100);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(snapTask);
        }
        return super.onTouchEvent(ev);
    }

    private void snap() {
        if (items.isEmpty()) {
            return;
        }
        int index = Math.max(0, Math.min(items.size() - 1, Math.round((float) getScrollY() / itemHeight)));
        int target = index * itemHeight;
        if (getScrollY() != target) {
            smoothScrollTo(0, target);
        }
        selectedIndex = index;
        refreshColors();
        if (onWheelViewListener != null) {
            onWheelViewListener.onSelected(index, items.get(index));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The two lines framing the selected row stay in place while the column scrolls.
        float top = getScrollY() + offset * itemHeight;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }
}
