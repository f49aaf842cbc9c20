/*
 * Shows a paged list of nearby users fetched from the server, with an optional filter and a
 * group-message mode. Loading always starts with a location update: doRequestLoc checks permission
 * and starts the location helper, whose success and failure callbacks both post a message to
 * MyHandler, which then calls initData. initData requests the page held in mPage, plus any filter
 * parameters in mParams, and fills NearByLinearAdapter. Pull-to-refresh resets the page to 1, and
 * load-more raises it. Group chat mode relies on groupChatStatus and selectedNum: the adapter
 * reports selections through setChatNum, and the chosen users feed a pop-up menu of send actions.
 */
package com.pelvonor.chat.modules.index.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.SendMessageView;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.models.LKChatMessage;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.DisplayConfig;
import com.pelvonor.chat.model.NearConfig;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.User_setting;
import com.pelvonor.chat.modules.index.adapter.NearByLinearAdapter;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.social.popwindow.NearbyFilterDialog;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页-附近的人Tab:按距离排序
 */
public class NearByDistanceFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener, NearByLinearAdapter.GroupChatNumCallBack, View.OnClickListener, NearbyFilterDialog.NearbyFilterListener {

    /**
     * Page number starting at 1. Load-more raises it before the request, and failure or empty-page
     * paths lower it again so the next load-more asks for the same page.
     */
    private int mPage = 1;
    /**
     * The only message code MyHandler handles; location callbacks post it so that initData runs
     * from the handler.
     */
    private static final int MESSAGE_WHAT_LOCATION = 200;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private NearByLinearAdapter mNearByLinearAdapter;
    /**
     * Extra "&name=value" query text from the filter dialog. initData appends it to one request
     * and then sets it to null, so load-more requests after that go without it.
     */
    private String mParams;

    private View mFooterView;

    private LinearLayout ll_loading_view;

    /**
     * Number of selected users as last reported by the adapter. When it is 0, a second click on
     * the group chat button cancels the mode instead of opening the send menu.
     */
    private int selectedNum = 0;
    /**
     * 0 means normal browsing and 1 means choosing recipients. onGroupChatClicked sets it and
     * resetGroupChatNum clears it.
     */
    private int groupChatStatus = 0;

    private TextView btn_group_chat;
    private ImageView btn_filter;

    private View fl_group_chat_layout;

    /**
     * Location callbacks post here instead of calling initData directly, so the request and view
     * updates go through this handler's looper.
     */
    private Handler mHandler = new MyHandler();

    /**
     * Filter options parsed from the last response's near_config. Until it is set, the filter
     * button does nothing.
     */
    private NearConfig mNearConfig;
    private NearbyFilterDialog nearbyFilterDialog;

    /**
     * Raw menu JSON last read from preferences. checkFliterIsChange compares it with the stored
     * value after each successful response.
     */
    private String mNearMenu;
    private List<DisplayConfig.NearBean.MenuBean> menu;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.fragment_nearby_tab, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        btn_group_chat = rootView.findViewById(R.id.index_group_chat);
        btn_filter = rootView.findViewById(R.id.index_filter);

        fl_group_chat_layout = rootView.findViewById(R.id.fl_group_chat_layout);

        btn_filter.setOnClickListener(this);
        btn_group_chat.setOnClickListener(this);

        //添加下拉刷新和上拉加载的监听事件
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        //滚动时暂停图片加载，停止时恢复
        mLRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {

            }

