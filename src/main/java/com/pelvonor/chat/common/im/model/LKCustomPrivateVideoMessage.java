/*
 * Models a private video chat message as an LKMessage with msg_type 5, built from a stored
 * message, from an outgoing target user, or from pushed JSON. Send outcomes go through
 * setLKCustomVideoSuccess or setLKCustomVideoFail, and both persist through save into
 * ChatRepository. showMessage must run before the other view code: it inflates the bubble, binds
 * the thumbnail and progress views, loads the cover, shows send and upload status, and attaches
 * the click handler. A click calls the video view API; the video plays if the viewer uploaded it
 * or a coin_log already exists, otherwise consume pays through the pay API and then plays.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.emoji.BitmapDecoder;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.imageView.MsgThumbImageView;
import com.pelvonor.chat.common.util.ImageUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PromptPayView;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.video.VideoPlayer;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私密视频消息
 */
public class LKCustomPrivateVideoMessage extends Message {

    /**
     * Tag for Log.e when pushed or send-response JSON fails to parse.
     */
    private final String TAG = "LKCustomPrivateVideoMessage";

    /**
     * Rebound on every showMessage call, so the upload progress callback and playVideo use the
     * views of whichever bubble this instance last drew.
     */
    private MsgThumbImageView thumbnail;
    private View progressCover;
    private ProgressBar progressBar;
    private TextView progressLabel;

    // 收到的消息
    public LKCustomPrivateVideoMessage(LKMessage message_) {
        // Wraps an existing LKMessage as it is, without calling save.
        this.message = message_;
    }

    // 发出的消息
    public LKCustomPrivateVideoMessage(final String nickname, final String avatar, final int to_uid) {
        // msg_uid holds the conversation partner and from_uid the current user; state and server
        // ids are filled in later by setLKCustomVideoSuccess or setLKCustomVideoFail.
        this.message = new LKMessage();
        message.setMsg_uid(to_uid);
        message.setTo_uid(to_uid);
        message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        message.setMsg_type(5);
        message.setAvatar(avatar);
        message.setNickname(nickname);
    }

