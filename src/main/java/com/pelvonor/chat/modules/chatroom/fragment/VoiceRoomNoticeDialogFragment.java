/*
 * Shows a room's notice title and body in a dialog and lets the room owner edit and save them.
 * Each time the dialog resumes, it fetches both values from the user-info API and keeps trimmed
 * copies of them. The fields start unfocusable, and only the owner gets the save checkbox and the
 * touch listeners. Touching a field switches into edit mode: the fields become focusable and the
 * box is checked. Clicking the checked box unchecks it, which posts each changed value to the
 * user-set API and closes the dialog. The checkbox's checked state is the edit-mode flag that the
 * touch and click handlers share.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class VoiceRoomNoticeDialogFragment extends DialogFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Kept from onCreateDialog; the view fields below are looked up from its content view.
     */
    private Dialog dialog;
    private Window window;
    private LinearLayout tv_notice_layout;
    private CheckBox tv_notice_save;
    private EditText tv_notice_title;
    private EditText tv_notice_content;
    /**
     * Form parameter names sent by submit: EDIT_KEY names which field changes, and EDIT_VALUE
     * carries its new text.
     */
    private static final String EDIT_KEY = "key";
    private static final String EDIT_VALUE = "value";
    /**
     * Server key for the title field; initData also requests it by this name.
     */
    private static final String EDIT_NOTICE = "room_notice";

    /**
     * Server key for the body field.
     */
    private static final String EDIT_NOTICE_CONTENT = "room_notice_content";

    // Last values read from the server; null until a fetch has succeeded.
    private String fetchedNotice;
    private String fetchedNoticeContent;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.Dialog_Not_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.room_dialog_fragment_notice);
        dialog.setCanceledOnTouchOutside(true);

        window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.CustomEditDialogAnim);
        }
        // A click on rl_root also dismisses, like the close button.
        dialog.findViewById(R.id.rl_close).setOnClickListener(this);
        dialog.findViewById(R.id.rl_root).setOnClickListener(this);
        tv_notice_title = dialog.findViewById(R.id.tv_notice_title);
        tv_notice_content = dialog.findViewById(R.id.tv_notice_content);
        tv_notice_save = dialog.findViewById(R.id.tv_notice_save);
        tv_notice_layout = dialog.findViewById(R.id.tv_notice_layout);
        // Lets the body scroll even while it is not focusable.
        tv_notice_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Fields start read-only; only onTouch or a checkbox click make them editable.
        setFocuse(false);
        tv_notice_save.setOnClickListener(this);
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            // The room counts as owned when the current user id, as text, matches the room id
            // ignoring case. Only then is the save box shown and are touches watched, so other
            // users never reach edit mode.
            String roomId = String.valueOf(PreferenceManager.getInstance().getUserId());
            if (roomId.equalsIgnoreCase(roomManager.getRoomId())) {
                tv_notice_save.setVisibility(View.VISIBLE);
                tv_notice_title.setOnTouchListener(this);
                tv_notice_layout.setOnTouchListener(this);
            }
        }

        return dialog;
    }

    /**
     * Refetches on every resume, so any non-empty server value overwrites that field each time the
     * dialog comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.tv_notice_layout:
                // An unchecked box means read-only, so a first touch enters edit mode.
                if (!tv_notice_save.isChecked()) {
                    setFocuse(true);
                    setSaveState(true);
                }
                // Runs right after the block above, so the same touch is also forwarded. Each
                // touch event the layout receives in edit mode is replayed on the body field as a
                // down/up pair at the same x and y.
                if (tv_notice_save.isChecked()) {
                    setSimulateClick(tv_notice_content, event.getX(), event.getY());
                }
                break;
            case R.id.tv_notice_title:
                if (!tv_notice_save.isChecked()) {
                    setFocuse(true);
                    setSaveState(true);
                }
                // The cursor is shown on press; clicking the box into edit mode hides it again.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tv_notice_title.setCursorVisible(true);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // By the time onClick runs, the CheckBox has already toggled itself. Checked therefore
        // means the user just entered edit mode, and unchecked means they pressed save.
        switch (v.getId()) {
            case R.id.rl_close:
            case R.id.rl_root:
                doDismiss();
                break;
            case R.id.tv_notice_save:
                if (tv_notice_save.isChecked()) {
                    setFocuse(true);
                    tv_notice_title.setCursorVisible(false);
                } else {
                    setFocuse(false);
                    // Each submit sends only when its value was fetched and has changed, so zero,
                    // one or two requests go out.
                    submitNotice();
                    submitNoticeContent();
                    doDismiss();
                }
                //下面属性的设置顺序不能变（依赖）
                setSaveState(tv_notice_save.isChecked());
                break;
            default:
                break;
        }
    }


    /**
     * Sets the checkbox state together with its matching label and colour; onTouch calls it with
     * true to force edit mode without a click.
     */
    private void setSaveState(boolean ischcked) {
        tv_notice_save.setChecked(ischcked);
        tv_notice_save.setText(ischcked ? getActivity().getResources().getString(R.string.voice_room_set_topic_save) : getActivity().getResources().getString(R.string.voice_room_set_topic_edit));
        tv_notice_save.setTextColor(ischcked ? getActivity().getResources().getColor(R.color.white) : getActivity().getResources().getColor(R.color.white50));

    }

    /**
     * 模拟View的点击触摸事件
     *
     * @param view
     * @param x
     * @param y
     */
    private void setSimulateClick(View view, float x, float y) {
        // Builds a down event and an up event one second later at the same point, feeds both
        // straight to the view's onTouchEvent, then recycles them because obtain takes them from a
        // shared pool.
        long downTime = SystemClock.uptimeMillis();
        final MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        downTime += 1000;
        final MotionEvent upEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, x, y, 0);
        view.onTouchEvent(downEvent);
        view.onTouchEvent(upEvent);
        downEvent.recycle();
        upEvent.recycle();
    }

    private void doDismiss() {
        // Skips dismissing when the fragment has no activity or the activity is closing; the
        // keyboard is hidden before the dialog goes.
        if (getActivity() != null && !getActivity().isFinishing()) {
            OtherUtils.hideSoftInputFromWindow(tv_notice_title);
            dismiss();
        }

    }


    /**
     * Toggles both fields together; being focusable in touch mode is what lets a tap give an
     * EditText focus.
     */
    private void setFocuse(boolean focuse) {
        tv_notice_title.setFocusableInTouchMode(focuse);
        tv_notice_title.setFocusable(focuse);
        tv_notice_content.setFocusableInTouchMode(focuse);
        tv_notice_content.setFocusable(focuse);
    }



    private void initData() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            // Requests both fields in one call for the room id; for room 42 the params become
            // room_notice|room_notice_content&uid=42 before ApiUtils builds the URL.
            String params = "room_notice|room_notice_content";
            params += "&uid=" + roomManager.getRoomId();
            String url = ApiUtils.getApiUserInfo(params);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {
                    try {
                        // On a reported error code the fetched values are left unchanged; if no
                        // fetch has succeeded they stay null and both submits send nothing.
                        if (MySingleton.showErrorCode(getActivity(), object))
                            return;
                        User user = JSON.parseObject(object.toString(), User.class);
                        String room_notice = user.getRoom_notice();
                        // Null is stored as empty text, so an owner can still save a first notice;
                        // submitNotice compares against this trimmed form.
                        fetchedNotice = room_notice == null ? "" : room_notice.trim();
                        // Only non-empty values replace the field's text; an empty or missing
                        // value leaves whatever the field already shows.
                        if (room_notice != null && !room_notice.isEmpty() && tv_notice_title != null) {
                            tv_notice_title.setText(String.valueOf(room_notice));
                        }
                        String room_notice_content = user.getRoom_notice_content();
                        fetchedNoticeContent = room_notice_content == null ? "" : room_notice_content.trim();
                        if (room_notice_content != null && !room_notice_content.isEmpty() && tv_notice_content != null) {
                            tv_notice_content.setText(String.valueOf(room_notice_content));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    MySingleton.showVolleyError(getActivity(), volleyError);
                }
            });
            // 5 s initial timeout, up to three retries, and a backoff multiplier of 1.0, so each
            // retry keeps the same timeout.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
            MySingleton.getInstance().addToRequestQueue(jsonRequest);
        }
    }


    private void submitNotice() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            String notice = tv_notice_title.getText().toString().trim();

            HashMap<String, String> map = new HashMap<>();
            // Compares trimmed text to the trimmed fetched value. Fetched "Hi" and typed "Hi "
            // match and send nothing, while clearing the field sends an empty value.
            if (fetchedNotice != null && !(fetchedNotice.equals(notice))) {
                map.put(EDIT_KEY, EDIT_NOTICE);
                map.put(EDIT_VALUE, notice);
                submit(roomManager.getRoomId(), map);
            }
        }
    }

    private void submitNoticeContent() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            String notice = tv_notice_content.getText().toString().trim();
            HashMap<String, String> map = new HashMap<>();
            // Same rule as submitNotice, applied to the body field.
            if (fetchedNoticeContent != null && !(fetchedNoticeContent.equals(notice))) {
                map.put(EDIT_KEY, EDIT_NOTICE_CONTENT);
                map.put(EDIT_VALUE, notice);
                submit(roomManager.getRoomId(), map);
            }
        }
    }

    private void submit(String roomuid, HashMap<String, String> map) {

        // The room id goes into the URL query; the key and value map is sent as the POST form.
        String params = "&id=" + roomuid;
        String URL = ApiUtils.getApiUserSet(params);

        NormalPostRequest normalPostRequest = new NormalPostRequest(URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Success needs no action here; only server error codes are shown.
                    if (MySingleton.showErrorCode(getActivity(), jsonObject)) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        }, map);
        normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
    }
}
