// Stand-in for com.fy.tablayout.SlidingTabLayout (FlycoTabLayout-style library, not served here): a
// scrolling row of tabs titled by a ViewPager adapter's getPageTitle, with a line under the current
// tab that slides along as the pages are swiped. Tapping a tab turns the pager to it and tells the
// OnTabSelectListener: onTabSelect for another tab, onTabReselect for the current one.
package com.fy.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fy.tablayout.listener.OnTabSelectListener;

public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout tabs;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int indicatorWidth;
    private ViewPager viewPager;
    private OnTabSelectListener listener;
    private int currentTab;
    private float pageOffset;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentTab = position;
            pageOffset = positionOffset;
            scrollToTab();
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateTabStyles(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // XML attributes are not read in this stub, unlike FlycoTabLayout, which styles its
        // indicator, tabs and text from its tl_ attributes; here the indicator is always 3 by 16
        // dp in one colour and tab text is always 15 sp.
        float density = context.getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        indicatorWidth = (int) (16 * density);
        indicatorPaint.setColor(Color.parseColor("#FF4081"));
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager vp) {
        if (vp == null || vp.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or ViewPager adapter can not be NULL !");
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = vp;
        viewPager.addOnPageChangeListener(pageListener);
        buildTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    private void buildTabs() {
        tabs.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) (getResources().getDisplayMetrics().density * 12);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager.getCurrentItem() != index) {
                        viewPager.setCurrentItem(index);
                        if (listener != null) {
                            listener.onTabSelect(index);
                        }
                    } else if (listener != null) {
                        listener.onTabReselect(index);
                    }
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        currentTab = viewPager.getCurrentItem();
        pageOffset = 0;
        updateTabStyles(currentTab);
        invalidate();
    }

    private void updateTabStyles(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setSelected(i == position);
            // In this stub the current tab is marked only by bold type, and always so.
            // FlycoTabLayout switches the text between its select and unselect colours and bolds
            // the current tab only when its textBold attribute asks for it.
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /** Keeps the tab being swiped to near the middle of the strip. */
    private void scrollToTab() {
        View tab = tabs.getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        int offset = (int) (pageOffset * tab.getWidth());
        scrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabs.getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabs.getChildAt(currentTab + 1);
        if (next != null && pageOffset > 0) {
            left += pageOffset * (next.getLeft() - tab.getLeft());
            right += pageOffset * (next.getRight() - tab.getRight());
        }
        float center = (left + right) / 2;
        canvas.drawRect(center - indicatorWidth / 2f, getHeight() - indicatorHeight,
                center + indicatorWidth / 2f, getHeight(), indicatorPaint);
    }
}
