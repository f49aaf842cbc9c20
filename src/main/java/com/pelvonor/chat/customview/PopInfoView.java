/*
 * Shows a one-button information dialog with a title and a message, through one shared instance.
 * The message is either plain text or a SpannableString. Unlike the confirm dialog, getInstance
 * keeps earlier settings, so values from a previous call stay until they are replaced or close
 * clears them. show builds or reuses the dialog, fills its texts and shows it if the Activity is
 * alive; close tears it down for the Activity that owns it.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.utils.OtherUtils;

public class PopInfoView {
    private static PopInfoView _instance = null;
    private Dialog win;
    private String title, text, yesStr;
    /**
     * When non-null it is shown instead of text. setText(String) clears it, so the most recent
     * setter call decides which one appears.
     */
    private SpannableString spannableString;
    private DialogInterface.OnDismissListener onDismissListener;

    public static PopInfoView getInstance() {
        if (_instance == null) {
            _instance = new PopInfoView();
        }
        return _instance;
    }

    public PopInfoView setTitle(String title) {
        this.title = title;
        return _instance;
    }

    public PopInfoView setText(String text) {
        this.text = text;
        this.spannableString = null;
        return _instance;
    }

    public PopInfoView setText(SpannableString spannableString) {
        this.spannableString = spannableString;
        return _instance;
    }

    public PopInfoView setYesText(String text) {
        this.yesStr = text;
        return _instance;
    }

    public PopInfoView setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public void show(final Context context) {
        // The dialog is built on the first show after creation or close(), or when the context
        // differs from its owner. Later calls from the owner reuse it and only refresh the texts.
        if (win == null || OtherUtils.scanForActivity(win.getContext()) != context) {
            final ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.customview_popinfoview, null);
            view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    win.dismiss();
                }
            });
            // Taps on the view with id layout dismiss the dialog, just as the yes button does.
            view.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    win.dismiss();
                }
            });
            win = new Dialog(context, R.style.Dialog_Fullscreen);
            win.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            win.requestWindowFeature(Window.FEATURE_NO_TITLE);
            win.setContentView(view);
            win.getWindow().setWindowAnimations(R.style.AppBaseTheme);
        }
        // Replaced only when non-null, so a reused dialog keeps the listener from an earlier show
        // if none is set now.
        if (onDismissListener != null) {
            win.setOnDismissListener(onDismissListener);
        }
        // Defaults are stored back into the fields, so they stay for later shows until close
        // resets them.
        if (title == null) {
            title = "提示";
        }
        ((TextView) win.findViewById(R.id.title)).setText(title);
        if (text == null) {
            text = "";
        }

        ((TextView) win.findViewById(R.id.content)).setText(spannableString != null ? spannableString : text);
        if (yesStr == null) {
            yesStr = "确定";
        }
        ((TextView) win.findViewById(R.id.yes)).setText(yesStr);
        // Skipped when the context is not an Activity, when it is finishing, or when the dialog is
        // already visible. In the last case the texts set above still update in place.
        if (context instanceof Activity && !((Activity) context).isFinishing() && !win.isShowing()) {
            win.show();
        }
    }

    public void close(Context context) {
        // Only the Activity that owns the dialog can close it. Dropping the instance means the
        // next getInstance starts with no title, text, span or listener.
        if (context instanceof Activity && win != null) {
            Context ctx = OtherUtils.scanForActivity(win.getContext());
            if (context == ctx) {
                if (!((Activity) context).isFinishing()) {
                    win.dismiss();
                }
                this.title = null;
                this.text = null;
                this.yesStr = null;

                this.onDismissListener = null;
                this.win = null;
                _instance = null;
            }
        }
    }

}
