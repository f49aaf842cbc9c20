/*
 * Runs a one-to-one chat screen whose peer is the numeric uid in the "identify" extra. onCreate
 * builds the views and the send actions, then creates LKChatPresenter and asks it for stored and
 * offline messages. Incoming and older messages arrive through the LKChatView callbacks and pass
 * through addMessage and sortMessages into the shared messages list that backs the ChatAdapter.
 * Sending goes out through LKMessageSend, the presenter, the photo, video and gif actions,
 * GiftPopwindow and AVChatController. A BroadcastReceiver forwards upload progress and coin
 * changes, and onPause and onDestroy save the draft, stop any recording and release the presenter,
 * receiver and popup.
 */
package com.tencent.qcloud.timchat.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.im.IInterface.LKChatView;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.model.Message;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageFactory;
import com.pelvonor.chat.common.im.other.LKMessageSend;
import com.pelvonor.chat.common.im.presenter.LKChatPresenter;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Gif_face;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.GiftPopwindow;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.adapters.GifFaceAdapter;
import com.tencent.qcloud.timchat.model.GifFaceAction;
import com.tencent.qcloud.timchat.model.PrivatePhotoAction;
import com.tencent.qcloud.timchat.model.PrivateVideoAction;
import com.tencent.qcloud.timchat.model.StaffPhotoAction;
import com.tencent.qcloud.timchat.utils.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The one-to-one chat with the user whose uid is the "identify" extra. It shows the conversation
 * from the chat store, fetches what the server holds beyond it, sends text, voice, gifts, gif
 * faces, pictures, private photos and videos and starts calls, and shows what arrives through
 * LKMessageEvent (MqttReceiver and the send paths) for this user.
 */
public class ChatActivity extends BaseActivity implements LKChatView, View.OnClickListener {
    private static final String TAG = "ChatActivity";

    /**
     * Request code for the background picker; onActivityResult handles it before the photo and
     * video actions see any result.
     */
    private static final int REQUEST_CHAT_BACKGROUND = 120;
    /** A typing notice is sent at most once in this time. */
    private static final long TYPING_INTERVAL = 5000;
    /** How long the title says that the peer is typing. */
    private static final long TYPING_SHOWN = 3000;
    /** Voice messages shorter than this (seconds) are dropped. */
    private static final int MIN_VOICE_SECONDS = 1;

    /**
     * Permissions checked in startSendVoice before the recorder is built; recording starts only
     * when permissionCheck accepts them.
     */
    private static final String[] voicePermissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Told of the upload progress of the file the chat is sending.
     */
    public interface UploadProgressCallBack {
        void onUploadProgressCallBack(long progress, long totalSize);
    }

    /**
     * The peer as passed in the intent; uid is its parsed form, and onCreate ends the screen when
     * the parse fails or gives zero or less.
     */
    private String identify;
    private int uid;
    /**
     * One User instance, filled first from the intent extras and later updated field by field by
     * loadUser, and handed to every action built in onCreate.
     */
    private User user = new User();

    private LKChatPresenter presenter;
    /**
     * The same list object is given to ChatAdapter, so every change here must be followed by
     * notifyDataSetChanged for the rows to follow.
     */
    private final List<Message> messages = new ArrayList<>();
    private ChatAdapter adapter;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private EditText input;
    private TextView title;
    private TextView voiceRecord;
    private TextView coinsView;
    private ImageView backgroundView;
    private RecyclerView gifList;
    private GifFaceAdapter gifFaceAdapter;
    /**
     * Parallel to the gif adapter's items: index i here is the server id of face i, because
     * loadGifFaces fills both in one loop.
     */
    private final List<Integer> gifIds = new ArrayList<>();

    private PrivatePhotoAction privatePhotoAction;
    private PrivateVideoAction privateVideoAction;
    private StaffPhotoAction staffPhotoAction;
    private GifFaceAction gifFaceAction;
    private GiftPopwindow giftPopwindow;
    private int mGitNumber;

