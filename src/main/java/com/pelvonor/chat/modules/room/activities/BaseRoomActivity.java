/*
 * Hosts a chat room screen that keeps a live-room fragment and a voice-room fragment stacked in
 * one container and switches between them by hiding one and showing the other, plus a message
 * overlay that can be toggled. On create it takes the shared BaseRoomHelper and RoomManager from
 * the RoomController singleton and registers itself with both. It then loads a room cover through
 * a chain of fallback images and wires QQ and WeChat share callbacks that report each share to the
 * server. Last, it enters the room according to the intent's start_type. The stop flag makes
 * resume run the room manager's resume work only after the activity was actually stopped, and
 * activity results either update the favourite state or go to QQ share handling.
 */
package com.pelvonor.chat.modules.room.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.fragment.RoomMessageFragment;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.fragments.LiveRoomFragment;
import com.pelvonor.chat.modules.room.fragments.VoiceRoomFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.thridparty.openqq.QQLoginHelper;
import com.pelvonor.chat.thridparty.shareHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.torvalia.huakui.wxapi.WXEntryActivity;
import com.pelvonor.common.image.LoadImgListener;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

public class BaseRoomActivity extends BaseActivity {

    /**
     * Request code whose result may carry an "is_fav" extra, which onActivityResult applies to the
     * room state and the live room user list.
     */
    public static final int REQUEST_CODE_REFRESH_HOST_INFO = 100;
    /**
     * When a result comes back with this code and a voice room presenter exists, the voice room's
     * online dialog is closed.
     */
    public static final int INTNET_ONLINE_BACK_REQUIRE_CODE = 300;
    private LiveRoomFragment liveRoomFragment;
    private VoiceRoomFragment voiceRoomFragment;
    private BaseRoomHelper baseRoomHelper;
    private QQLoginHelper qqLoginHelper;
    private FragmentManager fm;

