/*
 * Wraps a full-screen payment prompt dialog that shows caller-set text, a close button, a confirm
 * button and a toggle. Callers set the text and the yes listener, then call show to build and bind
 * the dialog, then showDialog to display it; show alone displays nothing. The instance is the
 * click listener for all three controls, and it tracks the toggle in isSelected, which getSelect
 * reports.
 */
package com.pelvonor.chat.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.R;

public class PromptPayView implements View.OnClickListener{
    private Context context;
    private Dialog mDialog;
    private String text;
    /**
     * Starts true, so getSelect reports selected until the user taps the toggle row.
     */
    private boolean isSelected = true;
    private ImageView iv_select;
    private View.OnClickListener onYesClickListener;

    public PromptPayView(Context context) {
        this.context = context;
    }

    public void show() {
        // With a null context nothing is built, and a later showDialog does nothing because
        // mDialog stays null.
        if (context != null) {
            if (mDialog == null) {
                final ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.prompt_pay_layout, null);
                mDialog = new Dialog(context, R.style.Dialog_Fullscreen);
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(rootView);
                mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
                mDialog.getWindow().getAttributes();

                mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                mDialog.setCancelable(true);
            }
            // Text and listeners are bound on every show call, so a setText between calls takes
            // effect on the next show.
            TextView tv_content = (TextView) mDialog.findViewById(R.id.tv_content);
            tv_content.setText(text);
            mDialog.findViewById(R.id.btn_close).setOnClickListener(this);
            mDialog.findViewById(R.id.ll_select).setOnClickListener(this);
            iv_select = (ImageView) mDialog.findViewById(R.id.iv_select);

            // If no yes listener is set before show, this class gives btn_ok no click handler, and
            // tapping it does nothing here.
            if (onYesClickListener != null) {
                mDialog.findViewById(R.id.btn_ok).setOnClickListener(this);
            }
        }
    }

    public void showDialog() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setYesClickListener(View.OnClickListener onYesClickListener) {
        this.onYesClickListener = onYesClickListener;
    }

    public boolean getSelect() {
        return isSelected;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
            break;
            case R.id.btn_ok:
                // The dialog closes before the caller's listener runs, and that listener receives
                // the btn_ok view.
                dismiss();
                onYesClickListener.onClick(v);
            break;
            case R.id.ll_select:
                select();
            break;
        }
    }

    private void dismiss() {
        mDialog.dismiss();
    }

    private void select() {
        // Each tap flips the flag and swaps the icon to match; for example, true becomes false and
        // the normal icon is shown.
        if (!isSelected) {
            isSelected = true;
            iv_select.setImageResource(R.drawable.icon_zhifujinbi_xuankuang_hover);
        } else if (isSelected) {
            isSelected = false;
            iv_select.setImageResource(R.drawable.icon_zhifujinbi_xuankuang_normal);
        }
    }
}
