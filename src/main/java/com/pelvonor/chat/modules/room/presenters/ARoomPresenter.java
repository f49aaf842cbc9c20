/*
 * Base for room presenters. A subclass must supply a widgets helper and an activity, and may
 * override the mic and kick hooks, which otherwise do nothing.
 */
package com.pelvonor.chat.modules.room.presenters;

import android.app.Activity;

import com.pelvonor.chat.modules.room.Helper.AWidgetsHelper;

public abstract class ARoomPresenter {

    public abstract AWidgetsHelper getWidgetsHelper();

    public abstract Activity getActivity();

    // 点击现在连麦
    public void onClickMic() {

    }

    // 被踢出房间
    public void onKick() {

    }

    // 刷新连麦列表
    public void refreshMicList(String mic_list) {

    }

    // 主播或管理将用户抱上：麦序
    public void upUserMic(int mic){

    }

    // 邀请用户连麦
    public void beInvitedMic(int mic){

    }

}
