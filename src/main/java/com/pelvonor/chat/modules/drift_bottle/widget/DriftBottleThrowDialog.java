/*
 * Lets the user write and send a new drift bottle. It reuses a title-bar layout: the back image,
 * divider and right image are hidden, the left text becomes cancel and the right text becomes the
 * send button. A text watcher keeps the text at 60 characters and turns the send label blue once
 * there is text. Taps on the content area are replayed onto the edit text. Send posts the text to
 * the server. On success it hides the keyboard, asks the host DriftBottleActivity to animate and
 * reload, and then dismisses.
 */
package com.pelvonor.chat.modules.drift_bottle.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvonor.chat.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.drift_bottle.DriftBottleActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class DriftBottleThrowDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private boolean isDayTime;
    private EditText mBottleEdit;
    private TextView mThrowBottle;
    private RelativeLayout mContentLayout;
    private String bg_url;

    public DriftBottleThrowDialog(Context context, boolean isDayTime, String bg_url) {
        // Uses the dialoginput style rather than the dialog style used by the other bottle
        // dialogs.
        super(context, R.style.dialoginput);
        View view = getLayoutInflater().inflate(R.layout.activity_drift_bottle_throw_bottle, null);
        super.setContentView(view);
        mContext = context;
        this.isDayTime = isDayTime;
        this.bg_url = bg_url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.top_left_back_img).setVisibility(View.GONE);
        findViewById(R.id.head_line).setVisibility(View.GONE);
        // The title bar is made transparent so the background image set at the end of onCreate
        // shows behind it.
        findViewById(R.id.floatTop).setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        TextView top_left_back = (TextView) findViewById(R.id.top_left_back_text);
        top_left_back.setText(mContext.getResources().getString(R.string.drift_bottle_cancle));
        findViewById(R.id.backBtn).setOnClickListener(this);
        TextView mDialogTitle = (TextView) findViewById(R.id.title);
        mDialogTitle.setText(mContext.getResources().getString(R.string.drift_bottle_throw_bottle));
        findViewById(R.id.top_right_img).setVisibility(View.GONE);

        mThrowBottle = (TextView) findViewById(R.id.top_right_text);
        mThrowBottle.setText(mContext.getResources().getString(R.string.drift_bottle_throw_out));
        // The send label starts grey and is recoloured by the text watcher below.
        mThrowBottle.setTextColor(mContext.getResources().getColor(R.color.black9));
        findViewById(R.id.rightBtn).setOnClickListener(this);
        mBottleEdit = (EditText) findViewById(R.id.drift_bottle_throw_edittext);
        mContentLayout = (RelativeLayout) findViewById(R.id.drift_bottle_throw_layout);
        mBottleEdit.addTextChangedListener(new TextWatcher() {
            private int selectionEnd;
            private int selectionStart;
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps the text seen before the edit. afterTextChanged compares its length with
                // the 60-character limit.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = mBottleEdit.getSelectionStart();
                selectionEnd = mBottleEdit.getSelectionEnd();

                // Over the limit, this removes the range from one before the cursor start to the
                // cursor end. For example, typing a 61st character at the end puts the cursor at
                // 61, so chars 60 to 61 are deleted and 60 remain. The text is then written back
                // and the cursor moved to the end.
                if (temp.length() > 60) {
                    ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.drift_bottle_edit_bottle_max_60));
                    s.delete(selectionStart - 1, selectionEnd);
                    mBottleEdit.setText(s);
                    mBottleEdit.setSelection(s.length());

                }
                // Runs after any trimming, so the colour reflects the final text: blue when
                // non-empty, grey when empty.
                mThrowBottle.setTextColor(s.toString().length() > 0 ? mContext.getResources().getColor(R.color.blue) : mContext.getResources().getColor(R.color.black9));
            }
        });
        // Forward a tap anywhere on the content area to the edit text
        mContentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Builds a synthetic down event now and an up event 1000 ms later at the touch
                // point. It feeds both to the edit text so a tap anywhere in the area acts on the
                // field, then recycles both events back to the pool.
                long downTime = SystemClock.uptimeMillis();
                MotionEvent downEvent1 = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0);
                long downTime2 = downTime + 1000;
                MotionEvent upEvent1 = MotionEvent.obtain(downTime2, downTime2, MotionEvent.ACTION_UP, event.getX(), event.getY(), 0);
                mBottleEdit.onTouchEvent(downEvent1);
                mBottleEdit.onTouchEvent(upEvent1);
                downEvent1.recycle();
                upEvent1.recycle();
                // Returning false leaves the touch unconsumed, so the layout's normal handling
                // still runs.
                return false;
            }
        });


        // Night mode recolours the editor text, cancel label and title, and swaps in the night
        // content background.
        if (!isDayTime) {
            mBottleEdit.setTextColor(mContext.getResources().getColor(R.color.black3));
            top_left_back.setTextColor(mContext.getResources().getColor(R.color.whiteE));
            mDialogTitle.setTextColor(mContext.getResources().getColor(R.color.white));
            mContentLayout.setBackgroundResource(R.drawable.drift_bottle_content_night_bg);
        }
        // Without a URL, the layout's default background is kept.
        if (bg_url != null) {
            OtherUtils.displayImage(mContext, bg_url, (ImageView) findViewById(R.id.drift_bottle_throw_bg));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightBtn:
                String content = mBottleEdit.getText().toString();
                // Text that is only whitespace is rejected with a toast and is not sent.
                if (content != null && !content.trim().isEmpty()) {
                    doThrow(content);
                } else {
                    ToastUtils.getInstance().showToast(mContext, "请输入你想说的话", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.backBtn:
                dismiss();
                break;
        }
    }

    /**
     * Posts the text as the form field "content". NormalPostRequest delivers the reply as a
     * JSONObject.
     */
    private void doThrow(String mContent) {
        String url = ApiUtils.getApiBottleSend();
        HashMap<String, String> maps = new HashMap<>();
        maps.put("content", mContent);

        NormalPostRequest jsonObjectRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The keyboard is hidden on every response, before any checks.
                    OtherUtils.hideSoftInputFromWindow(mBottleEdit);
                    // org.json throws if "status" is missing. That jumps to the catch block and
                    // skips the success path.
                    response.getString("status");
                    // On success the host activity plays the throw animation and then reloads its
                    // data, and only then does the dialog close. If the host is not a
                    // DriftBottleActivity, the dialog stays open.
                    if (!MySingleton.showErrorCode(mContext, response)) {
                        if (mContext instanceof DriftBottleActivity) {
                            ((DriftBottleActivity) mContext).throwOneBottleAnimation();
                            ((DriftBottleActivity) mContext).initData();
                            dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure a toast is shown and the dialog stays open with the text
                // intact, so the user can send again.
                ToastUtils.getInstance().showToast(mContext, "发送失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        },
                maps
        );
        // 5-second timeout with no retries, so a slow reply does not send the bottle again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        // The request goes onto the app-wide Volley queue, and its callbacks run later.
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    @Override
    public void onBackPressed() {
        // Only the default Dialog behaviour runs, which cancels and closes the dialog.
        super.onBackPressed();
    }
}
