package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.pelvonor.chat.R;

/**
 * App-wide loading popup: a spinner with a line of text, shown over the calling activity. One
 * instance serves the whole app; setText changes the text of the next show, or of the popup that
 * is showing.
 */
public class PopLoading {

    private static PopLoading _instance;

    private Dialog dialog;
    private Activity owner;
    private String text = "加载中";

    public static PopLoading getInstance() {
        if (_instance == null) {
            _instance = new PopLoading();
        }
        return _instance;
    }

    public PopLoading setText(String text) {
        this.text = text;
        if (dialog != null && dialog.isShowing()) {
            ((TextView) dialog.findViewById(R.id.v_pop_loading_text)).setText(text);
        }
        return this;
    }

    /**
     * Shows the popup over the activity behind context. A context with no live activity behind it
     * shows nothing. A popup already showing over another activity is closed first.
     */
    public void show(Context context) {
        Activity activity = scanForActivity(context);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            if (dialog != null && dialog.isShowing()) {
                if (owner == activity) {
                    ((TextView) dialog.findViewById(R.id.v_pop_loading_text)).setText(text);
                    return;
                }
                dismissQuietly();
            }
            owner = activity;
            dialog = new Dialog(activity, R.style.dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.v_pop_loading);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Back closes it, a touch beside it does not.
            dialog.setCanceledOnTouchOutside(false);
            ((TextView) dialog.findViewById(R.id.v_pop_loading_text)).setText(text);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the popup. A context whose activity is not the one the popup shows over leaves it
     * alone, so one screen cannot close another's popup; a context with no activity behind it
     * (the application) closes it whatever it shows over.
     */
    public void hide(Context context) {
        if (dialog == null) {
            return;
        }
        Activity activity = scanForActivity(context);
        if (activity != null && owner != null && activity != owner) {
            return;
        }
        dismissQuietly();
    }

    private void dismissQuietly() {
        try {
            // A dialog whose activity is already gone throws here; it is dropped all the same.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog = null;
        owner = null;
    }

    private static Activity scanForActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (context instanceof ContextWrapper) {
                Context base = ((ContextWrapper) context).getBaseContext();
                if (base == context) {
                    return null;
                }
                context = base;
            } else {
                return null;
            }
        }
        return null;
    }
}