    /**
     * At most one listener at a time; setUploadProgressCallBack replaces it and the receiver feeds
     * it the sizes from each progress broadcast.
     */
    private UploadProgressCallBack uploadProgressCallBack;

    /**
     * Recording state shared by startSendVoice, endSendVoice and cancelSendVoice; recorder is
     * non-null only while a recording is running.
     */
    private MediaRecorder recorder;
    private File voiceFile;
    private long voiceStart;
    /**
     * Time of the last typing notice sent; starts at zero, so the first non-empty edit always
     * sends one.
     */
    private long lastTypingSent;

    private final Handler handler = new Handler();
    /**
     * Posted by showMessage to put the peer's name back in the title after the typing text has
     * been shown.
     */
    private final Runnable typingEnd = new Runnable() {
        @Override
        public void run() {
            showTitle();
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as zero, so a listener can get a totalSize of 0.
            if ("refresh_file_upload_progress".equals(intent.getAction())) {
                if (uploadProgressCallBack != null) {
                    uploadProgressCallBack.onUploadProgressCallBack(intent.getLongExtra("currentSize", 0), intent.getLongExtra("totalSize", 0));
                }
            } else if ("refresh_coins".equals(intent.getAction())) {
                refreshCoinsMoneyHeartView();
            }
        }
    };

    /**
     * Opens the chat with identify (a uid).
     */
    public static void navToChat(Context context, String identify) {
        navToChat(context, identify, null, null);
    }

