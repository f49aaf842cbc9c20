/*
 * Shows a paged list of nearby users of type "new", loaded from the server, with pull-to-refresh,
 * load-more, a filter dialog and a group-message selection mode. initData builds the query from
 * mPage and the one-shot mParams and sends a Volley request. The response replaces the list on
 * page 1 and appends on later pages, and it steps mPage back when a page fails or comes back
 * empty. The filter dialog calls updateData, which rebuilds mParams and restarts at page 1. Group
 * mode is driven by groupChatStatus: the adapter reports the selection count through setChatNum,
 * and a second button press either cancels the mode or opens the send menu.
 */
package com.pelvonor.chat.modules.index.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.SendMessageView;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.models.LKChatMessage;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.DisplayConfig;
import com.pelvonor.chat.model.NearConfig;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.index.adapter.NearByNewAdapter;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.social.popwindow.NearbyFilterDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NearByNewFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener, NearByNewAdapter.GroupChatNumCallBack, NearbyFilterDialog.NearbyFilterListener, View.OnClickListener {
    private NearByNewAdapter mNearByNewAdapter;
    /**
     * One-based page number. onLoadMore raises it before the request, and the error, empty-page
     * and exception paths lower it again, so the next load-more asks for the same page.
     */
    private int mPage = 1;
    /**
     * Extra query pairs built by reloadData, each starting with "&". initData appends them to
     * exactly one request and then sets this field to null.
     */
    private String mParams;
    private NearbyFilterDialog nearbyFilterDialog;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Filter configuration parsed from the near_config object of the last successful response.
     * Until it is set, the filter button does nothing.
     */
    private NearConfig mNearConfig;
    private List<DisplayConfig.NearBean.MenuBean> menu;
    /**
     * Raw menu JSON last read from preferences. After each successful response it is compared with
     * the stored value to detect a changed menu.
     */
    private String mNearMenu;
    /**
     * Selection count reported by the adapter. With group mode active, a count of zero makes the
     * button cancel the mode and any other count makes it open the send menu.
     */
    private int selectedNum = 0;
    private View mFooterView;
    private LinearLayout ll_loading_view;

    private TextView btn_group_chat;
    private ImageView btn_filter;
    /**
     * Set to 1 by onGroupChatClicked and back to 0 by resetGroupChatNum, always together with the
     * application-wide group-chat flag.
     */
    private int groupChatStatus = 0;//0未处于群聊模式,1处于选择模式

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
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

            // Pauses Fresco's image pipeline while the list is being dragged or is settling and
            // resumes it when scrolling goes idle, so image requests wait until the list is at
            // rest.
            @Override
            public void onScrollStateChanged(int state) {
                switch (state) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }
        });

        // The fragment passes itself as the adapter's callback, which lets selection changes reach
        // setChatNum.
        mNearByNewAdapter = new NearByNewAdapter(getActivity(), this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mNearByNewAdapter);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);

        // Footer with a loading indicator. It is shown only while a page after the first is
        // loading and is hidden again on every completion path.
        mFooterView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = (LinearLayout) mFooterView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mFooterView);
        ll_loading_view.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));

        // The dialog is created once and reused on every filter-button click.
        if (nearbyFilterDialog == null) {
            nearbyFilterDialog = new NearbyFilterDialog();
        }
        // Button visibility is applied from the cached menu before the first request goes out.
        setMenuAndFliter();
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        initData();
    }

    /**
     * Reads the menu JSON from preferences and parses it into a NearBean. Only a non-empty menu
     * list is stored and applied. Any parse failure, or a null menu list, is caught here and
     * leaves the buttons as they were.
     */
    private void setMenuAndFliter() {
        try {
            mNearMenu = PreferenceManager.getInstance().getNearMenu();
            DisplayConfig.NearBean nearBean = JSON.parseObject(mNearMenu, DisplayConfig.NearBean.class);
            if (nearBean != null) {
                if (nearBean.getMenu().size() > 0) {
                    menu = nearBean.getMenu();
                    setFilter();
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Uses the first menu entry named "new". A filter value of "0" hides the filter button and any
     * other value shows it. A mass value of "1" shows the group-chat button; otherwise the button
     * becomes INVISIBLE and keeps its space. For example, filter "1" with mass "0" gives a visible
     * filter button and a hidden group-chat button. The button label is also reset to its idle
     * text.
     */
    private void setFilter() {
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                if (menu.get(i) != null && menu.get(i).getName().equals("new")) {
                    btn_filter.setVisibility(menu.get(i).getFilter().equals("0") ? View.GONE : View.VISIBLE);
                    btn_group_chat.setVisibility(menu.get(i).getMass().equals("1") ? View.VISIBLE : View.INVISIBLE);
                    btn_group_chat.setTextColor(getResources().getColor(R.color.white70));
                    btn_group_chat.setText(getString(R.string.group_chat));
                    return;
                }
            }
        }
    }

    /**
     * Re-applies the menu only when the stored JSON differs from the cached copy. While mNearMenu
     * is still null, nothing is done.
     */
    private void checkFliterIsChange() {
        if (mNearMenu != null && !mNearMenu.equals(PreferenceManager.getInstance().getNearMenu())) {
            setMenuAndFliter();
        }
    }

    public void initData() {
        // The full-screen loading view appears only for an empty list. Later pages use the footer
        // indicator instead.
        if (mNearByNewAdapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (mPage != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }
        // For example, page 2 with a filter of "&k=v" gives
        // "near_config|near&page=2&type=new&k=v".
        String params = "near_config|near&page=" + mPage + "&" + "type=" + "new";
        if (mParams != null) {
            params += mParams;
            mParams = null;
        }

        String url = ApiUtils.getApiUserInfo(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            hideLoadingView();
                            // A true result means the server reported an error, so only the page
                            // number is rolled back and the list stays unchanged.
                            if (MySingleton.showErrorCode(getActivity(), jsonObject)) {
                                if (mPage != 1) {
                                    mPage--;
                                }
                            } else {
                                User user = JSON.parseObject(jsonObject.toString(), User.class);

                                // The menu is checked again after every successful response, so
                                // server-side menu changes saved to preferences reach the buttons.
                                checkFliterIsChange();

                                try {
                                    // If near_config is missing or fails to parse, the previous
                                    // mNearConfig is kept.
                                    if (jsonObject.get("near_config") != null) {
                                        mNearConfig = JSON.parseObject(jsonObject.getJSONObject("near_config").toString(), NearConfig.class);
                                    }
                                } catch (Exception ex) {

                                }

                                // Page 1 replaces the whole list and later pages append to it.
                                // This is why a refresh or a new filter, both of which set mPage
                                // to 1, never mix with old rows.
                                if (mPage < 2) {
                                    mNearByNewAdapter.clear();
                                }

                                if (user != null && (user.getNear() != null) && (user.getNear().size() != 0)) {
                                    mNearByNewAdapter.addAll(user.getNear());
                                    mNearByNewAdapter.notifyDataSetChanged();
                                }

                                // An empty page steps mPage back, for example from 3 to 2, so the
                                // next load-more requests page 3 again.
                                if ((user.getNear() == null) || (user.getNear().size() == 0)) {
                                    if (mPage != 1) {
                                        mPage--;
                                    }
                                }
                            }

                            // The retry listener re-runs initData with whatever mPage holds at the
                            // time of the click.
                            showNewNoNetWorkView(mNearByNewAdapter.getItemCount() > 0, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initData();
                                }
                            });

                            mLRecyclerView.refreshComplete();
                            ll_loading_view.setVisibility(View.GONE);

                        } catch (Exception e) {
                            // Any failure while handling the response is undone like a network
                            // error: the refresh is stopped, the footer is hidden and the page is
                            // rolled back.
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
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                if (mPage != 1) {
                    mPage--;
                }
                showNewNoNetWorkView(mNearByNewAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // Volley's policy here gives each attempt a 5000 ms timeout and allows 3 retries with a
        // backoff multiplier of 1.0, so there are up to four attempts with the same timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onRefresh() {
        // A refresh restarts at page 1 and leaves group mode first, so no selection survives the
        // list being replaced.
        mPage = 1;
        cancelGroupChat();
        initData();
    }


    @Override
    public void onLoadMore() {
        // The page is raised before the request. Every failure path lowers it again.
        mPage++;
        initData();
    }

    //取消群发状态
    public void cancelGroupChat() {
        resetGroupChatNum();
        resetSelect();
    }

    /**
     * Clears the application flag, the mode, the label and the count. The null check covers calls
     * made before initView has found the button.
     */
    private void resetGroupChatNum() {
        MyApplication.getInstance().setInGroupChatMode(false);
        groupChatStatus = 0;
        if (btn_group_chat != null) {
            btn_group_chat.setTextColor(getContext().getResources().getColor(R.color.white70));
            btn_group_chat.setText(getContext().getString(R.string.group_chat));
        }
        selectedNum = 0;
    }

    /**
     * Drops the adapter's selection and redraws all rows so their checked state disappears.
     */
    private void resetSelect() {
        if (mNearByNewAdapter != null) {
            mNearByNewAdapter.clearSelect();
            mNearByNewAdapter.notifyDataSetChanged();
        }
    }

    //群发按钮点击时
    public void onGroupChatClicked() {
        // The first press enters selection mode with an empty selection. A later press with
        // nothing selected cancels the mode; otherwise it opens the send menu.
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
                // The button stays unclickable while the menu is up. The menu's dismiss listener
                // or the text dialog's show listener makes it clickable again.
                btn_group_chat.setClickable(false);
                showPopMenu();
            }
        }
    }

    /**
     * Offers three actions for the selected users: a text message, a private photo or a video.
     */
    private void showPopMenu() {
        PopMenuView.getInstance()
                .addMenu("发送文字消息", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SendMessageView sendMessageView = new SendMessageView(getContext());
                        // The dialog receives both the comma-joined uid string and a copied list
                        // of the selected users.
                        Dialog dialog = sendMessageView.show(getUidsStr(), getUids());
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Closing the text dialog ends group mode and clears the
                                // selection.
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
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), PhotoListActivity.class);
                        intent.putExtra("type", "select");
                        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                        // Because startActivityForResult is called on the host activity and not on
                        // the fragment, the result with request code 111 goes to the activity's
                        // onActivityResult. Code 112 for videos below works the same way.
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
        return mNearByNewAdapter.selectedItems;
    }

    /**
     * Copies the selection into a new list, so later changes to the selection do not alter what
     * was handed out.
     */
    public List<User> getUids() {
        List<User> uids = new ArrayList<>();
        uids.addAll(selectedItems());
        return uids;
    }

    /**
     * Joins the uids with commas and no trailing comma. For example, uids 5 and 9 give "5,9", and
     * an empty selection gives "".
     */
    public String getUidsStr() {
        List<User> uids = getUids();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < uids.size(); i++) {
            final long uid = uids.get(i).getUid();
            stringBuilder.append(uid + (i + 1 == uids.size() ? "" : ","));
        }
        return stringBuilder.toString();
    }

    /**
     * For each select entry, takes the option at the entry's chosen index and appends
     * "&name=value". Two entries give a string like "&a=1&b=2". The load restarts at page 1, so
     * the filtered results replace the list.
     */
    public void reloadData(NearConfig config) {
        String params = "";
        List<NearConfig.SelcetEntry> selectList = config.getSelect();
        for (NearConfig.SelcetEntry e : selectList) {
            NearConfig.SelcetEntry.EntryOBject obj = e.getData().get(e.getIndex());
            params += "&" + e.getName() + "=" + obj.getValue();
        }
        mParams = params;
        mPage = 1;
        initData();
    }

    /**
     * Called by the filter dialog when the user applies a choice.
     */
    @Override
    public void updateData(NearConfig config) {
        reloadData(config);
    }

    /**
     * With a count of zero the label reads cancel, because a press would cancel the mode.
     * Otherwise it shows the ok text with the count, for example "(3)" for three selected users.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.index_filter:
                // The filter dialog opens only after a response has supplied near_config.
                if (nearbyFilterDialog != null && mNearConfig != null) {
                    nearbyFilterDialog.show(getActivity(), this, mNearConfig);
                }
                break;
            case R.id.index_group_chat:
                // Group mode is blocked with a toast while any non-system message is unread. A
                // stored gender of 1 makes the button refresh the list instead. Everyone else
                // toggles group mode.
                if (hasUnreadMessage()) {
                    ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.group_chat_toast));
                } else if (PreferenceManager.getInstance().getUserGender() == 1) {
                    onRefresh();
                } else {
                    onGroupChatClicked();
                }
                break;
        }
    }

    private boolean hasUnreadMessage() {
        // Reports true only for a non-null, non-empty list of unread non-system messages.
        List<LKChatMessage> list = ChatRepository.getInstance().getListByUnreadNoSystem();
        return list != null && list.size() > 0;
    }

    @Override
    public void onFragmentRefresh() {
        // Reloads from page 1 and then scrolls back to the top if the wrapped adapter holds any
        // items.
        onRefresh();
        if (mLRecyclerView != null && mLRecyclerView.getAdapter() != null && mLRecyclerView.getAdapter().getItemCount() > 0) {
            mLRecyclerView.scrollToPosition(0);
        }
    }
}
