/*
 * Shows the user's bag items of type "gift" or "pack" as a paged grid inside a ViewPager, with a
 * row of dot indicators. The first showGifts call loads the list over Volley, keeps only those two
 * types and builds one GridView per eight items; later calls only restore the page position. The
 * selected item is held as an absolute index in class-level state on BagGiftAdapter, which is
 * shared by every page's grid. Clicks, the page listener and refreshBagItem all push the selected
 * item's button title and send numbers to the parent GiftPickerView.
 */
package com.pelvonor.chat.modules.session.gift.bag;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.pelvonor.chat.model.BagItemList;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 背包的礼物
 * */
public class BagGiftView {

    /**
     * Items per grid page, also used to map a grid position to a list index: item 19 sits on page
     * 19/8 = 2 at slot 3.
     */
    public static final int GIFT_PER_PAGE = 8;

    private Context context;

    private LinearLayout pageNumberLayout;

    private ViewPager emotPager;

    /**
     * Static, so the last viewed page is shared by all instances and survives a new BagGiftView;
     * resetGiftPager clamps it to the current pageCount.
     */
    private static int pagerIndex = 0;

    /**
     * Zero while a load is pending, then the number of grid pages, or 1 when the empty view is
     * shown.
     */
    private int pageCount;

    /**
     * After a load this holds only "gift" and "pack" items in response order, so its indices are
     * the absolute selection indices.
     */
    public List<BagItemList.BagItem> bagItemList = new ArrayList<>();

    private GiftViewPaperAdapter pagerAdapter;

    /**背包礼物界面的父布局*/
    private GiftPickerView giftPickerView;

    /**
     * The page listener and adapter are attached here, so the pager shows one placeholder page
     * (getCount) until data arrives.
     */
    public BagGiftView(Context context, ViewPager mCurPage, LinearLayout pageNumberLayout, GiftPickerView giftPickerView) {

        pagerAdapter = new GiftViewPaperAdapter();

        // The application context inflates every grid, empty view and indicator dot.
        this.context = context.getApplicationContext();
        this.pageNumberLayout = pageNumberLayout;
        this.emotPager = mCurPage;
        this.giftPickerView = giftPickerView;
        emotPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Swiping keeps pagerIndex and the indicator dots in step with the visible page.
                setCurGiftPage(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        emotPager.setAdapter(pagerAdapter);
        emotPager.setOffscreenPageLimit(1);
    }


    //当前是否可以显示礼物的标志
    private boolean isDataInitialized = false;

    /**
     * The flag is set only after a successful response, so after a failed or null load the next
     * call requests the data again instead of just resetting the pager.
     */
    public void showGifts() {
        if (!isDataInitialized) {
            initData();
        } else {
            resetGiftPager();
        }
    }

    /**通过礼物的位置来获取 Id*/
    public String getSelectedGiftId() {

        // "-1" is returned when nothing is selected or the stored index is past the end of the
        // current list.
        String giftid="-1";//礼物的ID

        // The selection is an absolute index across all pages, not a position inside one grid.
        int selected = BagGiftAdapter.getSelected();
        if (selected >= 0 && selected < bagItemList.size()) {
            giftid = bagItemList.get(selected).getId();
        }
        return giftid;
    }

    /**通过礼物的位置来获取礼物*/
    public BagItemList.BagItem getSelectedGift() {

        BagItemList.BagItem bagItem=null;

        int selected = BagGiftAdapter.getSelected();
        if (selected >= 0 && selected < bagItemList.size()) {
            bagItem = bagItemList.get(selected);
        }
        return bagItem;
    }


    /**
     * Reuses existing indicator dots and adds or hides dots to match pageCount: with 3 dots and 5
     * pages two new dots are added, with 5 dots and 2 pages dots 2 to 4 are set to GONE; then only
     * dot `page` is selected.
     */
    private void setCurPage(int page, int pageCount) {
        int hasCount = pageNumberLayout.getChildCount();
        ImageView imgCur;
        for (int i = 0, forMax = Math.max(hasCount, pageCount); i < forMax; i++) {
            if (pageCount <= hasCount) {
                if (i >= pageCount) {
                    pageNumberLayout.getChildAt(i).setVisibility(View.GONE);
                    continue;
                }
                imgCur = (ImageView) pageNumberLayout.getChildAt(i);
            } else {
                if (i < hasCount) {
                    imgCur = (ImageView) pageNumberLayout.getChildAt(i);
                } else {
                    imgCur = new ImageView(context);
                    imgCur.setImageDrawable(context.getResources().getDrawable(R.drawable.view_pager_indicator_selector));
                    pageNumberLayout.addView(imgCur, OtherUtils.dpToPx(12), OtherUtils.dpToPx(6));
                }
            }
            // Each dot's view id is set to its page index.
            imgCur.setId(i);
            imgCur.setSelected(i == page);
            imgCur.setVisibility(View.VISIBLE);
        }
    }


    /**
     * One grid per page, indexed by page number; the pager adapter reads pages from it and the
     * click listener uses it to refresh the page of the previous selection.
     */
    ArrayList<GridView> gridViews= new ArrayList<>();

    /**设置数据，点击送礼监听，点击礼物选中之后*/
    private void showGiftGridView() {
        //可以显示礼物数组在礼物显示体用
        giftPickerView.setGiftNumVisibility(View.VISIBLE);
        // Float division gives the ceiling: 9 items give 9/8.0 = 1.125, so 2 pages, where integer
        // division would drop the ninth item.
        pageCount = (int) Math.ceil(bagItemList.size() / (GIFT_PER_PAGE + 0.0f));
        //清除旧的网格页
        gridViews.clear();
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = (GridView) LayoutInflater.from(context).inflate(R.layout.room_gift_grid_view, null);
            gridViews.add(gridView);
            gridView.setOnItemClickListener(giftListener);
            //把礼物加入网格中
            gridView.setAdapter(new BagGiftAdapter(context, bagItemList, i*GIFT_PER_PAGE));
        }
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop its old pages
        // and re-instantiate them from the new gridViews.
        pagerAdapter.notifyDataSetChanged();
        resetGiftPager();


        //更改按钮文字--》判断选中的是礼物还是宝箱
        BagItemList.BagItem bagItem = getSelectedGift();
        if(bagItem !=null){
            if("gift".equalsIgnoreCase( bagItem.getType())){
                if(giftPickerView!=null){
                    giftPickerView.setSendTitle("赠送");
                }
            }else   if("pack".equalsIgnoreCase( bagItem.getType())) {
                if(giftPickerView!=null){
                    giftPickerView.setSendTitle("打开");
                }
            }else {
                if(giftPickerView!=null){
                    giftPickerView.setSendTitle("赠送");
                }
            }

            //设置底部赠送数量
            giftPickerView.setGiftViewReset(bagItem.getItem().getSend_number());
        }else {

            if(giftPickerView!=null){
                giftPickerView.setSendTitle("赠送");
            }

        }



    }


