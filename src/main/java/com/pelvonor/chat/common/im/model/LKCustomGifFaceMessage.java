/*
 * Models a chat message that carries a GIF face, kept in the inherited LKMessage with type code
 * 16, and draws it as a thumbnail that opens a photo viewer when tapped. An outgoing message is
 * built from the recipient's details and then completed by setLKCustomGifFaceSuccess or
 * setLKCustomGifFaceFail, both of which end in save. An incoming message is parsed and saved in
 * the JSON constructor. showMessage inflates the photo layout and stores its thumbnail and
 * progress views in fields, then loadThumbnailImage sizes and loads the image and refreshStatus
 * drives the upload overlay through those same fields, so both must run after the views are looked
 * up.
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
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomGifFaceMessage extends Message {
    private static final String TAG = LKCustomGifFaceMessage.class.getSimpleName();

    /**
     * View references from the latest showMessage call. The load callback and the upload progress
     * callback read these fields, so they act on whichever row this message was last bound to.
     */
    private MsgThumbImageView thumbnail;
    private View progressCover;
    private ProgressBar progressBar;
    private TextView progressLabel;

    /**
     * Wraps an existing LKMessage as is; no field is set and nothing is saved.
     */
    public LKCustomGifFaceMessage(LKMessage message) {
        super();
        this.message = message;
    }

    /**
     * Builds an outgoing GIF message. msg_uid and to_uid both take toUid, from_uid is the current
     * user, and nickname and avatar are the recipient's. State, ids and timestamp stay unset until
     * a success or fail call, and nothing is saved here.
     */
    public LKCustomGifFaceMessage(String to_nickname,String to_avatar,int toUid,String gif_file_name) {
        super();
        message = new LKMessage();
        message.setMsg_uid(toUid);
        message.setTo_uid(toUid);
        message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        message.setMsg_type(16);
        message.setGif_file_name(gif_file_name);
        message.setAvatar(to_avatar);
        message.setNickname(to_nickname);
    }


    //发送成功时
    public void setLKCustomGifFaceSuccess(JSONObject result) {
        if (this.message != null) {
            // State becomes SendSucc before any field is read. If a JSONException follows, the
            // message is stored through the failure path instead.
            try {
                this.message.setState(LKMessageStatus.SendSucc);
                // created_at_ms arrives as a string, e.g. "12345" becomes 12345L. A non-numeric
                // value throws NumberFormatException, which the JSONException handler below does
                // not catch.
                this.message.setTimestamp(Long.parseLong(result.getJSONObject("msg").getString("created_at_ms")));
                this.message.setServer_msg_id(result.getJSONObject("msg").getString("msg_id"));
                this.message.setChat_text_id(result.getJSONObject("msg").getString("chat_text_id"));

                // coin_log is optional for GIFs. When present, its entries are keyed by user id as
                // a string, and only the current user's entry is read, if there is one.
                JSONObject data = result.getJSONObject("msg").optJSONObject("data");
                if (data != null && data.has("coin_log")) {
                    JSONObject coin_log = result.getJSONObject("msg").getJSONObject("data").getJSONObject("coin_log").optJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId()));
                    if (coin_log != null) {
                        // The same entry is used twice: fastjson maps it onto Coin_log for the
                        // stored message, and the raw JSONObject goes to updateMoney with the
                        // current user's id.
                        Coin_log res_coin_log = JSON.parseObject(coin_log.toString(),Coin_log.class);
                        this.message.setCoin_log(res_coin_log);
                        updateMoney(coin_log,PreferenceManager.getInstance().getUserId());
                    }
                }
                // Reached only once every field above is set; on a JSONException the catch hands
                // over to setLKCustomGifFaceFail, which saves instead.
                save();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG,"setLKCustomGifFaceSuccess JSONException error");
                setLKCustomGifFaceFail();
            }
        }
    }


    //发送失败时
    public void setLKCustomGifFaceFail() {
        // A single random string from genRanmdomStr fills both server_msg_id and chat_text_id, and
        // the device clock gives the timestamp, so a failed message is stored with ids and a time.
        if (this.message != null) {
            String serverMsgId = genRanmdomStr();
            this.message.setState(LKMessageStatus.SendFail);
            this.message.setTimestamp(System.currentTimeMillis());
            this.message.setServer_msg_id(serverMsgId);
            this.message.setChat_text_id(serverMsgId);
            save();
        }
    }

    //收到消息时
    public LKCustomGifFaceMessage(JSONObject message) {
        super();
        // The parameter is also named message, so the field has to be reached as this.message; the
        // bare name here means the incoming JSON.
        this.message = new LKMessage();
        this.message.setMsg_type(16);
        this.message.setState(LKMessageStatus.SendSucc);
        // A missing key raises JSONException, which is only logged. The message then keeps the
        // fields set before the failing key, and save is skipped. msg_uid and from_uid both take
        // the sender's uid.
        try {
            this.message.setServer_msg_id(message.getString("msg_id"));
            this.message.setChat_text_id(message.getString("chat_text_id"));
            this.message.setTimestamp(Long.parseLong(message.getString("created_at_ms")));
            this.message.setMsg_uid(Long.parseLong(message.getString("uid")));
            this.message.setFrom_uid(Long.parseLong(message.getString("uid")));
            this.message.setTo_uid(Long.parseLong(message.getString("to_uid")));
            this.message.setNickname(message.getString("nickname"));
            this.message.setAvatar(message.getString("avatar"));

            String file_name = message.getJSONObject("data").getString("file_name");
            // The stored GIF name is the value returned by OtherUtils.getUrlAfterHostName, not the
            // raw file_name from the payload.
            file_name = OtherUtils.getUrlAfterHostName(file_name);
            this.message.setGif_file_name(file_name);
            save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG,"LKCustomGifFaceMessage JSONException error");
        }
    }


    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        RelativeLayout bodyViewGroup = getBubbleView(viewHolder);
        // With a non-null root, View.inflate attaches the layout to bodyViewGroup and returns that
        // root, so the lookups below search the whole bubble.
        View contentView = View.inflate(context, R.layout.nim_message_item_private_photo, bodyViewGroup);
        thumbnail = (MsgThumbImageView) contentView.findViewById(R.id.message_item_thumb_thumbnail);
        progressCover = contentView.findViewById(R.id.message_item_thumb_progress_cover);
        progressBar = (ProgressBar) contentView.findViewById(R.id.message_item_thumb_progress_bar);
        progressLabel = (TextView) contentView.findViewById(R.id.message_item_thumb_progress_text);

        // The bubble background is cleared only on the side where this message is drawn: the right
        // for the current user, the left otherwise.
        if (message.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
            viewHolder.rightMessage.setBackgroundResource(R.color.transparent);
        } else {
            viewHolder.leftMessage.setBackgroundResource(R.color.transparent);
        }

        final String path = message.getGif_file_name();

        // A click handler is added only for a non-empty name. An empty or null name shows the
        // default drawable, and tapping does nothing here.
        if (!TextUtils.isEmpty(path)) {
            loadThumbnailImage(path, context);
            bodyViewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PhotoViewerActivity.class);
                    ArrayList<String> straList = new ArrayList<>();
                    // The name is read again when the tap happens rather than taken from path, so
                    // the viewer gets the current value. The list holds one entry, and id is 0.
                    straList.add(message.getGif_file_name());
                    intent.putStringArrayListExtra("photo_list", straList);
                    intent.putExtra("id", 0);
                    intent.putExtra("uid",isSelf() ? Integer.valueOf(PreferenceManager.getInstance().getUserId()) : Integer.valueOf(getSender()));
                    context.startActivity(intent);
                }
            });
        } else {
            loadThumbnailImage(null, context);
        }

        // refreshStatus runs after showStatus because it may hide the error and sending indicators
        // again for a message in the Sending state.
        showStatus(viewHolder);
        refreshStatus(viewHolder,context);
        showPayStatus(viewHolder);
        viewHolder.systemMessage.setVisibility(View.GONE);

    }

    /**
     * The context must be a ChatActivity, or the cast throws ClassCastException.
     */
    @Override
    public void repeat(Context context) {
        ChatActivity chatActivity = (ChatActivity) context;
        chatActivity.repeatMessage(this);
    }

    @Override
    public String getSummary() {
        return "[表情]";
    }

    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

    /**
     * The error indicator is changed here only when there is no GIF name; otherwise it is left as
     * it was. The progress overlay shows only in the Sending state, and then this message
     * registers its own upload callback on the ChatActivity.
     */
    private void refreshStatus(final ChatAdapter.ViewHolder viewHolder, final Context context) {
        if (TextUtils.isEmpty(message.getGif_file_name())) {
            if (message.getState() == LKMessageStatus.SendFail) {
                viewHolder.error.setVisibility(View.VISIBLE);
            } else {
                viewHolder.error.setVisibility(View.GONE);
            }
        }

        if (message.getState() == LKMessageStatus.Sending) {
            progressCover.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressLabel.setVisibility(View.VISIBLE);
            ((ChatActivity) context).setUploadProgressCallBack(new ChatActivity.UploadProgressCallBack() {
                @Override
                public void onUploadProgressCallBack(long progress, long totalSize) {
                    // Progress is a float fraction, e.g. 512 of 2048 gives 0.25 to
                    // getPercentString. A totalSize of 0 makes the float division yield NaN or
                    // Infinity rather than throw.
                    progressLabel.setText(StringUtil.getPercentString((float) progress / (float) totalSize));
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
     * Local file path comes from OtherUtils.getFileUrl. If that file already exists, the view is
     * sized from its decoded bounds before loading, so the row has its final size early.
     */
    private void loadThumbnailImage(String file_name, final Context context) {
        if (file_name == null) {
            thumbnail.loadAsResource(R.drawable.nim_image_default, maskBg());
        } else {
            String thumbPath = OtherUtils.getFileUrl(file_name);
            File file = new File(thumbPath);
            if (file.exists()) {
                setImageSize(thumbPath);
            }
            if (thumbPath != null) {
                // The server message id is passed along with the path, and both edges are capped
                // at getImageMaxEdge.
                thumbnail.loadAsPath(thumbPath, message.getServer_msg_id(), getImageMaxEdge(), getImageMaxEdge(), maskBg(), new MsgThumbImageView.Callback() {
                    @Override
                    public void success(int[] bounds) {
                        // After a load, the view is resized from the loaded bounds, and the list
                        // scrolls to the bottom only if ChatActivity reports the last row as
                        // visible.
                        setSizeWithBounds(bounds);
                        if (((ChatActivity) context).isLastVisible()) {
                            ((ChatActivity) context).scrollToBttom();
                        }
                    }
                });
            } else {
                thumbnail.loadAsResource(R.drawable.nim_image_default, maskBg());
            }

        }
    }


    /**
     * A null path or null decoded bounds leaves the thumbnail size unchanged.
     */
    private void setImageSize(String thumbPath) {
        int[] bounds = null;
        if (thumbPath != null) {
            bounds = BitmapDecoder.decodeBound(new File(thumbPath));
        }
        setSizeWithBounds(bounds);
    }

    private void setSizeWithBounds(int[] bounds) {
        if (bounds != null) {
            // bounds[0] and bounds[1] are passed as width and height, limited by the max and min
            // edge derived from screen width.
            ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], getImageMaxEdge(), getImageMinEdge());
            setLayoutParams(imageSize.width, imageSize.height, thumbnail);
        }
    }


    /**
     * Every thumbnail load in this class uses the same rounded background drawable as its mask.
     */
    private int maskBg() {
        return R.drawable.nim_message_item_round_bg_4;
    }

    public static int getImageMaxEdge() {
        // For a 1080-pixel-wide screen, 0.515625 * 1080 = 556.875, truncated to 556.
        return (int) (0.515625 * ScreenUtil.screenWidth);
    }

    public static int getImageMinEdge() {
        // For a 1080-pixel-wide screen, 0.2375 * 1080 = 256.5, truncated to 256.
        return (int) (0.2375 * ScreenUtil.screenWidth);
    }

    /**
     * Changes each view's existing LayoutParams in place, so every view passed in must already
     * have params. An inflated child of a parent has them.
     */
    protected void setLayoutParams(int width, int height, View... view) {
        for (View v : view) {
            ViewGroup.LayoutParams maskParams = v.getLayoutParams();
            maskParams.width = width;
            maskParams.height = height;
            v.setLayoutParams(maskParams);
        }
    }

}
