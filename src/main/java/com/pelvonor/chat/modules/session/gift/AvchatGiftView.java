/*
 * Builds the paged gift picker. It fetches the gift list from the server once, splits it into
 * grids of eight gifts held in a ViewPager, and keeps a row of indicator dots in step with the
 * current page. Selection lives in AvchatGiftAdapter's static fields as an absolute index, so the
 * click listener, the grid adapters and the getters here share one value. Changing the selection
 * or the page pushes the gift's intro and its list of send quantities to the GiftPopwindow.
 * showGifts is the entry point, and resetData filters the full list by price band and redraws.
 */
package com.pelvonor.chat.modules.session.gift;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.avchat.GiftPopwindow;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AvchatGiftView implements GiftSelectedListener {

    public static final int GIFT_PER_PAGE = 8;
    /**
     * Gifts currently shown, possibly filtered by price; the grid adapters index into this list.
     */
    public List<GiftList.GiftItem> giftItemList = new ArrayList<>();
    /**
     * The full, unfiltered list from the last server response, kept so resetData can rebuild
     * giftItemList for any price band.
     */
    private List<GiftList.GiftItem> allGiftItemList = new ArrayList<>();
    /**
     * One GridView per page, rebuilt by showGiftGridView and handed to the pager by position.
     */
    private List<GridView> gridViews = new ArrayList<>();
    private LinearLayout pageNumberLayout;
    private ViewPager emotPager;
    private GiftViewPaperAdapter pagerAdapter;
    private Context context;
    private int pageCount;
    private int pagerIndex;
    private GiftPopwindow mGiftPopwindow;
    /**
     * Set only after a response parses; until then every showGifts call sends a new request.
     */
    private boolean isDataInitialized;

    public AvchatGiftView(Context context, ViewPager mCurPage, LinearLayout pageNumberLayout, GiftPopwindow popwindow) {
        pagerAdapter = new GiftViewPaperAdapter();
        isDataInitialized = false;
        // The application context is kept, so the grids and indicator dots are built with it
        // rather than with an activity.
        this.context = context.getApplicationContext();
        this.pageNumberLayout = pageNumberLayout;
        emotPager = mCurPage;
        mGiftPopwindow = popwindow;
        emotPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurGiftPage(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        emotPager.setAdapter(pagerAdapter);
        emotPager.setOffscreenPageLimit(1);
    }


    /**
     * Handles taps in any page grid. The tapped gift's absolute index is clickedIndex plus eight
     * per page; for example, cell 3 on page 2 is 19.
     */
    public AdapterView.OnItemClickListener giftListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int clickedIndex, long id) {
            int pos = emotPager.getCurrentItem();
            int index = clickedIndex + pos * 8;

            int count = giftItemList.size();
            if (index < count) {
                List<Integer> giftNumberList = new ArrayList<>();
                AvchatGiftAdapter adapter = (AvchatGiftAdapter) parent.getAdapter();
                // Tapping the already-selected gift clears the selection and the intro, and the
                // popup then receives an empty quantity list.
                if (AvchatGiftAdapter.getSelected() == index) {
                    // 重置数据
                    AvchatGiftAdapter.setSelected(-1);
                    AvchatGiftAdapter.setPre_selected(-1);
                    if (null != mGiftPopwindow) {
                        mGiftPopwindow.setGiftIntro("");
                        giftNumberList.clear();
                    }
                } else {
                    if (null != mGiftPopwindow) {
                        mGiftPopwindow.setGiftIntro(giftItemList.get(index).getIntro());
                        giftNumberList.clear();
                    }
                    giftNumberList = giftItemList.get(index).getSend_number();
                    // The old selection is kept so its page can be found. For example, moving from
                    // 5 (page 0) to 12 (page 1) refreshes page 0's adapter to drop its highlight,
                    // while the tapped page is refreshed below.
                    AvchatGiftAdapter.setPre_selected(AvchatGiftAdapter.getSelected());
                    AvchatGiftAdapter.setSelected(index);
                    if (AvchatGiftAdapter.getPre_selected() != -1 && AvchatGiftAdapter.getPre_selected() / 8 != AvchatGiftAdapter.getSelected() / 8) {
                        int pre_page = AvchatGiftAdapter.getPre_selected() / 8;
                        if (gridViews.size() > pre_page) {
                            ((AvchatGiftAdapter) gridViews.get(pre_page).getAdapter()).notifyDataSetChanged();
                        }
                    }
                }
                mGiftPopwindow.setGiftViewReset(giftNumberList);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * On first use this starts the request, and the grids are drawn when the response arrives.
     * Later calls only redraw from giftItemList.
     */
    public void showGifts() {
        if (!isDataInitialized) {
            initData();
        } else {
            showGiftGridView();
        }
    }

    /**
     * Returns the id of the selected gift, or "-1" when the stored index is -1 or outside the
     * current list.
     */
    public String getSelectedGiftId() {
        String giftid = "-1";
        int selected = AvchatGiftAdapter.getSelected();
        if (selected >= 0 && selected < giftItemList.size()) {
            giftid = giftItemList.get(selected).getId();
        }
        return giftid;
    }

    /**
     * Uses the same bounds check as getSelectedGiftId and returns null when nothing valid is
     * selected.
     */
    public GiftList.GiftItem getSelectedGift() {
        GiftList.GiftItem giftItem = null;
        int selected = AvchatGiftAdapter.getSelected();
        if (selected >= 0 && selected < giftItemList.size()) {
            giftItem = giftItemList.get(selected);
        }
        return giftItem;
    }

    private void showGiftGridView() {
        // A fresh list replaces the old grids. Because getItemPosition reports POSITION_NONE, the
        // pager drops its pages on notifyDataSetChanged and asks for the new ones.
        gridViews = new ArrayList<>();
        // For example, 17 gifts make 3 pages. An empty list makes 0 pages, and only the pager and
        // indicator dots are refreshed.
        pageCount = (int) Math.ceil((float) giftItemList.size() / GIFT_PER_PAGE);
        if (pageCount != 0) {
            for (int i = 0; i < pageCount; i++) {
                GridView gridView = new GridView(context);
                gridView.setOnItemClickListener(giftListener);
                AvchatGiftAdapter avchatGiftAdapter = new AvchatGiftAdapter(context, giftItemList, i * GIFT_PER_PAGE);
                avchatGiftAdapter.setGiftSelectedListener(this);
                gridView.setAdapter(avchatGiftAdapter);
                // Four columns with eight cells per page give two rows.
                gridView.setNumColumns(4);
                gridView.setHorizontalSpacing(0);
                gridView.setVerticalSpacing(0);
                gridView.setGravity(Gravity.CENTER);
                gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                gridView.setVerticalScrollBarEnabled(false);
                gridViews.add(gridView);
            }

            pagerAdapter.notifyDataSetChanged();

            // With no selection yet, or one outside the current list, the first gift is selected
            // by default.
            if (getSelectedGift() == null) {
                AvchatGiftAdapter.setSelected(0);
                if (gridViews.size() > 0) {
                    ((AvchatGiftAdapter) gridViews.get(0).getAdapter()).notifyDataSetChanged();
                }
            }

            // Moves the pager to the page that holds the selection.
            resetGiftPager();

            GiftList.GiftItem giftItem = getSelectedGift();
            if (null != giftItem) {
                // The popup's quantity choices follow the selected gift's send_number list.
                mGiftPopwindow.setGiftViewReset(giftItem.getSend_number());
            } else {
                AvchatGiftAdapter.setSelected(1);
            }
        } else {
            pagerAdapter.notifyDataSetChanged();
            setCurGiftPage(0);
        }
    }

    /**
     * Grid adapters call this when they bind the selected cell. The intro is shown only when that
     * cell's page (index divided by eight) is the visible page; for example, index 10 shows only
     * while page 1 is current. Neighbouring pages kept alive by the pager also bind their cells,
     * and their calls are ignored.
     */
    @Override
    public void onGiftSelected(int index, String intro) {
        if (index / AvchatGiftView.GIFT_PER_PAGE == emotPager.getCurrentItem()) {
            mGiftPopwindow.setGiftIntro(intro);
        }
    }

    private void resetGiftPager() {
        // Page of the selection; for example, selection 19 is on page 2.
        int pre_page = (AvchatGiftAdapter.getSelected() / GIFT_PER_PAGE) ;
        // The dots are updated directly instead of through the page-change callback, and the jump
        // has no animation.
        setCurGiftPage(pre_page);
        emotPager.setCurrentItem(pre_page, false);
    }


    /**
     * Every page change clears the intro shown in the popup.
     */
    private void setCurGiftPage(int position) {
        setCurPage(position, pageCount);
        mGiftPopwindow.setGiftIntro("");
    }

    private class GiftViewPaperAdapter extends PagerAdapter {

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * With no gifts the pager still reports one page, and instantiateItem then finds no grid
         * and adds nothing.
         */
        public int getCount() {
            return pageCount == 0 ? 1 : pageCount;
        }

        public Object instantiateItem(ViewGroup container, int position) {

            // Instantiating any page makes the indicator row visible.
            pageNumberLayout.setVisibility(View.VISIBLE);

            GridView grid = null;
            if (gridViews.size() > position) {
                grid = gridViews.get(position);
                container.addView(grid);
            }
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View layout = (View) object;
            container.removeView(layout);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }


    /**
     * Reuses the existing indicator children and adds views only when there are more pages than
     * dots. With 3 dots and 2 pages, the third is hidden; with 2 dots and 4 pages, two new 10 by 4
     * dp dots are appended. Only the dot for page is marked selected, which the selector drawable
     * shows.
     */
    private void setCurPage(int page, int pageCount) {
        int hasCount = pageNumberLayout.getChildCount();
        int forMax = Math.max(hasCount, pageCount);
        for (int i = 0; i < forMax; i++) {
            ImageView imgCur;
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
            // Each dot's id is its page number.
            imgCur.setId(i);
            imgCur.setSelected(i == page);
            imgCur.setVisibility(View.VISIBLE);
        }
    }

    /**
     * count picks a price band from allGiftItemList: 0 means all gifts, 1 below 10000, 2 from
     * 10000 to 100000 inclusive, and 3 above 100000. Any other value leaves the list empty; a
     * price of exactly 10000 falls in band 2.
     */
    public void resetData(int count) {

        // Before the first response, allGiftItemList is empty, so no gifts are added here.
        // showGifts then starts the request, whose response replaces giftItemList with the full
        // list.
        giftItemList.clear();

        if (count == 0) {
            giftItemList.addAll(allGiftItemList);
            showGifts();
        } else
        {

            List<GiftList.GiftItem> newGiftItemList = new ArrayList<>();

            for (GiftList.GiftItem giftItem : allGiftItemList) {

                if (count == 1) {
                    if (giftItem.getPrice() < 10000) {
                        newGiftItemList.add(giftItem);
                    }
                } else if (count == 2) {
                    if (giftItem.getPrice() >= 10000 && giftItem.getPrice() <= 100000) {
                        newGiftItemList.add(giftItem);
                    }
                } else if (count == 3) {
                    if (giftItem.getPrice() > 100000) {
                        newGiftItemList.add(giftItem);
                    }
                }
            }

            giftItemList.addAll(newGiftItemList);
            newGiftItemList.clear();
            showGifts();
        }

    }

    private void initData() {
        if (!isDataInitialized) {
            pageCount = 0;
            // Requests gift list type 1 from the user-info API; with a null body, Volley sends a
            // GET.
            String params = GiftList.REQUEST_CODE + "&type=" + 1;
            String url = ApiUtils.getApiUserInfo(params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        GiftList giftList = JSON.parseObject(response.toString(), GiftList.class);
                        // giftItemList now refers to the parsed list itself, while allGiftItemList
                        // keeps a separate copy for later filtering.
                        giftItemList = giftList.getGift_list();
                        allGiftItemList.clear();
                        allGiftItemList.addAll(giftList.getGift_list());
                        isDataInitialized = true;
                        showGiftGridView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            // A 5000 ms initial timeout, up to three retries, and a backoff multiplier of 1.0, so
            // the timeout does not grow between attempts.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        }
    }

}
