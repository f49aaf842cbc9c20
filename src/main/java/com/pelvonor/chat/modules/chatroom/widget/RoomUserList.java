/*
 * Shows a live room's audience panel: the host header with a follow button and a points or
 * fan-rank entry, the top three fans, and a horizontal, paged list of members in the room.
 * initView binds the views and wires scrolling, initData fills the header and loads the first
 * member page, and scrolling to the end loads further pages. Member snapshots pushed through
 * refreshUserList are parsed, posted to MyHandler and applied on the handler's thread. The page
 * counter, the isLoading flag and the last scroll time decide whether a pushed snapshot may
 * replace the list or a paged load is running. Room data comes from RoomController's current room
 * state, which callers check for null.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RankReceiveVip;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.activity.RoomFansListActivity;
import com.pelvonor.chat.modules.chatroom.adapter.AudienceAdapter;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles clicks on audience items through the adapter's listener, and clicks on the header,
 * follow button, points entry and the three fan slots through onClick.
 */
public class RoomUserList extends CustomBaseViewLinear implements AudienceAdapter.OnRecyclerViewListener, View.OnClickListener {

    private static final String TAG = RoomUserList.class.getSimpleName();

    /**
     * Created in initView; refreshUserList posts parsed member snapshots to it, so initView must
     * run before any snapshot arrives.
     */
    private Handler handler;

    /**
     * Set when scrolling reaches the list end and cleared by both callbacks of fetchData; while
     * true, MyHandler ignores pushed snapshots and further end-of-list scrolls start no new
     * request.
     */
    private boolean isLoading = false;

    private SimpleDraweeView header_img_civ;
    private Button do_Fav_bt;
    private TextView nick_name_tv;
    private TextView iv_id_host;
    private TextView all_online_tv;
    private TextView online_tv;
    private LinearLayout linearLayout_jifen;
    private TextView textView_jifen;
    private ImageView iv_vip_host;

    private SimpleDraweeView avator_first;
    private SimpleDraweeView avator_second;
    private SimpleDraweeView avator_third;

    private RelativeLayout avator_first_layout;
    private RelativeLayout avator_second_layout;
    private RelativeLayout avator_third_layout;

    /**
     * Holds at most three ranked fans in the order of the first, second and third avatar slots;
     * onClick uses the list size to decide whether a slot leads anywhere.
     */
    private List<User> mFansRank;

    private RecyclerView listView;
    private AudienceAdapter adapter;
    /**
     * Passed to the adapter when it is built; onItemClick reads members from it by position and
     * clearCache empties it.
     */
    private List<ChatRoomMemberList.ChatRoomMember> items;

    private LiveRoomPresenter liveRoomPresenter;

    /**
     * Time in milliseconds of the most recent onScrolled call; refreshUserList drops pushed
     * snapshots that arrive within five seconds of it.
     */
    private long scroll_time = 0;
    private static final int TIME_REFRESH_SCROLL_INTERVAL = 5 * 1000;
    private static final int MESSAGE_WHAT_REFRESH_USER_LIST = 1000;

    /**
     * 1-based page of the member list last requested; raised before a load-more request, lowered
     * again if that request fails, and reset to 1 by first loads and pushed snapshots.
     */
    private int page = 1; // 默认为1

    public RoomUserList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLiveRoomPresenter(LiveRoomPresenter liveRoomPresenter) {
        this.liveRoomPresenter = liveRoomPresenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_user_list;
    }