    /**
     * Opens the chat with identify; nickname and avatar are shown until the user's data arrives.
     */
    public static void navToChat(Context context, String identify, String nickname, String avatar) {
        // The nickname and avatar extras may be null; onCreate copies them into the user as they
        // are.
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("nickname", nickname);
        intent.putExtra("avatar", avatar);
        // Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK
        // on Android, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        identify = getIntent().getStringExtra("identify");
        // Any parse failure, including a null extra, is treated as uid 0, which the check below
        // rejects.
        try {
            uid = Integer.parseInt(identify);
        } catch (Exception e) {
            uid = 0;
        }
        if (uid <= 0) {
            Log.e(TAG, "onCreate: no user to chat with: " + identify);
            // Finishing here skips the presenter and the receiver registration; onDestroy relies
            // on presenter being null to skip unregistering, and onPause checks input for null.
            finish();
            return;
        }
        user.setUid(uid);
        user.setNickname(getIntent().getStringExtra("nickname"));
        user.setAvatar(getIntent().getStringExtra("avatar"));

        setContentView(R.layout.s_activity_chat);
        // The views must exist before the actions and the presenter are built, because the refresh
        // listener and the callbacks below reach for them.
        initView();

        privatePhotoAction = new PrivatePhotoAction(this, user);
        privateVideoAction = new PrivateVideoAction(this, user);
        staffPhotoAction = new StaffPhotoAction(this, user);
        gifFaceAction = new GifFaceAction(this, user);

        presenter = new LKChatPresenter(this, this, identify);
        // Stored messages are asked for first, then what the server holds for this uid.
        presenter.getLocalMessage(uid);
        presenter.getOfflineMessage(uid);

        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_file_upload_progress");
        filter.addAction("refresh_coins");
        registerReceiver(receiver, filter);

        loadUser();
        loadBackground();
        refreshCoinsMoneyHeartView();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        showTitle();
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        coinsView = (TextView) findViewById(R.id.s_chat_coins);
        backgroundView = (ImageView) findViewById(R.id.s_chat_background);

        listView = (ListView) findViewById(R.id.s_chat_list);
        adapter = new ChatAdapter(this, R.layout.s_item_chat_message, messages);
        adapter.setPeerAvatar(user.getAvatar());
        listView.setAdapter(adapter);
        // Touching the list hides the gif panel; returning false leaves scrolling and clicks to
        // the ListView.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    gifList.setVisibility(View.GONE);
                }
                return false;
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.s_chat_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With nothing shown there is no oldest row to page from, so the spinner is
                // stopped at once and getOldMessage is asked instead; otherwise a copy of the list
                // is passed, so later adds here cannot change what the presenter pages from.
                if (messages.isEmpty()) {
                    refreshLayout.setRefreshing(false);
                    presenter.getOldMessage(uid);
                } else {
                    presenter.getMoreMessage(uid, new ArrayList<>(messages));
                }
            }
        });

        input = (EditText) findViewById(R.id.s_chat_input);
        // The draft is restored before the TextWatcher is attached, so restoring it does not send
        // a typing notice.
        input.setText(ChatRepository.getInstance().getChatMessageDraft(uid));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Called on every edit; sending() itself limits how often a notice leaves.
                sending();
            }
        });
        findViewById(R.id.s_chat_send).setOnClickListener(this);
        findViewById(R.id.s_chat_voice_toggle).setOnClickListener(this);

        voiceRecord = (TextView) findViewById(R.id.s_chat_voice_record);
        voiceRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startSendVoice();
                        // Consuming ACTION_DOWN is what makes the view receive the matching UP or
                        // CANCEL.
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Let go above the button: the recording is dropped.
                        if (event.getY() < 0) {
                            cancelSendVoice();
                        } else {
                            endSendVoice();
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        cancelSendVoice();
                        return true;
                }
                return false;
            }
        });

        findViewById(R.id.s_chat_gift).setOnClickListener(this);
        findViewById(R.id.s_chat_gif).setOnClickListener(this);
        findViewById(R.id.s_chat_picture).setOnClickListener(this);
        findViewById(R.id.s_chat_private_photo).setOnClickListener(this);
        findViewById(R.id.s_chat_private_video).setOnClickListener(this);
        findViewById(R.id.s_chat_video_call).setOnClickListener(this);
        findViewById(R.id.s_chat_voice_call).setOnClickListener(this);

        gifList = (RecyclerView) findViewById(R.id.s_chat_gif_list);
        gifList.setLayoutManager(new GridLayoutManager(this, 4));
        gifFaceAdapter = new GifFaceAdapter(this);
        gifFaceAdapter.setOnRecyclerViewListener(new GifFaceAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                Gif_face face = gifFaceAdapter.getItem(position);
                // The bounds check keeps the adapter and gifIds lookups in step when the two lists
                // differ in length.
                if (face != null && position < gifIds.size()) {
                    gifFaceAction.sendGifFace(gifIds.get(position), face.getFilename());
                    gifList.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        gifList.setAdapter(gifFaceAdapter);
    }

    private void showTitle() {
        if (title != null) {
            // Falls back to the raw identify while no nickname is known.
            title.setText(TextUtils.isEmpty(user.getNickname()) ? identify : user.getNickname());
        }
    }

    /**
     * The peer's name, avatar and the rest the actions need.
     */
    private void loadUser() {
        // A pipe-separated field list followed by the uid query parameter, passed whole to
        // ApiUtils.getApiUserInfo.
        String params = "uid|nickname|avatar|gender|age|vip_data|is_fav|is_staff&uid=" + uid;
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo(params), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Fields are used only when MySingleton.showErrorCode returns false for the
                    // response.
                    if (!MySingleton.showErrorCode(ChatActivity.this, response)) {
                        User loaded = JSON.parseObject(response.toString(), User.class);
                        if (loaded != null) {
                            // Fields are copied into the existing user rather than replacing it,
                            // keeping the one instance that onCreate gave to the actions.
                            user.setNickname(loaded.getNickname());
                            user.setAvatar(loaded.getAvatar());
                            user.setGender(loaded.getGender());
                            user.setVip_data(loaded.getVip_data());
                            user.setIs_fav(loaded.getIs_fav());
                            adapter.setPeerAvatar(loaded.getAvatar());
                            showTitle();
                            // Redraws the rows so the new avatar appears on messages already
                            // shown.
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "loadUser: " + error);
            }
        });
        // Volley retry policy: 5000 ms timeout, up to 3 retries, backoff multiplier 1.0, so each
        // retry keeps the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * One's own chat background (the "chat_background" setting).
     */
    private void loadBackground() {
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo("chat_background"), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String background = response.optString("chat_background", "");
                    // An empty or missing value clears the image; a failed request leaves whatever
                    // background is shown.
                    if (!background.isEmpty()) {
                        OtherUtils.displayImage(ChatActivity.this, background, backgroundView);
                    } else {
                        backgroundView.setImageDrawable(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void loadGifFaces() {
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiGif(""), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // On an error response, or a response without "list", the panel keeps its
                    // previous faces and ids.
                    if (MySingleton.showErrorCode(ChatActivity.this, response)) {
                        return;
                    }
                    JSONArray list = response.optJSONArray("list");
                    if (list == null) {
                        return;
                    }
                    List<Gif_face> faces = new ArrayList<>();
                    // gifIds is cleared and refilled in the same loop that builds the faces, so
                    // index i stays matched in both.
                    gifIds.clear();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        Gif_face face = new Gif_face();
                        face.setFilename(item.optString("filename"));
                        faces.add(face);
                        gifIds.add(item.optInt("id"));
                    }
                    gifFaceAdapter.clear();
                    gifFaceAdapter.addAll(faces);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.getInstance().showToast(ChatActivity.this, getString(R.string.no_network_tips));
            }
        });
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.topBarRightBtn:
                showMenu();
                break;
            case R.id.s_chat_send:
                sendText();
                break;
            case R.id.s_chat_voice_toggle:
                // The voice button and the text input are shown one at a time; the toggle label
                // switches between two strings to match.
                boolean toVoice = voiceRecord.getVisibility() != View.VISIBLE;
                voiceRecord.setVisibility(toVoice ? View.VISIBLE : View.GONE);
                input.setVisibility(toVoice ? View.GONE : View.VISIBLE);
                ((TextView) v).setText(toVoice ? "键盘" : "语音");
                break;
            case R.id.s_chat_gift:
                sendGift();
                break;
            case R.id.s_chat_gif:
                if (gifList.getVisibility() == View.VISIBLE) {
                    gifList.setVisibility(View.GONE);
                } else {
                    gifList.setVisibility(View.VISIBLE);
                    // Faces are fetched only the first time the panel opens with an empty adapter.
                    if (gifFaceAdapter.getItemCount() == 0) {
                        loadGifFaces();
                    }
                }
                break;
            case R.id.s_chat_picture:
                sendStaffPhoto();
                break;
            case R.id.s_chat_private_photo:
                sendPrivatePhoto();
                break;
            case R.id.s_chat_private_video:
                sendPrivateVideo();
                break;
            case R.id.s_chat_video_call:
                sendAVChatVideo();
                break;
            case R.id.s_chat_voice_call:
                sendAVChatVoice();
                break;
        }
    }

    private void showMenu() {
        PopMenuView.getInstance().addMenu("查看主页", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatActivity.this, HomepageActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
        }).addMenu("聊天背景", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatActivity.this, ChatBackgroundActivity.class);
                // The picker is told it is choosing for a private chat; its return lands in
                // onActivityResult under REQUEST_CHAT_BACKGROUND.
                intent.putExtra(ChatBackgroundActivity.SELECT_CHAT_BACKGROUND_TYPE, ChatBackgroundActivity.SELECT_CHAT_TYPE_PRIVATE_CHAT);
                startActivityForResult(intent, REQUEST_CHAT_BACKGROUND);
            }
        }).addMenu("使用帮助", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendHelp();
            }
        }).addMenu("清空聊天记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks the presenter; the list and the store are cleared later through
                // deleteMessage.
                presenter.deleteMessage(uid);
            }
        }).show(this);
    }

    // ------------------------------------------------------------------ what the messages call

    public int getmGitNumber() {
        return mGitNumber;
    }

    public void setmGitNumber(int i) {
        mGitNumber = i;
    }

    public void setUploadProgressCallBack(UploadProgressCallBack callBack) {
        this.uploadProgressCallBack = callBack;
    }

    /**
     * Pull-to-load of older messages is on again (after a failed page) or off.
     */
    public void setIsLoadMore(boolean isLoadMore) {
        // Stops the spinner in both cases, so a finished or failed page never leaves it turning.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(isLoadMore);
    }

    /**
     * True when the last row is on screen, so a row that grows can keep the bottom in view.
     */
    public boolean isLastVisible() {
        // Example: with 20 rows, this is true only when the last visible position is 19 or higher.
        return listView.getLastVisiblePosition() >= adapter.getCount() - 1;
    }

    /**
     * Sends a failed message again: it leaves the list and the store, and what it carried goes
     * out as a new message. Kinds whose content is no longer on the device are opened for picking
     * again.
     */
    public void repeatMessage(Message message) {
        LKMessage lkMessage = message.getMessage();
        // The failed row is removed from the screen first, then from the store, but only when it
        // carries a server_msg_id.
        messages.remove(message);
        adapter.notifyDataSetChanged();
        if (lkMessage.getServer_msg_id() != null) {
            ChatRepository.getInstance().delMessageByTime(uid, lkMessage.getServer_msg_id());
        }
        switch (lkMessage.getMsg_type()) {
            // The type 1 branch resends the stored content as a new text message.
            case 1:
                LKMessageSend.getInstance().sendCustomTextMessage(this, lkMessage.getMsg_content(), uid, user.getNickname(), user.getAvatar());
                break;
            case 15:
                // The voice branch resends only while the recorded file still exists; otherwise
                // nothing is sent and the message is simply gone.
                if (lkMessage.getVoice_path() != null && new File(lkMessage.getVoice_path()).exists()) {
                    presenter.sendMessage(user.getNickname(), user.getAvatar(), lkMessage.getVoice_duration(), lkMessage.getVoice_path(), uid);
                }
                break;
            case 16:
                sendGifAgain(lkMessage.getGif_file_name());
                break;
            // The gift, private photo, private video and picture branches cannot replay content
            // and reopen the matching picker or popup instead.
            case 2:
                sendGift();
                break;
            case 4:
                privatePhotoAction.navToPrivatePhotoList();
                break;
            case 5:
                privateVideoAction.navToPrivateVideoList();
                break;
            case 18:
                staffPhotoAction.SelectPicture();
                break;
            default:
                break;
        }
    }

    private void sendGifAgain(String fileName) {
        // The loop runs over gifIds but reads the adapter at the same index, relying on the two
        // lists being filled together.
        for (int i = 0; i < gifIds.size(); i++) {
            Gif_face face = gifFaceAdapter.getItem(i);
            if (face != null && TextUtils.equals(face.getFilename(), fileName)) {
                gifFaceAction.sendGifFace(gifIds.get(i), fileName);
                return;
            }
        }
        // When the file name is not among the loaded faces, nothing is sent; the panel opens and
        // the faces are fetched, so the user can pick again.
        gifList.setVisibility(View.VISIBLE);
        loadGifFaces();
    }

    // ------------------------------------------------------------------ LKChatView

    @Override
    public void readMessage(final long uid) {
        // The parameter shadows the field and is final so the listener can read it; the unread
        // update event goes out only after the store write succeeds.
        ChatRepository.getInstance().updateChatMessageUnreadsById(uid, new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                LKChatMessageEvent.getInstance().onUpdateUserInfo(new String[]{String.valueOf(uid), "unread", ""});
            }

            @Override
            public void savFail() {
            }
        });
    }

    /**
     * A new or changed message, or null when the shown ones changed in place. Messages of other
     * chats are left out; a typing notice only shows in the title.
     */
    @Override
    public void showMessage(LKMessage lkMessage) {
        // A null message means that rows changed in place, so the list is only re-sorted and
        // redrawn.
        if (lkMessage == null) {
            sortMessages();
            adapter.notifyDataSetChanged();
            return;
        }
        if (lkMessage.getMsg_uid() != uid) {
            return;
        }
        // Type 0 is a typing notice: the title shows it, and removing the pending reset before
        // posting a new one means that repeated notices keep it up until 3 seconds after the last.
        if (lkMessage.getMsg_type() == 0) {
            title.setText("对方正在输入...");
            handler.removeCallbacks(typingEnd);
            handler.postDelayed(typingEnd, TYPING_SHOWN);
            return;
        }
        // Measured before the add, because once the new row is appended the last row is no longer
        // on screen.
        boolean atBottom = isLastVisible();
        addMessage(lkMessage);
        sortMessages();
        adapter.notifyDataSetChanged();
        boolean self = lkMessage.getFrom_uid() == PreferenceManager.getInstance().getUserId();
        // Own messages always scroll to the end; a peer's message scrolls only when the user was
        // already at the bottom, so reading older rows is not interrupted.
        if (self || atBottom) {
            scrollToBttom();
        }
        // A real message from the peer ends any typing text at once and marks the chat read on the
        // server.
        if (!self) {
            handler.removeCallbacks(typingEnd);
            showTitle();
            questMessageRead();
        }
    }

    /**
     * Older messages (from the store or a server page).
     */
    @Override
    public void showMessage(List<LKMessage> lkMessageList) {
        refreshLayout.setRefreshing(false);
        // The spinner is stopped even when nothing came back, so an empty page still ends the
        // pull.
        if (lkMessageList == null || lkMessageList.isEmpty()) {
            return;
        }
        int before = messages.size();
        for (LKMessage lkMessage : lkMessageList) {
            addMessage(lkMessage);
        }
        sortMessages();
        adapter.notifyDataSetChanged();
        if (before == 0) {
            scrollToBttom();
        } else {
            // The rows that were on top stay where they were.
            listView.setSelection(Math.max(0, messages.size() - before));
        }
    }

    /**
     * Messages newer than the stored ones.
     */
    @Override
    public void showFirstMessage(List<LKMessage> lkMessageList) {
        // Only null is skipped; an empty list still re-sorts and scrolls to the end.
        if (lkMessageList == null) {
            return;
        }
        for (LKMessage lkMessage : lkMessageList) {
            addMessage(lkMessage);
        }
        sortMessages();
        adapter.notifyDataSetChanged();
        scrollToBttom();
    }

    /**
     * Adds the message, or replaces the shown one with the same id.
     */
    private void addMessage(LKMessage lkMessage) {
        // A msg_uid of 0 is let through along with this chat's uid; any other uid is dropped.
        if (lkMessage.getMsg_uid() != uid && lkMessage.getMsg_uid() != 0) {
            return;
        }
        Message message = (Message) LKMessageFactory.getMessage(lkMessage);
        for (int i = 0; i < messages.size(); i++) {
            Message shown = messages.get(i);
            // A match on the same LKMessage object or on Message.equals replaces the row in place,
            // so an update such as a send result does not add a second copy.
            if (shown.getMessage() == lkMessage || shown.equals(message)) {
                messages.set(i, message);
                return;
            }
        }
        // New rows are appended; their place is fixed by the sortMessages call that every caller
        // makes afterwards.
        messages.add(message);
    }

    /**
     * Oldest first; a message still being sent has no time yet and stays at the end. Each row then
     * shows its time when it is more than five minutes after the row above.
     */
    private void sortMessages() {
        // Collections.sort is stable, so messages with equal times, including every unsent one,
        // keep the order in which they were added.
        Collections.sort(messages, new Comparator<Message>() {
            @Override
            public int compare(Message a, Message b) {
                return Long.compare(sortTime(a), sortTime(b));
            }
        });
        // The first row gets null as its predecessor; each later row is compared with the message
        // just before it in sorted order.
        LKMessage last = null;
        for (Message message : messages) {
            message.setHasTime(last);
            last = message.getMessage();
        }
    }

    private static long sortTime(Message message) {
        long time = message.getMessage().getTimestamp();
        // A zero timestamp maps to Long.MAX_VALUE, which puts the message after every timed one.
        return time == 0 ? Long.MAX_VALUE : time;
    }

    @Override
    public void scrollToBttom() {
        // Posted so the selection runs after the list has taken in the latest
        // notifyDataSetChanged.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(adapter.getCount() - 1);
            }
        });
    }

    @Override
    public void selectedBG(boolean isChanged) {
        if (isChanged) {
            loadBackground();
        }
    }

    /**
     * The user is typing: the peer is told, at most every few seconds.
     */
    @Override
    public void sending() {
        long now = System.currentTimeMillis();
        // Nothing is sent for an empty input. Example: edits at t, t+2000 and t+6000 ms send at t,
        // skip t+2000 because 2000 is not over 5000, and send again at t+6000.
        if (input.getText().length() > 0 && now - lastTypingSent > TYPING_INTERVAL) {
            lastTypingSent = now;
            // The notice carries only the peer's uid; the presenter sends it as an online message.
            LKMessage typing = new LKMessage();
            typing.setMsg_uid(uid);
            presenter.sendOnlineMessage(typing);
        }
    }

    @Override
    public String getIdentify() {
        return identify;
    }

    @Override
    public void setInputText(String text) {
        input.setText(text);
        // Places the cursor after the new text.
        input.setSelection(input.getText().length());
    }

    /**
     * The server has dropped the conversation: so does the store and the screen.
     */
    @Override
    public void deleteMessage() {
        // The store deletion runs asynchronously and the last-message update follows only on
        // success, while the screen below is cleared at once either way.
        ChatRepository.getInstance().delMessage((long) uid, new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                ChatRepository.getInstance().updateChatMessageLastMessageById(uid);
            }

            @Override
            public void savFail() {
            }
        });
        clearAllMessage();
    }

    @Override
    public void clearAllMessage() {
        messages.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void sendText() {
        // Surrounding whitespace is trimmed, so an input of only spaces sends nothing and keeps
        // the input as it is.
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        LKMessageSend.getInstance().sendCustomTextMessage(this, text, uid, user.getNickname(), user.getAvatar());
        // Clearing the input fires the TextWatcher, but sending() sees length 0 and sends no
        // typing notice.
        input.setText("");
    }

    @Override
    public void sendGift() {
        // Coins read as 0 when UserHelper has no user.
        long coins = UserHelper.getInstance().getUser() != null ? UserHelper.getInstance().getUser().getCoins() : 0;
        // The popup is built once and reused; later opens only refresh its coin count.
        if (giftPopwindow == null) {
            giftPopwindow = new GiftPopwindow(this, getWindow().getDecorView(), coins);
        } else {
            giftPopwindow.setData(coins);
        }
        giftPopwindow.show(user);
    }

    @Override
    public void sendStaffPhoto() {
        staffPhotoAction.SelectPicture();
    }

    @Override
    public void sendPrivatePhoto() {
        privatePhotoAction.onClick();
    }

    @Override
    public void sendPrivateVideo() {
        privateVideoAction.onClick();
    }

    @Override
    public void sendAVChatVideo() {
        AVChatController.getInstance().startVideoChat(this, identify, CreateInType.CHAT_ACTIVITY.getValue(), null);
    }

    @Override
    public void sendAVChatVoice() {
        AVChatController.getInstance().startAudioChat(this, identify, CreateInType.CHAT_ACTIVITY.getValue(), null);
    }

    @Override
    public void sendHelp() {
        MyWebView.getInstance().setTitle("使用帮助").setUrl(ApiUtils.getApiHelpIndex()).show(this);
    }

    @Override
    public void startSendVoice() {
        // Request code 5 is passed to BaseActivity.permissionCheck; without the permissions
        // nothing is recorded and recorder stays null.
        if (!permissionCheck(voicePermissions, 5)) {
            return;
        }
        try {
            // The file name carries the current time in milliseconds, in the directory
            // FileUtil.getCacheFilePath gives.
            voiceFile = new File(FileUtil.getCacheFilePath("voice_" + System.currentTimeMillis() + ".amr"));
            recorder = new MediaRecorder();
            // MediaRecorder requires this order: source, output format, encoder, output file,
            // prepare, then start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            voiceStart = System.currentTimeMillis();
            voiceRecord.setText("松开 发送");
        } catch (Exception e) {
            Log.e(TAG, "startSendVoice: " + e);
            // A failed setup resets the recorder and the button label, so a later endSendVoice
            // finds no recorder and does nothing.
            releaseRecorder();
            ToastUtils.getInstance().showToast(this, "无法录音");
        }
    }

    @Override
    public void endSendVoice() {
        // No recorder means recording never started, for example because permission was refused.
        if (recorder == null) {
            return;
        }
        // Whole seconds by integer division: 900 ms gives 0 and is dropped as too short, while
        // 1999 ms gives 1 and is sent as one second.
        long seconds = (System.currentTimeMillis() - voiceStart) / 1000;
        // The recorder is released before the file is used, so the file is complete when it is
        // sent or deleted.
        boolean recorded = releaseRecorder();
        if (!recorded || seconds < MIN_VOICE_SECONDS) {
            ToastUtils.getInstance().showToast(this, "说话时间太短");
            deleteVoiceFile();
            return;
        }
        presenter.sendMessage(user.getNickname(), user.getAvatar(), seconds, voiceFile.getAbsolutePath(), uid);
        // Clearing the field hands the file over, so a later cancelSendVoice or onPause cannot
        // delete what is being sent.
        voiceFile = null;
    }

    @Override
    public void cancelSendVoice() {
        // With nothing recording, this only resets the label and clears a null file field.
        releaseRecorder();
        deleteVoiceFile();
    }

    /**
     * False when the recording did not end well.
     */
    private boolean releaseRecorder() {
        boolean ok = true;
        if (recorder != null) {
            try {
                // MediaRecorder.stop throws when no valid audio was captured, which happens after
                // very short presses; that case is reported as a failed recording.
                recorder.stop();
            } catch (Exception e) {
                ok = false;
            }
            // Released even when stop failed, and nulled so that the next start and end calls see
            // no active recording.
            recorder.release();
            recorder = null;
        }
        if (voiceRecord != null) {
            voiceRecord.setText("按住 说话");
        }
        return ok;
    }

    private void deleteVoiceFile() {
        if (voiceFile != null && voiceFile.exists()) {
            // The file is removed only when it exists; the field is cleared either way.
            voiceFile.delete();
        }
        voiceFile = null;
    }

    /**
     * Tells the server that this chat has been read.
     */
    @Override
    public void questMessageRead() {
        presenter.readMessageByUid(this, uid);
    }

    /**
     * One's own coins, as the last change told them.
     */
    @Override
    public void refreshCoinsMoneyHeartView() {
        User me = UserHelper.getInstance().getUser();
        // Shows the coin count of the cached user, or empty text when no user is cached; the
        // "refresh_coins" broadcast calls this again.
        coinsView.setText(me != null ? "我的金币：" + me.getCoins() : "");
    }

    // ------------------------------------------------------------------ life cycle

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The background request always reloads, whatever resultCode the picker returned, and is
        // not passed on to the actions.
        if (requestCode == REQUEST_CHAT_BACKGROUND) {
            selectedBG(true);
            return;
        }
        // Every other result goes to both the private photo and the private video action, each
        // getting the same request code.
        privatePhotoAction.onActivityResult(requestCode, resultCode, data);
        privateVideoAction.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Another chat: this screen is started again for it.
        String other = intent.getStringExtra("identify");
        // An intent for the same peer, or without an identify, leaves this screen as it is.
        if (other != null && !other.equals(identify)) {
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // input is null when onCreate finished early, so the draft is saved only for a screen that
        // was built.
        if (input != null) {
            ChatRepository.getInstance().updateChatMessageDraft(uid, input.getText().toString());
        }
        // Leaving the screen mid-press discards the recording instead of sending it.
        cancelSendVoice();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending typing-title reset, so it cannot run after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        // presenter and the receiver are both set only on the full onCreate path, so a non-null
        // presenter marks the receiver as registered.
        if (presenter != null) {
            presenter.stop();
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "receiver was not registered");
            }
        }
        if (giftPopwindow != null) {
            giftPopwindow.dismiss();
        }
        super.onDestroy();
    }
}
