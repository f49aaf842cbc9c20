/*
 * Shows a full-screen, untitled dialog with an icon, a title and a message. Its confirm button
 * dismisses the dialog and finishes the hosting Activity. show() builds the dialog on first use,
 * fills the three views on every call and only displays it while the context is an Activity that
 * is not finishing.
 */
package com.pelvonor.chat.modules.protect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.R;

public class ProtectOpenSuccessPopView {

    private Dialog win;
    private ImageView iv_icon;
    private TextView tv_title;
    private TextView tv_content;

    public ProtectOpenSuccessPopView() {

    }

    public void show(final Context context, int iconResid, String title, String content) {
        // If a dialog already exists and the Activity is still live, the dialog is dismissed and
        // dropped so the block below rebuilds it. With a non-Activity context the old dialog is
        // reused instead.
        if (win != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            if (win != null && win.getContext() != null) {
                win.dismiss();
                win = null;
            }
        }
        if (win == null) {
            ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.protect_open_success_pop_view, null);

            win = new Dialog(context, R.style.Dialog_Fullscreen);
            win.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            win.requestWindowFeature(Window.FEATURE_NO_TITLE);
            win.setContentView(rootView);
            win.getWindow().setWindowAnimations(R.style.AppBaseTheme);

            iv_icon = (ImageView) win.findViewById(R.id.iv_icon);
            tv_title = (TextView) win.findViewById(R.id.tv_title);
            tv_content = (TextView) win.findViewById(R.id.tv_content);

            // The listener captures the context given when the dialog was built, so confirming
            // closes the screen behind the dialog as well.
            win.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    win.dismiss();
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            });
        }

        // Icon and texts are refreshed on every call, including when the dialog was reused rather
        // than rebuilt.
        iv_icon.setImageResource(iconResid);
        tv_title.setText(title);
        tv_content.setText(content);
        // For a non-Activity context or a finishing Activity the views are still filled but the
        // dialog is not shown.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            if (!win.isShowing()) {
                win.show();
            }
        }
    }
}
