/*
 * Shows a vertical list of nearby users from a combined "near_config|near" request, paged the same
 * way as the grid variant through mPage, refresh and load-more. The stored near-menu config
 * decides whether the filter and group-chat buttons appear, and that config is re-checked after
 * each successful response. Each response also stores the near_config filter options that
 * NearbyFilterDialog opens with. Filter choices return through updateData and become extra query
 * parameters on one fresh page-1 request. In group-chat mode the adapter reports the selection
 * count through setChatNum. A second click with users selected opens a menu to send text, photos
 * or videos to them, and refreshing or closing the text dialog ends the mode.
 */
package com.pelvonor.chat.modules.index.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.SendMessageView;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.models.LKChatMessage;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.DisplayConfig;
import com.pelvonor.chat.model.NearConfig;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.index.adapter.NearByLinearAdapter;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.social.popwindow.NearbyFilterDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 主页-活跃（女生）
 */
public class NearByActiveGirlFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener, NearByLinearAdapter.GroupChatNumCallBack, NearbyFilterDialog.NearbyFilterListener {

    private NearByLinearAdapter mNearByLinearAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private View mFooterView;
    private LinearLayout ll_loading_view;
    private int mPage = 1;
    /**
     * Extra "&name=value" filter pairs built by reloadData. initData consumes and clears them, so
     * only the request right after filtering carries them.
     */
    private String mParams;
    /**
     * Filter options parsed from the last response's near_config. The filter button does nothing
     * until this has been set.
     */
    private NearConfig mNearConfig;
    private NearbyFilterDialog nearbyFilterDialog;
    private ImageView btn_filter;
    /**
     * Set by the adapter through setChatNum. While it is 0, a click on the group-chat button in
     * selection mode cancels the mode instead of opening the send menu.
     */
    private int selectedNum = 0;  //已经选中的人数
    /**
     * Moves to 1 on the first group-chat click and goes back to 0 only through resetGroupChatNum.
     */
    private int groupChatStatus = 0; //0:群聊    1：取消/确定
    private TextView btn_group_chat;
    /**
     * The raw menu JSON as last read from preferences, kept so checkFliterIsChange can detect when
     * the stored copy changes.
     */
    private String mNearMenu;
    /**
     * Parsed menu entries; only the entry named "hot" affects this screen's buttons.
     */
    private List<DisplayConfig.NearBean.MenuBean> menu;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.fragment_nearby_tab, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {

        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        btn_group_chat = (TextView) rootView.findViewById(R.id.index_group_chat);
        btn_filter = (ImageView) rootView.findViewById(R.id.index_filter);
        btn_filter.setOnClickListener(this);
        btn_group_chat.setOnClickListener(this);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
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
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        Fresco.getImagePipeline().pause();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }
        });
        mNearByLinearAdapter = new NearByLinearAdapter(getActivity(), this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mNearByLinearAdapter);

        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);

        mFooterView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = (LinearLayout) mFooterView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mFooterView);
        ll_loading_view.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));

        // The dialog is created once and reused for every later filter click.
        if (nearbyFilterDialog == null) {
            nearbyFilterDialog = new NearbyFilterDialog();
        }
        // The menu config is applied before the first load, so the buttons are already set when
        // the list appears.
        setMenuAndFliter();
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        initData();
    }

    private void setMenuAndFliter() {
        try {
            // If parsing fails or the menu list is missing, the exception is caught and logged,
            // and the buttons keep their layout defaults.
            mNearMenu = PreferenceManager.getInstance().getNearMenu();
            DisplayConfig.NearBean nearbean = JSON.parseObject(mNearMenu, DisplayConfig.NearBean.class);
            if (nearbean != null && nearbean.getMenu().size() > 0) {
                menu = nearbean.getMenu();
                setFilter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setFilter() {
        if (menu != null) {
            // Only the first entry named "hot" is used. Its filter value "0" hides the filter
            // button, and its mass value "1" shows the group-chat button; any other mass value
            // makes it INVISIBLE, so it keeps its space. The group-chat label is also reset to its
            // idle text.
            for (int i = 0; i < menu.size(); i++) {
                if (menu.get(i) != null && menu.get(i).getName().equals("hot")) {
                    btn_filter.setVisibility(menu.get(i).getFilter().equals("0") ? View.GONE : View.VISIBLE);
                    btn_group_chat.setVisibility(menu.get(i).getMass().equals("1") ? View.VISIBLE : View.INVISIBLE);
                    btn_group_chat.setTextColor(getResources().getColor(R.color.white70));
                    btn_group_chat.setText(getString(R.string.group_chat));
                    return;
                }

            }
        }
    }

    private void checkFliterIsChange() {
        // Runs only after a menu string has been read once, and re-applies the buttons only when
        // the stored string has changed.
        if (mNearMenu != null) {
            String newmenu = PreferenceManager.getInstance().getNearMenu();
            if (!mNearMenu.equals(newmenu)) {
                setMenuAndFliter();
            }
        }
    }

    public void initData() {
        if (mNearByLinearAdapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (mPage != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }
        // For example, page 1 right after filtering with mParams "&x=1" becomes
        // "near_config|near&page=1&type=hot&x=1".
        String params = "near_config|near" + "&page=" + mPage + "&type=hot";
        String api_params;
        if (mParams != null) {
            params += mParams;
            // Cleared immediately, so later pages and refreshes are requested without the filter
            // pairs.
            mParams = null;
        }

        api_params = params;

        String url = ApiUtils.getApiUserInfo(api_params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            hideLoadingView();
                            if (!MySingleton.showErrorCode(getActivity(), response)) {
                                User user = JSON.parseObject(response.toString(), User.class);
                                // Re-checks the menu config on each successful response, since the
                                // stored value may have been updated elsewhere.
                                checkFliterIsChange();

                                try {
                                    // The filter options are parsed separately, and a failure here
                                    // is only logged so that the list still updates.
                                    if (response.get("near_config") != null) {
                                        mNearConfig = JSON.parseObject(response.getJSONObject("near_config").toString(), NearConfig.class);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (mPage < 2) {
                                    mNearByLinearAdapter.clear();
                                }
                                if (user != null && user.getNear() != null && user.getNear().size() != 0) {
                                    mNearByLinearAdapter.addAll(user.getNear());
                                    mNearByLinearAdapter.notifyDataSetChanged();
                                }
                                if (user.getNear() == null || user.getNear().size() == 0) {
                                    if (mPage != 1) {
                                        mPage--;
                                    }
                                }

                            } else {
                                if (mPage != 1) {
                                    mPage--;
                                }
                            }

                            showNewNoNetWorkView(mNearByLinearAdapter.getItemCount() > 0 ? true : false, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    initData();
                                }
                            });
                            mLRecyclerView.refreshComplete();
                            ll_loading_view.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mLRecyclerView.refreshComplete();
                            ll_loading_view.setVisibility(View.GONE);
                            // Rolls the page back for any page after the first when handling the
                            // response throws.
                            if (mPage != 1) {
                                mPage--;
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                if (mPage != 1) {
                    mPage--;
                }
                showNewNoNetWorkView(mNearByLinearAdapter.getItemCount() > 0 ? true : false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initData();
                    }
                });
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        // Refreshing leaves group-chat mode and clears selections before page 1 is reloaded.
        cancelGroupChat();
        initData();
    }

    @Override
    public void onLoadMore() {
        mPage++;
        initData();
    }

    public void cancelGroupChat() {
        resetGroupChatNum();
        resetSelect();
    }

    private void resetGroupChatNum() {
        // Clears the app-wide flag that onGroupChatClicked sets when entering the mode.
        MyApplication.getInstance().setInGroupChatMode(false);

        groupChatStatus = 0;
        // The null check lets this reset run even if initView has not yet found the button.
        if (btn_group_chat != null) {
            btn_group_chat.setTextColor(getContext().getResources().getColor(R.color.white70));
            btn_group_chat.setText(getContext().getString(R.string.group_chat));
        }
        selectedNum = 0;
    }

    /**
     * Clears the adapter's selections and redraws every row so no row still appears selected.
     */
    private void resetSelect() {
        if (mNearByLinearAdapter != null) {
            mNearByLinearAdapter.clearSelect();
            mNearByLinearAdapter.notifyDataSetChanged();
        }
    }

    public void onGroupChatClicked() {
        // Works as a two-state toggle. In state 0 the click enters the mode, clears old selections
        // and relabels the button as cancel. In state 1 with nothing selected, the click leaves
        // the mode. In state 1 with users selected, it disables the button and opens the send
        // menu.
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
                // Blocks a second menu while this one is open. The button is re-enabled when the
                // menu is dismissed or when the text dialog is shown.
                btn_group_chat.setClickable(false);
                showPopMenu();
            }

        }
    }

    private void showPopMenu() {
        PopMenuView.getInstance()
                .addMenu("发送文字消息", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The text option passes the selected users both as a comma-separated id
                        // string and as a list. Dismissing the dialog ends group-chat mode.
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
                })
                .addMenu("发送私照", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Opens photo selection for the current user with request code 111, or 112
                        // for videos below. Because it starts from the host activity, the result
                        // is delivered to that activity. These two options do not cancel
                        // group-chat mode.
                        Intent intent = new Intent(getContext(), PhotoListActivity.class);
                        intent.putExtra("type", "select");
                        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                        getActivity().startActivityForResult(intent, 111);

                    }
                })
                .addMenu("发送视频", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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

        // Returns the adapter's own selection list; getUids copies it into a new list for callers.
        return mNearByLinearAdapter.selectedItems;
    }

    public List<User> getUids() {
        List<User> list = new ArrayList<>();

        list.addAll(selectedItems());
        return list;
    }

    /**
     * Joins the selected uids with commas and no trailing comma. For example, users 12, 34 and 56
     * give "12,34,56", and an empty selection gives "".
     */
    public String getUidsStr() {
        List<User> list = getUids();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < list.size(); i++) {

            long itm = list.get(i).getUid();

            sb.append(itm + (i + 1 == list.size() ? "" : ","));
        }

        return sb.toString();

    }

    /**
     * Adds one "&name=value" pair for each select entry, where the value comes from the option
     * that the entry's index points to. For example, two entries produce "&a=x&b=y". It then
     * reloads from page 1, and that request alone carries these pairs.
     */
    public void reloadData(NearConfig nearConfig) {
        String params = "";
        for (NearConfig.SelcetEntry selcetEntry : nearConfig.getSelect()) {
            NearConfig.SelcetEntry.EntryOBject object = selcetEntry.getData().get(Integer.valueOf(selcetEntry.getIndex()));
            params += "&" + selcetEntry.getName() + "=" + object.getValue();
        }
        mParams = params;
        mPage = 1;
        initData();
    }

    @Override
    public void updateData(NearConfig config) {
        reloadData(config);
    }

    @Override
    public void setChatNum(int num) {
        selectedNum = num;
        if (num == 0) {
            btn_group_chat.setText(getContext().getString(R.string.cancel));
        } else {
            btn_group_chat.setText(getContext().getString(R.string.ok) + "(" + num + ")");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.index_filter:
                // The filter dialog opens only after a response has supplied near_config.
                if (nearbyFilterDialog != null) {
                    if (mNearConfig != null) {
                        nearbyFilterDialog.show(getActivity(), this, mNearConfig);
                    }
                }
                break;
            case R.id.index_group_chat:
                // Group chat is refused with a toast while ChatRepository lists any unread
                // messages that are not system messages.
                if (hasUnreadMessage()) {
                    ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.group_chat_toast));
                    return;
                }
                // For users whose stored gender value is 1, the button just refreshes the list
                // instead of entering selection mode.
                if (PreferenceManager.getInstance().getUserGender() == 1) {
                    onRefresh();
                } else {
                    onGroupChatClicked();

                }
                break;

        }
    }


    private boolean hasUnreadMessage() {
        List<LKChatMessage> list = ChatRepository.getInstance().getListByUnreadNoSystem();
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }


    @Override
    public void onFragmentRefresh() {
        // Reloads from page 1, which also ends group-chat mode, and scrolls to the top when the
        // list has items.
        onRefresh();
        if (mLRecyclerView != null && mLRecyclerView.getAdapter() != null && mLRecyclerView.getAdapter().getItemCount() > 0) {
            mLRecyclerView.scrollToPosition(0);
        }
    }
}
