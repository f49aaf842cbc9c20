/*
 * Shows a reusable confirm dialog with a title, a message, a yes button and a cancel button, all
 * through one shared instance. Callers take the instance from getInstance, which clears the texts
 * and listeners left by the previous call, then chain setters, then call show with an Activity
 * context. show dismisses any earlier dialog, builds a new AlertDialog and installs the layout,
 * then hands off to initView to wire the buttons and fill the texts. close tears the dialog down
 * only for the Activity that owns it and drops the shared instance.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.utils.OtherUtils;

public class PopConfirmView {
    /**
     * Single shared instance: every caller that uses getInstance configures the same object, so a
     * second caller's settings replace the first's.
     */
    private static PopConfirmView _instance = null;
    private AlertDialog win;
    private String title, text, yesStr, noStr;
    private View.OnClickListener onYesClickListener, onNoClickListener;
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * When true, tapping yes dismisses the dialog before the yes listener runs; setNoAutoDismiss
     * sets it false until the next getInstance.
     */
    private boolean defaultDismiss = true;
    /**
     * getInstance does not reset this, so a custom layout stays in use for later dialogs until
     * close drops the instance. The layout must contain views with ids yes, cancel, title and
     * content, which initView looks up and casts without null checks.
     */
    private int layoutId = R.layout.customview_popconfirmview;

    public static PopConfirmView getInstance() {
        if (_instance == null) {
            _instance = new PopConfirmView();
        }
        // Reset on every call, so texts and listeners from a previous dialog never carry into the
        // next one.
        _instance.title = null;
        _instance.text = null;
        _instance.yesStr = null;
        _instance.noStr = null;
        _instance.onYesClickListener = null;
        _instance.onNoClickListener = null;
        _instance.onDismissListener = null;
        _instance.defaultDismiss = true;
        return _instance;
    }

    public PopConfirmView setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return _instance;
    }

    public PopConfirmView setNoAutoDismiss() {
        defaultDismiss = false;
        return _instance;
    }

    public PopConfirmView setTitle(String title) {
        this.title = title;
        return _instance;
    }

    public PopConfirmView setText(String text) {
        this.text = text;
        return _instance;
    }

    public PopConfirmView setYesText(String text) {
        this.yesStr = text;
        return _instance;
    }

    public PopConfirmView setNoText(String text) {
        this.noStr = text;
        return _instance;
    }

    public PopConfirmView setYesClickListener(View.OnClickListener onYesClickListener) {
        this.onYesClickListener = onYesClickListener;
        return this;
    }

    public PopConfirmView setOnNoClickListener(View.OnClickListener onNoClickListener) {
        this.onNoClickListener = onNoClickListener;
        return this;
    }

    public PopConfirmView setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    @SuppressWarnings("ConstantConditions")
    public void show(Context context) {
        try {
            if (context != null) {
                try {
                    // The previous dialog is dismissed only while its Activity is still alive. A
                    // failure here is printed and does not stop the new dialog from being built.
                    if (win != null && win.getContext() != null) {
                        Context context1 = win.getContext();
                        Activity activity = OtherUtils.scanForActivity(context1);
                        if (activity != null && !activity.isFinishing()) {
                            win.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                win = new AlertDialog.Builder(context).create();
                Window window = win.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
                win.setCanceledOnTouchOutside(true);
                // show comes before setContentView because AlertDialog installs its own content
                // when it is first shown, which would replace a layout set earlier. If the
                // Activity is finishing, the dialog is built but never shown.
                if (context instanceof Activity && !((Activity) context).isFinishing() && !win.isShowing()) {
                    win.show();
                }
                window.setContentView(layoutId);
                window.setGravity(Gravity.CENTER);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog is full width and its
                // height follows the content.
                window.setLayout(-1, -2);
                initView(window);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置参数
    @SuppressWarnings("ConstantConditions")
    private void initView(Window window) {
        if (window != null) {
            // win is created fresh on each show, so skipping this leaves no listener from an
            // earlier call.
            if (onDismissListener != null) {
                win.setOnDismissListener(onDismissListener);
            }
            // 确定按钮
            win.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unless setNoAutoDismiss() was used, the dialog is dismissed before the callback
                    // runs. A callback that opens a new dialog replaces win, and this order still
                    // closes the old one first.
                    if (defaultDismiss) {
                        win.dismiss();
                    }
                    if (onYesClickListener != null) {
                        onYesClickListener.onClick(v);
                    }
                }
            });

            // 取消按钮
            if (onNoClickListener != null) {
                // Tapping cancel always dismisses the dialog first, with or without a cancel
                // listener; a listener that is set runs afterwards.
                win.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        win.dismiss();
                        if (onNoClickListener != null) {
                            onNoClickListener.onClick(v);
                        }
                    }
                });
            } else {
                win.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        win.dismiss();
                    }
                });
            }
            // Missing texts fall back to an empty message and the default button labels. The
            // defaults are written into the fields, so they stay until getInstance or close clears
            // them.
            if (text == null) {
                text = "";
            }
            if (yesStr == null) {
                yesStr = "确定";
            }
            if (noStr == null) {
                noStr = "取消";
            }
            // With no title, the title view is hidden entirely rather than shown empty.
            if (title == null) {
                win.findViewById(R.id.title).setVisibility(View.GONE);
            } else {
                win.findViewById(R.id.title).setVisibility(View.VISIBLE);
                ((TextView) win.findViewById(R.id.title)).setText(title);
            }
            // The close icon is optional in the layout, so it is wired only when the layout has
            // one.
            if (win.findViewById(R.id.iv_close) != null) {
                win.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        win.dismiss();
                    }
                });
            }
            ((TextView) win.findViewById(R.id.yes)).setText(yesStr);
            ((TextView) win.findViewById(R.id.cancel)).setText(noStr);
            ((TextView) win.findViewById(R.id.content)).setText(text);
        }
    }

    public void close(Context context) {
        // Acts only when called from the Activity that owns the current dialog, so one screen
        // cannot close a dialog shown by another.
        if (context instanceof Activity && win != null) {
            Context ctx = OtherUtils.scanForActivity(win.getContext());
            if (context == ctx) {
                // dismiss is skipped while the Activity is finishing, but the state is still
                // cleared.
                if (!((Activity) context).isFinishing()) {
                    win.dismiss();
                }
                this.title = null;
                this.text = null;
                this.yesStr = null;
                this.onYesClickListener = null;
                this.onDismissListener = null;
                this.onNoClickListener = null;
                this.defaultDismiss = true;
                this.win = null;
                // Dropping the instance means the next getInstance creates a fresh one, which also
                // restores the default layoutId.
                _instance = null;
            }
        }
    }

}