            @Override
            public void onScrollStateChanged(int state) {
                // State 0 is idle, 1 is dragging and 2 is settling, so image loading is paused
                // whenever the list is moving and resumes once it stops.
                switch (state) {
                    case 0:
                        Fresco.getImagePipeline().resume();
                        break;
                    case 1:
                        Fresco.getImagePipeline().pause();
                        break;
                    case 2:
                        Fresco.getImagePipeline().pause();
                        break;
                    default:
                        break;
                }
            }
        });
        // The adapter receives this fragment as its callback, so selection changes come back
        // through setChatNum. The wrapper adds footer and pull-to-refresh support.
        mNearByLinearAdapter = new NearByLinearAdapter(getActivity(), this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mNearByLinearAdapter);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        //关闭默认的change动画
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);
        // The footer spinner is shown only while a page after the first is loading; initData makes
        // it visible when mPage is not 1.
        mFooterView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = mFooterView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mFooterView);
        // A view inflated with a null parent loses its XML layout params, so width and height are
        // set here.
        ll_loading_view.setLayoutParams(new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        // The dialog is created once and reused for every filter click.
        if (nearbyFilterDialog == null) {
            nearbyFilterDialog = new NearbyFilterDialog();
        }
        // Button visibility comes from the stored menu before the first load starts.
        setMenuAndFliter();
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // Every load goes through a location update first; the data request is sent only after the
        // location helper reports back.
        doRequestLoc();
    }

    public void doRequestLoc() {
        if (getActivity() == null) {
            return;
        }
        BaseActivity baseActivity = (BaseActivity) getActivity();

        // Without location permission (request code 3), the list is cleared, the adapter switches
        // to its no-permission state and no request is sent.
        boolean permissionCheck = baseActivity.permissionCheck(MyApplication.locHelper.permissionMustNeedManifest, 3);

        if (!permissionCheck) {
            // These null checks cover calls made before initView has built the adapter and views.
            if (mNearByLinearAdapter != null) {
                mNearByLinearAdapter.clear();
                mNearByLinearAdapter.setNoLocation(false);
                mNearByLinearAdapter.setNoLocationPermission(true);
                fl_group_chat_layout.setVisibility(View.INVISIBLE);
            }
            if (mLRecyclerView != null) {
                ll_loading_view.setVisibility(View.GONE);
                mLRecyclerView.refreshComplete();
            }
            return;
        }

        //更新定位
        MyApplication.locHelper.start();

        MyApplication.locHelper.setLocCallBack(new LocHelper.LocCallBack() {
            @Override
            public void locComplete() {
                mHandler.sendEmptyMessage(MESSAGE_WHAT_LOCATION);
            }

            @Override
            public void locFailed() {
                mHandler.sendEmptyMessage(MESSAGE_WHAT_LOCATION);
            }
        });

    }

    /**
     * 设置筛选菜单项和筛选项
     */
    private void setMenuAndFliter() {
        // A parse failure, a null menu or an empty menu leaves the buttons as they are; any
        // exception, including from setFilter, is printed and ignored.
        try {
            mNearMenu = PreferenceManager.getInstance().getNearMenu();
            DisplayConfig.NearBean nearBean = JSON.parseObject(mNearMenu, DisplayConfig.NearBean.class);
            if (nearBean != null && nearBean.getMenu().size() > 0) {
                menu = nearBean.getMenu();
                setFilter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFilter() {
        if (menu != null) {
            for (int j = 0; j < menu.size(); j++) {
                // Only the menu entry named "distance" configures this tab. A filter value of "0"
                // removes the filter button. A mass value other than "1" makes the group chat
                // button invisible while keeping its space. The button label is also reset to the
                // default group chat text.
                if (menu.get(j) != null && menu.get(j).getName().equals("distance")) {
                    btn_filter.setVisibility((menu.get(j).getFilter().equals("0")) ? View.GONE : View.VISIBLE);
                    btn_group_chat.setVisibility((!menu.get(j).getMass().equals("1")) ? View.INVISIBLE : View.VISIBLE);
                    btn_group_chat.setTextColor(getResources().getColor(R.color.white70));
                    btn_group_chat.setText(getString(R.string.group_chat));
                    break;
                }
            }
        }
    }

    private void checkFliterIsChange() {
        // The menu is re-applied only when the stored JSON differs from the cached copy. Nothing
        // happens while mNearMenu is null.
        if (mNearMenu != null && !mNearMenu.equals(PreferenceManager.getInstance().getNearMenu())) {
            setMenuAndFliter();
        }
    }


    /**
     * Sends one page request and applies the result to the adapter. Page 1 replaces the list and
     * later pages append to it. Every path ends the refresh and hides the footer spinner.
     */
    public void initData() {
        // The full loading view appears only when the list is empty; later pages use the footer
        // spinner instead.
        if (mNearByLinearAdapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (mPage != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }
        // For example, on page 2 with mParams "&a=1", the key becomes
        // "user_setting|near_config|near&page=2&type=distance&a=1" before ApiUtils builds the URL.
        String url = "user_setting|near_config|near&page=" + mPage+"&type=distance";
        if (mParams != null) {
            url = url + mParams;
            mParams = null;
        }
        url = ApiUtils.getApiUserInfo(url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    hideLoadingView();
                    // When showErrorCode reports an error, nothing is parsed and only the page
                    // counter is stepped back.
                    if (!MySingleton.showErrorCode(getActivity(), object)) {
                        User resp = JSON.parseObject(object.toString(), User.class);
                        checkFliterIsChange();
                        try {
                            // org.json's get throws when near_config is absent. That exception is
                            // caught here, so the earlier mNearConfig stays in place.
                            if (object.get("near_config") != null) {
                                mNearConfig = JSON.parseObject(object.getJSONObject("near_config").toString(), NearConfig.class);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            User_setting setting = resp.getUser_setting();
                            // The server's show_location value is saved to preferences. If it is 0
                            // or less, the list is cleared, the no-location state is shown and the
                            // method returns early, skipping the shared completion steps below and
                            // leaving mPage unchanged.
                            PreferenceManager.getInstance().setSettingShowLocation(setting.getShow_location() > 0);
                            if (!PreferenceManager.getInstance().getSettingShowLocation()) {
                                mNearByLinearAdapter.clear();
                                mNearByLinearAdapter.setNoLocationPermission(false);
                                mNearByLinearAdapter.setNoLocation(true);
                                fl_group_chat_layout.setVisibility(View.INVISIBLE);
                                mLRecyclerView.refreshComplete();
                                ll_loading_view.setVisibility(View.GONE);
                                return;
                            } else {
                                mNearByLinearAdapter.setNoLocation(false);
                                mNearByLinearAdapter.setNoLocationPermission(false);
                            }
                        } catch (Exception e) {
                            // A response without user_setting fails here, and list handling
                            // continues as if location were shown.
                            e.printStackTrace();
                        }
                        // Page 1 replaces the current items and later pages append to them.
                        if (mPage < 2) {
                            mNearByLinearAdapter.clear();
                        }
                        if (resp != null && resp.getNear() != null && resp.getNear().size() != 0) {
                            mNearByLinearAdapter.setNoLocation(false);
                            mNearByLinearAdapter.setNoLocationPermission(false);
                            mNearByLinearAdapter.setType(true);
                            mNearByLinearAdapter.addAll(resp.getNear());
                            mNearByLinearAdapter.notifyDataSetChanged();
                            fl_group_chat_layout.setVisibility(View.VISIBLE);
                        } else {
                            if (mPage < 2) {
                                mNearByLinearAdapter.setNoLocation(false);
                                mNearByLinearAdapter.setNoLocationPermission(false);
                            }
                        }
                        // An empty later page steps the counter back. For example, if page 3 is
                        // empty, mPage returns to 2 and the next load-more requests 3 again. A
                        // null resp throws here and reaches the outer catch, which also steps
                        // back.
                        if ((resp.getNear() == null || resp.getNear().size() == 0) && mPage != 1)
                            mPage--;
                    } else {
                        if (mPage != 1) {
                            mPage--;
                        }

                    }
                    // The retry listener calls initData again with the current mPage.
                    showNewNoNetWorkView(mNearByLinearAdapter.getItemCount() > 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initData();
                        }
                    });
                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);
                } catch (Exception e) {
                    // Any failure while applying the response still stops the refresh animation
                    // and steps a later page back.
                    e.printStackTrace();
                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);
                    if (mPage != 1) {
                        mPage--;
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Runs after Volley has used up its retries; it resets the same way as the
                // exception path.
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                if (mPage != 1) {
                    mPage--;
                }
                showNewNoNetWorkView(mNearByLinearAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initData();
                    }
                });
            }
        });
        // 5000 ms timeout, 3 retries and a multiplier of 1.0, so each retry also waits 5000 ms,
        // for up to four attempts in total.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onRefresh() {
        // Refresh returns to page 1, leaves group chat mode and restarts location, which leads to
        // initData through the handler.
        mPage = 1;
        cancelGroupChat();
        doRequestLoc();
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request; the failure and empty-page paths in initData undo
        // it.
        mPage++;
        initData();
    }

    public void cancelGroupChat() {
        resetGroupChatNum();
        resetSelect();
    }

    private void resetGroupChatNum() {
        // Turns off the application-wide group chat flag that onGroupChatClicked turns on. The
        // text update needs getContext to be non-null, so the fragment must be attached.
        MyApplication.getInstance().setInGroupChatMode(false);
        groupChatStatus = 0;
        if (btn_group_chat != null) {
            btn_group_chat.setTextColor(getContext().getResources().getColor(R.color.white70));
            btn_group_chat.setText(getContext().getString(R.string.group_chat));
        }
        selectedNum = 0;
    }

    private void resetSelect() {
        if (mNearByLinearAdapter != null) {
            // The adapter's selection is cleared and the list is redrawn so that selection marks
            // disappear.
            mNearByLinearAdapter.clearSelect();
            mNearByLinearAdapter.notifyDataSetChanged();
        }
    }

    public void onGroupChatClicked() {
        // The first click enters selection mode. A second click cancels when nothing is selected;
        // otherwise it disables the button and opens the send menu. The button is enabled again
        // when the menu closes or the send dialog appears.
        if (groupChatStatus == 0) {
            MyApplication.getInstance().setInGroupChatMode(true);
            groupChatStatus = 1;
            resetSelect();
            btn_group_chat.setTextColor(getResources().getColor(R.color.room_mic_txt_color));
            btn_group_chat.setText(getString(R.string.cancel));
        } else if (groupChatStatus == 1) {
            if (selectedNum == 0) {
                cancelGroupChat();
            } else {
                btn_group_chat.setClickable(false);
                showPopMenu();
            }
        }
    }

    private void showPopMenu() {
        // Three actions are offered. Text goes through a SendMessageView dialog built from the
        // selected users, and closing that dialog leaves group chat mode. Photos and videos open
        // the list activities in select mode with request codes 111 and 112 on the host activity,
        // so their results go to that activity.
        PopMenuView.getInstance()
                .addMenu("发送文字消息", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SendMessageView sendMessageView = new SendMessageView(getContext());
                        Dialog dialog = sendMessageView.show(getUidsStr(), getUids());
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                cancelGroupChat();
                            }
                        });
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                btn_group_chat.setClickable(true);
                            }
                        });
                        sendMessageView.showDialog();
                    }
                })
                .addMenu("发送私照", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), PhotoListActivity.class);
                        intent.putExtra("type", "select");
                        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                        getActivity().startActivityForResult(intent, 111);
                    }
                })
                .addMenu("发送视频", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), VideoListActivity.class);
                        intent.putExtra("type", "select");
                        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                        getActivity().startActivityForResult(intent, 112);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        btn_group_chat.setClickable(true);
                    }
                })
                .show(getContext());
    }

    private List<User> selectedItems() {
        // Returns the adapter's own list, not a copy.
        return mNearByLinearAdapter.selectedItems;
    }

    public List<User> getUids() {
        // Copies the selection so that callers cannot change the adapter's list.
        List<User> users = new ArrayList<>();
        users.addAll(selectedItems());
        return users;
    }

    public String getUidsStr() {
        List<User> uids = getUids();
        StringBuilder sb = new StringBuilder();
        // For example, selected uids 10, 20 and 30 give "10,20,30"; an empty selection gives "".
        for (int i = 0; i < uids.size(); i++) {
            long uid = uids.get(i).getUid();
            sb.append(uid + (i + 1 == uids.size() ? "" : ","));
        }
        return sb.toString();
    }

    /**
     * 根据筛选条件重新加载数据
     */
    public void reloadData(NearConfig nearConfig) {
        // Each select entry adds "&name=value", using the value at its chosen index. For example,
        // entries a and b with chosen values 1 and 5 give "&a=1&b=5". The existing list stays
        // until the page 1 response clears it.
        String params = "";
        for (NearConfig.SelcetEntry entry : nearConfig.getSelect()) {
            params = params + "&" + entry.getName() + "=" + entry.getData().get(entry.getIndex()).getValue();
        }
        mParams = params;
        mPage = 1;
        initData();
    }


    @Override
    public void updateData(NearConfig config) {
        // Called by NearbyFilterDialog when the user applies a filter.
        reloadData(config);
    }

    @Override
    public void setChatNum(int num) {
        // With 0 selected the button reads as cancel. Otherwise it shows the ok text with the
        // count, so 3 selected gives ok text plus "(3)".
        selectedNum = num;
        if (num == 0) {
            btn_group_chat.setText(getContext().getString(R.string.cancel));
        } else {
            btn_group_chat.setText(getContext().getString(R.string.ok) + "(" + num + ")");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.index_filter:
                // The dialog opens only after a response has supplied near_config.
                if (nearbyFilterDialog != null && mNearConfig != null) {
                    nearbyFilterDialog.show(getActivity(), this, mNearConfig);
                }
                break;

            case R.id.index_group_chat:
                // Group chat is blocked while unread non-system messages exist. For a user whose
                // stored gender is 1, the button only refreshes the list.
                if (hasUnreadMessage()) {
                    ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.group_chat_toast));
                } else {
                    if (PreferenceManager.getInstance().getUserGender() == 1) {
                        onRefresh();
                    } else {
                        onGroupChatClicked();
                    }
                }
                break;
        }
    }

    private boolean hasUnreadMessage() {
        // Queries the local chat repository on each click; a null result counts as no unread
        // messages.
        List<LKChatMessage> unreadNoSystemMessageList = ChatRepository.getInstance().getListByUnreadNoSystem();
        return unreadNoSystemMessageList != null && unreadNoSystemMessageList.size() > 0;
    }

    @Override
    public void onFragmentRefresh() {
        // Scrolls back to the top only when the adapter reports items.
        onRefresh();
        if (mLRecyclerView != null && mLRecyclerView.getAdapter() != null && mLRecyclerView.getAdapter().getItemCount() > 0) {
            mLRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Non-static inner handler. MESSAGE_WHAT_LOCATION triggers initData, and other codes are
     * ignored.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_WHAT_LOCATION:
                    initData();
                    break;
            }
        }
    }
}
