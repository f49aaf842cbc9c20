/*
 * Shows a dialog for locking the account of the user set with setUid, for a chosen period and with
 * a written reason, and sends lock and unlock requests to the server through Volley. show builds
 * the dialog, and its four items choose a duration that is held in stop_days. The yes button calls
 * send, which checks the reason and then calls request. request and unLockRequest each show a
 * loading popup and queue a request; on an ok status they run the callback, show the server
 * message and close the dialog. uid, callback and stop_days live on the shared instance, and
 * getInstance never resets them.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

public class PopLockAccountView {
    private static PopLockAccountView _instance = null;

    private Dialog win;
    /**
     * Stays 0 until setUid is called; both the lock and the unlock request use it.
     */
    private int uid = 0;
    /**
     * Runs on a successful lock or unlock, before the server message is shown and before the
     * dialog is dismissed.
     */
    private Runnable callback;
    /**
     * Holds the chosen lock duration in seconds, e.g. 86400 for one day. It starts at 0 and is not
     * reset when a new dialog is built, so the last choice carries over until another item is
     * tapped.
     */
    private int stop_days = 0;

    public static PopLockAccountView getInstance() {
        if (_instance == null) {
            _instance = new PopLockAccountView();
        }
        return _instance;
    }

    public PopLockAccountView setUid(int uid) {
        this.uid = uid;
        return this;
    }

    public PopLockAccountView setCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }

    public void show(final Context context) {

        // An existing dialog is thrown away whenever show is called from a live Activity, so each
        // such show inflates a fresh layout instead of reusing the previous input.
        if (win != null && context instanceof Activity && !((Activity) context).isFinishing() && win != null && win.getContext() != null) {
            win.dismiss();
            win = null;
        }

        if (win == null) {
            final ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.customview_lock_account_view, null);

            win = new Dialog(context, R.style.Dialog_Fullscreen);
            win.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            win.requestWindowFeature(Window.FEATURE_NO_TITLE);
            win.setContentView(rootView);
            win.getWindow().setWindowAnimations(R.style.AppBaseTheme);

            // The yes button does not dismiss the dialog by itself. The dialog stays open until
            // the lock request succeeds, so a failed request leaves the input in place for another
            // try.
            rootView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send(context);

                }
            });

            rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // win is cleared so that the next show builds a new dialog.
                    win.dismiss();
                    win = null;
                }
            });

            rootView.findViewById(R.id.item1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 60*60*24 = 86400 seconds. The four items act as one radio group: each checks
                    // its own button and unchecks the other three by hand.
                    stop_days = 60 * 60 * 24;
                    ((RadioButton) rootView.findViewById(R.id.img1)).setChecked(true);
                    ((RadioButton) rootView.findViewById(R.id.img2)).setChecked(false);
                    ((RadioButton) rootView.findViewById(R.id.img3)).setChecked(false);
                    ((RadioButton) rootView.findViewById(R.id.img4)).setChecked(false);
                }
            });

            rootView.findViewById(R.id.item2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 604800 seconds, which is seven days.
                    stop_days = 60 * 60 * 24 * 7;
                    ((RadioButton) rootView.findViewById(R.id.img1)).setChecked(false);
                    ((RadioButton) rootView.findViewById(R.id.img2)).setChecked(true);
                    ((RadioButton) rootView.findViewById(R.id.img3)).setChecked(false);
                    ((RadioButton) rootView.findViewById(R.id.img4)).setChecked(false);
                }
            });

            rootView.findViewById(R.id.item3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 2592000 seconds, which is thirty days.
                    stop_days = 60 * 60 * 24 * 30;
                    ((RadioButton) rootView.findViewById(R.id.img1)).setChecked(false);
                    ((RadioButton) rootView.findViewById(R.id.img2)).setChecked(false);
                    ((RadioButton) rootView.findViewById(R.id.img3)).setChecked(true);
                    ((RadioButton) rootView.findViewById(R.id.img4)).setChecked(false);
                }
            });

            rootView.findViewById(R.id.item4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fourth item sends a time of 0.
                    stop_days = 0;
                    ((RadioButton) rootView.findViewById(R.id.img1)).setChecked(false);
                    ((RadioButton) rootView.findViewById(R.id.img2)).setChecked(false);
                    ((RadioButton) rootView.findViewById(R.id.img3)).setChecked(false);
                    ((RadioButton) rootView.findViewById(R.id.img4)).setChecked(true);
                }
            });
        }

        if (context instanceof Activity && !((Activity) context).isFinishing() && !win.isShowing()) {
            win.show();
        }
    }

    private void send(Context context) {
        String content = ((EditText) win.findViewById(R.id.content)).getText().toString();
        // Only an empty reason is rejected; text made only of whitespace passes and is sent.
        if (content == null || content.length() == 0 || content.isEmpty()) {
            ToastUtils.getInstance().showToast(context, "请填写一个原因");
        } else {
            request(context, content);
        }
    }

    private void request(final Context context, String content) {
        // The loading popup is hidden again in both the success listener and the error listener.
        PopLoading.getInstance().setText("处理中").show(context);

        // Example: uid 42, reason "spam bot" and the seven-day item give
        // "&uid=42&content=spam%20bot&time=604800". Uri.encode percent-encodes the reason, so
        // spaces or & in it cannot break the query.
        String params = "&uid=" + uid + "&content=" + Uri.encode(content) + "&time=" + stop_days;

        String api_url = ApiUtils.getApiUserLock(params);
        // Because the request body is null, Volley sends this as a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api_url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(context);

                    // Only a status of exactly "ok" counts as success. Anything else, including a
                    // missing status, takes the err_msg branch.
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        if (callback != null) {
                            callback.run();
                        }
                        if (response.has("msg")) {
                            ToastUtils.getInstance().showToast(context, response.getString("msg"));
                        }
                        // The dialog is dismissed only if it is still showing and its Activity is
                        // alive. Any exception in this handler, including from JSON reads, is
                        // printed and swallowed.
                        if (win != null) {
                            if (win.isShowing()) {
                                if (!((Activity) context).isFinishing()) {
                                    win.dismiss();
                                    win = null;
                                }
                            }
                        }
                    } else {
                        if (response.has("err_msg") && response.getString("err_msg") != null) {
                            ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only hides the loading popup. No message is shown and the
                // dialog stays open.
                PopLoading.getInstance().hide(context);
            }
        });

        // 5000 ms timeout, up to 3 retries, backoff multiplier 1.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Unlocks uid without using the dialog: it sends only the uid. On success it runs the same
     * callback and closes the lock dialog if that dialog is showing.
     */
    public void unLockRequest(final Context context) {
        PopLoading.getInstance().setText("处理中").show(context);
        String params = "&uid=" + uid;

        String api_url = ApiUtils.getApiUserUnlock(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api_url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(context);

                    if (response.has("status") && response.getString("status").equals("ok")) {
                        if (callback != null) {
                            callback.run();
                        }
                        if (response.has("msg")) {
                            ToastUtils.getInstance().showToast(context, response.getString("msg"));
                        }
                        if (win != null) {
                            if (win.isShowing()) {
                                if (!((Activity) context).isFinishing()) {
                                    win.dismiss();
                                    win = null;
                                }
                            }
                        }
                    } else {
                        if (response.has("err_msg") && response.getString("err_msg") != null) {
                            ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(context);
            }
        });

        // Same retry settings as the lock request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
