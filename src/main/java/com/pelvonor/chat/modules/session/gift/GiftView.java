/*
 * Pages a gift catalogue through a ViewPager of grid views, eight gifts per page, with a row of
 * indicator images beneath. The selected gift is one global index stored statically in
 * GiftAdapter, so its page is that index divided by eight. showGiftGridView builds one GridView
 * per page and keeps or defaults the selection; grid clicks toggle it and push the button title,
 * the gift description and the allowed quantities to GiftPickerView. Each page change updates the
 * indicators and clears the description.
 */
package com.pelvonor.chat.modules.session.gift;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftView implements GiftSelectedListener {
    /**
     * Sizes pages and converts between a page-local grid position and the global gift index.
     */
    public static final int GIFT_PER_PAGE = 8;
    /**
     * Replaced by reference in showGiftGridView; every page's GiftAdapter is handed this same
     * list.
     */
    public List<GiftList.GiftItem> giftItemList = new ArrayList<GiftList.GiftItem>();
    private GiftViewPaperAdapter pagerAdapter = new GiftViewPaperAdapter();
    /**
     * One grid per page, indexed by page number; instantiateItem returns these.
     */
    ArrayList<GridView> gridViews = new ArrayList<GridView>();
    private LinearLayout pageNumberLayout;
    private ViewPager emotPager;
    private int pageCount;
    private Context context;
    private GiftPickerView giftPickerView;

    public GiftView(Context context, ViewPager mCurPage, LinearLayout pageNumberLayout, GiftPickerView giftPickerView) {
        // The application context is stored and later used to inflate grids and create indicator
        // images.
        this.context = context.getApplicationContext();
        this.pageNumberLayout = pageNumberLayout;
        emotPager = mCurPage;
        this.giftPickerView = giftPickerView;
        emotPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurGiftPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        emotPager.setAdapter(pagerAdapter);
        emotPager.setOffscreenPageLimit(1);

    }

    /**
     * Gives "-1" when the shared selection is -1 or beyond the current list, e.g. after a shorter
     * list replaced a longer one.
     */
    public String getSelectedGiftId() {
        String giftid = "-1";
        int selected = GiftAdapter.getSelected();
        if (selected >= 0 && selected < giftItemList.size()) {
            giftid = giftItemList.get(selected).getId();
        }
        return giftid;
    }

    /**
     * Null in the same cases where getSelectedGiftId gives "-1".
     */
    public GiftList.GiftItem getSelectedGift() {
        GiftList.GiftItem giftItem = null;
        int selected = GiftAdapter.getSelected();
        if (selected >= 0 && selected < giftItemList.size()) {
            giftItem = giftItemList.get(selected);
        }
        return giftItem;
    }


    /**
     * Reuses existing indicator children, adds new ones only when pages outnumber them, and hides
     * surplus ones instead of removing them. With 4 children and 2 pages, children 2 and 3 are
     * hidden; with 2 children and 4 pages, two 10x4 dp images are added. Each visible child gets
     * id i and is selected only for curPage.
     */
    private void setCurPage(int curPage, int pageCount) {
        ImageView imgCur;
        int hasCount = pageNumberLayout.getChildCount();
        for (int i = 0, forMax = Math.max(hasCount, pageCount); i < forMax; i++) {
            if (pageCount <= hasCount) {
                if (i >= pageCount) {
                    pageNumberLayout.getChildAt(i).setVisibility(View.GONE);
                    continue;
                } else {
                    imgCur = (ImageView) pageNumberLayout.getChildAt(i);
                }
            } else {
                if (i < hasCount) {
                    imgCur = (ImageView) pageNumberLayout.getChildAt(i);
                } else {
                    imgCur = new ImageView(context);
                    imgCur.setImageDrawable(context.getResources().getDrawable(R.drawable.view_pager_indicator_selector));
                    pageNumberLayout.addView(imgCur, OtherUtils.dpToPx(10), OtherUtils.dpToPx(4));
                }
            }
            imgCur.setId(i);
            imgCur.setSelected(i == curPage);
            imgCur.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by every page's grid. position is page-local, so the global index is current page
     * times 8 plus position, e.g. page 1 position 3 gives 11.
     */
    public AdapterView.OnItemClickListener giftListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //礼物给值
            int index = emotPager.getCurrentItem() * GIFT_PER_PAGE + position;
            GiftAdapter adapter = (GiftAdapter) parent.getAdapter();
            int count = giftItemList.size();
            List<Integer> num = new ArrayList<Integer>();
            // Positions at or past the list size, such as cells on a partly filled last page, are
            // ignored.
            if (index < count) {
                // Clicking the already selected gift deselects it: both indexes become -1, the
                // title returns to 赠送, the intro is cleared and an empty quantity list is passed
                // on.
                if (GiftAdapter.getSelected() == index) {
                    GiftAdapter.setSelected(-1);
                    GiftAdapter.setPre_selected(-1);
                    if (giftPickerView != null) {
                        giftPickerView.setSendTitle("赠送");
                        giftPickerView.setGiftIntro("");
                        num.clear();
                    }
                } else {
                    // The pack value picks the title: "1" shows 购买, while "0" and any other value
                    // show 赠送; every branch shows the gift's intro.
                    if ("0".equalsIgnoreCase(giftItemList.get(index).getPack())) {
                        if (giftPickerView != null) {
                            giftPickerView.setSendTitle("赠送");
                            giftPickerView.setGiftIntro(giftItemList.get(index).getIntro());
                        }
                    } else if ("1".equalsIgnoreCase(giftItemList.get(index).getPack())) {
                        if (giftPickerView != null) {
                            giftPickerView.setSendTitle("购买");
                            giftPickerView.setGiftIntro(giftItemList.get(index).getIntro());
                        }
                    } else {
                        if (giftPickerView != null) {
                            giftPickerView.setSendTitle("赠送");
                            giftPickerView.setGiftIntro(giftItemList.get(index).getIntro());
                        }
                    }
                    // The quantity list comes straight from the gift item and is handed to the
                    // picker below.
                    num = giftItemList.get(index).getSend_number();
                    // The old index is saved before being overwritten so the page that drew the
                    // old highlight can be refreshed.
                    GiftAdapter.setPre_selected(GiftAdapter.getSelected());
                    GiftAdapter.setSelected(index);
                    if (GiftAdapter.getPre_selected() != -1) {
                        // Only a different page needs its own refresh, since the clicked page is
                        // refreshed below; old 3 and new 10 lie on pages 0 and 1, so page 0's
                        // adapter is notified.
                        if (GiftAdapter.getPre_selected() / GIFT_PER_PAGE != GiftAdapter.getSelected() / GIFT_PER_PAGE) {
                            int pre_page = GiftAdapter.getPre_selected() / GIFT_PER_PAGE;
                            ((GiftAdapter) gridViews.get(pre_page).getAdapter()).notifyDataSetChanged();
                        }
                    }
                }
                giftPickerView.setbagGiftViewReset(num);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * A null or empty list is ignored and the current pages stay.
     */
    public void showGiftGridView(List<GiftList.GiftItem> giftItemList1) {

        if (giftItemList1 != null && giftItemList1.size() != 0) {
            giftItemList = giftItemList1;
            // Rounds up, e.g. 17 gifts give 3 pages holding 8, 8 and 1.
            pageCount = (int) Math.ceil(giftItemList.size() / (GIFT_PER_PAGE * 1.0f));
            gridViews.clear();
            for (int i = 0; i < pageCount; i++) {
                GridView view = (GridView) LayoutInflater.from(context).inflate(R.layout.room_gift_grid_view, null);
                view.setOnItemClickListener(giftListener);
                // Each adapter gets the whole list plus the index of its page's first gift, i
                // times 8.
                GiftAdapter giftAdapter = new GiftAdapter(context, giftItemList, i * GIFT_PER_PAGE);
                giftAdapter.setGiftSelectedListener(this);
                view.setAdapter(giftAdapter);
                gridViews.add(view);
            }
            // Because getItemPosition returns POSITION_NONE, this notify rebuilds every page from
            // the new grids.
            pagerAdapter.notifyDataSetChanged();
            // Moves to the page of the kept selection; -1 gives page 0 because Java integer
            // division rounds toward zero.
            resetGiftPager();
            // With nothing selected, the first gift becomes selected and page 0 is redrawn.
            if (GiftAdapter.getSelected() == -1) {
                GiftAdapter.setSelected(0);
                if (gridViews.size() > 0) {
                    ((GiftAdapter) gridViews.get(0).getAdapter()).notifyDataSetChanged();
                }
            }
            // A kept selection past the end of a shorter new list gives null here, which resets
            // the selection to -1 and sends an empty quantity list.
            GiftList.GiftItem giftItem = getSelectedGift();
            if (giftItem != null) {
                if ("0".equalsIgnoreCase(giftItem.getPack())) {
                    if (giftPickerView != null)
                        giftPickerView.setSendTitle("赠送");
                } else if ("1".equalsIgnoreCase(giftItem.getPack())) {
                    if (giftPickerView != null)
                        giftPickerView.setSendTitle("购买");
                } else {
                    if (giftPickerView != null)
                        giftPickerView.setSendTitle("赠送");
                }
                giftPickerView.setbagGiftViewReset(giftItem.getSend_number()
                );
            } else {
                GiftAdapter.setSelected(-1);
                if (giftPickerView != null) {
                    giftPickerView.setSendTitle("赠送");
                    giftPickerView.setbagGiftViewReset(new ArrayList<Integer>());
                }
            }
        }
    }

    private void resetGiftPager() {
        int pre_page = GiftAdapter.getSelected() / GIFT_PER_PAGE;
        setCurGiftPage(pre_page);
        emotPager.setCurrentItem(pre_page, false);
    }

    /**
     * Every page change, including the one made by resetGiftPager, clears the description;
     * onGiftSelected may set it again.
     */
    private void setCurGiftPage(int position) {
        setCurPage(position, pageCount);
        giftPickerView.setGiftIntro("");
    }

    @Override
    public void onGiftSelected(int index, String intro) {
        // The description changes only when the reporting gift is on the page shown, e.g. index 9
        // updates it only while page 1 is visible.
        if (index / GIFT_PER_PAGE == emotPager.getCurrentItem()) {
            giftPickerView.setGiftIntro(intro);
        }
    }

    private class GiftViewPaperAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // With no pages built the count is still 1; instantiateItem then finds no grid and
            // returns null for that page.
            return pageCount == 0 ? 1 : pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView view = null;
            // Each instantiated page makes the indicator row visible.
            pageNumberLayout.setVisibility(View.VISIBLE);
            if (gridViews.size() > position) {
                view = gridViews.get(position);
                container.addView(gridViews.get(position));
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            View layout = (View) view;
            container.removeView(layout);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and re-create all pages, which
            // picks up the new GridView objects after gridViews is rebuilt.
            return POSITION_NONE;
        }
    }

}
