/*
 * Wraps a chat message of type 4 that carries a private photo. It builds the record for an
 * outgoing send or from a received JSON object, stores it through ChatRepository, and marks it
 * sent or failed once the upload answers. When bound to a chat row, showMessage inflates the photo
 * layout, loads a thumbnail sized between a minimum and a maximum edge derived from screen width,
 * and shows upload progress while the message is still sending. Tapping the thumbnail asks the
 * server for the photo's price and payment record: the uploader's own photos and already-paid
 * photos open straight into the viewer, while unpaid ones go through an optional confirmation and
 * a pay request first. The thumbnail and progress view fields are shared by the binding, loading
 * and progress steps, and are reassigned on every bind.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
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
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.timchat.ui.ImageViewActivity;
import com.tencent.qcloud.timchat.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomPrivatePhotoMessage extends Message {
    private static final String TAG = "LKCustomPrivatePhotoMessage";
    private boolean isDownloading;
    /**
     * These four view references are reassigned in each showMessage call, so they point into the
     * row bound last; loadThumbnailImage, setSizeWithBounds and refreshStatus rely on them being
     * looked up first.
     */
    private MsgThumbImageView thumbnail;       // 图片、视频的缩略图
    private View progressCover;         // 传输进度阴影罩
    private TextView progressLabel;     // 传输进度百分比
    private ProgressBar progressBar;    // 传输进度条

    /**
     * Wraps an existing LKMessage as it is; unlike the other constructors it neither fills fields
     * nor saves.
     */
    public LKCustomPrivatePhotoMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * Builds an outgoing photo message to toUid. msg_uid is set to the peer, matching the JSON
     * constructor, where it takes the sender's uid. State, timestamp and ids are left for
     * setLKCustomPhotoSuccess or setLKCustomPhotoFail to fill, and nothing is saved yet.
     */
    public LKCustomPrivatePhotoMessage(String nickname, String avatar, int toUid) {
        message = new LKMessage();
        message.setMsg_uid(toUid);
        message.setTo_uid(toUid);
        message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        // Type 4 is also set by the JSON constructor, so both paths produce the same message kind.
        message.setMsg_type(4);
        message.setAvatar(avatar);
        message.setNickname(nickname);
    }

    /**
     * Applies the server's reply to a successful upload. Each field comes from data.msg, the photo
     * from data.msg.data, and save() then writes the updated record.
     */
    public void setLKCustomPhotoSuccess(JSONObject data) {
        if (message != null) {
            try {
                message.setState(LKMessageStatus.SendSucc);
                // The state is set to SendSucc before parsing. If a field is missing, the
                // JSONException stores the message through the failure path instead. A
                // non-numeric created_at_ms throws NumberFormatException, which this catch does
                // not handle.
                message.setTimestamp(Long.parseLong(data.getJSONObject("msg").getString("created_at_ms")));
                message.setServer_msg_id(data.getJSONObject("msg").getString("msg_id"));
                message.setChat_text_id(data.getJSONObject("msg").getString("chat_text_id"));
                Photo photo = JSON.parseObject(data.getJSONObject("msg").getJSONObject("data").toString(), Photo.class);
                message.setPhoto(photo);
                save();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, " setLKCustomPhotoSuccess JSONException error");
                setLKCustomPhotoFail();
            }

        }
    }


    /**
     * Marks the send as failed. One random string is generated and used as both server_msg_id and
     * chat_text_id, so the stored failed record still has ids. The timestamp becomes the local
     * time of the failure.
     */
    public void setLKCustomPhotoFail() {
        if (message != null) {
            String strServerMsgId = genRanmdomStr();
            message.setState(LKMessageStatus.SendFail);
            message.setTimestamp(System.currentTimeMillis());
            message.setServer_msg_id(strServerMsgId);
            message.setChat_text_id(strServerMsgId);
            // A fresh Photo keeps getPhoto() non-null for showMessage and refreshStatus.
            // refreshStatus only toggles the error icon when a photo exists and its filename is
            // empty.
            Photo photo = new Photo();
            message.setPhoto(photo);
            save();
        }
    }

    /**
     * Builds a received photo message from a JSON object and saves it. Because save() is the last
     * step in the try, a missing field stops the build before anything is stored, leaving this
     * object partly filled with state SendSucc.
     */
    public LKCustomPrivatePhotoMessage(JSONObject msgDataObject) {
        message = new LKMessage();
        message.setState(LKMessageStatus.SendSucc);
        message.setMsg_type(4);
        try {
            message.setTimestamp(Long.parseLong(msgDataObject.getString("created_at_ms")));
            message.setServer_msg_id(msgDataObject.getString("msg_id"));
            message.setChat_text_id(msgDataObject.getString("chat_text_id"));
            // The sender's uid fills both msg_uid and from_uid.
            message.setMsg_uid(Long.parseLong(msgDataObject.getString("uid")));
            message.setFrom_uid(Long.parseLong(msgDataObject.getString("uid")));
            message.setTo_uid(Long.parseLong(msgDataObject.getString("to_uid")));
            message.setNickname(msgDataObject.getString("nickname"));
            message.setAvatar(msgDataObject.getString("avatar"));
            Photo photo = JSON.parseObject(msgDataObject.getJSONObject("data").toString(), Photo.class);
            // Cover and filename are reduced by getUrlAfterHostName before storing;
            // setLKCustomPhotoSuccess stores an outgoing photo's paths without this step.
            photo.setCover(OtherUtils.getUrlAfterHostName(photo.getCover()));
            photo.setFilename(OtherUtils.getUrlAfterHostName(photo.getFilename()));
            message.setPhoto(photo);
            save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " LKCustomPrivatePhotoMessage JSONException error");
        }
    }

    public Photo getPhoto() {
        return message.getPhoto();
    }

    public Coin_log getCoin_log() {
        return message.getCoin_log();
    }


    /**
     * Binds this message to a chat row, and the order matters. clearView empties the bubble, the
     * layout is inflated into it, and the four view fields are looked up before loadThumbnailImage
     * and refreshStatus use them.
     */
    @Override
    public void showMessage(final ChatAdapter.ViewHolder holder, final Context context) {
        clearView(holder);
        RelativeLayout view_content = getBubbleView(holder);
        View content_view = View.inflate(context, R.layout.nim_message_item_private_photo, view_content);
        thumbnail = (MsgThumbImageView) content_view.findViewById(R.id.message_item_thumb_thumbnail);
        progressCover = content_view.findViewById(R.id.message_item_thumb_progress_cover);
        progressBar = (ProgressBar) content_view.findViewById(R.id.message_item_thumb_progress_bar);
        progressLabel = (TextView) content_view.findViewById(R.id.message_item_thumb_progress_text);
        String cover = "";
        if (getPhoto() != null) {
            // The sender sees the filename path and others see the cover. If getPhoto() is null,
            // cover stays empty and the default image is shown.
            cover = isSelf() ? getPhoto().getFilename() : getPhoto().getCover();
        }
        if (!TextUtils.isEmpty(cover)) {
            loadThumbnailImage(cover);
            // Only a row with an image path gets the click handler that starts onItemClick, which
            // also ensures getPhoto() is non-null there.
            getBubbleView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(context);
                }
            });
        } else {
            loadThumbnailImage(null);
        }
        showStatus(holder);
        refreshStatus(holder, context);
        showPayStatus(holder);
        holder.systemMessage.setVisibility(View.GONE);
    }

    /**
     * Resending is handed to ChatActivity, so context must be a ChatActivity or the cast throws
     * ClassCastException.
     */
    @Override
    public void repeat(Context context) {
        ((ChatActivity) context).repeatMessage(this);
    }


    /**
     * Sets the error icon and the progress overlay from the message state. The error icon is only
     * touched for a photo whose filename is empty, which matches the record left by
     * setLKCustomPhotoFail; other rows keep what showStatus set.
     */
    private void refreshStatus(final ChatAdapter.ViewHolder holder, final Context context) {
        if (getPhoto() != null && TextUtils.isEmpty(getPhoto().getFilename())) {
            if (message.getState() == LKMessageStatus.SendFail) {
                holder.error.setVisibility(View.VISIBLE);
            } else {
                holder.error.setVisibility(View.GONE);
            }
        }
        // While the message is Sending, this row registers as the activity's upload progress
        // listener, which again requires context to be a ChatActivity.
        if (message.getState() == LKMessageStatus.Sending) {
            progressCover.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressLabel.setVisibility(View.VISIBLE);
            ((ChatActivity) context).setUploadProgressCallBack(new ChatActivity.UploadProgressCallBack() {
                @Override
                public void onUploadProgressCallBack(long progress, long max) {
                    // Multiplying by 1.0f forces float division. For example, progress 512 of max
                    // 2048 gives 0.25, where long division would give 0.
                    progressLabel.setText(StringUtil.getPercentString(1.0f * progress / max));
                    holder.error.setVisibility(View.GONE);
                    holder.sending.setVisibility(View.GONE);
                }
            });
            // The error and sending icons are hidden because the percentage label takes their
            // place during upload.
            holder.error.setVisibility(View.GONE);
            holder.sending.setVisibility(View.GONE);
        } else {
            progressCover.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the default drawable for a null path. Otherwise it resolves the path with
     * OtherUtils.getFileUrl and loads it into the thumbnail.
     */
    private void loadThumbnailImage(String thumb) {
        if (thumb == null) {
            // 默认图
            thumbnail.loadAsResource(R.drawable.nim_image_default, maskBg());
        } else {
            thumb = OtherUtils.getFileUrl(thumb);
            File file = new File(thumb);

            // 缩略图本地已存在，直接显示
            if (file.exists()) {
                // Sizing from the local file's decoded bounds before the load gives the view its
                // final shape at once. The success callback resizes it again from the sizes the
                // loader reports.
                setImageSize(thumb);
            }
            if (thumb != null) {
                // The loader gets the path, server_msg_id, getImageMaxEdge for both limits and the
                // rounded background from maskBg.
                thumbnail.loadAsPath(thumb, message.getServer_msg_id(), getImageMaxEdge(), getImageMaxEdge(), maskBg(), new MsgThumbImageView.Callback() {
                    @Override
                    public void success(int[] sizes) {
                        setSizeWithBounds(sizes);
                    }
                });
            } else {
                // 默认图
                thumbnail.loadAsResource(R.drawable.nim_image_default, maskBg());
            }
        }
    }

    /**
     * Reads only the image bounds through BitmapDecoder.decodeBound. A null name gives null
     * bounds, which setSizeWithBounds ignores.
     */
    private void setImageSize(String fileName) {
        int[] bounds = null;
        if (fileName != null) {
            File file = new File(fileName);
            bounds = BitmapDecoder.decodeBound(file);
        }
        setSizeWithBounds(bounds);
    }

    /**
     * bounds[0] and bounds[1] go to ImageUtil.getThumbnailDisplaySize as width and height,
     * together with the max and min edges, and the result is applied to the thumbnail. Null bounds
     * leave its size unchanged.
     */
    private void setSizeWithBounds(int[] bounds) {
        if (bounds != null) {
            ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], getImageMaxEdge(), getImageMinEdge());
            setLayoutParams(imageSize.width, imageSize.height, thumbnail);
        }
    }


    private int maskBg() {
        return R.drawable.nim_message_item_round_bg;
    }

    /**
     * Derived from the static ScreenUtil.screenWidth. On a 1080-pixel-wide screen, 0.515625 * 1080
     * = 556.875, which is truncated to 556.
     */
    public static int getImageMaxEdge() {
        return (int) (0.515625 * ScreenUtil.screenWidth);

    }

    /**
     * Uses the same basis as the max edge: 0.2375 * 1080 = 256.5, which is truncated to 256.
     */
    public static int getImageMinEdge() {
        return (int) (0.2375 * ScreenUtil.screenWidth);

    }

    /**
     * Edits each view's existing LayoutParams in place and sets them back, so the new size is
     * requested on the next layout pass. Each view must already have params.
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
        return "[私照]";
    }


    /**
     * Inserts the wrapped LKMessage through ChatRepository. The JSON constructor and both
     * send-result methods call this after filling fields, so each stored write carries the state
     * set just before it.
     */
    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

    private Bitmap getThumb(String fileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        int h = options.outHeight;
        int w = options.outWidth;

        int IMAGE_MAX_SIZE = 198;
        int height;
        int width;
        if (w > h) {
            width = IMAGE_MAX_SIZE;
            height = h * IMAGE_MAX_SIZE / w;
        } else {
            height = IMAGE_MAX_SIZE;
            width = w * IMAGE_MAX_SIZE / h;
        }

        int scale = 1;
        if (h > height || w > width) {
            int halfHeight = h / 2;
            int halfWidth = w / 2;
            while ((halfHeight / scale) > height
                    && (halfWidth / scale) > width) {
                scale *= 2;
            }
        }

        try {
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            Matrix matrix = new Matrix();
            Bitmap bm = BitmapFactory.decodeFile(fileName, options);
            //旋转bitmap
            if (bm != null) {
                ExifInterface exif = new ExifInterface(fileName);
                int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (ori) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                }
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

                return bm;

            } else {
                return null;
            }
        } catch (Exception ex) {
            return null;
        }
    }

    private void showThumb(ChatAdapter.ViewHolder holder, String cover) {
        Bitmap bt = BitmapFactory.decodeFile(FileUtil.getCacheFilePath(cover));
        ImageView view = new ImageView(MyApplication.applicationContext);
        view.setImageBitmap(bt);
        getBubbleView(holder).addView(view);
    }

    private void setImageEvent(ChatAdapter.ViewHolder holder, final String fileName, final Context context) {
        getBubbleView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ImageViewActivity.class);
                intent.putExtra("filename", fileName);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Shows a loading popup, then sends a GET to the photo view endpoint for this photo id with
     * the price expanded. Volley delivers the reply on the main thread, where it chooses between
     * opening the viewer, the pay flow or an error.
     */
    private void onItemClick(final Context context) {
        PopLoading.getInstance().setText("加载中").show(context);
        String url = "&expand=price&id=" + getPhoto().getId();
        final String api = ApiUtils.getApiPhotoView(url);

        JsonObjectRequest jsonObjectRequest_detail = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // When MySingleton.showErrorCode reports that it handled the reply, processing
                    // stops here.
                    if (MySingleton.showErrorCode(context, jsonObject))
                        return;
                    if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                        // A null coin_log, or one with id 0, is treated below as unpaid and leads
                        // into the pay flow.
                        Coin_log coin_log = JSON.parseObject(jsonObject.get("coin_log").toString(), Coin_log.class);

                        if (getPhoto() != null) {
                            // The uploader opens their own photo without paying.
                            if (getPhoto().getUid() == PreferenceManager.getInstance().getUserId()) {
                                PopLoading.getInstance().hide(context);
                                startPhotoListActivity(getPhoto().getFilename(), context);
                            } else if (coin_log == null || coin_log.getId() == 0) {
                                PopLoading.getInstance().hide(context);
                                int price = 0;
                                // The price defaults to 0 when the reply lacks photo.price, so the
                                // prompt and the recharge title in consume then show 0.
                                if (jsonObject.has("photo") && jsonObject.getJSONObject("photo").has("price")) {
                                    price = jsonObject.getJSONObject("photo").getInt("price");
                                }
                                // After the user ticks the option in the prompt, the saved
                                // preference makes later taps skip the dialog and pay at once.
                                if (!PreferenceManager.getInstance().getPhotoPromptPay()) {
                                    final PromptPayView promptPayView = new PromptPayView(context);
                                    promptPayView.setText("解锁私照需要" + price + "金币");
                                    // finalPrice copies price because the anonymous listener can
                                    // only capture effectively final locals, and price is
                                    // reassigned above.
                                    final int finalPrice = price;
                                    promptPayView.setYesClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            PreferenceManager.getInstance().setPhotoPromptPay(promptPayView.getSelect());
                                            consume(getPhoto().getId(), getPhoto().getFilename(), context, finalPrice);
                                        }
                                    });
                                    promptPayView.show();
                                    promptPayView.showDialog();
                                } else {
                                    consume(getPhoto().getId(), getPhoto().getFilename(), context, price);
                                }

                            } else {
                                // The photo is already paid for: any server msg is shown as a
                                // toast before the viewer opens.
                                if (jsonObject.has("msg")) {
                                    ToastUtils.getInstance().showToast(context, jsonObject.getString("msg"));
                                }
                                PopLoading.getInstance().hide(context);
                                startPhotoListActivity(getPhoto().getFilename(), context);
                            }
                        } else {
                            ToastUtils.getInstance().showToast(context, context.getString(R.string.photo_404));
                        }
                    } else {
                        PopLoading.getInstance().hide(context);
                        // no_coin opens the one-key recharge view and 404 reports the photo as
                        // missing. Other codes only close the loading popup.
                        if (jsonObject.has("err_code")) {
                            switch (jsonObject.getString("err_code")) {
                                case "no_coin":
                                    OnekeyRechargeView.getInstance().setTitle("查看私照需要 金币").show(context, CreateInType.PHOTO_CHAT.getValue());
                                    break;
                                case "404":
                                    ToastUtils.getInstance().showToast(context, context.getString(R.string.photo_404));
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    PopLoading.getInstance().hide(context);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(context);
            }
        });
        // Volley retry policy: 5000 ms initial timeout, up to 3 retries and a backoff multiplier
        // of 1.0.
        jsonObjectRequest_detail.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest_detail);
    }

    /**
     * Pays for the photo by sending its id and this message's chat_text_id to the pay endpoint. On
     * status ok, the returned coin_log is stored on the message, the balances are refreshed, a
     * null new-message event is posted to LKMessageEvent, and the viewer opens. The loading popup
     * is hidden first on every reply.
     */
    private void consume(int photoId, final String filename, final Context context, final int price) {
        String consume_url = "&id=" + photoId + "&chat_text_id=" + message.getChat_text_id();
        final String consume_api = ApiUtils.getApiPhotoPay(consume_url);
        JsonObjectRequest jsonObjectRequest_consume = new JsonObjectRequest(consume_api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    PopLoading.getInstance().hide(context);
                    if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                        // getJSONObject throws when coin_log is absent or is not an object, so the
                        // catch is reached and the viewer does not open.
                        Coin_log coin_log = JSON.parseObject(jsonObject.getJSONObject("coin_log").toString(), Coin_log.class);
                        message.setCoin_log(coin_log);
                        if (coin_log != null) {
                            updateMoneyByDb();
                            updateMoney(coin_log);
                            LKMessageEvent.getInstance().onNewMessage(null);
                        }
                        startPhotoListActivity(filename, context);
                    } else {
                        // err_code is read with getString, so a failure reply without it throws
                        // into the catch and shows nothing. err_msg is only shown when it is
                        // present and non-empty.
                        if (jsonObject.getString("err_code").equals("no_coin")) {
                            OnekeyRechargeView.getInstance().setTitle("查看私照需要" + price + "金币").show(context, CreateInType.PHOTO_CHAT.getValue());
                        } else if (jsonObject.has("err_msg") && jsonObject.getString("err_msg") != null && !jsonObject.getString("err_msg").isEmpty()) {
                            ToastUtils.getInstance().showToast(context, jsonObject.getString("err_msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(context);
            }
        });
        // Uses the same retry settings as the view request.
        jsonObjectRequest_consume.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest_consume);
    }

    /**
     * Opens PhotoViewerActivity with a one-item photo_list holding filename, and id 0. uid is the
     * current user's id for the user's own messages and the sender's id otherwise.
     */
    private void startPhotoListActivity(String filename, Context context) {
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        ArrayList<String> photo_list = new ArrayList<>();
        photo_list.add(filename);
        intent.putStringArrayListExtra("photo_list", photo_list);
        intent.putExtra("id", 0);
        intent.putExtra("uid", isSelf() ? Integer.valueOf(PreferenceManager.getInstance().getUserId()) : Integer.valueOf(getSender()));
        context.startActivity(intent);
    }


}
