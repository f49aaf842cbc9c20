/*
 * Shows a new-message notice over the lock screen, turning the screen on and dismissing the
 * keyguard through window flags. A count extra sets the notice text both at creation and when a
 * later intent arrives. A tap on the root view opens ChatActivity for the identify extra, while
 * the close icon finishes. A bright-screen wake lock is taken only in onNewIntent, dropped in
 * onStop, taken again in onStart if one was held, and dropped in onDestroy.
 */
package com.pelvonor.chat.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;

public class LockPushActivity extends Activity implements View.OnClickListener {
    private ImageView imageView_close;

    private TextView textView_close;

    private PowerManager.WakeLock mWakeLock;

    /**
     * Set in onStop when a wake lock was held, so onStart knows to take it again once the activity
     * is visible again.
     */
    private boolean mReacquireWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_push);
        imageView_close = findViewById(R.id.iv_close);
        textView_close = findViewById(R.id.tv_msg);
        imageView_close.setOnClickListener(this);

        if (getIntent() != null && getIntent().hasExtra("count")) {
            // If the intent lacks a count extra, the layout's own text stays; getIntExtra falls
            // back to 0 when the extra is not an int.
            int count = getIntent().getIntExtra("count", 0);
            String text = "您收到了" + count + "条" + getString(R.string.application_name) + "新消息";
            textView_close.setText(text);
        }
        findViewById(R.id.root).setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        acquireWakeLock();
        // setIntent makes getIntent() in onClick return this intent, so "identify" comes from the
        // newest notice.
        setIntent(intent);
        if (intent != null && intent.hasExtra("count")) {
            int count = intent.getIntExtra("count", 0);
            String text = "您收到了" + count + "条" + getString(R.string.application_name) + "新消息";
            textView_close.setText(text);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (mReacquireWakeLock) {
            mReacquireWakeLock = false;
            acquireWakeLock();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records whether a lock was held before release clears mWakeLock. For example,
        // onNewIntent acquires, onStop sets the flag to true and releases, and the next onStart
        // acquires again and clears the flag.
        mReacquireWakeLock = mWakeLock != null;
        releaseWakeLock();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.root:
                if (getIntent() != null && getIntent().hasExtra("identify")) {
                    String im_id = getIntent().getStringExtra("identify");
                    final Intent chatIntent = new Intent(MyApplication.applicationContext, ChatActivity.class);
                    chatIntent.putExtra("identify", im_id);
                    // CLEAR_TOP with SINGLE_TOP makes an existing ChatActivity in the task come to
                    // the front and receive the intent through onNewIntent instead of a second
                    // copy being created; this notice is not finished here.
                    chatIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(chatIntent);
                }
                break;
            default:
                break;
        }
    }

    public void acquireWakeLock() {
        // Creates and acquires only when no lock is held, so repeated new intents never stack
        // locks; acquire() without a timeout holds until releaseWakeLock.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SmsSyncService.sync() wakelock.");
            mWakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        // Clearing the field lets the next acquireWakeLock create a fresh lock and keeps a second
        // release call from touching an already released one.
        mWakeLock = null;
    }
}
