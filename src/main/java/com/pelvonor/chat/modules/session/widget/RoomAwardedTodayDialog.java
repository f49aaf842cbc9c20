/*
 * Builds a bottom sheet half the screen tall, binds an empty list to it, shows it, and then
 * fetches the day's award history. The dialog, adapter, empty label and award list are fields so
 * the network callbacks can refill the shared list and refresh the view. Success, error and parse
 * failure all end in show(), so the empty label also appears when the request fails.
 */
package com.pelvonor.chat.modules.session.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomMsgHistory;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * "Today's awards" from the gift panel: the day's prize messages of the gift game, newest first as
 * the server sends them, in a dialog over the room.
 */
public class RoomAwardedTodayDialog {

    private Dialog dialog;
    /**
     * Read by AwardAdapter and refilled by load. A server error code, a missing data key or a
     * parse exception before clear() leaves the earlier contents.
     */
    private final List<RoomMsgHistory> awards = new ArrayList<>();
    private AwardAdapter adapter;
    private TextView tvEmpty;

    public void showRoomAwardedDialog(final Activity activity) {
        // A finishing activity can no longer host a new dialog window, so nothing is built.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity, R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.r_dialog_room_awarded_today);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // For example, a 1920 px tall screen gives a 960 px sheet.
            lp.height = OtherUtils.getScreenHeight(activity) / 2;
            window.setAttributes(lp);
        }
        dialog.findViewById(R.id.iv_awarded_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvEmpty = (TextView) dialog.findViewById(R.id.tv_awarded_empty);
        adapter = new AwardAdapter(activity);
        ((ListView) dialog.findViewById(R.id.lv_awarded)).setAdapter(adapter);
        dialog.show();
        // Loading starts only after adapter and tvEmpty are set, because show() uses both when the
        // response arrives.
        load(activity);
    }

    private void load(final Activity activity) {
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiGameChatHistory(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A true from showErrorCode, or a response without a data key, skips the
                    // refill.
                    if (!MySingleton.showErrorCode(activity, response) && response.has("data")) {
                        List<RoomMsgHistory> list = JSON.parseArray(response.getString("data"), RoomMsgHistory.class);
                        awards.clear();
                        if (list != null) {
                            awards.addAll(list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after a caught exception too, so the empty label always reflects the
                // list.
                show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
                show();
            }
        });
        // The first timeout is 5 s with up to 3 retries; with multiplier 1, Volley doubles the
        // timeout on each retry (5, 10, 20, 40 s).
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void show() {
        adapter.notifyDataSetChanged();
        // With awards present the label's text is cleared and the label is hidden.
        tvEmpty.setText(awards.isEmpty() ? "今日暂无获奖" : "");
        tvEmpty.setVisibility(awards.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class AwardAdapter extends BaseAdapter {
        private final Activity activity;

        AwardAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return awards.size();
        }

        @Override
        public Object getItem(int position) {
            return awards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are plain TextViews built here, so a recycled view can be cast straight back.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(activity);
                // This gives 8 dp top and bottom padding and 16 dp left and right.
                int padding = OtherUtils.dpToPx(8);
                textView.setPadding(padding * 2, padding, padding * 2, padding);
                textView.setTextSize(13);
            }
            RoomMsgHistory award = awards.get(position);
            // If building the styled text throws, the row falls back to the plain content.
            try {
                textView.setText(award.getSpannableString(activity));
            } catch (Exception e) {
                textView.setText(award.getContent());
            }
            return textView;
        }
    }
}
