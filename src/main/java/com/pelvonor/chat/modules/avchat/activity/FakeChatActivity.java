/*
 * Fills the call views from the FakeAVChatInfo extra, then rings through the shared
 * AVChatSoundPlayer and arms a one-minute finish on a Handler. Every exit path only calls finish.
 * onDestroy clears the Handler's pending work and stops the tone, so no path leaves a ring or a
 * timer behind the closed screen.
 */
package com.pelvonor.chat.modules.avchat.activity;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.FakeAVChatInfo;
import com.pelvonor.chat.modules.avchat.AVChatSoundPlayer;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * The server's video-call invitation (extra "fake_avchat_data", a FakeAVChatInfo): it rings like
 * an incoming call from that user, with their price per minute and the invitation text. Answering
 * places a real video call to them; declining, or a minute without an answer, closes it.
 */
public class FakeChatActivity extends BaseActivity {

    private static final long RING_TIMEOUT_MS = 60 * 1000;

    private final Handler handler = new Handler();
    private FakeAVChatInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        info = (FakeAVChatInfo) getIntent().getSerializableExtra("fake_avchat_data");
        // Without the extra there is nothing to show, so the screen closes before inflating any
        // view; info stays null, so onDestroy skips stopping the shared player.
        if (info == null) {
            finish();
            return;
        }
        setSwipeBackEnable(false);
        hideStatusBar();
        setContentView(R.layout.r_activity_fake_chat);

        ((SimpleDraweeView) findViewById(R.id.sdv_fake_avatar)).setImageURI(OtherUtils.getFileUrl(info.getAvatar()));
        ((TextView) findViewById(R.id.tv_fake_nickname)).setText(info.getNickname());
        // Together with the min below, this clamps the level into the icon array: with 10 icons,
        // -3 shows icon 0 and 15 shows icon 9.
        int level = Math.max(0, info.getLive_level());
        ((ImageView) findViewById(R.id.iv_fake_level)).setImageResource(ImageRes.imageLiveLevelRes[Math.min(level, ImageRes.imageLiveLevelRes.length - 1)]);
        ((TextView) findViewById(R.id.tv_fake_content)).setText(info.getContent());
        ((TextView) findViewById(R.id.tv_fake_price)).setText(info.getVideo_chat_price() + "金币/分钟");

        findViewById(R.id.tv_fake_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_fake_receive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Silences the ring before the real call is requested.
                AVChatSoundPlayer.instance().stop();
                AVChatController.getInstance().startVideoChat(FakeChatActivity.this, String.valueOf(info.getUid()), CreateInType.AVCHAT.getValue(), null);
                finish();
            }
        });

        AVChatSoundPlayer.instance().setStreamType(AudioManager.STREAM_RING);
        AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.RING);
        // This Handler was built on the creating thread's looper and is cleared in onDestroy, so
        // an earlier finish leaves no late callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, RING_TIMEOUT_MS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (info != null) {
            AVChatSoundPlayer.instance().stop();
        }
        super.onDestroy();
    }
}
