/*
 * Checks a server for a newer build of the app and answers with a forced-update dialog, an
 * optional-update prompt or a "no update" toast. All three public entry points go through
 * checkUpdate, which sends a Volley JSON request. When the user accepts an update, startDownload
 * fetches the APK with OkHttp into the APK cache directory while a full-screen popup shows
 * progress, then passes the file to OtherUtils.openFile. Static fields hold state shared across
 * calls: the progress popup and its bar, the forced dialog waiting on a download, the one-time
 * automatic-check flag, and whether the current check was started by the user, which decides if
 * "no new version" is reported.
 */
package com.pelvonor.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SoftVersion;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class CheckUpdateVersionHelper {

    /**
     * Full-screen progress popup; reused while its content view belongs to the same activity and
     * set back to null when a download finishes or fails.
     */
    private static PopupWindow popupWindow_download;

    /**
     * True for user-triggered checks so the response can report "no new version"; the automatic
     * check sets it false.
     */
    private static boolean isManualUpdate = false;

    /**
     * Set by the first automatic check so that checkVersionUpdate does nothing while this static
     * stays true.
     */
    private static boolean checked = false;

    /**
     * Progress bar inside popupWindow_download; it is assigned and cleared together with the
     * popup.
     */
    private static ProgressBar progressBar;

    /**
     * Holds the forced-update dialog only after its button starts a download, so the download
     * callbacks can show it again on failure or dismiss it on success.
     */
    private static Dialog forceUpdateWin;

    /**
     * Automatic check: only the first call sends a request, and later calls return immediately.
     */
    public static void checkVersionUpdate(final Activity activity) {
        if (!checked) {
            isManualUpdate = false;
            checked = true;
            checkUpdate(activity, true);
        }
    }

    /**
     * User-triggered check that sends the manual=1 flag.
     */
    public static void checkUpdateManual(final Activity activity) {
        isManualUpdate = true;
        checkUpdate(activity, true);
    }

    /**
     * Also user-triggered, so "no new version" is shown, but it leaves manual=1 out of the query.
     */
    public static void checkUpdateByNet(final Activity activity) {
        isManualUpdate = true;
        checkUpdate(activity, false);
    }

    /**
     * The flag named isIpdate appends the manual marker, so true gives the params
     * "soft_version&manual=1" and false gives just "soft_version".
     */
    private static void checkUpdate(final Activity activity, boolean isIpdate) {
        String params = "soft_version";
        if (isIpdate) {
            params += "&manual=1";
        }

        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject jsonObject) {
                        try {
                            // Hides the loading popup on every reply, including replies that fail
                            // to parse below.
                            PopLoading.getInstance().hide(activity);
                            if (jsonObject.has("soft_version")) {
                                SoftVersion soft_version = JSON.parseObject(jsonObject.toString(), SoftVersion.class);
                                // A forced update takes priority: support_number must exceed the
                                // installed version code and a filename must be present. For
                                // example, with installed code 54, support_number 55 gives a
                                // forced update, while support_number 50 with number 56 falls
                                // through to the optional branch.
                                if (soft_version.getSoft_version() != null && soft_version.getSoft_version().getSupport_number() > OtherUtils.getVersionCode(activity) && !TextUtils.isEmpty(soft_version.getSoft_version().getFilename())) {
                                    updateForce(activity, soft_version.getSoft_version().getIntro(),
                                            soft_version.getSoft_version().getFilename(), soft_version.getSoft_version().getName());
                                } else if (soft_version.getSoft_version() != null && soft_version.getSoft_version().getNumber() > OtherUtils.getVersionCode(activity) && !TextUtils.isEmpty(soft_version.getSoft_version().getFilename())) {
                                    // Optional update: number is above the installed code but
                                    // support_number is not.
                                    update(activity, soft_version.getSoft_version().getIntro(),
                                            soft_version.getSoft_version().getFilename(), soft_version.getSoft_version().getName());
                                } else if (isManualUpdate) {
                                    // Only manual checks say there is no update; automatic checks
                                    // stay silent.
                                    ToastUtils.getInstance().showToast(activity,
                                            activity.getResources().getString(R.string.update_no_new), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A reply without a soft_version key counts as a failed check and
                                // is reported even for automatic checks.
                                ToastUtils.getInstance()
                                        .showToast(activity, activity.getResources().getString(R.string.update_check_faild));
                            }
                        } catch (Exception e) {
                            // Exceptions thrown while parsing or showing UI are printed and
                            // otherwise ignored.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors only hide the loading popup and show no message.
                PopLoading.getInstance().hide(activity);
            }
        });

        // 5000 ms timeout, 3 retries, and a backoff multiplier of 1.0, so every retry keeps the
        // same 5000 ms timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Optional update: a confirm popup whose yes button starts the download; leaving the popup
     * just skips the update.
     */
    private static void update(final Activity activity, String info, final String file_name, final String version_name) {
        PopConfirmView.getInstance().setTitle("发现新版本").setText(info).setYesText("立即升级").setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(activity, file_name, version_name);
            }
        }).show(activity);
    }

    private static void updateForce(final Activity activity, String info, final String file_name, final String version_name) {
        // The forced update builds its own dialog from the confirm layout with the cancel button
        // hidden, so upgrading is the only button left.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.customview_popconfirmview, null);
        rootView.findViewById(R.id.cancel).setVisibility(View.GONE);
        rootView.findViewById(R.id.title).setVisibility(View.VISIBLE);
        ((TextView)rootView.findViewById(R.id.title)).setText("发现新版本");
        ((TextView)rootView.findViewById(R.id.content)).setText(info);
        ((TextView)rootView.findViewById(R.id.yes)).setText("立即升级");

        final Dialog updateWin = new Dialog(activity, R.style.Dialog_Fullscreen);
        updateWin.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
        updateWin.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateWin.setContentView(rootView);
        updateWin.getWindow().setWindowAnimations(R.style.AppBaseTheme);
        // The first back-key event is consumed and shows a hint toast; repeats and other keys are
        // not consumed, and setCancelable(false) below still keeps back from closing the dialog.
        updateWin.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    ToastUtils.getInstance().showToast(activity, "请点击立即升级");
                    return true;
                }
                return false;
            }
        });

        rootView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the download starts so the error callback can show the dialog
                // again; hide rather than dismiss keeps it ready to be shown.
                forceUpdateWin = updateWin;
                startDownload(activity, file_name, version_name);
                updateWin.hide();
            }
        });

        updateWin.setCancelable(false);
        updateWin.show();
    }

    private static void startDownload(final Activity activity, String file_name, String version_name) {
        showDownloadWindow(activity);
        // The APK is named after the version name, and getName drops any directory part, so
        // "a/5.2" becomes "5.2.apk".
        String apkName = new File(version_name + ".apk").getName();
        OkHttpUtils.get().url(OtherUtils.getFileUrl(file_name)).build().execute(new FileCallBack(AppHelper.getLBApkCachePathDir(), apkName) {
            @Override
            public void onBefore(Request request, int id) {

            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // progress is a fraction from 0 to 1, scaled to the bar's 0–100 range; for example
                // 0.375 becomes 37. Updates are dropped once the popup is gone.
                if (popupWindow_download != null && popupWindow_download.isShowing()) {
                    int progress_100 = (int) (progress * 100);
                    progressBar.setProgress(progress_100);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Dismissing is skipped for a finishing activity, but both fields are still
                // cleared so the next showDownloadWindow inflates a fresh popup.
                if (popupWindow_download != null && popupWindow_download.isShowing() && !activity.isFinishing()) {
                    popupWindow_download.dismiss();
                }
                popupWindow_download = null;
                progressBar = null;
                // The forced dialog comes back so the user can retry, or is dismissed if the
                // activity is finishing; either way the reference is cleared.
                if (forceUpdateWin != null) {
                    if (activity.isFinishing()) {
                        forceUpdateWin.dismiss();
                    } else {
                        forceUpdateWin.show();
                    }
                    forceUpdateWin = null;
                }
                ToastUtils.getInstance().showToast(activity, activity.getResources().getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(File file, int id) {
                // The installer is opened first, and then the progress popup and any forced dialog
                // are cleaned up.
                OtherUtils.openFile(activity, file);
                if (popupWindow_download != null && popupWindow_download.isShowing() && !activity.isFinishing()) {
                    popupWindow_download.dismiss();
                }
                popupWindow_download = null;
                progressBar = null;
                if (forceUpdateWin != null) {
                    forceUpdateWin.dismiss();
                    forceUpdateWin = null;
                }
            }
        });
    }

    private static void showDownloadWindow(Activity activity) {
        // A new popup is inflated only when none exists or when the current one was built for a
        // different activity; otherwise the popup and its bar are reused.
        if (popupWindow_download == null || popupWindow_download.getContentView().getContext() != activity) {
            View root_view = LayoutInflater.from(activity).inflate(R.layout.dialog_update_version, null);
            progressBar = (ProgressBar) root_view.findViewById(R.id.progressBar_download);
            popupWindow_download = new PopupWindow(root_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The popup is not shown on an activity that is finishing.
        if (!activity.isFinishing())
        popupWindow_download.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