    /**
     * Set true in onStop and cleared in onResume, so it is true only between a stop and the next
     * resume.
     */
    private boolean isStop = false;
    private RoomMessageFragment roomMessageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the controller has no helper, the activity finishes right away, because every later
        // step of onCreate dereferences baseRoomHelper.
        if (baseRoomHelper == null) {
            baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper == null) {
                finish();
                return;
            }
            baseRoomHelper.setActivity(this);
            liveRoomFragment = new LiveRoomFragment();
            liveRoomFragment.setBaseRoomHelper(baseRoomHelper);
            voiceRoomFragment = new VoiceRoomFragment();
            voiceRoomFragment.setBaseRoomHelper(baseRoomHelper);
            roomMessageFragment = new RoomMessageFragment();
        }
        setSwipeBackEnable(false);
        hideStatusBar();
        setContentView(R.layout.activity_base_room);
        // Runs after setContentView, so the activity's layout is already in place when the widgets
        // helper sets up its views.
        initViews();
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        roomManager.setActivity(this);
        fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A recreated activity can get back fragments the manager restored under these tags;
        // removing them leaves only the new instances, which hold the helper, in the container.
        // Both are added hidden until showLiveRoom or showVoiceRoom reveals one.
        Fragment restoredLive = fm.findFragmentByTag("LiveRoomFragment");
        if (restoredLive != null) {
            ft.remove(restoredLive);
        }
        Fragment restoredVoice = fm.findFragmentByTag("VoiceRoomFragment");
        if (restoredVoice != null) {
            ft.remove(restoredVoice);
        }
        ft.add(R.id.container, liveRoomFragment, "LiveRoomFragment");
        ft.hide(liveRoomFragment);
        ft.add(R.id.container, voiceRoomFragment, "VoiceRoomFragment");
        ft.hide(voiceRoomFragment);
        ft.commitAllowingStateLoss();
        RoomGiftsManager.getInstance().setRoomId(Long.valueOf(roomManager.getRoomId()));
        ImageView ivRoomEnterCover = baseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().getIvRoomEnterCover();
        if (ivRoomEnterCover != null) {
            String room_cover = RoomController.getInstance().getRoom_cover();
            // Fallback chain: if this cover fails, loadRoomCoverListener tries the controller's
            // room_enter_cover, and if that fails too, loadRoomEnterCoverListener shows the cover
            // stored in PreferenceManager.
            if (room_cover != null && !room_cover.isEmpty()) {
                OtherUtils.loadImage2(this, room_cover, ivRoomEnterCover, R.color.black, loadRoomCoverListener);
            }
        }

        // A live room anchor sees the start-live layout instead of the room container, and the
        // enter cover is hidden.
        if ("live".equals(roomManager.getRoomType()) && "anchor".equals(roomManager.getRoomRole())) {
            baseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.INVISIBLE);
            baseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout().setVisibility(View.VISIBLE);
            if (ivRoomEnterCover != null) {
                ivRoomEnterCover.setVisibility(View.GONE);
            }
        }
        qqLoginHelper = new QQLoginHelper(this);
        qqLoginHelper.setQqShareListener(new QQLoginHelper.QQShareListener() {

            @Override
            public void shareQQSuccess(String type) {
                // Reports the share using the type string that QQLoginHelper passes to this
                // callback.
                reportShareInfo(type);
            }
        });
        WXEntryActivity.setWXShareListener(newWXShareListener(this));
        onParseIntent();
    }

    private static WXEntryActivity.WXShareListener newWXShareListener(BaseRoomActivity activity) {
        // WXEntryActivity receives the listener through a static setter, so the listener holds the
        // activity only weakly; it can then be collected once destroyed, and finishing or
        // collected activities are skipped.
        final WeakReference<BaseRoomActivity> activityRef = new WeakReference<BaseRoomActivity>(activity);
        return new WXEntryActivity.WXShareListener() {

            @Override
            public void shareWXSuccess() {
                BaseRoomActivity roomActivity = activityRef.get();
                if (roomActivity != null && !roomActivity.isFinishing()) {
                    // The share type is read from the static shareHelper.type at callback time,
                    // not captured when the listener was created.
                    roomActivity.reportShareInfo(shareHelper.type);
                }
            }
        };
    }

    /**
     * A start_type of "1" or "2" (case-insensitive) calls roomInSuc with that value after a 200 ms
     * delay. Any other value, including a missing extra, calls roomIn with the stored password and
     * then clears it, so a password is used for one entry only.
     */
    private void onParseIntent() {
        String start_type = getIntent().getStringExtra("start_type");
        if (start_type != null && "1".equalsIgnoreCase(start_type)) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    baseRoomHelper.roomInSuc("1");
                }
            }, 200);
        } else if (start_type != null && "2".equalsIgnoreCase(start_type)) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    baseRoomHelper.roomInSuc("2");
                }
            }, 200);
        } else {
            baseRoomHelper.roomIn(RoomController.getInstance().getRoomInPassword());
            RoomController.getInstance().setRoomInPassword(null);
        }
    }

    private void initViews() {
        baseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onParseIntent, which reads getIntent(), sees the new
        // start_type; without this the old extras would be parsed again.
        setIntent(intent);
        onParseIntent();
    }


    @Override
    protected void onResume() {
        super.onResume();
        acquireWakeLock();
        // The camera is resumed on every resume, but roomManager.onResume runs only when onStop
        // came first, so a pause without a stop does not trigger it.
        RoomController.getInstance().getRoomManager().resumeCamera();
        if (isStop) {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                roomManager.onResume();
            }
        }
        isStop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with acquireWakeLock in onResume; the lock is released here, not in onStop.
        releaseWakeLock();
    }

    public boolean isStop() {
        return isStop;
    }

    /**
     * fm is null when onCreate returned early for a missing helper, and then nothing happens; the
     * same guard covers showVoiceRoom.
     */
    public void showLiveRoom() {
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.hide(voiceRoomFragment);
            ft.show(liveRoomFragment);
            ft.commitAllowingStateLoss();
        }
    }

    public void showVoiceRoom() {
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.hide(liveRoomFragment);
            ft.show(voiceRoomFragment);
            ft.commitAllowingStateLoss();
        }
    }


    public QQLoginHelper getQqLoginHelper() {
        return qqLoginHelper;
    }


    @Override
    public void onBackPressed() {
        // Reads the helper from the controller instead of the field. If the helper does not handle
        // back, the room is closed, the activity finishes, and the helper drops its reference to
        // this activity.
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            if (!baseRoomHelper.onBackPressed()) {
                //直接关闭
                baseRoomHelper.onClose();
                finish();
                baseRoomHelper.setActivity(null);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void loadFinish() {
        super.loadFinish();
        if (roomMessageFragment != null) {
            roomMessageFragment.loadFinish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTNET_ONLINE_BACK_REQUIRE_CODE && baseRoomHelper.getVoiceRoomPresenter() != null) {
            baseRoomHelper.getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomTopView().closeRoomVoiceOnlineDialog();
        }
        // The favourite flag changes only when the extra is present and differs from the stored
        // value. For example, stored false and extra true sets it to true and refreshes the user
        // list's favourite display; an equal value does nothing.
        if (requestCode == REQUEST_CODE_REFRESH_HOST_INFO) {
            if (data != null) {
                if (data.hasExtra("is_fav")) {
                    RoomManager roomManager = RoomController.getInstance().getRoomManager();
                    if (roomManager != null) {
                        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
                        if (roomStateInfo != null) {
                            boolean isFav = data.getBooleanExtra("is_fav", roomStateInfo.is_fav());
                            if (isFav != roomStateInfo.is_fav()) {
                                roomStateInfo.setIs_fav(isFav);
                                LiveRoomPresenter liveRoomPresenter = baseRoomHelper.getLiveRoomPresenter();
                                if (liveRoomPresenter != null) {
                                    liveRoomPresenter.getWidgetsHelper().getRoomUserList().refreshFavInfo(isFav);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Every other request code goes to the QQ helper so QQ share results can reach
            // shareQQSuccess.
            if (qqLoginHelper != null) {
                qqLoginHelper.onActivityResultShare(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 切换聊室聊天分层界面
     */
    public void toggleRoomMessageView() {
        if (roomMessageFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The replace places the fragment in the message container on first use. Then a
            // visible fragment is hidden, while a hidden one refreshes its data before it is
            // shown.
            fragmentTransaction.replace(R.id.room_message_fragment_container, roomMessageFragment);
            if (roomMessageFragment.isVisible()) {
                fragmentTransaction.hide(roomMessageFragment).commitAllowingStateLoss();
            } else {
                roomMessageFragment.refreshData();
                fragmentTransaction.show(roomMessageFragment).commitAllowingStateLoss();
            }
        }
    }

    public boolean hideRoomMessageView() {
        // Hides the overlay only if it is visible; the return value tells the caller whether
        // anything was hidden.
        if (roomMessageFragment != null && roomMessageFragment.isVisible()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(roomMessageFragment).commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    /**
     * Last stage of the cover chain: on failure it shows the cover saved in PreferenceManager
     * without a listener, so no further fallback follows.
     */
    private LoadImgListener loadRoomEnterCoverListener = new LoadImgListener() {

        @Override
        public void onLoadingStarted(String s, View view) {
        }

        @Override
        public void onLoadingFailed(String s, View view) {
            ImageView ivRoomEnterCover = baseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().getIvRoomEnterCover();
            if (ivRoomEnterCover != null) {
                String roomEnterCover = PreferenceManager.getInstance().getRoomEnterCover();
                if (roomEnterCover != null && !roomEnterCover.isEmpty()) {
                    OtherUtils.displayImage(BaseRoomActivity.this, roomEnterCover, ivRoomEnterCover, R.color.black);
                }
            }
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            if (view != null) {
                // The loader's view is cast to ImageView, so this listener only works with image
                // views.
                ImageView imageView = (ImageView) view;
                imageView.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
        }
    };


    /**
     * First stage of the cover chain, used when the controller's room_cover is loaded in onCreate.
     */
    private LoadImgListener loadRoomCoverListener = new LoadImgListener() {

        @Override
        public void onLoadingStarted(String s, View view) {
        }

        @Override
        public void onLoadingFailed(String s, View view) {
            ImageView ivRoomEnterCover = baseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().getIvRoomEnterCover();
            if (ivRoomEnterCover != null) {
                String room_enter_cover = RoomController.getInstance().getRoom_enter_cover();
                if (room_enter_cover != null) {
                    // Second attempt, which hands off to loadRoomEnterCoverListener if this image
                    // fails too.
                    OtherUtils.loadImage2(BaseRoomActivity.this, room_enter_cover, ivRoomEnterCover, R.color.black, loadRoomEnterCoverListener);
                }
            }
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            if (view != null) {
                ImageView imageView = (ImageView) view;
                imageView.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
        }
    };

    private void reportShareInfo(String type) {
        // Builds query parameters from the current room id and share type; room id 42 with type
        // "t" gives "&id=42&type=t".
        String params = "&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&type=" + type;
        String url = ApiUtils.getApiRoomShared(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Passes the response to showErrorCode, and any exception it throws is printed
                    // instead of crashing the callback.
                    MySingleton.showErrorCode(BaseRoomActivity.this, jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(BaseRoomActivity.this, volleyError);
            }
        });
        // 5000 ms timeout, 3 retries and a backoff multiplier of 1.0, so each retry keeps the 5 s
        // timeout, giving up to four attempts.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

}