    // 接受到的消息
    public LKCustomPrivateVideoMessage(final JSONObject json) {
        this.message = new LKMessage();
        // Marked SendSucc before parsing, so a message whose JSON only partly parses still counts
        // as sent.
        message.setState(LKMessageStatus.SendSucc);
        message.setMsg_type(5);
        try {
            // Numeric fields arrive as strings and go through Long.parseLong; a non-numeric value
            // throws NumberFormatException, which the JSONException catch below does not handle,
            // so the constructor exits before save.
            message.setTimestamp(Long.parseLong(json.getString("created_at_ms")));
            message.setServer_msg_id(json.getString("msg_id"));
            message.setChat_text_id(json.getString("chat_text_id"));
            // For a received message both msg_uid and from_uid take the sender's uid, so the
            // sender keys the conversation.
            message.setMsg_uid(Long.parseLong(json.getString("uid")));
            message.setFrom_uid(Long.parseLong(json.getString("uid")));
            message.setTo_uid(Long.parseLong(json.getString("to_uid")));
            message.setNickname(json.getString("nickname"));
            message.setAvatar(json.getString("avatar"));

            JSONObject data = json.getJSONObject("data");

            // fastjson maps the "data" object onto Video by field name.
            Video video = JSON.parseObject(data.toString(), Video.class);
            // Only this pushed-JSON path rewrites the three URLs through getUrlAfterHostName;
            // setLKCustomVideoSuccess stores the server's Video as parsed.
            video.setCover(OtherUtils.getUrlAfterHostName(video.getCover()));
            video.setCover_filename(OtherUtils.getUrlAfterHostName(video.getCover_filename()));
            video.setFilename(OtherUtils.getUrlAfterHostName(video.getFilename()));
            message.setVideo(video);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " LKCustomPrivateVideoMessage JSONException error");
        }
        // Runs even after a JSONException, so a partially filled message is still inserted.
        save();
    }

    /**
     * Expects the send response to wrap the message fields in a "msg" object. Parse errors are
     * logged, and the message is then marked as failed and saved.
     */
    public void setLKCustomVideoSuccess(JSONObject json) {
        if (message != null) {
            try {
                message.setState(LKMessageStatus.SendSucc);
                // If any key under "msg" is missing, the exception skips save here and
                // setLKCustomVideoFail overwrites the ids and Video instead.
                message.setTimestamp(Long.parseLong(json.getJSONObject("msg").getString("created_at_ms")));
                message.setServer_msg_id(json.getJSONObject("msg").getString("msg_id"));
                message.setChat_text_id(json.getJSONObject("msg").getString("chat_text_id"));

                // Replaces the local Video entirely, including the cover_filename that showMessage
                // uses for the sender's own thumbnail.
                Video video = JSON.parseObject(json.getJSONObject("msg").getJSONObject("data").toString(), Video.class);
                message.setVideo(video);
                save();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, " setLKCustomVideoSuccess JSONException error");
                setLKCustomVideoFail();
            }
        }
    }

    public void setLKCustomVideoFail() {
        if (message != null) {
            // One random string serves as both server_msg_id and chat_text_id, so a failed message
            // still has identifiers when it is stored.
            String uuid = genRanmdomStr();
            message.setState(LKMessageStatus.SendFail);
            message.setTimestamp(System.currentTimeMillis());
            message.setServer_msg_id(uuid);
            message.setChat_text_id(uuid);
            // With an empty Video, showMessage finds no cover and falls back to the default
            // thumbnail without a click handler.
            message.setVideo(new Video());
            save();
        }
    }

    public Video getVideo() {
        return message.getVideo();
    }

    public Coin_log getCoin_log() {
        return message.getCoin_log();
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        // View holders are reused, so the bubble is cleared before the layout is inflated into it.
        clearView(viewHolder);

        RelativeLayout rootView = getBubbleView(viewHolder);
        View contentView = View.inflate(context, R.layout.nim_message_item_remote_video, rootView);

        thumbnail = (MsgThumbImageView) contentView.findViewById(R.id.message_item_thumb_thumbnail);
        progressCover = contentView.findViewById(R.id.message_item_thumb_progress_cover);
        progressBar = (ProgressBar) contentView.findViewById(R.id.message_item_thumb_progress_bar);
        progressLabel = (TextView) contentView.findViewById(R.id.message_item_thumb_progress_text);

        // The sender shows cover_filename and receivers show cover; if the chosen value is empty,
        // the default image is loaded and clicking does nothing.
        String thumb = "";
        if (getVideo() != null) {
            if (isSelf()) {
                thumb = getVideo().getCover_filename();
            } else {
                thumb = getVideo().getCover();
            }
        }

        if (!TextUtils.isEmpty(thumb)) {
            loadThumbnailImage(thumb);
            getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(view, context);
                }
            });
        } else {
            loadThumbnailImage(null);
        }

        // refreshStatus runs after showStatus and may override the error and sending indicators
        // that showStatus set.
        showStatus(viewHolder);
        refreshStatus(viewHolder, context);
        showPayStatus(viewHolder);

        viewHolder.systemMessage.setVisibility(View.GONE);
    }

    @Override
    public void repeat(Context context) {
        ((ChatActivity) context).repeatMessage(this);
    }

    private void refreshStatus(final ChatAdapter.ViewHolder viewHolder, Context context) {
        // The error indicator is changed here only when the video has no filename; when a filename
        // is present, showStatus's setting stays.
        if (getVideo() != null && TextUtils.isEmpty(getVideo().getFilename())) {
            if (message.getState() == LKMessageStatus.SendFail) { // 发送失败
                viewHolder.error.setVisibility(View.VISIBLE);
            } else {
                viewHolder.error.setVisibility(View.GONE);
            }
        }

        // The context must be a ChatActivity, because only it can deliver the upload progress
        // callback registered below.
        if (message.getState() == LKMessageStatus.Sending) { // 发送中
            progressCover.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressLabel.setVisibility(View.VISIBLE);
            ((ChatActivity) context).setUploadProgressCallBack(new ChatActivity.UploadProgressCallBack() {
                @Override
                public void onUploadProgressCallBack(long transferredBytes, long totalSize) {
                    // Fraction sent, e.g. 512000 of 2048000 bytes gives 0.25 for getPercentString;
                    // a totalSize of 0 makes the float division yield NaN or Infinity rather than
                    // throw.
                    progressLabel.setText(StringUtil.getPercentString(1f * transferredBytes / totalSize));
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

    private void loadThumbnailImage(String thumb) {
        // A null thumb shows the default drawable; otherwise OtherUtils.getFileUrl resolves it to
        // a path.
        if (thumb == null) {
            thumbnail.loadAsResource(R.drawable.nim_image_default, maskBg());
            return;
        }
        String path = OtherUtils.getFileUrl(thumb);
        File file = path != null ? new File(path) : null;
        // When the file exists locally, the bubble is sized from its decoded bounds at once,
        // before the asynchronous load finishes and sizes it again in the callback.
        if (file != null && file.exists()) {
            setImageSize(path);
        }
        if (path != null) {
            // The server message id is passed along with the thumb, and the same max edge limits
            // both width and height.
            thumbnail.loadAsPath(path, message.getServer_msg_id(), getImageMaxEdge(), getImageMaxEdge(), maskBg(), new MsgThumbImageView.Callback() {
                @Override
                public void success(int[] bounds) {
                    setSizeWithBounds(bounds);
                }
            });
        } else {
            thumbnail.loadAsResource(R.drawable.nim_image_default, maskBg());
        }
    }


    private void setImageSize(String thumbPath) {
        int[] bounds = null;
        if (thumbPath != null) {
            File file = new File(thumbPath);
            // decodeBound reads the image dimensions from the file for sizing.
            bounds = BitmapDecoder.decodeBound(file);
        }

        setSizeWithBounds(bounds);
    }

    private void setSizeWithBounds(int[] bounds) {
        if (bounds != null) {
            // bounds[0] is width and bounds[1] is height; getThumbnailDisplaySize fits them
            // between getImageMinEdge and getImageMaxEdge.
            ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], getImageMaxEdge(), getImageMinEdge());
            setLayoutParams(imageSize.width, imageSize.height, thumbnail);
        }
    }

    private int maskBg() {
        return R.drawable.nim_message_item_round_bg;
    }

    /**
     * 165/320 of the screen width, e.g. 1080 px gives 556.
     */
    public static int getImageMaxEdge() {
        return (int) (165 * 1.0 / 320.0 * ScreenUtil.screenWidth);
    }

    /**
     * 76/320 of the screen width, e.g. 1080 px gives 256.
     */
    public static int getImageMinEdge() {
        return (int) (76 * 1.0 / 320.0 * ScreenUtil.screenWidth);
    }

    protected void setLayoutParams(int width, int height, View... layoutTargetViews) {
        for (View view : layoutTargetViews) {
            // Edits each view's existing LayoutParams, so the views must already have params, as
            // views inflated into the bubble do.
            ViewGroup.LayoutParams maskParams = view.getLayoutParams();
            maskParams.width = width;
            maskParams.height = height;
            view.setLayoutParams(maskParams);
        }
    }

    // 会话列表中显示的摘要
    @Override
    public String getSummary() {
        return "[私密视频]";
    }

    @Override
    public void save() {
        // Called after each state change, so the stored copy follows the latest state, ids and
        // Video.
        ChatRepository.getInstance().insertMessages(message);
    }

    protected void onItemClick(final View contentView, final Context context) {
        // The loading popup shows until a response or error arrives; every branch below hides it.
        PopLoading.getInstance().setText("加载中").show(context);
        // expand=price is part of the query; the code reads the price from video.price in the
        // response and falls back to 0 when it is absent.
        final String json = "&expand=price&id=" + getVideo().getId();
        String api = ApiUtils.getApiVideoView(json);
        JsonObjectRequest request = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(context, response)) {
                        PopLoading.getInstance().hide(context);
                        return;
                    }

                    // Branches are checked in order: the uploader plays for free, a coin_log with
                    // a nonzero id means the video is already paid for, and anything else needs
                    // payment.
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        Coin_log coin_log = JSON.parseObject(response.get("coin_log").toString(), Coin_log.class);
                        // If the local Video is null or the response has no video.uid, the user
                        // only sees the video_404 toast.
                        if (getVideo() != null && response.has("video") && response.getJSONObject("video").has("uid")) {

                            // Compares the current user id as a string with the uid the server
                            // returns for the video.
                            if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(response.getJSONObject("video").getString("uid"))) {
                                PopLoading.getInstance().hide(context);
                                long duration = getVideo().getLength();
                                String videoUri = getVideo().getFilename();
                                String previewImageUri = getVideo().getCover_filename();
                                if (getVideo().getCover() != null && !getVideo().getCover().isEmpty()) {
                                    previewImageUri = getVideo().getCover();
                                }
                                playVideo(context, thumbnail, previewImageUri, videoUri);
                            } else if (coin_log != null && coin_log.getId() != 0) {
                                PopLoading.getInstance().hide(context);
                                long duration = getVideo().getLength();
                                String videoUri = getVideo().getFilename();
                                String previewImageUri = getVideo().getCover_filename();
                                if (getVideo().getCover() != null && !getVideo().getCover().isEmpty()) {
                                    previewImageUri = getVideo().getCover();
                                }
                                playVideo(context, thumbnail, previewImageUri, videoUri);
                            } else {
                                PopLoading.getInstance().hide(context);
                                int price = 0;
                                if (response.has("video") && response.getJSONObject("video").has("price")) {
                                    price = response.getJSONObject("video").getInt("price");
                                }
                                // When the stored preference is true, the prompt is skipped and
                                // payment goes ahead at once.
                                if (!PreferenceManager.getInstance().getVideoPromptPay()) {
                                    final PromptPayView promptPayView = new PromptPayView(context);
                                    promptPayView.setText("解锁视频需要" + price + "金币");
                                    final int finalPrice = price;
                                    promptPayView.setYesClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Saves the dialog's checkbox state, so later clicks
                                            // can pay without the prompt.
                                            PreferenceManager.getInstance().setVideoPromptPay(promptPayView.getSelect());
                                            consume(v, getVideo().getId(), context, finalPrice);
                                        }
                                    });
                                    promptPayView.show();
                                    promptPayView.showDialog();
                                } else {
                                    consume(contentView, getVideo().getId(), context, price);
                                }
                            }
                        } else {
                            PopLoading.getInstance().hide(context);
                            ToastUtils.getInstance().showToast(context, context.getString(R.string.video_404));
                        }
                    } else {
                        PopLoading.getInstance().hide(context);
                        // Only err_code values "404" and "no_coin" give feedback; other codes just
                        // close the loading popup.
                        if (response.has("err_code")) {
                            switch (response.getString("err_code")) {
                                case "404":
                                    ToastUtils.getInstance().showToast(context, context.getString(R.string.video_404));
                                    break;
                                case "no_coin":
                                    OnekeyRechargeView.getInstance().setTitle("查看视频需要 金币").show(context, CreateInType.VIDEO_CHAT.getValue());
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Hiding the popup here keeps it from staying on screen after a parse error.
                    PopLoading.getInstance().hide(context);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(context);
            }
        });
        int socketTimeout = 5000;
        // Volley grows the timeout by timeout × multiplier on each retry, so 5000 ms with
        // multiplier 1 and 3 retries gives 5, 10, 20 and 40 second attempts, about 75 seconds at
        // worst.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        request.setRetryPolicy(policy);
        MySingleton.getInstance().

                getRequestQueue().

                add(request);
    }

    private void consume(final View contentView, final int video_id, final Context context, final int price) {
        // chat_text_id links the payment to this chat message, along with the video id.
        final String json = "&id=" + video_id + "&chat_text_id=" + message.getChat_text_id();
        String api = ApiUtils.getApiVideoPay(json);
        JsonObjectRequest request = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(context);
                    if (MySingleton.showErrorCode(context, response))
                        return;

                    if (response.has("status") && response.getString("status").equals("ok")) {
                        Coin_log coin_log = JSON.parseObject(response.get("coin_log").toString(), Coin_log.class);
                        // coin_log is set on the in-memory message only; no save follows here.
                        message.setCoin_log(coin_log);
                        if (coin_log != null) {
                            // Balance updates and the onNewMessage(null) notice run only when the
                            // parsed coin_log is non-null.
                            updateMoneyByDb();
                            updateMoney(coin_log);
                            LKMessageEvent.getInstance().onNewMessage(null);
                        }

                        // Playback starts whenever status is "ok", even if coin_log was null.
                        long duration = getVideo().getLength();
                        String videoUri = getVideo().getFilename();
                        String previewImageUri = getVideo().getCover_filename();
                        if (getVideo().getCover() != null && !getVideo().getCover().isEmpty()) {
                            previewImageUri = getVideo().getCover();
                        }
                        playVideo(context, thumbnail, previewImageUri, videoUri);
                    } else {
                        // A response without err_code throws here and goes to the catch, so
                        // nothing is shown.
                        if (response.getString("err_code").equals("no_coin")) {
                            OnekeyRechargeView.getInstance().setTitle("查看视频需要" + price + "金币").show(context, CreateInType.VIDEO_CHAT.getValue());
                        } else if (response.has("err_msg") && response.getString("err_msg") != null) {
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
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        request.setRetryPolicy(policy);
        MySingleton.getInstance().

                getRequestQueue().

                add(request);
    }

    /**
     * Plays from the remote URIs, with the bound thumbnail view as the preview source.
     */
    private void playVideo(Context context, ImageView thumb, String previewImageUri, String videoUri) {
        VideoPlayer.playVideo(context, thumb, previewImageUri, videoUri);
    }
}
