/*
 * Shows a sign-in success dialog with a single confirm button. The private constructor leaves
 * getInstance as the only way to get the shared object. Each showSignSuccessDialog call dismisses
 * any earlier dialog, builds a new one on the given context, wires the confirm button and shows
 * it. A dismiss listener clears the stored dialog and button however the dialog is closed.
 */
package com.pelvonor.chat.modules.homepage.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.pelvonor.chat.R;

public class SignDialog {
    private Dialog mDialog;
    private ImageView mConfirm;
    private static SignDialog mInstance;
    public static SignDialog getInstance (){
            if (mInstance == null){
                mInstance = new SignDialog();
            }
            return mInstance;
    }

    private SignDialog(){

    }

    public void showSignSuccessDialog(Context context){
        // A null context returns at once and leaves any current dialog alone.
        if (context == null) return;
        // Any earlier dialog is replaced so the new one uses the current context.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (mDialog == null){
            mDialog = new Dialog(context,R.style.Dialog_Fullscreen);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_sign_task_sign_success);
            // Dismiss listeners are delivered after dismiss returns, so the old dialog's listener
            // can fire after a new one has already been stored. The identity check stops that late
            // call from clearing the new dialog.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (mDialog == d) {
                        mDialog = null;
                        mConfirm = null;
                    }
                }
            });
        }
        // Looked up on each call, because the content view belongs to the dialog just built.
        mConfirm = mDialog.findViewById(R.id.dialog_sign_task_scuess_btn);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
        // show runs only if the dialog is not already showing.
        if (mDialog != null && !mDialog.isShowing())
            mDialog.show();
    }
}
