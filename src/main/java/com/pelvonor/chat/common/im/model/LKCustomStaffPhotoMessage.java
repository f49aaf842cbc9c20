/*
 * Wraps a type-18 photo message (an LKMessage) and renders it as a thumbnail in a chat bubble. An
 * outgoing photo is built from a nickname, avatar and peer id, and later completed by
 * setLKCustomPhotoSuccess or setLKCustomPhotoFail. An incoming photo is parsed from JSON and saved
 * at once. showMessage inflates the photo layout, binds the view fields and loads the thumbnail
 * sized from the image's bounds. It also opens PhotoViewerActivity on tap and shows upload
 * progress while the message is Sending. loadThumbnailImage, refreshStatus and setSizeWithBounds
 * read the view fields, so they only work after showMessage has bound them.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.emoji.BitmapDecoder;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.imageView.MsgThumbImageView;
import com.pelvonor.chat.common.util.ImageUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomStaffPhotoMessage extends Message {

    private static final String TAG = "LKCustomStaffPhotoMessage";

    private Context mContext;

    //Thumb fields
    private MsgThumbImageView thumbnail;
    /**
     * Shown only while the message state is Sending; refreshStatus switches all three together.
     */
    private View progressCover;
    private ProgressBar progressBar;
    private TextView progressLabel;

    /**
     * Wraps an existing LKMessage as it is; nothing is parsed or saved.
     */
    public LKCustomStaffPhotoMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * 客服发送图片
     * @param nickname 用户昵称
     * @param avatar  用户头像
     * @param to_uid   用户id
     */
    public LKCustomStaffPhotoMessage(String nickname, String avatar, int to_uid) {
        // msg_uid is the peer's id, like to_uid, and from_uid is the current user. State,
        // timestamp and server ids stay unset until the success or fail callback fills them in and
        // saves.
        this.message = new LKMessage();
        message.setMsg_uid(to_uid);
        message.setTo_uid(to_uid);
        message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        message.setMsg_type(18);
        message.setAvatar(avatar);
        message.setNickname(nickname);
    }

    //用户发送图片后的回调处理
    public void setLKCustomPhotoSuccess(JSONObject result){
        if(this.message != null){
            try {
                // The state becomes SendSucc before any field is parsed. If a key under "msg" is
                // missing, the JSONException path marks the message as failed and saves it. A
                // non-numeric created_at_ms throws NumberFormatException, which this catch does
                // not handle.
                message.setState(LKMessageStatus.SendSucc);
                message.setTimestamp(Long.parseLong(result.getJSONObject("msg").getString("created_at_ms")));
                message.setServer_msg_id(result.getJSONObject("msg").getString("msg_id"));
                message.setChat_text_id(result.getJSONObject("msg").getString("chat_text_id"));
                message.setPhoto(JSON.parseObject(result.getJSONObject("msg").getJSONObject("data").toString(), Photo.class));
                save();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, " setLKCustomPhotoSuccess JSONException error");
                setLKCustomPhotoFail();
            }
        }
    }

    /**
     * Uses the local time and one random string as both server_msg_id and chat_text_id, so the
     * failed row still has ids when saved. The photo is replaced by a fresh Photo; if its filename
     * is empty, refreshStatus shows the error marker for SendFail.
     */
    public void setLKCustomPhotoFail(){
        if(this.message != null){
            String randomString = genRanmdomStr();
            message.setState(LKMessageStatus.SendFail);
            message.setTimestamp(System.currentTimeMillis());
            message.setServer_msg_id(randomString);
            message.setChat_text_id(randomString);
            message.setPhoto(new Photo());
            save();
        }
    }



    /**
     * Incoming photo: the sender's uid serves as both msg_uid and from_uid. Cover and filename are
     * cut to the part after the host name, and loadThumbnailImage resolves them again through
     * OtherUtils.getFileUrl. A JSONException leaves the message partly filled and unsaved.
     */
    public LKCustomStaffPhotoMessage(JSONObject lkPrivatePhotoMessage) {
        message = new LKMessage();
        message.setState(LKMessageStatus.SendSucc);
        message.setMsg_type(18);
        try {
            message.setTimestamp(Long.parseLong(lkPrivatePhotoMessage.getString("created_at_ms")));
            message.setServer_msg_id(lkPrivatePhotoMessage.getString("msg_id"));
            message.setChat_text_id(lkPrivatePhotoMessage.getString("chat_text_id"));
            message.setMsg_uid(Long.parseLong(lkPrivatePhotoMessage.getString("uid")));
            message.setFrom_uid(Long.parseLong(lkPrivatePhotoMessage.getString("uid")));
            message.setTo_uid(Long.parseLong(lkPrivatePhotoMessage.getString("to_uid")));
            message.setNickname(lkPrivatePhotoMessage.getString("nickname"));
            message.setAvatar(lkPrivatePhotoMessage.getString("avatar"));
            Photo photo = JSON.parseObject(lkPrivatePhotoMessage.getJSONObject("data").toString(), Photo.class);
            photo.setCover(OtherUtils.getUrlAfterHostName(photo.getCover()));
            photo.setFilename(OtherUtils.getUrlAfterHostName(photo.getFilename()));
            message.setPhoto(photo);
            save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " LKCustomPrivatePhotoMessage JSONException error");
        }
    }

    /**
     * May be null; showMessage and refreshStatus check before reading the filename.
     */
    public Photo getPhoto() {
        return message.getPhoto();
    }

    public Coin_log getCoin_log() {
        return message.getCoin_log();
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        RelativeLayout bubbleView = getBubbleView(viewHolder);
        // With a root given, View.inflate attaches the layout to bubbleView, so the lookups below
        // find the thumb views inside the bubble.
        View  photoView = View.inflate(context, R.layout.nim_message_item_private_photo, bubbleView);
        thumbnail = (MsgThumbImageView) photoView.findViewById(R.id.message_item_thumb_thumbnail);
        progressCover = photoView.findViewById(R.id.message_item_thumb_progress_cover);
        progressBar = (ProgressBar) photoView.findViewById(R.id.message_item_thumb_progress_bar);
        progressLabel = (TextView) photoView.findViewById(R.id.message_item_thumb_progress_text);
        mContext = context;
        // With no photo or an empty filename, the default image is shown and no click listener is
        // set, so tapping never opens the viewer with an empty path.
        String path = "";
        if (getPhoto() != null) {
            path = getPhoto().getFilename();
        }
        if(!TextUtils.isEmpty(path)){
            loadThumbnailImage(path);
            getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(context);
                }
            });
        }else{
            loadThumbnailImage(null);
        }
        // refreshStatus runs after showStatus, so its settings for the error and sending views are
        // the ones that remain.
        showStatus(viewHolder);
        refreshStatus(viewHolder,context);
        showPayStatus(viewHolder);
        // The photo appears in the bubble, so the separate system-message line is hidden.
        viewHolder.systemMessage.setVisibility(View.GONE);

    }

    /**
     * The context must be a ChatActivity; any other context makes the cast throw
     * ClassCastException.
     */
    @Override
    public void repeat(Context context) {
        ((ChatActivity)context).repeatMessage(this);
    }

    /**
     * The error marker is decided here only when a photo exists with an empty filename: visible
     * for SendFail, hidden otherwise. While Sending, the progress views are shown and ChatActivity
     * is given a callback that updates the percentage label.
     */
    private void refreshStatus(final ChatAdapter.ViewHolder viewHolder, final Context context) {

        if(getPhoto() != null){
            if(TextUtils.isEmpty(getPhoto().getFilename())){
                if (message.getState() == LKMessageStatus.SendFail) {
                    viewHolder.error.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.error.setVisibility(View.GONE);
                }

            }
        }

        if (message.getState() == LKMessageStatus.Sending) {
            progressCover.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressLabel.setVisibility(View.VISIBLE);
            ((ChatActivity) context).setUploadProgressCallBack(new ChatActivity.UploadProgressCallBack() {
                @Override
                public void onUploadProgressCallBack(long currentSize, long totalSize) {
                    // The float cast makes the division fractional. For example, 512 of 2048 bytes
                    // gives 0.25, not the long quotient 0.
                    progressLabel.setText(StringUtil.getPercentString((float) currentSize / totalSize));
                    viewHolder.error.setVisibility(View.GONE);
                    viewHolder.sending.setVisibility(View.GONE);
                }
            });
            viewHolder.error.setVisibility(View.GONE);
            viewHolder.sending.setVisibility(View.GONE);
        } else {
            progressCover.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressLabel.setVisibility(View.GONE);
        }
    }


    /**
     * A null path shows the default drawable. Otherwise the path is resolved to a file URL; if a
     * local file exists there, the thumbnail is sized from its decoded bounds before loading.
     */
    private void loadThumbnailImage(String path) {
        if (path == null) {
            thumbnail.loadAsResource(R.drawable.nim_image_default, maskBg());
        } else {
            String thumbPath = OtherUtils.getFileUrl(path);

            if(new File(thumbPath).exists()){
                setImageSize(thumbPath);
            }
            if (thumbPath != null) {
                // The max edge is passed for both width and height. On success the callback
                // resizes the thumbnail again to the bounds of the loaded image.
                thumbnail.loadAsPath(thumbPath, message.getServer_msg_id(), getImageMaxEdge(), getImageMaxEdge(), maskBg(),
                        new MsgThumbImageView.Callback() {
                            @Override
                            public void success(final int[] bounds) {
                                setSizeWithBounds(bounds);

                            }
                        });
            } else {
                // failed
                thumbnail.loadAsResource(R.drawable.nim_image_default, maskBg());

            }
        }
    }

    /**
     * Decodes only the dimensions of the local file; null bounds leave the layout unchanged.
     */
    private void setImageSize(String thumbPath){
        int[] bounds = null;
        if (thumbPath != null) {
            bounds = BitmapDecoder.decodeBound(new File(thumbPath));
        }
        setSizeWithBounds(bounds);
    }


    /**
     * bounds[0] is the width and bounds[1] the height. getThumbnailDisplaySize fits them between
     * getImageMinEdge and getImageMaxEdge, and the result is written to the thumbnail's layout
     * params.
     */
    private void setSizeWithBounds(int[] bounds){
        if(bounds != null){
            ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], getImageMaxEdge(), getImageMinEdge());
            setLayoutParams(imageSize.width, imageSize.height, thumbnail);
        }
    }

    private int maskBg() {
        return R.drawable.nim_message_item_round_bg;
    }

    /**
     * A fraction of the screen width, truncated: on a 1080 px wide screen, 1080 × 0.515625 =
     * 556.875, which gives 556.
     */
    public static int getImageMaxEdge() {
        return (int) (0.515625 * ScreenUtil.screenWidth);
    }

    /**
     * On a 1080 px wide screen, 1080 × 0.2375 = 256.5, which gives 256.
     */
    public static int getImageMinEdge() {
        return (int) (0.2375 * ScreenUtil.screenWidth);
    }

    /**
     * Edits each view's existing LayoutParams, so every view passed in must already have params,
     * as the inflated thumbnail does.
     */
    protected void setLayoutParams(int width, int height, View... views) {
        for (View view : views) {
            ViewGroup.LayoutParams maskParams = view.getLayoutParams();
            maskParams.width = width;
            maskParams.height = height;
            view.setLayoutParams(maskParams);
        }

    }

    @Override
    public String getSummary() {
        return "[图片]";
    }

    /**
     * Called by the incoming constructor and by both send callbacks; the outgoing constructor does
     * not save.
     */
    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

    //点击图片打开聊天图片查看
    private void onItemClick(Context context) {
        startPhotoListActivity(getPhoto().getFilename(), context);
    }
    /**
     * Passes a one-element list under "photo_list" and "id" 0. "uid" is the current user's id for
     * the user's own message, otherwise the sender's.
     */
    private void startPhotoListActivity(String photoList_str, Context context){
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        ArrayList<String> photoList = new ArrayList<>();
        photoList.add(photoList_str);
        intent.putStringArrayListExtra("photo_list", photoList);
        intent.putExtra("id", 0);
        intent.putExtra("uid", isSelf() ? Integer.valueOf(PreferenceManager.getInstance().getUserId()) : Integer.valueOf(getSender()));
        context.startActivity(intent);

    }
}
