/*
 * Builds the paged grid of motions inside a ViewPager, keeps the dot indicator row in step with
 * the current page, and sends the chosen motion to the server. showMotionGridView splits the list
 * into pages of eight, with one GridView and one MotionAdapter per page. The page-change listener
 * and resetGiftPager drive setCurPage, which updates the dots. A tap on a cell updates the shared
 * selection in MotionAdapter. It then calls clickMotionItem, which throttles repeat sends using
 * the time and length stored on the dialog fragment. It dismisses the dialog and queues a Volley
 * request.
 */
package com.pelvonor.chat.modules.session.motion;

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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MotionList;
import com.pelvonor.chat.modules.chatroom.fragment.MotionDialogFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 动作，表情设置
 */

public class MotionView {

    public static final int GIFT_PER_PAGE = 8;
    private List<MotionList.MotionItem> motionItemList;
    private int pageCount;// 页数
    private ArrayList<GridView> gridViews = new ArrayList<GridView>();// 每页的数据
    private ViewPager emotPager;
    private MotionViewPaperAdapter pagerAdapter = new MotionViewPaperAdapter();
    /**
     * Static, so the last viewed page carries over to the next MotionView built by
     * MotionPickerView.show().
     */
    private static int pagerIndex = 0;
    private Context context;
    private LinearLayout pageNumberLayout;
    private MotionPickerView motionPickerView;
    private static final String TAG = MotionView.class.getSimpleName();

    public MotionView(Context context, ViewPager curPage, LinearLayout pageNumberLayout, MotionPickerView motionPickerView) {
        // Keeps the application context so this object does not hold the Activity; the same
        // context inflates the grids and creates the dots.
        this.context = context.getApplicationContext();
        this.pageNumberLayout = pageNumberLayout;
        this.emotPager = curPage;
        this.motionPickerView = motionPickerView;
        emotPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setCurGiftPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        emotPager.setAdapter(pagerAdapter);
        // Keeps one page on each side alive, so pages beyond that are destroyed and re-added
        // through the adapter.
        emotPager.setOffscreenPageLimit(1);
    }

    public void showMotionGridView(List<MotionList.MotionItem> motionItemList) {
        // A null or empty list leaves the existing pages and the page count untouched.
        if (motionItemList != null && motionItemList.size() != 0) {
            this.motionItemList = motionItemList;
            // Rounds up, so 19 items give 3 pages whose adapters start at 0, 8 and 16.
            pageCount = (int) Math.ceil(motionItemList.size() / (float) GIFT_PER_PAGE);
            gridViews.clear();
            for (int i = 0; i < pageCount; i++) {
                GridView view = (GridView) LayoutInflater.from(context).inflate(R.layout.room_gift_grid_view, null);

                gridViews.add(view);
                view.setOnItemClickListener(motionListener);
                MotionAdapter giftAdapter = new MotionAdapter(context, motionItemList, i * GIFT_PER_PAGE);
                view.setAdapter(giftAdapter);
            }
            // Because getItemPosition returns POSITION_NONE, this makes the pager drop its old
            // pages and instantiate the new grids.
            pagerAdapter.notifyDataSetChanged();
            resetGiftPager();
        }
    }

    private void resetGiftPager() {
        // Clamps the remembered page to the last existing page; for example, index 4 with 3 pages
        // becomes 2.
        pagerIndex = pagerIndex >= pageCount ? pageCount - 1 : pagerIndex;
        setCurGiftPage(pagerIndex);
        emotPager.setCurrentItem(pagerIndex, false);
    }

    private void setCurGiftPage(int position) {
        pagerIndex = position;
        setCurPage(position, pageCount);
    }

    /**
     * Reuses the dot ImageViews already in the row rather than rebuilding it. Dots beyond the new
     * total are hidden, and missing dots are added at 12x6 dp. With 5 dots and 3 pages, dots 3 and
     * 4 become GONE; with 2 dots and 3 pages, one dot is added. Each visible dot is marked
     * selected only when its index equals curPage.
     */
    private void setCurPage(int curPage, int totalPage) {
        final int hasCount = pageNumberLayout.getChildCount();
        final int forMax = Math.max(hasCount, totalPage);
        ImageView imgCur;
        for (int idx = 0; idx < forMax; idx++) {
            // 如果新页数小于已有的页数
            if (totalPage <= hasCount) {
                if (idx >= totalPage) {
                    pageNumberLayout.getChildAt(idx).setVisibility(View.GONE);
                    continue;
                }
                imgCur = (ImageView) pageNumberLayout.getChildAt(idx);
            } else {
                if (idx < hasCount) {
                    imgCur = (ImageView) pageNumberLayout.getChildAt(idx);
                } else {
                    // 如果新页数大于已有的页数，添加页
                    imgCur = new ImageView(context);
                    imgCur.setImageDrawable(context.getResources().getDrawable(R.drawable.view_pager_indicator_selector));
                    pageNumberLayout.addView(imgCur, OtherUtils.dpToPx(12), OtherUtils.dpToPx(6));
                }
            }
            imgCur.setId(idx);
            imgCur.setSelected(idx == curPage);
            imgCur.setVisibility(View.VISIBLE);
        }
    }

