/*
 * Shows a full-screen dialog with one text field in one of four modes chosen by the type string:
 * room name, room notice, digits-only entry, or a locked view that shows the stored code read-only
 * until the change-password row is tapped. showRoomInforDialog builds a fresh Dialog on each call,
 * sets up the field for the mode, wires the buttons to onClick and shows it. onClick closes the
 * dialog and reports through one of two callbacks: confirm passes the trimmed text to
 * IOnResultBackListener, and unlock calls IOnResultRemoveListener.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

public class VoiceRoomEditInforDialog implements View.OnClickListener {

    /**
     * These are compared against the type argument of showRoomInforDialog; only the notice key is
     * matched ignoring case.
     */
    public static final String DIALOG_TYPE_ROOM_NAME = "room_name";
    public static final String DIALOG_TYPE_ROOM_LOCKED = "room_locked";
    public static final String DIALOG_TYPE_ROOM_NOTICE = "room_notice";
    public static final String DIALOG_TYPE_ROOM_UKLOCK = "room_uklock";

    /**
     * This is set to null whenever onClick dismisses the dialog, so null here means no dialog is
     * open.
     */
    private Dialog mDialog;
    private IOnResultBackListener mListener;
    private IOnResultRemoveListener mRemoveListener;
    private Context mContext;
    private EditText mEditText;

    private TextView mComfirm;
    private RelativeLayout mChangePasswordLayout;

    public interface IOnResultBackListener {
        void onResultBack(String msg);
    }

    /**
     * This listener is kept across show calls, unlike mListener, which each call replaces; only
     * the unlock button fires it.
     */
    public void setOnResultRemoveListener(IOnResultRemoveListener listener) {
        mRemoveListener = listener;
    }

    public interface IOnResultRemoveListener {
        void onRemoveLocked();
    }

    /**
     * type must not be null, since equals is called on it; a type matching no mode still shows the
     * dialog with the layout's defaults. A non-null content is put in the field with the cursor at
     * its end, except in digits-only mode, which ignores it.
     */
    public void showRoomInforDialog(Context context, String content, String type, IOnResultBackListener listener) {
        if (context == null) return;
        // The application context is kept for the toast and string lookup in onClick, while the
        // dialog itself is built from the caller's context.
        mContext = context.getApplicationContext();
        mListener = listener;
        // Any earlier dialog, visible or hidden, is dropped so a fresh one is built without the
        // filters, key listener or visibility changes of an earlier mode.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (mDialog == null) {
            mDialog = new Dialog(context, R.style.Dialog_Fullscreen);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_voice_room_edit);
        }

        // Clearing these two flags lets the window take focus and lets the soft keyboard attach to
        // the field; the hidden state keeps the keyboard down until onShow raises it.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mEditText = ((EditText) mDialog.findViewById(R.id.dialog_voice_room_edit));
        mComfirm = ((TextView) mDialog.findViewById(R.id.dialog_voice_room_comfirm));
        mChangePasswordLayout = ((RelativeLayout) mDialog.findViewById(R.id.dialog_voice_room_locked_layout));
        if (type.equals(DIALOG_TYPE_ROOM_NAME)) {
            ((TextView) mDialog.findViewById(R.id.dialog_voice_room_title)).setText(R.string.room_speek_dialog_set_room_name);
            if (content != null) {
                mEditText.setText(content);
                mEditText.setSelection(content.length());
            }
            mEditText.setHint(R.string.room_speek_dialog_set_room_name_hint);
            // This caps typed input at 14 characters.
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});

        } else if (type.equals(DIALOG_TYPE_ROOM_UKLOCK)) {
            String digits = "0123456789";
            mEditText.setKeyListener(DigitsKeyListener.getInstance(digits));

        } else if (type.equals(DIALOG_TYPE_ROOM_LOCKED)) {
            ((TextView) mDialog.findViewById(R.id.dialog_voice_room_title)).setText(R.string.room_speek_dialog_set_room_key_change);
            String digits = "0123456789";
            mEditText.setKeyListener(DigitsKeyListener.getInstance(digits));

            if (content != null) {
                mEditText.setText(content);
                mEditText.setSelection(content.length());
            }
            // The locked mode starts read-only: the change-password row replaces the confirm
            // button, and the field can't be focused or edited until that row is tapped.
            mChangePasswordLayout.setVisibility(View.VISIBLE);
            mComfirm.setVisibility(View.GONE);
            mEditText.setFocusable(false);
            mEditText.setFocusableInTouchMode(false);
            mEditText.setEnabled(false);

        } else if (type.equalsIgnoreCase(DIALOG_TYPE_ROOM_NOTICE)) {
            ((TextView) mDialog.findViewById(R.id.dialog_voice_room_title)).setText(R.string.room_speek_dialog_set_room_notice);
            if (content != null) {
                mEditText.setText(content);
                mEditText.setSelection(content.length());
            }
            mEditText.setHint(R.string.room_speek_dialog_set_room_notice_hint);
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        }
        mDialog.findViewById(R.id.dialog_voice_room_close).setOnClickListener(this);
        mDialog.findViewById(R.id.dialog_voice_room_change_password).setOnClickListener(this);
        mDialog.findViewById(R.id.dialog_voice_room_set_room_unlock).setOnClickListener(this);
        mComfirm.setOnClickListener(this);
        // This raises the keyboard each time the dialog is shown, overriding the hidden state set
        // above.
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                OtherUtils.showSoftInputFromWindow(mEditText);
            }
        });
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_voice_room_close:
                OtherUtils.hideSoftInputFromWindow(mEditText);
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                break;
            case R.id.dialog_voice_room_comfirm:
                // Blank or whitespace-only input shows a toast and leaves the dialog open, and
                // nothing is sent back.
                if (mEditText.getText().toString().trim().isEmpty()) {
                    ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.edit_information_item_empty));
                    break;
                }
                OtherUtils.hideSoftInputFromWindow(mEditText);
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }

                if (mListener != null) {
                    // The field object outlives the dismissal through mEditText, so its text can
                    // still be read here; for the input "  Room 1 " the listener gets "Room 1".
                    mListener.onResultBack(mEditText.getText().toString().trim());
                }
                break;
            case R.id.dialog_voice_room_change_password:
                // This turns the locked mode into edit mode: confirm is shown again, the field
                // becomes enabled and focusable, and the keyboard is raised.
                mChangePasswordLayout.setVisibility(View.GONE);
                mComfirm.setVisibility(View.VISIBLE);
                mEditText.setEnabled(true);
                mEditText.setFocusableInTouchMode(true);
                mEditText.setFocusable(true);
                OtherUtils.showSoftInputFromWindow(mEditText);
                break;
            case R.id.dialog_voice_room_set_room_unlock:
                // This closes the dialog without reading the field, then notifies the remove
                // listener if one was set.
                OtherUtils.hideSoftInputFromWindow(mEditText);
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                if (mRemoveListener != null) {
                    mRemoveListener.onRemoveLocked();
                }
                break;
        }
    }

}
