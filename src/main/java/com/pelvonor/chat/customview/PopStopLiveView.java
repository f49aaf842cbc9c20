/*
 * Shows one shared full-screen dialog for banning a room's user for a chosen number of days with a
 * typed reason, and sends that ban to the server. setRoomId stores the target and returns the same
 * instance, so callers chain it before show. show builds or rebuilds the dialog and wires its
 * buttons, the day rows write stop_days, and the confirm button reads the EditText and passes it
 * to request. The single instance keeps room_id, stop_days and the dialog between calls, so a
 * value set for one room stays until it is replaced.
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

public class PopStopLiveView {
    /**
     * Starts at 0 and is sent as 0 if setRoomId is never called; it goes out under the uid
     * parameter.
     */
    private int room_id = 0;
    /**
     * The row listeners write only 1, 7, 30 or 365, and 7 is also the value set whenever the
     * dialog is built.
     */
    private int stop_days = 7;
    private static PopStopLiveView _instance;

    /**
     * Lazily creates the instance with no locking, and every caller shares it and its fields.
     */
    public static PopStopLiveView getInstance() {
        if (_instance == null)
            _instance = new PopStopLiveView();
        return _instance;
    }

    public PopStopLiveView setRoomId(int room_id) {
        this.room_id = room_id;
        return this;
    }

    /**
     * Null whenever no dialog is built; cancel, a successful ban and a rebuild in show all clear
     * it, so the next show inflates a fresh layout.
     */
    private Dialog win;


    public void show(final Context context) {
        // When show is called from a live Activity, any earlier dialog is dismissed and rebuilt so
        // its views and listeners use the current context. A rebuilt dialog resets stop_days to
        // the default shown by the fresh layout.
        if (win != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            if (win != null && win.getContext() != null) {
                win.dismiss();
                win = null;
            }
        }
        if (win == null) {
            stop_days = 7;
            final ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.customview_stop_live_view, null);
            win = new Dialog(context, R.style.Dialog_Fullscreen);
            win.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            win.requestWindowFeature(Window.FEATURE_NO_TITLE);
            win.setContentView(rootView);
            win.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            // The listener keeps the context given to the show call that built this dialog, and
            // the request uses that context for the loading view and toasts.
            win.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send(context);
                }
            });

            win.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing win after dismiss forces the next show to inflate a new layout
                    // instead of reusing this one.
                    win.dismiss();
                    win = null;
                }
            });

            // Each of the four rows sets stop_days and checks its own radio button by hand while
            // unchecking the other three, so after a tap only that button is checked.
            win.findViewById(R.id.item1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stop_days = 1;
                    ((RadioButton) rootView.findViewById(R.id.img1)).setChecked(true);
                    ((RadioButton) rootView.findViewById(R.id.img2)).setChecked(false);
                    ((RadioButton) rootView.findViewById(R.id.img3)).setChecked(false);
                    ((RadioButton) rootView.findViewById(R.id.img4)).setChecked(false);
                }
            });
            win.findViewById(R.id.item2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stop_days = 7;
                    ((RadioButton) rootView.findViewById(R.id.img1)).setChecked(false);
                    ((RadioButton) rootView.findViewById(R.id.img2)).setChecked(true);
                    ((RadioButton) rootView.findViewById(R.id.img3)).setChecked(false);
                    ((RadioButton) rootView.findViewById(R.id.img4)).setChecked(false);
                }
            });
            win.findViewById(R.id.item3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stop_days = 30;
                    ((RadioButton) rootView.findViewById(R.id.img1)).setChecked(false);
                    ((RadioButton) rootView.findViewById(R.id.img2)).setChecked(false);
                    ((RadioButton) rootView.findViewById(R.id.img3)).setChecked(true);
                    ((RadioButton) rootView.findViewById(R.id.img4)).setChecked(false);
                }
            });
            win.findViewById(R.id.item4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stop_days = 365;
                    ((RadioButton) rootView.findViewById(R.id.img1)).setChecked(false);
                    ((RadioButton) rootView.findViewById(R.id.img2)).setChecked(false);
                    ((RadioButton) rootView.findViewById(R.id.img3)).setChecked(false);
                    ((RadioButton) rootView.findViewById(R.id.img4)).setChecked(true);
                }
            });

        }
        // With a non-Activity context the dialog is built but never shown, and a dialog that is
        // already showing is left as it is.
        if (context instanceof Activity)
            if (!((Activity) context).isFinishing() && !win.isShowing())
                win.show();
    }



    private void send(Context context) {
        // The text is read at tap time, so empty input still sends a request with an empty content
        // parameter.
        String content = ((EditText) win.findViewById(R.id.content)).getText().toString();
        request(context, content);

    }

    //同意禁封
    private void request(final Context context, String content) {
        // Both the success listener and the error listener hide this loading view first.
        PopLoading.getInstance().setText("处理中").show(context);
        // For example, room_id 12 and stop_days 30 give "&uid=12&day=30&content=" followed by the
        // URL-encoded text.
        String params = "&uid=" + room_id + "&day=" + stop_days + "&content=" + Uri.encode(content);
        String url = ApiUtils.getApiRoomStop(params);
        // With a null body this JsonObjectRequest constructor issues a GET, so every value travels
        // in the URL query.
        JsonObjectRequest objectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(context);
                    // Only status "ok" closes the dialog; any other reply leaves it open so the
                    // user can change the days or reason and confirm again, and err_msg is shown
                    // when the server sends one.
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        if (response.has("msg")) {
                            ToastUtils.getInstance().showToast(context, response.getString("msg"));
                        }
                        // This check stops a dialog already cleared by cancel, or one in a
                        // finishing Activity, from being dismissed here.
                        if (win != null && win.isShowing() && !((Activity) context).isFinishing()) {
                            win.dismiss();
                            win = null;
                        }
                    } else if (response.has("err_msg") && response.getString("err_msg") != null) {
                        ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                    }
                } catch (Exception e) {
                    // A JSONException from getString lands here, leaving the dialog open with the
                    // loading view already hidden.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure that outlasts the retries only hides the loading view; the
                // dialog stays open and no message is shown.
                PopLoading.getInstance().hide(context);
            }
        });
        // Each attempt waits up to 5000 ms and Volley retries up to 3 more times, with the default
        // backoff multiplier lengthening the timeout between attempts.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(objectRequest);
    }

}