    private class MotionViewPaperAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Reports one page before any grids exist, so the pager never has a zero count.
            return (pageCount == 0) ? 1 : pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            pageNumberLayout.setVisibility(View.VISIBLE);
            View view = null;
            // Positions with no grid, such as the single placeholder page, return null and add
            // nothing to the container.
            if (gridViews.size() > position) {
                view = gridViews.get(position);
                container.addView(gridViews.get(position));
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View layout = (View) object;
            container.removeView(layout);
        }

        @Override
        public int getItemPosition(Object object) {
            // Treats every page as changed so that notifyDataSetChanged rebuilds all of them.
            return POSITION_NONE;
        }
    }

    public AdapterView.OnItemClickListener motionListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Converts the cell position into an absolute list index; for example, cell 3 on page
            // 2 gives 3 + 2*8 = 19.
            int cur = emotPager.getCurrentItem();
            int index = position + cur * GIFT_PER_PAGE;

            int count = motionItemList.size();
            if (index < count) {
                MotionAdapter adapter = ((MotionAdapter) parent.getAdapter());
                // Tapping the already selected motion clears both the selected and the previous
                // index.
                if (adapter.getSelected() == index) {
                    adapter.setSelected(-1);
                    adapter.setPre_selected(-1);
                } else {
                    adapter.setPre_selected(adapter.getSelected());
                    adapter.setSelected(index);
                    // When the previous selection sits on another page, that page's adapter is
                    // refreshed too; for example, previous 5 (page 0) and new 19 (page 2)
                    // refreshes page 0.
                    if (adapter.getPre_selected() != -1 && adapter.getPre_selected() / GIFT_PER_PAGE != adapter.getSelected() / GIFT_PER_PAGE) {
                        int pre_page = adapter.getPre_selected() / GIFT_PER_PAGE;
                        ((MotionAdapter) (gridViews.get(pre_page)).getAdapter()).notifyDataSetChanged();
                    }
                }
                adapter.notifyDataSetChanged();
                // The item is sent even when the tap only cleared the selection.
                clickMotionItem(motionItemList.get(index));
            }
        }
    };

    private void clickMotionItem(MotionList.MotionItem motionItem) {
        long currentTime = System.currentTimeMillis();
        // Rejects a send until the previous motion's length plus 500 ms has passed. For example,
        // with length 3000 and a send at time t, a tap at t+3200 is rejected because 3200 < 3500.
        // Without a dialog fragment both values read 0, so sends always pass.
        if (currentTime - getMotionTime() < getLength() + 500) {
            ToastUtils.getInstance().showToast(MyApplication.applicationContext, "请稍后操作");
        } else {
            // The length and start time are saved before the request is queued, so the throttle
            // applies even if the request fails.
            setLength(Long.valueOf(motionItem.getLength()));
            setMotionTime(System.currentTimeMillis());
            hideMotionView();
            String params = "&id=" + getRoomId() + "&motion_id=" + motionItem.getId();
            String url = ApiUtils.getApiRoomMotion(params);
            // With a null body, this Volley request is sent as a GET carrying the room id and
            // motion id as query parameters.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The response is logged as a warning only when showErrorCode returns
                        // false.
                        if (!MySingleton.showErrorCode(context, response)) {
                            Log.w(TAG, "onResponse: " + response.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MySingleton.showVolleyError(context, error);
                }
            });
            // Uses a 5000 ms timeout, 3 retries and a backoff multiplier of 1, so every attempt
            // keeps the same timeout.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    3,
                    1));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        }
    }

    private Long getRoomId() {
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }

    private void hideMotionView() {
        if (getMotionDialogFragment() != null && getMotionDialogFragment().isAdded()) {
            getMotionDialogFragment().dismiss();
        }
    }

    /**
     * The throttle state is kept on the dialog fragment rather than here, because a new MotionView
     * is created on each show().
     */
    private long getMotionTime() {
        return getMotionDialogFragment() != null ? getMotionDialogFragment().motionTime : 0;
    }

    private long getLength() {
        return getMotionDialogFragment() != null ? getMotionDialogFragment().length : 0;
    }

    /**
     * Without a fragment, this setter and setLength store nothing.
     */
    private void setMotionTime(long motionTime) {
        if (getMotionDialogFragment() != null) {
            getMotionDialogFragment().motionTime = motionTime;
        }
    }

    private void setLength(long length) {
        if (getMotionDialogFragment() != null) {
            getMotionDialogFragment().length = length;
        }
    }

    private MotionDialogFragment getMotionDialogFragment() {
        return motionPickerView != null ? motionPickerView.getMotionDialogFragment() : null;
    }
}