    private void resetGiftPager() {
        // Keeps the saved page in range after the page count shrinks: pagerIndex 3 with 2 pages
        // becomes 1.
        pagerIndex = pagerIndex >= pageCount ? pageCount - 1 : pagerIndex;
        setCurGiftPage(pagerIndex);
        emotPager.setCurrentItem(pagerIndex, false);
    }

    private void setCurGiftPage(int position) {
        pagerIndex = position;
        setCurPage(position, pageCount);
    }



    /**礼物的点击事件*/
    public AdapterView.OnItemClickListener giftListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            List<Integer> giftNumberList = new ArrayList<>();
            //position +当前页数* 礼物页数
            int curPosition = position + emotPager.getCurrentItem() * BagGiftView.GIFT_PER_PAGE;
            // Slots past the end of the list on the last page are ignored.
            if (curPosition < bagItemList.size()) {
                BagGiftAdapter adapter = ((BagGiftAdapter) adapterView.getAdapter());


                //选择的不是当前选中的礼物即指向当前选中的礼物
                if(BagGiftAdapter.getSelected() != curPosition) {

                    if("gift".equalsIgnoreCase( bagItemList.get(curPosition).getType())){
                        if(giftPickerView!=null){
                            giftPickerView.setSendTitle("赠送");
                        }
                    }else   if("pack".equalsIgnoreCase( bagItemList.get(curPosition).getType())) {
                        if(giftPickerView!=null){
                            giftPickerView.setSendTitle("打开");
                        }
                    }else {
                        if(giftPickerView!=null){
                            giftPickerView.setSendTitle("赠送");
                        }
                    }

                    //获取默认赠送数量
                    giftNumberList = bagItemList.get(curPosition).getItem().getSend_number();

                    //上一个选中的位置 就是当前这个选中的位置
                    BagGiftAdapter.setPre_selected(BagGiftAdapter.getSelected());
                    //更新点中礼物后的位置
                    BagGiftAdapter.setSelected(curPosition);

                    // 刷新上一个礼物的背景框
                    if(BagGiftAdapter.getPre_selected() != -1 && BagGiftAdapter.getPre_selected()/BagGiftView.GIFT_PER_PAGE != BagGiftAdapter.getSelected()/BagGiftView.GIFT_PER_PAGE) {
                        int pre_page = BagGiftAdapter.getPre_selected()/BagGiftView.GIFT_PER_PAGE;
                        ((BagGiftAdapter) gridViews.get(pre_page).getAdapter()).notifyDataSetChanged();
                    }
                } else {
                    //选中的即为当前选中的
                    BagGiftAdapter.setSelected(-1);
                    // Clearing both indices leaves no stale previous selection for the next tap's
                    // cross-page refresh.
                    BagGiftAdapter.setPre_selected(-1);
                    if(giftPickerView!=null){
                        giftPickerView.setSendTitle("赠送");
                        giftNumberList.clear();
                    }
                }

                //设置选中之后数据更新
                giftPickerView.setGiftViewReset(giftNumberList);
                adapter.notifyDataSetChanged();
            }
        }
    };



    /** 礼物分页的适配器 */
    private class GiftViewPaperAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
        @Override
        public int getCount() {
            // Reports one page when pageCount is 0, so the pager always has a page to show while
            // data is loading.
            return pageCount == 0 ? 1 : pageCount;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView gridView=null;
            // With no grid built yet for this position, nothing is added and null is returned as
            // the page object.
            if (gridViews.size() > position) {
                gridView = gridViews.get(position);
                container.addView(gridViews.get(position));
            }
            return gridView;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View layout = (View) object;
            container.removeView(layout);
        }
        @Override
        public int getItemPosition(Object object) {
            // Forces every page to be rebuilt on notifyDataSetChanged, since the GridViews are
            // replaced on each rebuild.
            return POSITION_NONE;
        }
    }










    /**------------------------------------------下面获取数据-----------------------------------------------------------**/


    /** 网格请求--更新数据 */
    private void initData() {
        if (!isDataInitialized) {
            // Reset so the pager shows a single placeholder page while the request is in flight.
            pageCount = 0;
            Response.Listener<JSONObject> giftListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        //把数据全部获取
                        String bagItemString = response.toString();
                        // The whole JSON response is parsed by fastjson into the BagItemList
                        // model.
                        BagItemList itemList = JSON.parseObject(bagItemString, BagItemList.class);
                        List<BagItemList.BagItem> bag_item_list=itemList.getBag_item_list();


                        // A missing item list shows the empty view but leaves isDataInitialized
                        // false, so the next showGifts call requests again.
                        if (bag_item_list == null) {
                            setEmpty();//设置空数据
                        } else {


                            if(bagItemList!=null){//清空
                                bagItemList.clear();

                                for(BagItemList.BagItem bagItem:bag_item_list){

                                    // Items of any other type are dropped, so list indices can
                                    // differ from the response's order.
                                    if("gift".equalsIgnoreCase( bagItem.getType())||"pack".equalsIgnoreCase( bagItem.getType())){
                                        bagItemList.add(bagItem);
                                    }


                                }

                            }


                            if(bagItemList!=null&&bagItemList.size()>0){
                                showGiftGridView();
                            }else {
                                setEmpty();//设置空数据
                            }

                            // Reached only when parsing succeeded; a parse exception is caught
                            // below and leaves the flag false.
                            isDataInitialized = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // A network error shows the empty view; the flag stays false, so the load is
                    // retried on the next showGifts call.
                    setEmpty();
                }
            };
            String REQUEST_CODE = BagItemList.REQUEST_CODE;

            //请求地址
            String url = ApiUtils.getApiUserInfo(REQUEST_CODE);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, giftListener, errorListener);
            // Volley's initial timeout of 5000 ms, up to 3 retries and a backoff multiplier of
            // 1.0.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        }
    }

    /**设置空数据--没有礼物的界面*/
    private void setEmpty() {
        // Builds one page with a single one-column cell that shows the empty-bag layout.
        pageCount = 1;
        //清除旧的网格页
        gridViews.clear();
        GridView gridView = (GridView) LayoutInflater.from(context).inflate(R.layout.room_gift_grid_view, null);
        gridViews.add(gridView);
        gridView.setNumColumns(1);
        gridView.setAdapter(new BaseAdapter() {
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
                if(convertView == null){
                    convertView= LayoutInflater.from(context).inflate(R.layout.room_bag_gift_empty, null);

                }
                return convertView;
            }
        });
        pagerAdapter.notifyDataSetChanged();
        resetGiftPager();
        // INVISIBLE, not GONE, so the indicator row still takes its space in the layout.
        pageNumberLayout.setVisibility(View.INVISIBLE);//没有数据的时候指示器不显示
        giftPickerView.setGiftNumVisibility(View.INVISIBLE);
    }



    /**开启宝箱的时候需要刷新宝箱的数量显示*/
    public void refreshBagItem(String type_id,long number){
        // Looks up the opened item by id (case-insensitive) and subtracts the opened count from
        // its stored string count; a count that is not a number makes Long.valueOf throw. For
        // example, "5" minus 2 stores "3" and rebuilds the grids.
        for(int i=0;i<bagItemList.size();i++){
            if(bagItemList.get(i).getId().equalsIgnoreCase(type_id)){
                Long hasNumber =  Long.valueOf( bagItemList.get(i).getNumber());
                long resultNumber = hasNumber-number;
                // When nothing is left, the flag is cleared first so that the next showGifts call
                // fetches a fresh list instead of keeping the used-up item.
                if(resultNumber<=0){

                    //当更新完数据之后初始化数据的状态，需要重新设置数据
                    isDataInitialized = false;
                    giftPickerView.showBagGiftView();

                }else {

                    //------------更新数据
                    bagItemList.get(i).setNumber(resultNumber + "");
                    //刷新礼物网格
                    if (bagItemList.size() > 0) {
                        showGiftGridView();
                    } else {
                        setEmpty();//设置空数据
                    }



                }
                // Only the first item with a matching id is updated.
                break;
            }
        }


    }


}
