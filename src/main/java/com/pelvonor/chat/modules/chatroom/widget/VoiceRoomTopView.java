/*
 * Renders a voice room's header bar: the room title, the online count, a lock icon and a menu
 * button, and runs the network calls that read or change them. init() takes the current
 * RoomStateInfo from RoomController's room manager and caches it in mRoomStateInfo. It then
 * branches on whether the room id equals the logged-in user id. The owner gets rename and lock
 * click handlers plus a password fetch, while others only get a lock-state query. Every request
 * goes through MySingleton's shared Volley queue with the same retry policy, and its success
 * callback updates views or cached fields. mLockedPassword chooses which lock dialog opens, and
 * the menu is rebuilt from scratch on each menu click by addMenu and showMenu.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.activity.RoomFansListActivity;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description：房间头部信息
 */

public class VoiceRoomTopView extends CustomBaseViewRelative implements View.OnClickListener {
    private final String TAG = VoiceRoomTopView.class.getSimpleName();
    private TextView tv_titlename, tv_online;
    private ImageView mTvTitleNameEdit;
    private ImageButton btn_menu, btn_lock;
    /**
     * Room state cached by init(). The menu button, the online-count click and every request
     * builder read it, so init() must have succeeded before any of them runs.
     */
    private RoomStateInfo mRoomStateInfo;
    private ChatRoomMemberList mChatRoomMemberList;
    /**
     * The owner's current room password. It stays null until getRoomPassword answers, and an empty
     * string means no password is set. A successful set stores the new value and a successful
     * removal stores "", so the next lock click opens the matching dialog.
     */
    private String mLockedPassword;


    public VoiceRoomTopView(Context context) {
        super(context);
    }

    public VoiceRoomTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        tv_titlename = (TextView) findViewById(R.id.tv_nickname);
        mTvTitleNameEdit = findViewById(R.id.tv_nickname_edit);
        tv_online = (TextView) findViewById(R.id.tv_online);
        btn_menu = (ImageButton) findViewById(R.id.imageButton_close);

