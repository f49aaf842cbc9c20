/*
 * Wraps an LKMessage of type 15 as a voice chat item. Outgoing messages are built from recipient
 * details and later marked as sent or failed from the server's reply, while incoming ones are
 * filled from a push JSON object and stored. showMessage draws a duration label and a speaker icon
 * into the bubble that the base class picks, and a tap on that bubble plays the clip. Playback
 * uses a cache file named after the last path segment of the voice URL, downloading it first when
 * no such file exists, and runs the icon animation until the player reports a stop.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.timchat.utils.FileUtil;
import com.tencent.qcloud.timchat.utils.MediaUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LKVoiceMessage extends Message {
    private static final String TAG = "LKVoiceMessage";


    /**
     * Wraps an existing LKMessage as it is, without setting fields or saving it.
     */
    public LKVoiceMessage(LKMessage lkMessage) {
        this.message = lkMessage;
    }

    /***
     * 发送的消息
     */
    public LKVoiceMessage(String toNickname, String toAvatar, long duration, int uid) {
        // Both msg_uid and to_uid get the recipient uid, and from_uid is the logged-in user.
        // State, timestamp and ids are not set here; they are filled later by
        // setLKVoiceMessageSuccess or setLKVoiceMessageFail.
        message = new LKMessage();
        message.setMsg_uid(uid);
        message.setTo_uid(uid);
        message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        message.setMsg_type(15);
        message.setVoice_duration(duration);
        message.setAvatar(toAvatar);
        message.setNickname(toNickname);
    }

    /**
     * Marks the message as sent before parsing. Any missing key throws a JSONException that is
     * logged, and the message is then marked as failed.
     */
    public void setLKVoiceMessageSuccess(JSONObject jsonObject){
        if(null != message){
            try {
                message.setState(LKMessageStatus.SendSucc);
                // Fields are read one by one from "msg", so any set before a missing key stay set
                // until the catch calls setLKVoiceMessageFail, which overwrites state, timestamp,
                // ids and path.
                message.setServer_msg_id(jsonObject.getJSONObject("msg").getString("msg_id"));
                message.setChat_text_id(jsonObject.getJSONObject("msg").getString("chat_text_id"));
                message.setTimestamp(Long.parseLong(jsonObject.getJSONObject("msg").getString("created_at_ms")));
                // The stored voice path is the server URL, which playVoice later splits to find
                // the cache file name.
                message.setVoice_path(jsonObject.getJSONObject("msg").getJSONObject("data").getString("url"));
                if(jsonObject.getJSONObject("msg").getJSONObject("data").has("coin_log")){
                    // The coin log is keyed by the current user's id as a string, so only this
                    // user's entry is read, if there is one.
                    JSONObject coin_log_json = jsonObject.getJSONObject("msg").getJSONObject("data").getJSONObject("coin_log").optJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId()));
                    if (coin_log_json != null) {
                        Coin_log coin_log = JSON.parseObject(coin_log_json.toString(), Coin_log.class);
                        message.setCoin_log(coin_log);
                        // updateMoney reads has_money and has_coins from this same per-user entry
                        // and sends refresh messages for the current user.
                        updateMoney(coin_log_json, PreferenceManager.getInstance().getUserId());
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
                Log.e(TAG," setLKVoiceMessageSuccess JSONException error");
                setLKVoiceMessageFail();
            }
        }
    }

    public void setLKVoiceMessageFail(){
        if(null != message){
            // A failed send gets a locally generated id, used as both the server id and the chat
            // text id, so equals() can still tell failed messages apart; the emptied voice path
            // makes playVoice return without playing.
            String chattextId = genRanmdomStr();
            message.setState(LKMessageStatus.SendFail);
            message.setTimestamp(System.currentTimeMillis());
            message.setServer_msg_id(chattextId);
            message.setChat_text_id(chattextId);
            message.setVoice_path("");
        }
    }

    /**
     * Builds a message from a server push. save() runs only when every field parsed, so a
     * partly filled message is not stored.
     */
    public LKVoiceMessage(JSONObject data) {
        message = new LKMessage();
        message.setMsg_type(15);
        message.setState(LKMessageStatus.SendSucc);
        try {
            // The same uid fills msg_uid and from_uid, so a pushed message is keyed by its sender.
            message.setMsg_uid(Long.parseLong(data.getString("uid")));
            message.setChat_text_id(data.getString("chat_text_id"));
            message.setNickname(data.getString("nickname"));
            message.setAvatar(data.getString("avatar"));
            message.setServer_msg_id(data.getString("msg_id"));
            message.setTimestamp(Long.parseLong(data.getString("created_at_ms")));
            message.setVoice_path(data.getJSONObject("data").getString("url"));
            // The duration arrives as a string in the nested data object and is shown by
            // showMessage followed by a double-prime mark.
            message.setVoice_duration(Long.parseLong(data.getJSONObject("data").getString("duration")));
            message.setFrom_uid(Long.parseLong(data.getString("uid")));
            message.setTo_uid(Long.parseLong(data.getString("to_uid")));
        }catch (JSONException e){
            e.printStackTrace();
            Log.e(TAG," LKVoiceMessage JSONException error");
            // Returning here skips save(), but the object still exists with whatever fields were
            // set before the failing key.
            return;
        }
        save();
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        // The whole bubble content is rebuilt in code on each call, using the application context
        // for the views.
        LinearLayout linearLayout = new LinearLayout(MyApplication.applicationContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);

        final ImageView mImageView = new ImageView(MyApplication.applicationContext);
        // The same sender check as isSelf picks the right or left icon, and the cast below needs
        // that background to be an AnimationDrawable.
        mImageView.setBackgroundResource(message.getFrom_uid() == PreferenceManager.getInstance().getUserId() ? R.drawable.right_voice : R.drawable.left_voice);
        final AnimationDrawable frameAnimation = (AnimationDrawable) mImageView.getBackground();

        TextView textView = new TextView(MyApplication.applicationContext);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTextColor(MyApplication.applicationContext.getResources().getColor(isSelf() ? R.color.white : R.color.black));
        String duration_name = message.getVoice_duration() + "″";
        textView.setText(duration_name);

        // The icon is 14dp wide and 18dp tall, converted with the passed context's display
        // metrics; at density 2.0 that gives 28 by 36 pixels. The margins of 10 below are raw
        // pixels.
        int valueDp18 = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics());
        int valueDp14 = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
                valueDp14, valueDp18);

        // Own messages put the text first and the icon after it with a left margin, while others
        // put the icon first and give the text the margin.
        if (message.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
            linearLayout.addView(textView);
            imageViewParams.setMargins(10, 0, 0, 0);
            mImageView.setLayoutParams(imageViewParams);
            linearLayout.addView(mImageView);
        } else {
            mImageView.setLayoutParams(imageViewParams);
            linearLayout.addView(mImageView);
            layoutParams.setMargins(10, 0, 0, 0);
            textView.setLayoutParams(layoutParams);
            linearLayout.addView(textView);
        }
        // clearView removes children and the click listener left in the bubble before the new
        // layout and listener are added.
        clearView(viewHolder);
        getBubbleView(viewHolder).addView(linearLayout);
        getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The voice path is read at tap time, so a path set afterwards by
                // setLKVoiceMessageSuccess is the one played.
                playVoice(frameAnimation, message.getVoice_path());
            }
        });
        // Order matters: showPayStatus can hide the error and sending indicators that showStatus
        // just set.
        showStatus(viewHolder);
        showPayStatus(viewHolder);
    }

    /**
     * The context must be a ChatActivity; any other context makes the cast throw
     * ClassCastException.
     */
    @Override
    public void repeat(Context context) {
        ((ChatActivity) context).repeatMessage(this);
    }

    @Override
    public String getSummary() {
        return MyApplication.applicationContext.getString(R.string.summary_voice);
    }

    @Override
    public void save() {
        // Inserts the wrapped LKMessage; the push constructor calls this itself only after every
        // field parsed.
        ChatRepository.getInstance().insertMessages(message);
    }

    private void playVoice(final AnimationDrawable frameAnimation, final String voice_path) {
        // A null path shows a toast saying this version does not support old data, while an empty
        // path, as set on failure, returns silently.
        if (voice_path == null) {
            ToastUtils.getInstance().showToast(MyApplication.applicationContext, "该版本不支持旧版数据");
            return;
        }
        if (voice_path.equals("")) {
            return;
        }
        boolean isCache = false;
        String[] paths = voice_path.split("/");
        if (paths.length < 4) {
            return;
        }
        final String filename = paths[paths.length - 1];
        final String filePath = FileUtil.getCacheFilePath(filename);
        File newFile = new File(filePath);
        // Any existing file with that name counts as cached and is played without downloading.
        if (newFile.exists()) {
            isCache = true;
        }
        if (isCache) {
            playLocalVoice(frameAnimation, filePath);
        } else {
            // Only the part after the host name is kept, and getFullImgFileNameUrl turns it into
            // the download URL.
            String cutVoicePath = OtherUtils.getUrlAfterHostName(voice_path);
            String url =  OtherUtils.getFullImgFileNameUrl(cutVoicePath);
            OkHttpUtils.get().url(
                    url).build()
                    .execute(new FileCallBack(FileUtil.getCache(), filename) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failed download only shows the no-network toast and does not
                            // retry.
                            ToastUtils.getInstance().showToast(MyApplication.applicationContext, MyApplication.applicationContext.getString(R.string.no_network_tips));
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            // Plays the path computed before the download rather than the returned
                            // File.
                            playLocalVoice(frameAnimation, filePath);
                        }

                    });
        }
    }

    private void playLocalVoice(final AnimationDrawable frameAnimation, String filePath) {
        try {
            // Playback starts before the animation, and the stop listener is set afterwards; any
            // exception is only printed.
            MediaUtil.getInstance().play(filePath);
            frameAnimation.start();
            MediaUtil.getInstance().setEventListener(new MediaUtil.EventListener() {
                @Override
                public void onStop() {
                    frameAnimation.stop();
                    // Going back to frame 0 leaves the icon on its first frame when idle.
                    frameAnimation.selectDrawable(0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
