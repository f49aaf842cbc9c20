/*
 * Shows another user's contact detail, with the heading "Ta的" plus the title and the given content
 * text, an OK button and a report button. Callers set type, title, to_uid and content through
 * chained setters on the shared instance, then call show. show rebuilds or reuses the dialog with
 * the same rules as the gift dialog, fills in the text and shows it. The report button closes the
 * dialog and opens PopReportView for the same user. When the context is an Activity, a cleanup
 * step is registered through OtherUtils.runOnDestroy so the dialog is dismissed when that activity
 * ends.
 */
package com.pelvonor.chat.modules.homepage.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.PopReportView;
import com.pelvonor.chat.utils.OtherUtils;

public class ShowContactInfo {
    private String TAG = SendGiftDialog.class.getSimpleName();
    private Dialog mDialog;
    private static ShowContactInfo _instance;
    private String type = "";//类型
    private String title = "";//标题显示
    /**
     * Used both as the report's type_id and, converted to a string, as its to_uid.
     */
    private int to_uid = 0;
    private String content = "";

    public static ShowContactInfo getInstance() {
        if (_instance == null) {
            _instance = new ShowContactInfo();
        }
        return _instance;
    }

    public ShowContactInfo setType(String type) {
        this.type = type;
        return _instance;
    }

    public ShowContactInfo setTitle(String title) {
        this.title = title;
        return _instance;
    }

    public ShowContactInfo setTo_uid(int to_uid) {
        this.to_uid = to_uid;
        return _instance;
    }

    public ShowContactInfo setContent(String content) {
        this.content = content;
        return _instance;
    }

    public void show(Context context) {
        try {
            // Dismissed only for a non-null, non-finishing Activity context; otherwise the
            // existing dialog and its click handlers are reused.
            if (mDialog != null) {
                if (context == null) return;
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing()) {
                        if (mDialog != null) {
                            if (mDialog.getContext() != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                        }
                    }
                }
            }
            if (mDialog == null) {
                ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.show_contact_info_layout, null);
                mDialog = new Dialog(context, R.style.Dialog_Fullscreen);
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(view);
                mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
                //设置软键盘弹起弹窗自适应位置
                mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // Not cancelable, so only the OK button, the report button or the destroy cleanup
                // close it.
                mDialog.setCancelable(false);
                mDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDialog != null && mDialog.isShowing() && !((Activity) context).isFinishing()) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                });

                mDialog.findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the report popup opens, so the two are never
                        // shown together.
                        if (mDialog != null && mDialog.isShowing() && !((Activity) context).isFinishing()) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        // Example: with to_uid 42, the report gets type_id 42 and to_uid "42",
                        // together with the current type.
                        PopReportView.getInstance().setType(type).setType_id(to_uid).setTo_uid(String.valueOf(to_uid)).show(context);
                    }
                });
                // Registered once per newly built dialog; a context that is not an Activity gets
                // no destroy cleanup.
                if (context instanceof Activity) {
                    releaseOnDestroy((Activity) context, mDialog);
                }
            }

            // Text is filled in on every show, so a reused dialog still shows the latest title and
            // content.
            String text = "Ta的" + title;
            TextView tv_title = mDialog.findViewById(R.id.tv_title);
            tv_title.setText(text);
            TextView et_content = mDialog.findViewById(R.id.et_content);
            et_content.setText(content);
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    if (mDialog != null && !mDialog.isShowing()) {
                        mDialog.show();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while building or filling the dialog is printed, and nothing is shown.
            e.printStackTrace();
        }
    }

    /**
     * The runnable dismisses the dialog it captured. It clears mDialog only if mDialog still
     * points at that dialog. Example: if activity A's dialog was replaced by one built for
     * activity B, A's destroy closes only A's dialog, and B's reference survives.
     */
    private void releaseOnDestroy(final Activity activity, final Dialog dialog) {
        OtherUtils.runOnDestroy(activity, new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) dialog.dismiss();
                if (mDialog == dialog) mDialog = null;
            }
        });
    }

}