    @Override
    protected void initView() {
        // Handler() binds to the looper of the thread that runs initView, so handleMessage runs on
        // that thread.
        handler = new MyHandler();

        mFansRank = new ArrayList<>();

        header_img_civ = (SimpleDraweeView) findViewById(R.id.imageView_header);
        nick_name_tv = (TextView) findViewById(R.id.textView_nickname);
        iv_vip_host = (ImageView) findViewById(R.id.iv_vip_host);
        iv_id_host = (TextView) findViewById(R.id.iv_id_host);
        online_tv = (TextView) findViewById(R.id.textView_count);
        all_online_tv = (TextView) findViewById(R.id.textView_all_count);
        linearLayout_jifen = (LinearLayout) findViewById(R.id.linearLayout_jifen);
        textView_jifen = (TextView) findViewById(R.id.textView_jifen);

        avator_first = (SimpleDraweeView) findViewById(R.id.room_user_fans_first_avator);
        avator_second = (SimpleDraweeView) findViewById(R.id.room_user_fans_second_avator);
        avator_third = (SimpleDraweeView) findViewById(R.id.room_user_fans_third_avator);

        avator_first_layout = (RelativeLayout) findViewById(R.id.room_user_fans_first);
        avator_second_layout = (RelativeLayout) findViewById(R.id.room_user_fans_second);
        avator_third_layout = (RelativeLayout) findViewById(R.id.room_user_fans_third);

        do_Fav_bt = (Button) findViewById(R.id.button_Fav);
        listView = (RecyclerView) findViewById(R.id.listView_audience);
        // Shows zero until a room state with a view count exists; updateAllOnline replaces this
        // text later.
        all_online_tv.setText(getAllOnlineUser());
        header_img_civ.setOnClickListener(this);
        do_Fav_bt.setOnClickListener(this);

        avator_first_layout.setOnClickListener(this);
        avator_second_layout.setOnClickListener(this);
        avator_third_layout.setOnClickListener(this);

        listView.setHasFixedSize(true);

        findViewById(R.id.linearLayout_jifen).setOnClickListener(this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false);
        listView.setLayoutManager(layoutManager);

        items = new ArrayList<>();
        adapter = new AudienceAdapter(getContext(), items);
        adapter.setOnRecyclerViewListener(RoomUserList.this);
        listView.setAdapter(adapter);
        // onScrolled records when the user last scrolled, and onScrollStateChanged starts loading
        // the next page once the last item is visible.
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastVisibleItemPosition;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scroll_time = System.currentTimeMillis();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Example: with 20 items and the last visible index 19, 19 + 1 == 20 starts a
                // load. With no items, findLastVisibleItemPosition returns -1 and -1 + 1 == 0 also
                // matches, but fetchData then treats it as a first load because items is empty.
                if (lastVisibleItemPosition + 1 == listView.getAdapter().getItemCount() && !isLoading) {
                    // 滑动到底部
                    isLoading = true;
                    fetchData(true);
                }
            }
        });
    }

    public void updateRoomMoney(long money) {
        // The label shows formatted points only when the preference equals "1"; otherwise it shows
        // a fixed text. The entry is visible only if the room state exists and its show_income is
        // above zero.
        textView_jifen.setText(PreferenceManager.getInstance().getShowGirlIncome().equals("1") ? "积分: " + OtherUtils.format3Num(money) : "粉丝排行榜");
        linearLayout_jifen.setVisibility(getRoomStateInfo() != null && getRoomStateInfo().getShow_income() > 0 ? View.VISIBLE : View.GONE);
    }

    public void updateAllOnline(String all_online) {
        if (all_online != null) {
            if (getRoomStateInfo() != null) {
                getRoomStateInfo().setView_count(all_online);
            }
            // A non-numeric count throws NumberFormatException here, after the room state has
            // already stored it.
            int nums = Integer.parseInt(all_online);
            all_online_tv.setText(String.format(getContext().getResources().getString(R.string.room_all_online_number), nums));
        }
    }

    /**
     * Clears the list, fills the header from the current room state, then requests page 1 with no
     * page parameter.
     */
    public void initData() {
        adapter.clear();
        setRoomInfo();
        fetchData(false);
    }

    /**
     * Shows the follow button only when not already followed; the anchor of the room never sees
     * it.
     */
    public void refreshFavInfo(boolean isFollowed) {
        do_Fav_bt.setVisibility(isFollowed ? View.GONE : View.VISIBLE);
        if (RoomController.getInstance().isAnchor()) {
            do_Fav_bt.setVisibility(View.GONE);
        }
    }

    /**
     * The online count is always updated, but the member list is replaced only when the user has
     * not scrolled for more than five seconds. Example: last scroll at 10000 ms and a push at
     * 13000 ms gives 3000, so the snapshot is dropped; at 16000 ms it gives 6000 and is posted to
     * the handler.
     */
    public void refreshUserList(int count, String data) {
        online_tv.setText(String.format(getContext().getResources().getString(R.string.room_online_number), count));

        long current_time = System.currentTimeMillis();
        if (current_time - scroll_time > 1000 * 5) {
            final ChatRoomMemberList chatRoomMemberList = JSON.parseObject(data, ChatRoomMemberList.class);
            if (chatRoomMemberList != null && chatRoomMemberList.getData() != null) {

                Message message = Message.obtain();
                message.what = MESSAGE_WHAT_REFRESH_USER_LIST;
                Bundle bundle = new Bundle();

                // ChatRoomMemberList is put into the bundle as Serializable, so it must stay
                // serializable for this hand-off.
                bundle.putSerializable("data", chatRoomMemberList);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    }

    public void clearData() {
        clearCache();
    }

    /**
     * A load-more with existing items raises page before sending it, so page 1 becomes a request
     * for page 2. Any other call resets page to 1 and sends no page parameter. An empty or null
     * response leaves the list as it is.
     */
    private void fetchData(final boolean isLoadMore) {
        Log.e(TAG, "fetchData : more : " + isLoadMore);
        String params = "&id=" + getRoomId();
        if (isLoadMore && items.size() > 0) {
            params += "&page=" + (++page);
        } else {
            page = 1;
        }
        String url = ApiUtils.getApiRoomUserList(params);
        FastJsonRequest<ChatRoomMemberList> request = new FastJsonRequest<>(url, ChatRoomMemberList.class, new HttpListenerWithHeaders<ChatRoomMemberList>() {
            @Override
            public void onResponse(ChatRoomMemberList object, Map<String, String> headers) {
                isLoading = false;
                if (object != null && object.getData() != null && object.getData().size() > 0) {
                    // Only a first load replaces the list; a load-more appends to it.
                    if (!isLoadMore)
                        adapter.clear();

                    // On page 1, a first entry whose id equals the room id is the host and is
                    // removed, since the host already appears in the header.
                    if (page == 1 && object.getData().get(0).getId() == getRoomId()) {
                        object.getData().remove(0);
                    }

                    adapter.addAll(object.getData());
                    // The list is hidden when removing the host left it empty.
                    listView.setVisibility(object.getData().size() > 0 ? View.VISIBLE : View.GONE);
                    online_tv.setText(String.format(getContext().getResources().getString(R.string.room_online_number), object.getCount()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                // Rolls back the raised page so the next end-of-list scroll asks for the same page
                // again, for example 2 back to 1 so page 2 is retried.
                if (isLoadMore && page > 1) page--;
                error.printStackTrace();
            }
        });
        // Volley waits 5000 ms per attempt, retries up to three times and keeps the timeout fixed
        // with a backoff multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void clearCache() {
        if (items != null) {
            items.clear();
        }
    }

    @Override
    public void onItemClick(int position) {
        // Positions outside the current members are ignored.
        if (position < items.size()) {
            liveRoomPresenter.getWidgetsHelper().showUserInfoPopWindow(items.get(position).getId(), items.get(position).getNickname(), items.get(position).getAvatar());
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_Fav:
                doFav();
                break;

            case R.id.imageView_header:
                if (getRoomStateInfo() != null) {
                    liveRoomPresenter.getWidgetsHelper().showUserInfoPopWindow(getRoomId(), getRoomStateInfo().getNickname(), getRoomStateInfo().getAvatar());
                }
                break;

            case R.id.linearLayout_room:
                if (getRoomStateInfo() != null) {
                    liveRoomPresenter.getWidgetsHelper().showUserInfoPopWindow(getRoomId(), getRoomStateInfo().getNickname(), getRoomStateInfo().getAvatar());
                }
                break;

            // Opens the fans list for the host, using the room id as the uid.
            case R.id.linearLayout_jifen:
                Intent intent = new Intent(getContext(), RoomFansListActivity.class);
                intent.putExtra("uid", getRoomId());
                getContext().startActivity(intent);
                break;

            // Each fan slot opens that fan's homepage only when the rank list holds an entry at
            // that slot's index.
            case R.id.room_user_fans_first:
                if (getFansRankList().size() > 0) {
                    Intent intent1 = new Intent(context, HomepageActivity.class);
                    intent1.putExtra("uid", getFansRankList().get(0).getUid());
                    getContext().startActivity(intent1);
                }
                break;
            case R.id.room_user_fans_second:
                if (getFansRankList().size() > 1) {
                    Intent intent2 = new Intent(context, HomepageActivity.class);
                    intent2.putExtra("uid", getFansRankList().get(1).getUid());
                    getContext().startActivity(intent2);
                }
                break;
            case R.id.room_user_fans_third:
                if (getFansRankList().size() > 2) {
                    Intent intent3 = new Intent(context, HomepageActivity.class);
                    intent3.putExtra("uid", getFansRankList().get(2).getUid());
                    getContext().startActivity(intent3);
                }
                break;
        }
    }


    /**
     * 设置房间内收藏内存
     */
    public void setFav() {
        // Without a room state the button's visibility is left unchanged, except that the anchor
        // always has it hidden.
        if (getRoomStateInfo() != null) {
            if (getRoomStateInfo().is_fav()) {
                do_Fav_bt.setVisibility(View.GONE);
            } else {
                do_Fav_bt.setVisibility(View.VISIBLE);
            }
        }
        if (RoomController.getInstance().isAnchor()) {
            do_Fav_bt.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header from the room state and then requests the top fans for the host's id; with
     * no room state, only the anchor rule for the follow button applies.
     */
    private void setRoomInfo() {
        if (getRoomStateInfo() != null) {

            if (getRoomStateInfo().is_fav()) {
                do_Fav_bt.setVisibility(View.GONE);
            } else {
                do_Fav_bt.setVisibility(View.VISIBLE);
            }

            nick_name_tv.setText(getRoomStateInfo().getNickname() + " ");
            // The VIP icon is shown only for a level other than "0"; when the VIP data or its
            // level is null, the icon keeps its previous visibility.
            if (getRoomStateInfo().getVip_data() != null && getRoomStateInfo().getVip_data().getLevel() != null) {
                if (!"0".equalsIgnoreCase(getRoomStateInfo().getVip_data().getLevel())) {
                    iv_vip_host.setImageResource(ImageRes.getVipLevel(getRoomStateInfo().getVip_data().getLevel()));
                    iv_vip_host.setVisibility(View.VISIBLE);
                } else {
                    iv_vip_host.setVisibility(View.GONE);
                }
            }
            iv_id_host.setText(String.valueOf(getRoomStateInfo().getId()));
            header_img_civ.setImageURI(OtherUtils.getFileUrl(getRoomStateInfo().getAvatar()));

            textView_jifen.setText(PreferenceManager.getInstance().getShowGirlIncome().equals("1") ? "积分 " + OtherUtils.format3Num(getRoomStateInfo().getIncome()) : "粉丝排行榜");
            linearLayout_jifen.setVisibility(getRoomStateInfo().getShow_income() > 0 ? View.VISIBLE : View.GONE);
            initFansData(getRoomStateInfo().getId());
        }

        if (RoomController.getInstance().isAnchor()) {
            do_Fav_bt.setVisibility(View.GONE);
        }
    }

    /**
     * A uid of 0 sends no request. The limit of 3 matches the three avatar slots, parse errors in
     * the response are caught and printed, and network errors are ignored.
     */
    public void initFansData(long uid) {
        if (uid != 0) {
            String params = "&uid=" + uid + "&limit=3";
            String url = ApiUtils.getApiRankLast(params);
            JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        RankReceiveVip rankData = JSON.parseObject(response.toString(), RankReceiveVip.class);
                        setFansRank(rankData.getList());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
            MySingleton.getInstance().getRequestQueue().add(request);

        }
    }

    public void setFansRank(List<User> list) {
        // A null list keeps the current ranking; otherwise the ranking is rebuilt from at most the
        // first three entries and the loop returns at index 3.
        if (list != null) {
            getFansRankList().clear();
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    mFansRank.add(list.get(i));
                    // The view tag holds the avatar path last loaded into the slot, so an
                    // unchanged avatar is not loaded again. A slot with no new entry keeps showing
                    // its old avatar, but clicking it does nothing because the rank list is
                    // shorter.
                    if (avator_first.getTag() == null || !avator_first.getTag().equals(list.get(i).getAvatar())) {
                        avator_first.setImageURI(OtherUtils.getFileUrl(list.get(i).getAvatar()));
                        avator_first.setTag(list.get(i).getAvatar());
                    }
                } else if (i == 1) {
                    mFansRank.add(list.get(i));
                    if (avator_second.getTag() == null || !avator_second.getTag().equals(list.get(i).getAvatar())) {
                        avator_second.setImageURI(OtherUtils.getFileUrl(list.get(i).getAvatar()));
                        avator_second.setTag(list.get(i).getAvatar());
                    }
                } else if (i == 2) {
                    mFansRank.add(list.get(i));
                    if (avator_third.getTag() == null || !avator_third.getTag().equals(list.get(i).getAvatar())) {
                        avator_third.setImageURI(OtherUtils.getFileUrl(list.get(i).getAvatar()));
                        avator_third.setTag(list.get(i).getAvatar());
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Creates the list on demand so the click handlers can check its size before initView has run.
     */
    private List<User> getFansRankList() {
        if (mFansRank == null) {
            mFansRank = new ArrayList<>();
        }
        return mFansRank;
    }

    private void doFav() {
        final long uid = getRoomId();
        // The room id is used as the followed user, the room and the source id, with the source
        // type set to the room.
        String params = "&fuid=" + uid + "&roomid=" + uid + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + uid;
        String url = ApiUtils.getApiUserFavCreate(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing status, err_code or err_msg key throws JSONException, which is
                    // caught and printed.
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        // On success the button is hidden and the room state is marked as
                        // followed, so later calls to setFav and setRoomInfo keep it hidden.
                        do_Fav_bt.setVisibility(View.GONE);
                        if (getRoomStateInfo() != null) {
                            getRoomStateInfo().setIs_fav(true);
                        }
                    } else {
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        // Every error message is shown as a toast except for the
                        // "uid_or_token_err" code.
                        if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                            ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private long getRoomId() {
        // The room manager's id string is parsed as a long, so a non-numeric id throws
        // NumberFormatException.
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }

    private String getAllOnlineUser() {
        // A missing room state or view count counts as 0, so the text always has a number to
        // format.
        int nums = getRoomStateInfo() == null ? 0 : getRoomStateInfo().getView_count() == null ? 0 :
                Integer.parseInt(getRoomStateInfo().getView_count());
        return String.format(getContext().getResources().getString(R.string.room_all_online_number), nums);
    }

    private RoomStateInfo getRoomStateInfo() {
        // May return null; every caller in this class checks the result before using it.
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * Applies pushed member snapshots on the thread whose looper it was created on.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {


                case MESSAGE_WHAT_REFRESH_USER_LIST:
                    // Snapshots are ignored while a paged load is running, so they do not
                    // overwrite pages being appended. Otherwise the list is cleared even if the
                    // snapshot has no members.
                    if (!isLoading) {
                        adapter.clear();
                        if (msg.getData() != null && msg.getData().get("data") != null) {

                            final ChatRoomMemberList chatRoomMemberList = (ChatRoomMemberList) msg.getData().getSerializable("data");

                            if (chatRoomMemberList != null && chatRoomMemberList.getData() != null && chatRoomMemberList.getData().size() > 0) {

                                // As in fetchData, a first entry whose id equals the room id is
                                // the host and is dropped.
                                if (chatRoomMemberList.getData().get(0).getId() == getRoomId()) {
                                    chatRoomMemberList.getData().remove(0);
                                }

                                adapter.addAll(chatRoomMemberList.getData());
                                listView.setVisibility(chatRoomMemberList.getData().size() > 0 ? View.VISIBLE : View.GONE);
                            }
                        }
                        // The list now shows a fresh first page, so the next end-of-list scroll
                        // requests page 2.
                        page = 1;
                    }
                    break;
            }

        }
    }

}
