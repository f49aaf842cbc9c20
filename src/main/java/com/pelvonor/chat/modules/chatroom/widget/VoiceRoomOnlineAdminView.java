/*
 * Shows the admins of the room held by VoiceRoomOnlineDialog in a pull-to-refresh LRecyclerView,
 * loaded through a Volley request built with ApiUtils. The view draws nothing itself: it inflates
 * its own layout and hands it out through getRootView, so a host adds that root to the screen.
 * initView wires the adapter, the row clicks and the refresh callbacks, then starts the first
 * load. Each load shows a spinner only while the list is empty and hides it when the request
 * succeeds or fails. A tapped row either opens the seat view's actions for that user or, when the
 * dialog has a listener, invites that user to the dialog's seat.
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
import com.pelvonor.chat.model.RoomAdmin;
import com.pelvonor.chat.modules.chatroom.adapter.VoiceRoomOnlineAdminAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.Map;

public class VoiceRoomOnlineAdminView extends View {

    private static final String TAG = VoiceRoomOnlineAdminView.class.getSimpleName();

    private LRecyclerView mRecyclerView;

    private VoiceRoomOnlineAdminAdapter mVoiceRoomOnlineAdapter;
    /**
     * Background of the loading image, started and stopped together with the loading overlay; it
     * is null-checked where used because getBackground may return null.
     */
    private AnimationDrawable mDrawable;
    /**
     * Inflated once in initView; every child lookup goes through it, and getRootView returns it.
     */
    private View rootView;
    private View viewLoading;

    /**
     * Only this constructor calls initView, which builds the layout and starts the first load.
     */
    public VoiceRoomOnlineAdminView(Context context) {
        super(context);
        initView(context);
    }

    public VoiceRoomOnlineAdminView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceRoomOnlineAdminView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView(final Context context) {
        if (rootView == null) {
            // With a null parent the layout is not attached here, and its root layout parameters
            // are not applied; whoever calls getRootView places it.
            rootView = LayoutInflater.from(context).inflate(R.layout.room_online_recycler_view, null);
        }
        viewLoading = rootView.findViewById(R.id.vs_history_loading);

        mRecyclerView = (LRecyclerView)rootView.findViewById(R.id.activity_voice_room_online_ry);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mVoiceRoomOnlineAdapter = new VoiceRoomOnlineAdminAdapter(context);
        mDrawable = (AnimationDrawable) rootView.findViewById(R.id.iv_loading).getBackground();
        //使用LRecyclerViewAdapter
        LRecyclerViewAdapter mLRecyclerViewAdapter = new LRecyclerViewAdapter(mVoiceRoomOnlineAdapter);

        // Turning off change animations keeps a row from cross-fading when it is rebound in place.
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);

        // Tells RecyclerView that adapter changes don't alter its own size, so it can skip a full
        // relayout on updates.
        mRecyclerView.setHasFixedSize(true);
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 作为当前点击的用户
                try {
                    // The seat view is looked up through the room controller chain on every click;
                    // a null link anywhere in it ends in the catch below, so the tap is dropped.
                    VoiceRoomSeatView voiceRoomSeatView = RoomController.getInstance().
                            getBaseRoomHelper().getVoiceRoomPresenter().
                            getWidgetsHelper().getVoiceRoomSeatView();
                    // With no listener the list is only being browsed, and the tap opens the seat
                    // view's operations for that user; with a listener the dialog is choosing
                    // someone for a seat.
                    if (VoiceRoomOnlineDialog.getInstance().getListener() == null){
                        voiceRoomSeatView.doOperaUser(mVoiceRoomOnlineAdapter.getItem(position).getUid());

                    }else{
                        // The current user, or a uid equal to the dialog's room id, can't be
                        // invited: only a toast is shown, and the dialog stays open because
                        // onDistoryView is not reached.
                        if (mVoiceRoomOnlineAdapter.getItem(position).getUid() == PreferenceManager.getInstance().getUserId()
                                || mVoiceRoomOnlineAdapter.getItem(position).getUid() == VoiceRoomOnlineDialog.getInstance().getmRoomId()){
                            ToastUtils.getInstance().showToast(context,context.getResources().getString(R.string.room_speek_up_to_speek_cannot),Toast.LENGTH_LONG).show();
                        }else{
                            // A user who is already seated gets only a toast; anyone else is
                            // invited to the dialog's seat. Both branches then close the dialog
                            // through its listener.
                            if (voiceRoomSeatView.isUserOnSeat(mVoiceRoomOnlineAdapter.getItem(position).getUid())){
                                ToastUtils.getInstance().showToast(context,context.getResources().getString(R.string.room_speek_up_to_speek_onseat),Toast.LENGTH_LONG).show();
                            }else{
                                ToastUtils.getInstance().showToast(context,context.getResources().getString(R.string.room_speek_up_to_speek_invite),Toast.LENGTH_LONG).show();
                                RoomController.getInstance().getBaseRoomHelper().inviteMicBySeat(mVoiceRoomOnlineAdapter.getItem(position).getUid(),VoiceRoomOnlineDialog.getInstance().getSeat());
                            }
                            VoiceRoomOnlineDialog.getInstance().getListener().onDistoryView();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onItemLongClick(View view, final int position) {

            }
        });
        // Refresh and load-more run the same request, which has no page parameter, so either
        // gesture asks for the whole admin list again.
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                initOnlineAdminData();
            }
        });

        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                initOnlineAdminData();
            }
        });
        initOnlineAdminData();
    }

    @Override
    public View getRootView() {
        return rootView;
    }


    /**
     * Builds the room_admin query for the dialog's room id and hands the parsed admins to the
     * adapter.
     */
    public void initOnlineAdminData() {
        if (mVoiceRoomOnlineAdapter.getItemCount() == 0) {
            loadingView(true);
        }
        String params = "room_admin&id="+ VoiceRoomOnlineDialog.getInstance().getmRoomId();
        String url = ApiUtils.getApiUserInfo(params);
        final FastJsonRequest<RoomAdmin> request = new FastJsonRequest<>(url, RoomAdmin.class, new HttpListenerWithHeaders<RoomAdmin>() {
            @Override
            public void onResponse(RoomAdmin roomAdmin, Map<String, String> headers) {
                // A null body adds nothing, but the load state is still ended below.
                if (roomAdmin != null) {
                    mVoiceRoomOnlineAdapter.addAllOnlineAdmin(roomAdmin.getRoom_admin());
                }
                setListLoadComplete();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the list keeps its rows; ending the load state stops the spinner and
                // the list's refresh indicator.
                volleyError.printStackTrace();
                setListLoadComplete();
            }
        });


        // The first timeout is 5 s with up to 3 retries; Volley's backoff multiplier of 1.0
        // doubles the timeout on each retry, so the attempts wait 5, 10, 20 and 40 s.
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
     * Called from both the success and the error callback, so the overlay and LRecyclerView's
     * refresh state end whatever the outcome.
     */
    private void setListLoadComplete() {
        loadingView(false);
        mRecyclerView.refreshComplete();
    }

    public VoiceRoomOnlineAdminAdapter getmVoiceRoomOnlineAdapter() {
        return mVoiceRoomOnlineAdapter;
    }
}
