/*
 * Shows the list of users waiting to speak in a voice room and lets the host act on one of them.
 * initView inflates a layout that holds a pull-to-refresh LRecyclerView and a loading animation,
 * wires up the adapter and sends the first request. Refresh and load-more both repeat that same
 * request. The room id, the target seat and the close listener all come from the
 * VoiceRoomOnlineDialog singleton, so that dialog must be set up before this view is built. Every
 * response path ends in setListLoadComplete, which hides the spinner and ends the list's refresh
 * state.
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

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.adapter.VoiceRoomOnlineOrderAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

public class VoiceRoomOnlineOrderView extends View {
    private static final String TAG = VoiceRoomOnlineOrderView.class.getSimpleName();
    private LRecyclerView mRecyclerView;
    private VoiceRoomOnlineOrderAdapter mVoiceRoomOnlineAdapter;

    /**
     * Inflated without a parent; getRootView hands this layout to whoever places the view on
     * screen.
     */
    private View rootView;
    private AnimationDrawable mDrawable;
    private View viewLoading;

    /**
     * Only this constructor calls initView, so only it builds the list and starts loading; the
     * other two leave the list fields null.
     */
    public VoiceRoomOnlineOrderView(Context context) {
        super(context);
        initView(context);
    }

    public VoiceRoomOnlineOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceRoomOnlineOrderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView(final Context context) {
        // The null check stops a second initView call from inflating a new layout.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.room_online_recycler_view, null);
        }
        viewLoading = rootView.findViewById(R.id.vs_history_loading);
        mRecyclerView = (LRecyclerView) rootView.findViewById(R.id.activity_voice_room_online_ry);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mVoiceRoomOnlineAdapter = new VoiceRoomOnlineOrderAdapter(context);
        mDrawable = (AnimationDrawable) rootView.findViewById(R.id.iv_loading).getBackground();
        LRecyclerViewAdapter mLRecyclerViewAdapter = new LRecyclerViewAdapter(mVoiceRoomOnlineAdapter);
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        // Change animations are turned off so that rows rebound after a data update are redrawn in
        // place without the default cross-fade.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setHasFixedSize(true);
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // A null anywhere in this getter chain, or any other exception below, is
                    // caught and only printed, so the click then does nothing.
                    final VoiceRoomSeatView voiceRoomSeatView = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                    // With no listener set, the click opens the seat view's user operations for
                    // that user instead of sending an invite, and nothing is torn down.
                    if (VoiceRoomOnlineDialog.getInstance().getListener() == null) {
                        voiceRoomSeatView.doOperaUser(mVoiceRoomOnlineAdapter.getItem(position).getId(), true);
                        return;
                    }
                    // The id is cast to int before it is compared with the current user's id, and
                    // a user whose id equals the room id is also refused. Returning here skips
                    // onDistoryView, so the list stays open.
                    if ((int) mVoiceRoomOnlineAdapter.getItem(position).getId() == PreferenceManager.getInstance().getUserId() ||
                            mVoiceRoomOnlineAdapter.getItem(position).getId() == VoiceRoomOnlineDialog.getInstance().getmRoomId()) {
                        ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.room_speek_up_to_speek_cannot), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A user who is already on a seat only gets a toast; anyone else is invited to
                    // the seat stored in the dialog singleton.
                    if (voiceRoomSeatView.isUserOnSeat(mVoiceRoomOnlineAdapter.getItem(position).getId())) {
                        ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.room_speek_up_to_speek_onseat), Toast.LENGTH_LONG).show();
                    } else {
                        ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.room_speek_up_to_speek_invite), Toast.LENGTH_LONG).show();
                        RoomController.getInstance().getBaseRoomHelper().inviteMicBySeat(mVoiceRoomOnlineAdapter.getItem(position).getId(), VoiceRoomOnlineDialog.getInstance().getSeat());
                    }
                    // Reached after either toast branch, so the dialog is torn down whether or not
                    // an invite was sent.
                    VoiceRoomOnlineDialog.getInstance().getListener().onDistoryView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh and load-more send the same unpaged request for the room.
                initOnlineOrderData();
            }
        });

        /*************************************************加载更多start**************************************************/
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                initOnlineOrderData();
            }
        });
        /*************************************************加载更多end**************************************************/
        initOnlineOrderData();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    private void initOnlineOrderData() {
        // The full loading overlay appears only for an empty list; a pull-refresh over existing
        // rows relies on the list's own header.
        if (mVoiceRoomOnlineAdapter.getItemCount() == 0) {
            loadingView(true);
        }
        // The room id is read from the dialog singleton each time a request is sent, e.g. room 42
        // gives the query suffix &id=42.
        String url = ApiUtils.getApiRoomTalkUserList("&id=" + VoiceRoomOnlineDialog.getInstance().getmRoomId());
        com.android.volley.toolbox.JsonObjectRequest jsonRequest = new com.android.volley.toolbox.JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Parsing goes ahead only when showErrorCode returns false. org.json's get
                    // throws when there is no data key, and that lands in the catch below.
                    if (!MySingleton.showErrorCode(MyApplication.applicationContext, response) && response.get("data") != null) {
                        TalkUserList talkUserList = JSON.parseObject(response.getString("data"), TalkUserList.class);
                        if (talkUserList != null) {
                            updateWantTalkUser(talkUserList.getWant_talk_user());
                        }
                    }
                    // Called on success, on parse failure and on network error alike, so neither
                    // the spinner nor the refresh header stays active.
                    setListLoadComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    setListLoadComplete();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                setListLoadComplete();
            }
        });

        // The first timeout is 5000 ms with up to 3 retries; Volley grows the timeout by the
        // multiplier each retry, so the attempts wait 5000, 10000, 20000 and 40000 ms.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Shows or hides the loading overlay and keeps its frame animation running only while the
     * overlay is visible.
     */
    private void loadingView(boolean flag) {
        viewLoading.setVisibility(flag ? View.VISIBLE : View.GONE);
        if (mDrawable != null) {
            if (flag == true) {
                mDrawable.start();
            } else {
                mDrawable.stop();
            }
        }
    }

    private void setListLoadComplete() {
        loadingView(false);
        mRecyclerView.refreshComplete();
    }


    public VoiceRoomOnlineOrderAdapter getmVoiceRoomOnlineAdapter() {
        return mVoiceRoomOnlineAdapter;
    }

    /**
     * The adapter is created only by initView, hence the null check; how the new list merges with
     * rows already shown is up to addAllOnlineOrder.
     */
    public void updateWantTalkUser(List<TalkUserList.TalkUser> mNewWantTalkUser) {
        if (mVoiceRoomOnlineAdapter != null) {
            mVoiceRoomOnlineAdapter.addAllOnlineOrder(mNewWantTalkUser);
        }
    }
}
