/*
 * Confirmation dialog for leaving a room. The first show builds a fixed-width, centered dialog
 * that later calls reuse, and each button dismisses it before its action. Closing the room stops
 * it through the room controller, closing the camera switches the room to voice, and cancel or the
 * close icon only dismiss.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

public class RoomCloseDialog implements View.OnClickListener {
    private Context mContext;
    /**
     * Null until the first show; created then and kept for later calls.
     */
    protected Dialog win;

    public RoomCloseDialog(Context context) {
        mContext = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_close_room:
                dismiss();
                RoomController.getInstance().getBaseRoomHelper().onStopRoom();
                break;
            case R.id.bt_close_camera:
                dismiss();
                RoomController.getInstance().getBaseRoomHelper().changeToVoice();
                break;
            case R.id.bt_close_cancel:
                dismiss();
                break;
            case R.id.imageView_close:
                dismiss();
                break;
        }
    }

    public void show() {
        if (win == null) {
            ViewGroup rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.dialog_room_close, null);
            win = new Dialog(mContext, R.style.dialog);
            win.requestWindowFeature(Window.FEATURE_NO_TITLE);
            win.setContentView(rootView);
            win.getWindow().setWindowAnimations(R.style.CustomEditDialogAnim);
            // Touches outside the dialog do not dismiss it.
            win.setCanceledOnTouchOutside(false);
            win.getWindow().setGravity(Gravity.CENTER);
            win.getWindow().setLayout(OtherUtils.dpToPx(260), ViewGroup.LayoutParams.WRAP_CONTENT);
            win.findViewById(R.id.bt_close_room).setOnClickListener(this);
            win.findViewById(R.id.bt_close_camera).setOnClickListener(this);
            win.findViewById(R.id.bt_close_cancel).setOnClickListener(this);
            win.findViewById(R.id.imageView_close).setOnClickListener(this);
        }
        // Shown only for an Activity context that is not finishing; with any other context the
        // dialog is built but never shown.
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            win.show();

        }
    }

    private void dismiss() {
        // The same check guards dismiss, so a click while the Activity finishes skips the dismiss
        // but still runs the room action.
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            win.dismiss();

        }
    }
}
