/*
 * Shows a full-screen, title-less dialog that asks for a digits-only code and hands the trimmed
 * entry to an IEnterPasswordCallBack. The constructor does all the work: it inflates the layout,
 * wires the close and confirm handlers (plus a background-tap handler when cancelable), and shows
 * the dialog at once. Closing through the close button or the background tap also finishes the
 * host activity when needFinish is set; confirming never does.
 */
package com.pelvonor.chat.modules.social.weight;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;

public class EnterPasswordDialog {

    private Dialog mDialog;
    private TextView mTitle;
    private EditText mEditText;
    private TextView mComfirm;
    private ImageView mClose;

    /**
     * Shorthand for a dialog that the back key cannot cancel and that gets no background-tap
     * handler.
     */
    public EnterPasswordDialog(Activity activity, String content, boolean needFinish, final IEnterPasswordCallBack iEnterPasswordCallBack) {
        this(activity, content, needFinish, false, iEnterPasswordCallBack);
    }

    public EnterPasswordDialog(final Activity activity, String content, final boolean needFinish, boolean cancelable, final IEnterPasswordCallBack iEnterPasswordCallBack) {
        // With no activity the constructor returns silently and nothing is shown.
        if (activity == null) return;

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }

        if (mDialog == null) {
            mDialog = new Dialog(activity, R.style.Dialog_Fullscreen);
            ViewGroup rootView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_enter_password, null);
            mDialog.getWindow().
                    setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(rootView);
            mDialog.setCancelable(cancelable);
            // Clearing these flags lets the EditText take focus and raise the soft keyboard.
            // ADJUST_RESIZE shrinks the window so the keyboard does not cover the input.
            mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mTitle = (TextView) mDialog.findViewById(R.id.textView_title);
            mEditText = (EditText) mDialog.findViewById(R.id.editText_content);
            mComfirm = (TextView) mDialog.findViewById(R.id.button_ok);
            mClose = (ImageView) mDialog.findViewById(R.id.imageView_close);
            // Only cancelable dialogs get a click listener on the root view. Otherwise only the
            // close button and a confirmed code end the dialog.
            if (cancelable) {
                mDialog.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDialog();
                        if (needFinish) {
                            activity.finish();
                        }
                    }
                });
            }
        }

        String digits_ = "0123456789";
        // Input is limited to the ten digits, so the key listener rejects any other character.
        mEditText.setKeyListener(DigitsKeyListener.getInstance(digits_));
        mTitle.setText(content);
        mEditText.setHint(activity.getString(R.string.room_speek_dialog_out_hint));
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                if (needFinish) {
                    activity.finish();
                }
            }
        });
        mComfirm.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                // Whitespace is trimmed first, so a blank or spaces-only entry returns early and
                // leaves the dialog open.
                final String content = mEditText.getText().toString().trim();
                if (content.isEmpty()) {
                    return;
                }
                // The dialog is dismissed before the callback runs, so it is already gone when
                // onPassword receives the code.
                closeDialog();
                if (iEnterPasswordCallBack != null) {
                    iEnterPasswordCallBack.onPassword(content);
                }
            }
        });

        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }

    }

    /**
     * Dismisses only a dialog that is showing, then drops the reference, so a second close request
     * does nothing.
     */
    private void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public interface IEnterPasswordCallBack {
        void onPassword(String password);
    }
}
