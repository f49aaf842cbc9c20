/*
 * Shows a paged list of nearby users under up to three server-configured tabs, with an optional
 * filter dialog and a group-chat mode for sending to several selected users. Loading starts from
 * lazyLoad, which labels the tabs from a cached menu in preferences or fetches the display config
 * over the network. It then calls init, which for the "distance" tab first asks for location and
 * posts a handler message, and otherwise calls initData straight away. initData requests the
 * current page and type plus any pending filter parameters, and fills IndexNearbyAdapter. The
 * fields page, nearbyType, lastNearbyType and menu are shared by every load path; page is raised
 * before a further page is requested and lowered again when that request fails or comes back
 * empty.
 */
package com.pelvonor.chat.modules.live;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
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
import com.pelvonor.chat.common.util.ScreenUtil;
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
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.social.adapter.IndexNearbyAdapter;
import com.pelvonor.chat.modules.social.popwindow.NearbyFilterDialog;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IndexNearByFragment extends BaseLazyFragment implements View.OnClickListener , OnRefreshListener, OnLoadMoreListener, NearbyFilterDialog.NearbyFilterListener, IndexNearbyAdapter.GroupChatNumCallBack {

    /**
     * Message code that MyHandler turns into a call to initData once location has completed or
     * failed.
     */
    private static final int MESSAGE_WHAT_LOCATION = 200;
    private LinearLayout ll_loading_view;
    private IndexNearbyAdapter mIndexNearbyAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private View mFooterView;
    private RadioButton btn_first, btn_second, btn_third;
    private ImageView btn_filter;
    private TextView btn_group_chat;
    /**
     * One-based page number; page 1 replaces the list contents and higher pages append to them.
     */
    private int page = 1;
    /**
     * Set at the end of initView so that lazyLoad does not run before the views exist.
     */
    private boolean	isPrepared;
    /**
     * Cleared by the first initData response or error, after which lazyLoad does nothing.
     */
    private boolean isFirstLoad = true;
    /**
     * Name of the selected menu entry, sent as the "type" query parameter; "distance" needs a
     * location first and stays empty until a menu has been applied.
     */
    public String nearbyType = "";
    /**
     * Type used by the previous initData call; the layout manager is rebuilt only when this
     * differs from nearbyType.
     */
    private String lastNearbyType = "";
    private NearConfig nearConfig;
    private NearbyFilterDialog nearbyFilterDialog;
    /**
     * Query suffix built by reloadData; initData appends it to one request and then sets it back
     * to null.
     */
    private String mParams;
    private List<DisplayConfig.NearBean.MenuBean> menu;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * handled messages run on that thread.
     */
    private Handler mHandler = new MyHandler();
    /**
     * 0 means group chat is off and 1 means users are being selected.
     */
    private int groupChatStatus = 0;
    /**
     * Selection count reported by the adapter through setChatNum.
     */
    private int selectedNum = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.fragment_index_nearby, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();

        // On API 19 and above, the root view is pushed down by the status bar height plus 40dp.
        View viewroot = rootView.findViewById(R.id.index_nearby_rootview);
        if (Build.VERSION.SDK_INT >= 19) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewroot.getLayoutParams();
            layoutParams.setMargins(0, OtherUtils.dpToPx(40) + ScreenUtil.getStatusBarHeight(getActivity()), 0, 0);
            viewroot.setLayoutParams(layoutParams);
        }

        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        btn_first = rootView.findViewById(R.id.index_nearby_first);
        btn_second = rootView.findViewById(R.id.index_nearby_second);
        btn_third = rootView.findViewById(R.id.index_nearby_third);
        btn_group_chat = rootView.findViewById(R.id.index_group_chat);
        btn_filter = rootView.findViewById(R.id.index_filter);

        btn_first.setOnClickListener(this);
        btn_second.setOnClickListener(this);
        btn_third.setOnClickListener(this);
        btn_filter.setOnClickListener(this);
        btn_group_chat.setOnClickListener(this);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);

        // Only the scroll state is used here: image loading is paused while the list is dragged or
        // settling and resumed once it is idle.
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
                switch (state) {
                    case RecyclerView.SCROLL_STATE_IDLE://恢复Fresco加载图片
                        Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING://暂停Fresco加载图片
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING://暂停Fresco加载图片
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }
        });

        mIndexNearbyAdapter = new IndexNearbyAdapter(getActivity(), this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mIndexNearbyAdapter);
        // With change animations off, notifyDataSetChanged after a selection redraws rows without
        // a cross-fade.
        SimpleItemAnimator mSimpleItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        mSimpleItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);
        // The footer is kept in a field because initData sets the adapter again and re-adds this
        // same footer on every tab change.
        mFooterView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = (LinearLayout) mFooterView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mFooterView);

        // A view inflated with a null parent loses its layout_ attributes, so full width and wrap
        // height are set in code.
        ll_loading_view.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));

        if (nearbyFilterDialog == null)
            nearbyFilterDialog = new NearbyFilterDialog();

        // Must be set before lazyLoad, or the first visible load returns early.
        isPrepared = true;

        lazyLoad();
    }

    /**
     * Stores the room enter cover and applies up to three menu labels, guarding on the menu size.
     * It selects the first entry's name as nearbyType. When no menu is present, nearbyType keeps
     * its old value, so initTable skips init while that value is still empty.
     */
    private void setDisplayConfig(User user) {
        if (user != null && user.getDisplay_config() != null) {
            DisplayConfig displayConfig = user.getDisplay_config();
            if (displayConfig != null && displayConfig.getRoom() != null && displayConfig.getRoom().getEnter_cover() != null)
                PreferenceManager.getInstance().setRoomEnterCover(displayConfig.getRoom().getEnter_cover());

            if (displayConfig != null && displayConfig.getNear() != null && displayConfig.getNear().getMenu() != null && displayConfig.getNear().getMenu().size() > 0) {
                menu = displayConfig.getNear().getMenu();
                btn_first.setText(menu.get(0).getLabel());
                if (menu.size() > 1)
                    btn_second.setText(menu.get(1).getLabel());
                if (menu.size() > 2)
                    btn_third.setText(menu.get(2).getLabel());
                nearbyType = menu.get(0).getName();
            }
        }
    }

    /**
     * Leaves group-chat mode completely by resetting the button state, the count and the adapter's
     * selection; tab switches, the message dialog's dismissal and a confirm with nothing selected
     * all call it.
     */
    public void cancelGroupChat() {
        resetGroupChatNum();
        resetSelect();
    }

    /**
     * The null check lets this run before initView has bound the button.
     */
    private void resetGroupChatNum() {
        MyApplication.getInstance().setInGroupChatMode(false);
        groupChatStatus = 0;
        if (btn_group_chat != null) {
            btn_group_chat.setTextColor(getContext().getResources().getColor(R.color.black8));
            btn_group_chat.setText(getContext().getString(R.string.group_chat));
        }
        selectedNum = 0;
    }

    private void resetSelect() {
        if (mIndexNearbyAdapter != null) {
            mIndexNearbyAdapter.clearSelect();
            mIndexNearbyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Two-state toggle. From 0 it enters selection mode, clears any old selection and relabels the
     * button as cancel. From 1 with nothing selected it exits. With a selection it disables the
     * button and opens the send menu; the menu and the message dialog enable the button again.
     */
    public void onGroupChatClicked() {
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

    /**
     * Offers text, photo or video sending to the selected users. The text dialog leaves group mode
     * when it is dismissed and enables the button again once it is shown. Photo and video pickers
     * are started from the host activity with request codes 111 and 112, so their results go to
     * the activity's onActivityResult and group mode is not reset here. Dismissing the menu
     * enables the button again.
     */
    private void showPopMenu() {
        PopMenuView.getInstance().addMenu("发送文字消息", new View.OnClickListener() {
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
                    public void onShow(DialogInterface dialog) {
                        btn_group_chat.setClickable(true);
                    }
                });

                sendMessageView.showDialog();
            }
        }).addMenu("发送私照", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PhotoListActivity.class);
                intent.putExtra("type", "select");
                intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                getActivity().startActivityForResult(intent, 111);
            }
        }).addMenu("发送视频", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoListActivity.class);
                intent.putExtra("type", "select");
                intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                getActivity().startActivityForResult(intent, 112);
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                btn_group_chat.setClickable(true);
            }
        }).show(getContext());
    }

    /**
     * Returns the adapter's own selection list, not a copy.
     */
    private List<User> selectedItems() {
        return mIndexNearbyAdapter.selectedItems;
    }

    /**
     * Copies the selected users into a new list, so changes to the returned list leave the
     * adapter's selection as it is.
     */
    public List<User> getUids() {
        List<User> uids = new ArrayList<>();
        uids.addAll(selectedItems());
        return uids;
    }

    /**
     * Joins the selected uids with commas and no trailing comma; for example, uids 5, 9 and 12
     * give "5,9,12", and an empty selection gives "".
     */
    public String getUidsStr() {
        List<User> uids = getUids();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < uids.size(); i++) {
            long uid = uids.get(i).getUid();
            stringBuilder.append(uid + (i + 1 == uids.size() ? "" : ","));
        }

        return stringBuilder.toString();
    }

    /**
     * Location callbacks reach initData through this handler, so the load runs on the handler's
     * thread wherever LocHelper calls back from.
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

    /**
     * For each select entry, appends "&name=value", parsing the entry's index string as a position
     * in its data list; for example, name "age" with index "2" adds the value of the third data
     * item. Integer.valueOf throws NumberFormatException on a non-numeric index. The method then
     * reloads from page 1.
     */
    public void reloadData(NearConfig nearConfig) {
        String params = "";
        for (NearConfig.SelcetEntry selcetEntry : nearConfig.getSelect())
            params += "&" + selcetEntry.getName() + "=" + selcetEntry.getData().get(Integer.valueOf(selcetEntry.getIndex())).getValue();
        mParams = params;
        page = 1;
        initData();
    }

    /**
     * Runs the first load only when the fragment is visible, its views are ready and no load has
     * completed yet.
     */
    @Override
    protected void lazyLoad() {
        if(!isVisible || !isPrepared || !isFirstLoad)
            return;
        initMenuAndType();
    }

    /**
     * Prefers the near menu cached in preferences. On a successful parse it labels the three tabs,
     * selects the first entry and starts loading. An empty cache, or any exception while parsing
     * or labelling, falls back to fetching the config from the network in initTable.
     */
    private void initMenuAndType() {
        String nearMenu = PreferenceManager.getInstance().getNearMenu();
        if (!nearMenu.isEmpty()) {
            DisplayConfig.NearBean nearBean;
            try {
                nearBean = JSON.parseObject(nearMenu, DisplayConfig.NearBean.class);
                if (nearBean != null && nearBean.getMenu().size() > 0) {
                    menu = nearBean.getMenu();
                    btn_first.setText(menu.get(0).getLabel());
                    btn_second.setText(menu.get(1).getLabel());
                    btn_third.setText(menu.get(2).getLabel());
                    nearbyType = menu.get(0).getName();
                    init();
                }
            } catch (Exception e) {
                initTable();
            }
        } else {
            initTable();
        }
    }

    /**
     * Fetches display_config, applies it, and starts loading once a tab type is known. It caches
     * the "near" section in preferences so that the next initMenuAndType can skip this request.
     * Both server error codes and network errors show the no-network view, whose retry calls this
     * method again. Requests time out after 5000 ms and are retried up to 3 times with the default
     * backoff.
     */
    private void initTable() {
        showLoadingView();
        String params = "display_config";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoadingView();
                if (!MySingleton.showErrorCode(getActivity(), response)) {
                    User user = JSON.parseObject(response.toString(), User.class);
                    setDisplayConfig(user);
                    if (!nearbyType.isEmpty()) {
                        init();
                    }

                    // The cache is optional, so a failure while extracting it is ignored and the
                    // list still loads.
                    try {
                        if (user.getDisplay_config() != null && user.getDisplay_config().getNear() != null)
                            PreferenceManager.getInstance().setNearMenu(response.getJSONObject("display_config").get("near").toString());
                    } catch (Exception e) {

                    }
                } else {
                    showNewNoNetWorkView(false, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initTable();
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNewNoNetWorkView(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initTable();
                    }
                });
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * The distance tab needs a location fix before the list request; other tabs load at once.
     */
    private void init() {
        if (nearbyType.equals("distance")) {
            doRequestLoc();
        } else {
            initData();
        }
    }

    /**
     * Requests the current page for nearbyType and applies the result to the adapter. The full
     * loading view appears only for page 1 or an empty list, and never for "distance", whose
     * callers show it themselves.
     */
    private void initData() {
        if ((mIndexNearbyAdapter.getItemCount() == 0 || page == 1) && !nearbyType.equals("distance")) {
            showLoadingView();
        }

        // A 2-column grid is used only when the user's gender value is 1 and the tab is "hot";
        // other cases get a linear list. For example, switching from "distance" to "hot" rebuilds
        // the layout as a grid, while refreshing "hot" again leaves it as it is.
        if (PreferenceManager.getInstance().getUserGender() == 1 && nearbyType.equals("hot") && !lastNearbyType.equals(nearbyType)) {
            mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
            mLRecyclerViewAdapter.addFooterView(mFooterView);
        } else if (!lastNearbyType.equals(nearbyType)) {
            mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
            mLRecyclerViewAdapter.addFooterView(mFooterView);
        }
        lastNearbyType = nearbyType;

        // The footer spinner is shown only for pages after the first.
        if (page != 1)
            ll_loading_view.setVisibility(View.VISIBLE);

        // For example, page 2, type "hot" and a pending "&age=20" give
        // "user_setting|near_config|near&page=2&type=hot&age=20"; the following request omits
        // "&age=20" unless reloadData runs again.
        String params = "user_setting|near_config|near&page=" + page + "&type=" + nearbyType;
        if (mParams != null) {
            params += mParams;
            mParams = null;
        }
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideLoadingView();
                    // Lowering page on a server error makes the next load-more ask for the same
                    // page number.
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        if (page != 1)
                            page--;
                    } else {
                        User user = JSON.parseObject(response.toString(), User.class);

                        try {
                            if (isFirstLoad)
                                isFirstLoad = false;

                            setFilter();
                            // JSONObject.get throws when "near_config" is absent. The inner catch
                            // then skips the settings and location checks, but the list below is
                            // still updated.
                            if (response.get("near_config") != null) {
                                nearConfig = JSON.parseObject(response.getJSONObject("near_config").toString(), NearConfig.class);
                                mIndexNearbyAdapter.setNearConfig(nearConfig);
                            }
                            User_setting user_setting = user.getUser_setting();
                            PreferenceManager.getInstance().setSettingShowLocation(user_setting.getShow_location() > 0);
                            // On the distance tab with location sharing off in the user's
                            // settings, the list is emptied and shows the no-location state, and
                            // the method returns before any users are added.
                            if (nearbyType.equals("distance") && !PreferenceManager.getInstance().getSettingShowLocation()) {
                                mIndexNearbyAdapter.clear();
                                mIndexNearbyAdapter.setNoLocationPermission(false);
                                mIndexNearbyAdapter.setNoLocation(true);
                                mLRecyclerView.refreshComplete();
                                ll_loading_view.setVisibility(View.GONE);
                                return;
                            } else {
                                mIndexNearbyAdapter.setNoLocation(false);
                                mIndexNearbyAdapter.setNoLocationPermission(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Page 1 replaces the list; later pages append to it.
                        if (page < 2)
                            mIndexNearbyAdapter.clear();
                        if (user != null && user.getNear() != null && user.getNear().size() != 0) {
                            mIndexNearbyAdapter.setNoLocation(false);
                            mIndexNearbyAdapter.setNoLocationPermission(false);
                            mIndexNearbyAdapter.setType(nearbyType);
                            mIndexNearbyAdapter.addAll(user.getNear());
                            mIndexNearbyAdapter.notifyDataSetChanged();
                        } else {//empty
                            if (page < 2) {
                                mIndexNearbyAdapter.setNoLocation(false);
                                mIndexNearbyAdapter.setNoLocationPermission(false);
                            }
                        }
                        // An empty later page is rolled back; for example, if page 3 comes back
                        // empty, page returns to 2 and the next load-more asks for page 3 again.
                        if ((user.getNear() == null || user.getNear().size() == 0) && page != 1)
                            page--;
                    }

                    // The retry handler reloads the current page with the current type.
                    showNewNoNetWorkView(mIndexNearbyAdapter.getItemCount() > 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initData();
                        }
                    });
                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isFirstLoad)
                        isFirstLoad = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops both spinners and rolls back a page number above 1, so a later load-more
                // asks for the same page again.
                if (isFirstLoad)
                    isFirstLoad = false;
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                hideLoadingView();
                if (page != 1)
                    page--;
                showNewNoNetWorkView(mIndexNearbyAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initData();
                    }
                });
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Reloads page 1. If the menu has not loaded yet, the menu setup is redone instead, so no
     * request goes out with an empty type.
     */
    @Override
    public void onRefresh() {
        page = 1;
        if (menu != null)
            initData();
        else
            initMenuAndType();
    }

    /**
     * page is raised before the request; initData lowers it again when the result is an error or
     * an empty page.
     */
    @Override
    public void onLoadMore() {
        page ++;
        if (menu != null)
            initData();
        else
            initMenuAndType();
    }

    /**
     * Called by the filter dialog with the chosen options.
     */
    @Override
    public void updateData(NearConfig nearConfig) {
        reloadData(nearConfig);
    }


    /**
     * The tab buttons map to menu positions 0 to 2. The filter opens only after a response has
     * supplied near_config. Group chat is refused with a toast while unread non-system messages
     * exist, and users with gender value 1 get a refresh instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.index_nearby_first:
                setNearbyTab(0);
                break;
            case R.id.index_nearby_second:
                setNearbyTab(1);
                break;
            case R.id.index_nearby_third:
                setNearbyTab(2);
                break;
            case R.id.index_filter:
                if (nearbyFilterDialog != null && nearConfig != null)
                    nearbyFilterDialog.show(getActivity(), this, nearConfig);
                break;
            case R.id.index_group_chat:
                if (hasUnreadMessage()) {
                    ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.group_chat_toast));
                } else  if (PreferenceManager.getInstance().getUserGender() == 1) {
                    onRefresh();
                } else {
                    onGroupChatClicked();
                }
                break;
        }
    }

    /**
     * Ignored until a menu exists. It resets to page 1, updates the filter and group-chat buttons,
     * and leaves group mode. The distance tab shows the loading view here because initData skips
     * it for that type.
     */
    private void setNearbyTab(int nearbyTab) {
        if (menu != null) {
            page = 1;
            nearbyType = menu.get(nearbyTab).getName();
            setFilter();
            cancelGroupChat();
            if (nearbyType.equals("distance")) {
                showLoadingView();
                doRequestLoc();
            } else {
                initData();
            }
        }
    }

    /**
     * Uses the first menu entry whose name matches nearbyType. A filter flag of "0" hides the
     * filter button, and a mass flag of "1" shows the group-chat button, whose label and colour
     * are reset.
     */
    private void setFilter() {
        if (menu == null)
            return;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.get(i) != null && menu.get(i).getName().equals(nearbyType)) {
                btn_filter.setVisibility(menu.get(i).getFilter().equals("0") ? View.GONE : View.VISIBLE);
                btn_group_chat.setVisibility(menu.get(i).getMass().equals("1") ? View.VISIBLE : View.GONE);
                btn_group_chat.setTextColor(getResources().getColor(R.color.black8));
                btn_group_chat.setText(getString(R.string.group_chat));
                break;
            }
        }
    }

    /**
     * Location permission is checked through the host BaseActivity with request code 3. When it is
     * granted, location starts and the callback is set. Success and failure both post
     * MESSAGE_WHAT_LOCATION, so the list loads either way. Without the permission, the list is
     * cleared into the no-permission state and the spinners stop. With no attached activity, the
     * method does nothing.
     */
    public void doRequestLoc() {
        //请求定位权限
        if (getActivity() != null) {
            if (((BaseActivity) getActivity()).permissionCheck(MyApplication.locHelper.permissionMustNeedManifest, 3)) {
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
            } else {
                if (mIndexNearbyAdapter != null) {
                    mIndexNearbyAdapter.clear();
                    mIndexNearbyAdapter.setNoLocation(false);
                    mIndexNearbyAdapter.setNoLocationPermission(true);
                }

                if (mLRecyclerView != null) {
                    ll_loading_view.setVisibility(View.GONE);
                    mLRecyclerView.refreshComplete();
                }
            }
        }
    }

    /**
     * Reloads from page 1 and, when the list has items, scrolls back to the top.
     */
    @Override
    public void onFragmentRefresh() {
        onRefresh();
        if (mLRecyclerView != null && mLRecyclerView.getAdapter() != null && mLRecyclerView.getAdapter().getItemCount() > 0) {
            mLRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * A count of 0 labels the button as cancel, so a tap exits group mode. Otherwise the OK text
     * is shown with the count, such as 3 giving the OK text followed by "(3)".
     */
    @Override
    public void setChatNum(int num) {
        selectedNum = num;
        if (num == 0) {
            btn_group_chat.setText(getContext().getString(R.string.cancel));
        } else {
            btn_group_chat.setText(getContext().getString(R.string.ok) + "(" + num + ")");
        }
    }

    /**
     * True when the chat repository holds at least one unread non-system message; a null list
     * counts as none.
     */
    private boolean hasUnreadMessage() {
        List<LKChatMessage> listByUnreadNoSystem = ChatRepository.getInstance().getListByUnreadNoSystem();
        return listByUnreadNoSystem != null && listByUnreadNoSystem.size() > 0;
    }
}
