/*
 * Shows the paged member list of the dialog's room in a pull-to-refresh LRecyclerView, fetched
 * through Volley from ApiUtils's room user list URL. The page field is shared by the refresh and
 * load-more callbacks and by the response handlers. Refresh resets it to 1, load-more advances it,
 * a failed later page steps it back, and a page-1 response replaces the rows instead of adding to
 * them. As with the admin list, the view inflates its own layout and hands it out through
 * getRootView. A footer spinner appears while a page beyond the first loads, and a tapped row
 * either opens the seat view's user actions or invites that member to the dialog's seat.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.adapter.VoiceRoomOnlineNumberAdapter;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.Map;

public class VoiceRoomOnlineNumberView extends View {
    private static final String TAG = VoiceRoomOnlineNumberView.class.getSimpleName();

    private LRecyclerView mRecyclerView;

    private VoiceRoomOnlineNumberAdapter mVoiceRoomOnlineAdapter;
    private AnimationDrawable mDrawable;

    private View rootView;
    private View viewLoading;
    /**
     * Footer layout placed below the rows; its ll_loading_view child, mBootView, is visible only
     * while a later page is loading.
     */
    private View mInflate;
    private LinearLayout mBootView;




    /**
     * Page number sent with each request, starting at 1.
     */
    private int page = 1;
    /**
     * All three constructors call initView, so the list is built and the first page is requested
     * however the view is created.
     */
    public VoiceRoomOnlineNumberView(Context context) {
        super(context);
        initView(context);
    }

    public VoiceRoomOnlineNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VoiceRoomOnlineNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    private void initView(final Context context) {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.room_online_recycler_view, null);
        }
        viewLoading = rootView.findViewById(R.id.vs_history_loading);
        mRecyclerView = (LRecyclerView)rootView.findViewById(R.id.activity_voice_room_online_ry);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the room id when it is constructed, so the id is read from the dialog
        // once for each view.
        mVoiceRoomOnlineAdapter = new VoiceRoomOnlineNumberAdapter(context, VoiceRoomOnlineDialog.getInstance().getmRoomId());
        mDrawable = (AnimationDrawable) rootView.findViewById(R.id.iv_loading).getBackground();

        // With attachToRoot false the footer is not added to any parent here; it joins the list
        // only through addFooterView below.
        mInflate = LayoutInflater.from(context).inflate(R.layout.layout_recyclerview_footer_loading,
                (ViewGroup) rootView.findViewById(android.R.id.content), false);
        mBootView = (LinearLayout) mInflate.findViewById(R.id.ll_loading_view);
        //使用LRecyclerViewAdapter
        LRecyclerViewAdapter mLRecyclerViewAdapter = new LRecyclerViewAdapter(mVoiceRoomOnlineAdapter);
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);

        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                refreshOnlineCount();

            }
        });

        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the request, e.g. from 2 to 3; if page 3 fails, the
                // error handler sets it back to 2, so the next load-more asks for page 3 again.
                page++;
                refreshOnlineCount();
            }
        });

        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 作为当前点击的用户
                try {
                    VoiceRoomSeatView voiceRoomSeatView = RoomController.getInstance().
                            getBaseRoomHelper().getVoiceRoomPresenter().
                            getWidgetsHelper().getVoiceRoomSeatView();
                    if (VoiceRoomOnlineDialog.getInstance().getListener() == null){
                        voiceRoomSeatView.doOperaUser(mVoiceRoomOnlineAdapter.getItem(position).getId());

                    }else{
                        // The id is narrowed to int only for the current-user comparison. A member
                        // who is the current user, or whose id equals the room id, gets the
                        // cannot-invite toast, and the dialog stays open.
                        boolean isOwnerId = ((int) mVoiceRoomOnlineAdapter.getItem(position).getId() == PreferenceManager.getInstance().getUserId()
                                || mVoiceRoomOnlineAdapter.getItem(position).getId() == VoiceRoomOnlineDialog.getInstance().getmRoomId());
                        if (isOwnerId){
                            ToastUtils.getInstance().showToast(context,context.getResources().getString(R.string.room_speek_up_to_speek_cannot),Toast.LENGTH_LONG).show();
                        }else{
                            // Seated members get only a toast; others are invited to the dialog's
                            // seat. In both cases the dialog is then closed through its listener.
                            boolean isUserOnSeat = voiceRoomSeatView.isUserOnSeat(mVoiceRoomOnlineAdapter.getItem(position).getId());
                            if (isUserOnSeat){
                                ToastUtils.getInstance().showToast(context,context.getResources().getString(R.string.room_speek_up_to_speek_onseat),Toast.LENGTH_LONG).show();
                            }else{
                                ToastUtils.getInstance().showToast(context,context.getResources().getString(R.string.room_speek_up_to_speek_invite),Toast.LENGTH_LONG).show();
                                RoomController.getInstance().getBaseRoomHelper().inviteMicBySeat(mVoiceRoomOnlineAdapter.getItem(position).getId(),VoiceRoomOnlineDialog.getInstance().getSeat());
                            }
                            VoiceRoomOnlineDialog.getInstance().getListener().onDistoryView();
                        }
                    }
                }catch (Exception e){
                    // A failure anywhere in the controller chain or the adapter lookup is printed
                    // and logged, and the tap is dropped.
                    e.printStackTrace();
                    Log.e(TAG, "-------------onItemClick--------" + e.getMessage());
                }

            }

            @Override
            public void onItemLongClick(View view, final int position) {

            }
        });
        // The footer is added before the first request, so it is already in place when page 2
        // loads.
        mLRecyclerViewAdapter.addFooterView(mInflate);
        refreshOnlineCount();

    }


    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * The full-screen spinner shows only for an empty list; later pages use the footer instead, so
     * the rows already shown stay visible.
     */
    private void refreshOnlineCount() {
        if (mVoiceRoomOnlineAdapter.getItemCount() == 0) {
            loadingView(true);
        }
        if (page != 1){
            mBootView.setVisibility( View.VISIBLE);
        }
        // For example, room 7 and page 2 give "&id=7&page=2", which ApiUtils turns into the
        // request URL.
        String params = "&id="+ VoiceRoomOnlineDialog.getInstance().getmRoomId() + "&page="+page;
        String url = ApiUtils.getApiRoomUserList(params);
        final FastJsonRequest<ChatRoomMemberList> request = new FastJsonRequest<>(url, ChatRoomMemberList.class, new HttpListenerWithHeaders<ChatRoomMemberList>() {
            @Override
            public void onResponse(ChatRoomMemberList memberList, Map<String, String> headers) {
                // The page field is read when the response arrives, not when the request was
                // built. On page 1 the rows are cleared first so that a refresh replaces them,
                // even when the body is null and nothing is added.
                if (page == 1){
                    mVoiceRoomOnlineAdapter.clear();
                }
                if (memberList != null) {
                    mVoiceRoomOnlineAdapter.addAllOnlineNumber(memberList.getData());
                }
                setListLoadComplete();

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // Only pages above 1 are stepped back; a failed page-1 load leaves page at 1 and
                // keeps the rows that were there.
                if (page > 1) {
                    page--;
                }
                setListLoadComplete();
                Log.e(TAG, "-------------refreshOnlineCount--------onErrorResponse------");
            }
        });


        // The first timeout is 5 s with up to 3 retries, and a multiplier of 1.0 doubles the
        // timeout on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);

    }

    private void loadingView(boolean isLoading) {
        viewLoading.setVisibility(isLoading ? VISIBLE : GONE);
        if (mDrawable != null) {
            if (isLoading) {
                mDrawable.start();
            } else {
                mDrawable.stop();
            }
        }
    }

    /**
     * Ends every load, whether it succeeded or failed: it hides the spinner, tells LRecyclerView
     * the refresh or load-more is over, and hides the footer if it was shown.
     */
    private void setListLoadComplete() {
        loadingView(false);
        mRecyclerView.refreshComplete();
        if (mBootView.getVisibility() == View.VISIBLE){
            mBootView.setVisibility( View.GONE);
        }
    }

    public VoiceRoomOnlineNumberAdapter getmVoiceRoomOnlineAdapter() {
        return mVoiceRoomOnlineAdapter;
    }
}