        btn_lock = (ImageButton) findViewById(R.id.imageButton_lock);
        tv_online.setOnClickListener(this);
        btn_menu.setOnClickListener(new NoDoubleClickListener(50) {
            @Override
            public void onNoDoubleClick(View v) {
                // The anchor flag is true only when the room id equals the logged-in user's id,
                // which is the same test init() uses to treat the viewer as the room owner.
                addMenu(mRoomStateInfo.getId(), (int) mRoomStateInfo.getId() == PreferenceManager.getInstance().getUserId());
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.voice_room_top_view;
    }

    /**
     * 获取并存放一些初始化的值
     */
    public void init() {
        RoomStateInfo roomStateInfo = getRoomStateInfo();
        // Without room state or a context the method returns before any listener is attached, so
        // the rename and lock buttons stay inert and no request is sent.
        if (roomStateInfo == null || context == null) {
            return;
        }

        mRoomStateInfo = roomStateInfo;
        setTitle();
        // Owner branch: rename and lock become clickable, and the password fetch both sets the
        // icon and fills mLockedPassword for later lock clicks.
        if (roomStateInfo.getId() == PreferenceManager.getInstance().getUserId()) {
            mTvTitleNameEdit.setOnClickListener(this);
            btn_lock.setOnClickListener(this);
            getRoomPassword();
        } else {
            mTvTitleNameEdit.setVisibility(GONE);
            // Non-owners only see the lock icon. The edit button is hidden, and the lock button
            // gets no click listener here.
            roomLockOrOpen();//获取房间是否加锁了
        }
        // Fetches the count once at setup. Later pushes through refreshUserList overwrite the same
        // text with the same format string.
        refreshOnlineCount();
    }


    public void setTitle() {
        if (tv_titlename == null) {
            return;
        }
        // Reads the title from the room manager's current state rather than from mRoomStateInfo,
        // and trims surrounding whitespace before display.
        String roomTitle = getRoomStateInfo().getRoom_title().trim();
        tv_titlename.setText(roomTitle);
    }

    /**
     * 切换锁状态
     */
    public void updateLockState() {
        if (btn_lock == null) {
            return;
        }
        // A value of "0" shows the open icon and any other non-null value shows the closed one. A
        // null value returns early and keeps whatever icon is already set.
        String room_lock = getRoomStateInfo().getRoom_lock();
        if (room_lock == null) {
            return;
        }
        if ("0".equals(room_lock)) {
            btn_lock.setImageResource(R.drawable.icon_yyl_suo_open);
        } else {
            btn_lock.setImageResource(R.drawable.icon_yyl_suo_close);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_nickname_edit://名字编辑
                pressedRename();
                break;
            case R.id.tv_online://查看在线的所有人
                // Opens the online list with the room state and the current mic list's talking
                // users, passed as a raw ArrayList.
                VoiceRoomOnlineDialog.getInstance().showOnlineDialog(getContext(), mRoomStateInfo, (ArrayList) getMicList().getTalk_user(), 0);
                break;
            case R.id.imageButton_lock://点击设置房间密码
                 //房间加锁状态
                if (mLockedPassword != null && !"".equals(mLockedPassword)) {
                    VoiceRoomEditInforDialog dialog = new VoiceRoomEditInforDialog();
                    dialog.showRoomInforDialog(getContext(), mLockedPassword, "room_locked", new VoiceRoomEditInforDialog.IOnResultBackListener() {
                        @Override
                        public void onResultBack(String editText) {
                            upDataRoomLockedForNet(editText);
                        }
                    });
                    dialog.setOnResultRemoveListener(new VoiceRoomEditInforDialog.IOnResultRemoveListener() {
                        @Override
                        public void onRemoveLocked() {
                            removeRoomLockedForNet();
                        }
                    });
                }
                //房间未加锁的状态
                else {
                    VoiceRoomEditInforDialog dialog = new VoiceRoomEditInforDialog();
                    dialog.showRoomInforDialog(getContext(), null, "room_uklock", new VoiceRoomEditInforDialog.IOnResultBackListener() {
                        @Override
                        public void onResultBack(String editText) {
                            upDataRoomLockedForNet(editText);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击编辑按钮之后
     */
    private void pressedRename() {
        VoiceRoomEditInforDialog dialog = new VoiceRoomEditInforDialog();
        // Pre-fills the dialog with the cached title. The confirmed text is only applied locally
        // after the server accepts it in upDataRoomNameForNet.
        dialog.showRoomInforDialog(getContext(), mRoomStateInfo.getRoom_title(), "room_name", new VoiceRoomEditInforDialog.IOnResultBackListener() {
            @Override
            public void onResultBack(String editText) {
                upDataRoomNameForNet(editText);
            }
        });
    }

    /**
     * 请求房间在线人数
     */
    private void refreshOnlineCount() {
        // The parameter string starts with "&" and is appended by ApiUtils to the endpoint URL.
        // For room id 123 it is "&id=123".
        String params = "&id=" + mRoomStateInfo.getId();
        String url = ApiUtils.getApiRoomUserList(params);
        FastJsonRequest<ChatRoomMemberList> fastJsonRequest = new FastJsonRequest<>(url, ChatRoomMemberList.class, new HttpListenerWithHeaders<ChatRoomMemberList>() {
            @Override
            public void onResponse(ChatRoomMemberList memberList, Map<String, String> headers) {
                // A null parsed body still updates the view, showing a count of 0 instead of
                // leaving the old text in place.
                tv_online.setText(String.format(getResources().getString(R.string.room_speek_online), memberList != null ? memberList.getCount() : 0));
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the previous count text stays on screen. The error is only printed
                // and logged.
                volleyError.printStackTrace();
                Log.e(TAG, "-------------refreshOnlineCount--------onErrorResponse------");
            }
        });
        fastJsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(fastJsonRequest);
    }

    /**
     * 获取房间是否加锁了
     */
    private void roomLockOrOpen() {
        // Asks the user-info endpoint for the room_lock field of the user whose id is the room id.
        // For room 123 the string is "room_lock&uid=123".
        String params = "room_lock&uid=" + mRoomStateInfo.getId();
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    // getString throws if room_lock is absent. The catch then leaves the icon
                    // unchanged, and a network error also leaves it untouched.
                    if (jsonObject.getString("room_lock").equals("0")) {
                        btn_lock.setImageResource(R.drawable.icon_yyl_suo_open);
                    } else {
                        btn_lock.setImageResource(R.drawable.icon_yyl_suo_close);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    /**
     * 获取版主自己的房间是否加锁了
     */
    private void getRoomPassword() {
        // Unlike roomLockOrOpen, no uid is appended here. Only the room_password field is
        // requested.
        String params = "room_password";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    // The empty string marks an unlocked room. Any other value is kept as the
                    // password and shows the closed icon.
                    mLockedPassword = jsonObject.getString("room_password");
                    if ("".equals(mLockedPassword)) {
                        btn_lock.setImageResource(R.drawable.icon_yyl_suo_open);
                    } else {
                        btn_lock.setImageResource(R.drawable.icon_yyl_suo_close);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    /**
     * 设置房间密码
     */
    private void upDataRoomLockedForNet(String locked) {
        final String password = locked;
        // Uri.encode percent-escapes the password so characters such as spaces or "&" cannot split
        // the query. For example, "a b&c" is sent as "a%20b%26c".
        String params = "&id=" + mRoomStateInfo.getId() + "&" + "password=" + Uri.encode(password);
        String url = ApiUtils.getApiRoomSetPassword(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    // Success requires a status field equal to "ok". Any other reply shows
                    // err_msg, and if err_msg is missing, getString throws into the catch and no
                    // toast appears.
                    if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                        // Remembering the new password makes the next lock click open the locked
                        // dialog, which offers edit and remove.
                        mLockedPassword = password;
                        btn_lock.setImageResource(R.drawable.icon_yyl_suo_close);
                        if (jsonObject.has("msg")) {
                            ToastUtils.getInstance().showToast(getContext(), jsonObject.getString("msg"));
                        }
                    } else {
                        ToastUtils.getInstance().showToast(getContext(), jsonObject.getString("err_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    /**
     * 解除房间密码
     */
    private void removeRoomLockedForNet() {
        // Removal sends only the room id. The server decides the outcome, and local state changes
        // only on an "ok" status.
        String params = "&id=" + mRoomStateInfo.getId();
        String url = ApiUtils.getApiRoomRemovePassword(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                        // Clearing to "" rather than null keeps the non-empty check in onClick
                        // choosing the unlocked dialog next time.
                        mLockedPassword = "";
                        btn_lock.setImageResource(R.drawable.icon_yyl_suo_open);
                        if (jsonObject.has("msg")) {
                            ToastUtils.getInstance().showToast(getContext(), jsonObject.getString("msg"));
                        }
                    } else {
                        ToastUtils.getInstance().showToast(getContext(), jsonObject.getString("err_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    /**
     * 修改房间名称
     */
    private void upDataRoomNameForNet(String name) {
        final String roomname = name;
        // Saves the title as the room_title setting of the user whose id is the room id, with the
        // value percent-encoded like the password.
        String params = "&uid=" + mRoomStateInfo.getId() + "&key=room_title&" + "value=" + Uri.encode(roomname);
        String url = ApiUtils.getApiUserSet(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                        // Both the cached state and the visible title change only after the server
                        // reports "ok". A failed rename leaves the old title on screen.
                        mRoomStateInfo.setRoom_title(roomname);
                        tv_titlename.setText(roomname);
                    } else {
                        ToastUtils.getInstance().showToast(getContext(), jsonObject.getString("err_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    /**
     * Decides the menu flags before showing it. Non-owners get the plain menu. An owner whose
     * stored gender code is 2 gets the start-live item directly. Other owners ask the server for
     * is_show, and only a value of 1 enables start-live.
     */
    private void addMenu(final long roomid, boolean isAnchor) {
        if (isAnchor) {
            if (PreferenceManager.getInstance().getUserGender() == 2) {
                showMenu(roomid, true, true);
            } else {
                String params = "is_show";
                String url = ApiUtils.getApiUserInfo(params);
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Parses the reply with fastjson into User just to read is_show. A
                            // parse failure or a network error falls back to a menu without
                            // start-live, so the menu always appears.
                            User user = JSON.parseObject(jsonObject.toString(), User.class);
                            int is_show = user.getIs_show();
                            showMenu(roomid, true, is_show == 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showMenu(roomid, true, false);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        showMenu(roomid, true, false);
                    }
                });
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
            }
        } else {
            showMenu(roomid, false, false);
        }
    }

    /**
     * Builds the menu in a fixed order. Minimize and leave come first, and share comes last.
     * Between them, owners also get start-live when allowed, the fans list, rename, and a queue
     * toggle.
     */
    private void showMenu(final long roomid, boolean isAnchor, boolean isShowStartLive) {
        PopMenuView popMenuView = PopMenuView.getInstance();
        popMenuView.addMenu(R.color.room_mic_txt_color, context.getResources().getString(R.string.room_speek_dialog_setting_minimize), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minimize only finishes the room activity through the room helper, whereas the
                // next item logs out of the room through the presenter.
                RoomController.getInstance().getBaseRoomHelper().finishActivity();
            }
        });
        popMenuView.addMenu(R.color.white, context.getResources().getString(R.string.room_speek_dialog_setting_out), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().logout();
            }
        });
        if (isAnchor) {

            if (isShowStartLive) {
                popMenuView.addMenu(R.color.room_mic_txt_color, context.getResources().getString(R.string.room_speek_dialog_setting_start), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomController.getInstance().getBaseRoomHelper().changeToLive();
                    }
                });
            }
            popMenuView.addMenu(R.color.white, "粉丝榜", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RoomFansListActivity.class);
                    // Passes the room id as "uid" because the room id doubles as the owner's user
                    // id.
                    intent.putExtra("uid", roomid);
                    context.startActivity(intent);
                }
            });
            popMenuView.addMenu(R.color.white, "修改房间名", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pressedRename();
                }
            });
            {
                // The queue item reflects the live room state. A queue value of 0 offers opening
                // and any other value offers closing. With no room state at all, the opening
                // option is shown.
                if (getRoomStateInfo() != null) {
                    if (getRoomStateInfo().getQueue() == 0) {
                        popMenuView.addMenu(R.color.white, "开启排麦", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RoomController.getInstance().getBaseRoomHelper().openQueue();
                            }
                        });
                    } else {
                        popMenuView.addMenu(R.color.white, "关闭排麦", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RoomController.getInstance().getBaseRoomHelper().closeQueue();
                            }
                        });
                    }
                } else {
                    popMenuView.addMenu(R.color.white, "开启排麦", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RoomController.getInstance().getBaseRoomHelper().openQueue();
                        }
                    });
                }
            }


        }
        popMenuView.addMenu(R.color.white, context.getResources().getString(R.string.room_speek_dialog_setting_share), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs the hosting BaseRoomActivity. In any other context the item is
                // listed but its click does nothing.
                if (context instanceof BaseRoomActivity) {
                    VoiceRoomShareDialog.getInstance().showShareRoomDialog((BaseRoomActivity) context, roomid);
                }
            }
        });
        // Styling is applied to the same singleton instance that collected the items, then it is
        // shown against this view's context.
        popMenuView.setBgColor(R.color.dialog_sign_task_bg).setLineColor(R.color.black30).show(context);
    }


    public void refreshUserList(final int onLineNumber, String gold_rank) {
        // Overwrites the online count with a pushed number, using the same format string as
        // refreshOnlineCount.
        tv_online.setText(String.format(getResources().getString(R.string.room_speek_online), onLineNumber));
    }

    public void closeRoomVoiceOnlineDialog() {
        VoiceRoomOnlineDialog.getInstance().closeDialog();
    }


    private String getRoomId() {
        return RoomController.getInstance().getRoomManager().getRoomId();
    }

    private RoomStateInfo getRoomStateInfo() {
        // Looks up the room manager on each call instead of using mRoomStateInfo, so it reflects
        // the latest state the controller holds.
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    public TalkUserList getMicList() {
        // Current mic list from the room helper. The online dialog reads its talking users when
        // the count is tapped.
        return RoomController.getInstance().getBaseRoomHelper().getMicList();
    }

}
