/*
 * Routes incoming room events (chat messages, like counts, online and fan counts, mic changes,
 * rank lists, queue toggles, room-setting changes and motions) to the room screen that is
 * currently active. That screen is reached through the RoomController singleton's base room helper
 * and its presenter. The event methods look the presenter up again on every call instead of
 * caching it. Most of them silently skip the update when any link in that chain is null, or when
 * the presenter's widgets helper is not the expected kind. Changes that outlive the views are
 * written into the room manager's RoomStateInfo first, and the matching view is then told to
 * re-read it.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.R;
import com.pelvonor.chat.model.RoomRankTop;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMsgListPanel;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomSeatView;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomTopView;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.model.RoomInfo;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;

public class MsgHelper {


    private ChatRoomMsgListPanel messageListPanel;

    public ChatRoomMsgListPanel getMessageListPanel() {
        return messageListPanel;
    }

    public void setMessageListPanel(ChatRoomMsgListPanel messageListPanel) {
        this.messageListPanel = messageListPanel;
    }

    /**
     * Returns null when no base room helper is registered, so every caller checks the result
     * before using it; because it is re-queried on each call, a method always works against
     * whichever room is current at that moment.
     */
    private ARoomPresenter getARoomPresenter() {
        return RoomController.getInstance().getBaseRoomHelper() != null ? RoomController.getInstance().getBaseRoomHelper().getARoomPresenter() : null;
    }

    /**
     * Forwards to the message list whatever the room type, whereas refreshVoiceMessage below only
     * forwards when the presenter is a voice room presenter.
     */
    public void refreshMessage(String type, String room_id, String data) {
        if (getARoomPresenter() != null) {
            getARoomPresenter().getWidgetsHelper().getRoomMessageList().refreshMessage(type, room_id, data);
        }
    }

    /**
     * Same forwarding as refreshMessage, but when the active presenter is not a VoiceRoomPresenter
     * the message is dropped.
     */
    public void refreshVoiceMessage(String type, String room_id, String data) {
        if (getARoomPresenter() != null && getARoomPresenter() instanceof VoiceRoomPresenter) {
            ((VoiceRoomPresenter) getARoomPresenter()).getWidgetsHelper().getRoomMessageList().refreshMessage(type, room_id, data);
        }
    }

    /**
     * Only a WidgetsHelper has a like counter here; when the active helper is a VoiceWidgetsHelper
     * the count is ignored.
     */
    public void refreshThumbUp(int thumbCount) {
        if (getARoomPresenter() != null && getARoomPresenter().getWidgetsHelper() instanceof WidgetsHelper) {
            ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).refreshThumbUp(thumbCount);
        }
    }

    /**
     * The two type checks are independent, so a WidgetsHelper updates its user list and a
     * VoiceWidgetsHelper updates its top bar; a helper of neither kind receives nothing.
     */
    public void refreshUserList(int online, String fans) {
        if (getARoomPresenter() != null) {
            if (getARoomPresenter().getWidgetsHelper() instanceof WidgetsHelper) {
                ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).getRoomUserList().refreshUserList(online, fans);
            }
            if (getARoomPresenter().getWidgetsHelper() instanceof VoiceWidgetsHelper) {
                ((VoiceWidgetsHelper) getARoomPresenter().getWidgetsHelper()).getVoiceRoomTopView().refreshUserList(online, fans);
            }
        }
    }

    /**
     * Mic list, mic invitation and up-mic events go straight to the base room helper, which
     * decides how its room reacts; they are dropped when no room helper exists.
     */
    public void refreshMicList(String mic) {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            RoomController.getInstance().getBaseRoomHelper().refreshMicList(mic);
        }
    }

    public void beInvitedMic(int mic) {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            RoomController.getInstance().getBaseRoomHelper().beInvitedMic(mic);
        }
    }

    public void upUserMic(int mic) {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            RoomController.getInstance().getBaseRoomHelper().upUserMic(mic);
        }
    }


    /**
     * The payload is parsed only after the target user list is known to exist, so nothing is
     * parsed for voice rooms. A malformed payload, or one that parses to null, throws inside the
     * try and is only logged, so the fan rank shown before stays in place.
     */
    public void updateRoomRankTop(String data) {
        try {
            if (RoomController.getInstance().getBaseRoomHelper() != null) {
                if (RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getARoomPresenter() != null
                        && RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper() instanceof WidgetsHelper) {
                    RoomRankTop roomRankTop = JSON.parseObject(data, RoomRankTop.class);
                    ((WidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper()).getRoomUserList().setFansRank(roomRankTop.getList());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The queue flag is set to 1 in the shared room state before the seat view is touched, so
     * later readers of RoomStateInfo see the queue as open even when no voice room view is
     * present; the type argument is not read.
     */
    public void openQueue(String type) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
            if (roomStateInfo != null) {
                roomStateInfo.setQueue(1);
            }
        }
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            VoiceRoomPresenter voiceRoomPresenter = baseRoomHelper.getVoiceRoomPresenter();
            if (voiceRoomPresenter != null) {
                VoiceWidgetsHelper widgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                if (widgetsHelper != null) {
                    VoiceRoomSeatView voiceRoomSeatView = widgetsHelper.getVoiceRoomSeatView();
                    if (voiceRoomSeatView != null) {
                        voiceRoomSeatView.openQueue();
                    }
                }
            }
        }
    }

    /**
     * Mirror of openQueue: stores 0 as the queue flag, then asks the seat view, if one is bound,
     * to show the closed state.
     */
    public void closeQueue(String type) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
            if (roomStateInfo != null) {
                roomStateInfo.setQueue(0);
            }
        }
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            VoiceRoomPresenter voiceRoomPresenter = baseRoomHelper.getVoiceRoomPresenter();
            if (voiceRoomPresenter != null) {
                VoiceWidgetsHelper widgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                if (widgetsHelper != null) {
                    VoiceRoomSeatView voiceRoomSeatView = widgetsHelper.getVoiceRoomSeatView();
                    if (voiceRoomSeatView != null) {
                        voiceRoomSeatView.closeQueue();
                    }
                }
            }
        }
    }

    /**
     * Expects a JSON object with key and value fields, for example
     * {"key":"room_title","value":"Night Talk"}, which stores the title and then asks the top view
     * to redisplay it. Nothing is parsed when the room manager or its state is missing. A payload
     * without a key or value, or with an unrecognised key, leaves the state untouched.
     */
    public void updateRoomInfo(String data) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
            if (roomStateInfo != null) {
                RoomInfo roomInfo = JSON.parseObject(data, RoomInfo.class);
                if (roomInfo == null || roomInfo.getKey() == null || roomInfo.getValue() == null) {
                    return;
                }
                switch (roomInfo.getKey()) {
                    case "room_pwd": // 设密码
                    case "remove_room_pwd": // 去密码
                        // Both password keys share this branch, and the key alone sets the lock
                        // flag ("1" for locked, "0" for unlocked); the value is not used, though
                        // it must still be non-null to pass the check above.
                        if (roomInfo.getKey().equals("room_pwd")) {
                            roomStateInfo.setRoom_lock("1");
                        } else {
                            roomStateInfo.setRoom_lock("0");
                        }
                        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                        if (baseRoomHelper != null) {
                            VoiceRoomPresenter voiceRoomPresenter = baseRoomHelper.getVoiceRoomPresenter();
                            if (voiceRoomPresenter != null) {
                                VoiceWidgetsHelper widgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                                if (widgetsHelper != null) {
                                    VoiceRoomTopView voiceRoomTopView = widgetsHelper.getVoiceRoomTopView();
                                    if (voiceRoomTopView != null) {
                                        voiceRoomTopView.updateLockState();
                                    }
                                }
                            }
                        }
                        break;
                    case "room_title": // 房间名称
                        roomStateInfo.setRoom_title(roomInfo.getValue());
                        // baseRoomHelper was declared in the first case, and all switch cases
                        // share one scope, so it is reused here; it must be assigned again because
                        // that earlier assignment does not run when control jumps straight to this
                        // case.
                        baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                        if (baseRoomHelper != null) {
                            VoiceRoomPresenter voiceRoomPresenter = baseRoomHelper.getVoiceRoomPresenter();
                            if (voiceRoomPresenter != null) {
                                VoiceWidgetsHelper widgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                                if (widgetsHelper != null) {
                                    VoiceRoomTopView voiceRoomTopView = widgetsHelper.getVoiceRoomTopView();
                                    if (voiceRoomTopView != null) {
                                        voiceRoomTopView.setTitle();
                                    }
                                }
                            }
                        }
                        break;
                    case "room_background": // 房间背景
                        roomStateInfo.setRoom_background(roomInfo.getValue());
                        baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                        if (baseRoomHelper != null) {
                            VoiceRoomPresenter voiceRoomPresenter = baseRoomHelper.getVoiceRoomPresenter();
                            if (voiceRoomPresenter != null) {
                                VoiceWidgetsHelper widgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                                if (widgetsHelper != null) {
                                    ImageView ivVoiceRoomBg = widgetsHelper.getIvVoiceRoomBg();
                                    if (ivVoiceRoomBg != null) {
                                        // The image loader is given the activity, so when the
                                        // activity is gone the new background is stored in the
                                        // state but not drawn; the value loaded is read back from
                                        // the state just written.
                                        if (baseRoomHelper.getActivity() != null) {
                                            OtherUtils.displayImage(baseRoomHelper.getActivity(), roomStateInfo.getRoom_background(), ivVoiceRoomBg, R.color.black);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case "room_notice": // 房间公告
                        roomStateInfo.setRoom_notice(roomInfo.getValue());
                        baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                        if (baseRoomHelper != null) {
                            VoiceRoomPresenter voiceRoomPresenter = baseRoomHelper.getVoiceRoomPresenter();
                            if (voiceRoomPresenter != null) {
                                VoiceWidgetsHelper widgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                                if (widgetsHelper != null) {
                                    VoiceRoomSeatView voiceRoomSeatView = widgetsHelper.getVoiceRoomSeatView();
                                    if (voiceRoomSeatView != null) {
                                        // Unlike the title and lock state, the notice is shown by
                                        // the seat view rather than the top view.
                                        voiceRoomSeatView.setNotice();
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        }

    }

    /**
     * Forwards the motion event directly to the voice room's seat view, so it requires an active
     * voice room presenter whose views have already been bound.
     */
    public void refreshMotion(String type, String room_id, String data) {
        RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().setMotion(type, room_id, data);
    }

}
