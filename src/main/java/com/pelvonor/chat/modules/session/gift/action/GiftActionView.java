/*
 * Loads the room-activity list from the server once, splits it into grid pages of GIFT_PER_PAGE
 * cells each backed by a GiftActionAdapter, and hosts those grids in a ViewPager. Callers use
 * showGifts: the first call sends the request, and once a response carrying a list has arrived
 * later calls only move the pager back to the remembered page. A missing list or a failed request
 * shows a single placeholder page instead. The grid list, pageCount and the static pagerIndex are
 * shared state read by the inner pager adapter and by resetGiftPager.
 */
package com.pelvonor.chat.modules.session.gift.action;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftActionList;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GiftActionView {
    public static final int GIFT_PER_PAGE = 6;
    public List<GiftActionList.RoomActivityBean> actionItemList = new ArrayList<>();
    /**
     * Static, so the last selected page is remembered across instances and restored by
     * resetGiftPager.
     */
    private static int pagerIndex = 0;
    private Context context;
    private ViewPager emotPager;
    private GiftViewPaperAdapter pagerAdapter = new GiftViewPaperAdapter();
    /**
     * Becomes true only after a response carrying a list, so a failed or list-less response lets
     * the next showGifts call request again.
     */
    private boolean isDataInitialized = false;
    /**
     * Pages the pager reports; while it is 0 the pager adapter still reports one page.
     */
    private int pageCount;
    /**
     * One grid per page, indexed by pager position; rebuilt in full by showGiftGridView or
     * setEmpty.
     */
    ArrayList<GridView> gridViews = new ArrayList<GridView>();

    public GiftActionView(Context context, ViewPager mCurPage) {
        this.context = context;
        this.emotPager = mCurPage;
        this.emotPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pagerIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        this.emotPager.setAdapter(pagerAdapter);
        // The pager may keep one page on each side of the current page alive.
        this.emotPager.setOffscreenPageLimit(1);
    }


    public void showGifts(){
        if (!isDataInitialized){
            initData();
        }else {
            resetGiftPager();
        }
    }

    private void showGiftGridView() {
        gridViews.clear();
        // Rounds up so a partial last page still gets a grid: 13 items give ceil(13 / 6.0) = 3
        // pages, with start offsets 0, 6 and 12.
        pageCount = (int)Math.ceil(actionItemList.size() / (GIFT_PER_PAGE * 1.0f));
        for (int i = 0; i < pageCount; i++) {
            GridView grid_view = (GridView) LayoutInflater.from(context).inflate(R.layout.room_gift_action_view, null);
            gridViews.add(grid_view);
            grid_view.setAdapter(new GiftActionAdapter(context, actionItemList, i * GIFT_PER_PAGE));
        }
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop its old pages
        // and instantiate the new grids.
        pagerAdapter.notifyDataSetChanged();
        resetGiftPager();
    }

    private void resetGiftPager(){
        // Clamps the remembered page to the current page count: a saved index 4 with 3 pages
        // becomes 2.
        pagerIndex = pagerIndex >= pageCount ? pageCount - 1 : pagerIndex;
        emotPager.setCurrentItem(pagerIndex,false);
    }

    private void initData() {
        if (isDataInitialized){
            return;
        }
        // Makes the pager report a single page until the response replaces the grids.
        pageCount = 0;
        String params = "room_activity";

        String url = ApiUtils.getApiUserInfo(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    GiftActionList itemList = JSON.parseObject(jsonObject.toString(), GiftActionList.class);
                    List<GiftActionList.RoomActivityBean> room_activity = itemList.getRoom_activity();

                    // A response without the list shows the placeholder and leaves the data
                    // uninitialized, so the next showGifts asks again.
                    if (room_activity == null) {

                        setEmpty();
                    }else {
                        if (actionItemList !=null){
                            actionItemList.clear();
                            actionItemList.addAll(room_activity);
                        }

                        if (room_activity != null && room_activity.size() > 0) {
                            showGiftGridView();
                        } else {
                            setEmpty();
                        }

                        // Set for an empty list too, which keeps showing the placeholder without
                        // another request.
                        isDataInitialized =true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // Network errors show the placeholder page; the flag stays false so the next
                // showGifts retries.
                setEmpty();
            }
        });
        // Volley policy: 5000 ms initial timeout, up to 3 retries, backoff multiplier 1 so the
        // timeout does not grow.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Replaces all pages with one single-column grid whose only cell is the empty-state layout.
     */
    private void setEmpty() {
        gridViews.clear();
        pageCount = 1;
        GridView grid_view = (GridView) LayoutInflater.from(context).inflate(R.layout.room_gift_grid_view, null);
        gridViews.add(grid_view);
        grid_view.setNumColumns(1);
        grid_view.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (null == convertView) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.room_bag_gift_empty, null);
                }
                return convertView;
            }
        });
        pagerAdapter.notifyDataSetChanged();
        resetGiftPager();
    }

    private class GiftViewPaperAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // At least one page is reported so the pager is never empty, even before data arrives.
            return pageCount == 0 ? 1 : pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View layout = null;
            // Returns null and adds nothing when no grid exists yet for this position, as happens
            // before the first response.
            if (gridViews.size() > position) {
                layout = gridViews.get(position);
                container.addView(gridViews.get(position));
            }
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View layout = (View) object;
            container.removeView(layout);
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes every notifyDataSetChanged recreate all pages, needed because the grid objects
            // are replaced rather than updated.
            return POSITION_NONE;
        }
    }

}
