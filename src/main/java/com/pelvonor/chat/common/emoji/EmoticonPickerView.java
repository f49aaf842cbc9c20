/*
 * Shows the emoji set as swipeable grid pages and reports taps. The first show() reads the set
 * through EmojiManager, builds one page per 27 emoji plus a dot per page, and marks the pages
 * built. Later calls only swap the listener and make the view visible. Each page is a seven-column
 * grid whose adapter starts at page × 27, and a tap is turned back into a set index to pick a key
 * or delete.
 */
package com.pelvonor.chat.common.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.pelvonor.chat.R;

/**
 * Emoji keyboard: pages of 7 x 4 cells, 27 emoji and a delete button each, with a dot per page
 * below. show() fills it and makes it visible; each tap goes to the listener as the emoji's key,
 * or "/DEL" for delete.
 */
public class EmoticonPickerView extends LinearLayout {

    /**
     * Emoji per page; with the delete cell a page has 28 cells, which is four rows of COLUMNS.
     */
    private static final int PER_PAGE = 27;
    private static final int COLUMNS = 7;

    private ViewPager pager;
    private LinearLayout dots;
    private IEmoticonSelectedListener listener;
    /**
     * Set after the pages are built, so they are built once per view.
     */
    private boolean loaded;

    public EmoticonPickerView(Context context) {
        this(context, null);
    }

    public EmoticonPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The layout is inflated into this view itself (attach true), which is where the pager and
        // the dot row are then found.
        LayoutInflater.from(context).inflate(R.layout.v_emoticon_picker, this, true);
        pager = (ViewPager) findViewById(R.id.v_emoticon_pager);
        dots = (LinearLayout) findViewById(R.id.v_emoticon_dots);
    }

    public void show(IEmoticonSelectedListener listener) {
        this.listener = listener;
        if (!loaded) {
            // Reads the set, so the count below is known.
            EmojiManager.getDisplayDrawable(getContext(), 0);
            setupPages();
            loaded = true;
        }
        setVisibility(VISIBLE);
    }

    private void setupPages() {
        final int count = EmojiManager.getDisplayCount();
        // Pages round up: 60 emoji give (60 + 26) / 27 = 3 pages, and the last page holds 6.
        final int pageCount = (count + PER_PAGE - 1) / PER_PAGE;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the grid itself as the page key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                GridView grid = new GridView(getContext());
                grid.setNumColumns(COLUMNS);
                grid.setGravity(Gravity.CENTER);
                grid.setSelector(android.R.color.transparent);
                // First set index shown on this page; the tap handler adds the cell position to
                // it.
                final int startIndex = position * PER_PAGE;
                grid.setAdapter(new EmojiAdapter(getContext(), startIndex));
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        onEmojiCellClick(startIndex, pos);
                    }
                });
                container.addView(grid);
                return grid;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        dots.removeAllViews();
        // Dots are 6 dp across, with half a dot of margin on each side.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pageCount; i++) {
            View dot = new View(getContext());
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(Color.GRAY);
            dot.setBackground(bg);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            dots.addView(dot, lp);
        }
        // The first page's dot is lit before any page change is reported.
        selectDot(0);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    private void selectDot(int page) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            dots.getChildAt(i).setAlpha(i == page ? 1f : 0.35f);
        }
    }

    private void onEmojiCellClick(int startIndex, int position) {
        if (listener == null) {
            return;
        }
        int index = startIndex + position;
        int count = EmojiManager.getDisplayCount();
        // The last cell of a page, or the cell after the last emoji, is the delete button.
        if (position == PER_PAGE || index == count) {
            listener.onEmojiSelected("/DEL");
        } else if (index < count) {
            listener.onEmojiSelected(EmojiManager.getDisplayText(index));
        }
    }
}
