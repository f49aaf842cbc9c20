/*
 * Shows the signed-in user's own profile page inside MainActivity. It asks the user-info API for a
 * fixed list of fields through the shared Volley queue, parses the reply with fastjson into a
 * User, fills the views in setData, and rotates up to three announcement titles through a Handler
 * loop. Taps on the header, the rows and the icon grid open other screens, web pages, the live or
 * voice room, or menus for changing the cover and logging out. A new cover goes through pick and
 * crop, an upload task, a background-create request and then a refresh message that reloads the
 * profile. Flags and timestamps held in fields carry state between these requests and the
 * lifecycle callbacks.
 */
package com.pelvonor.chat.modules.me;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renredex.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.AutoVerticalScrollTextView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Announcement;
import com.pelvonor.chat.model.MyIcon;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.chat.modules.chatroom.js.RoomGiftStarJS;
import com.pelvonor.chat.modules.dynamic.DynamicActivity;
import com.pelvonor.chat.modules.fav.FansActivity;
import com.pelvonor.chat.modules.fav.FavActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.homepage.HomepageConverActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.fragment.ScrollGrideView;
import com.pelvonor.chat.modules.me.fragment.SystemNoticeActivity;
import com.pelvonor.chat.modules.me.js.InviteJS;
import com.pelvonor.chat.modules.me.store.StoreActivity;
import com.pelvonor.chat.modules.protect.ProtectForMeActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingCallBack;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.zego.livedemo5.floating.FloatingLayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Fragment that is also the click listener for the header and row views wired in initView. onClick
 * tells the views apart by their id.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "MeFragment";
    /**
     * Inflated only once and kept across onCreateView calls, so views already filled by setData
     * keep their content when the fragment's view is created again.
     */
    private View rootView;
    /**
     * Profile parsed from the latest initData reply. It is null until the first reply arrives,
     * which is why the feedback branch in onClick checks it before reading the staff uid.
     */
    private User user;
    /**
     * Cleared by the first initData call, so the loading popup appears only on the first load.
     * Later reloads from onResume run without it.
     */
    private boolean isFirstLoad = true;
    /**
     * Set when the user chooses a cover from the album. The next onResume clears it and skips one
     * initData. The reload for the new cover comes later through MESSAGE_REFRESH_DATA, once the
     * upload and the save request finish.
     */
    private boolean changeConver = false;
    /**
     * Cleared when the user closes the announcement bar. Once false, initAnn drops pending ticks
     * and onResume does not restart the ticker for the rest of this fragment instance.
     */
    private boolean isShowAnn = true;
    private LinearLayout rl_name_layout;
    private RelativeLayout rl_title;
    private ImageView dampImg;
    private SimpleDraweeView civ_avatar;
    /**
     * Container of the announcement bar. It starts INVISIBLE and only initAnn makes it visible,
     * when titles exist and the app-wide notice flag is on.
     */
    private View sysyem_noti_view;
    /**
     * Posted by the upload callback.
     */
    public static final int MESSAGE_REFRESH_DATA = 101;
    /**
     * Message id for the announcement ticker. Each handled message shows the next title and posts
     * the same id again 3000 ms later.
     */
    private static final int MESSAGE_WHAT_SHOW_SYSTEM_ANNOUNCE = 199;
    private AutoVerticalScrollTextView tv_noti;//系统公告
    /**
     * Rebuilt on every initAnn call from the reply's anns array.
     */
    private Announcement announcement;
    /**
     * Tick counter that only grows. The title shown is number modulo the size of strings, so with
     * three titles the ticks 0, 1, 2, 3 show titles 0, 1, 2, 0.
     */
    private long number = 0;
    /**
     * Titles the ticker cycles through, at most three. initAnn clears and refills this list after
     * each successful parse.
     */
    private List<String> strings = new ArrayList<>();

    private ScrollGrideView mGridView;
    /**
     * Time of the previous initAnn call that had titles to show. 0 means no such call yet, which
     * makes the first call post a tick at once.
     */
    private long oldTime = 0;
    private long newTime;
    private TextView tv_start_live, tv_edit;
    /**
     * Runs after the picker returns a cropped bitmap. It shows the saving popup, uploads the
     * bitmap through UploadTaskManager, then sends the uploaded file name to the background-create
     * API. Each failure path hides the popup itself; on success the handler hides it.
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(Bitmap bmp, float ratio) {
            PopLoading.getInstance().setText("正在保存").show(getActivity());
            UploadFileTask2 uploadFileTask2 = new UploadFileTask2(bmp);
            UploadTaskManager.getInstance().addTask(uploadFileTask2, new IUploadCallback() {
                @Override
                public void onSuccess(int taskId, ArrayList<UploadFile> fileItems) {
                    // The upload counts as done only if the first returned item exists and has a
                    // non-empty file name. An empty list, a null item or a blank name all go to
                    // the else branch and show the upload-failed toast.
                    if (fileItems != null && !fileItems.isEmpty() && fileItems.get(0) != null && (fileItems.get(0).getFile_name() != null && !fileItems.get(0).getFile_name().isEmpty())) {
                        UploadFile uploadFile = fileItems.get(0);
                        // 保存修改
                        String params = "&filename=" + uploadFile.getFile_name();
                        // Builds the background-create URL with the uploaded file name as its
                        // filename parameter.
                        String url = ApiUtils.getApiBackgroundCreate(params);
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // The handler hides the "正在保存"
                                    // loading popup and then reloads the profile, so the new
                                    // background shows up.
                                    handler.sendEmptyMessage(MESSAGE_REFRESH_DATA);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed save only hides the popup. No message is shown, and the
                                // old cover stays on screen.
                                PopLoading.getInstance().hide(getActivity());
                            }
                        });
                        // 5000 ms first timeout, up to 3 retries, backoff multiplier 1.0. Volley
                        // adds timeout times multiplier on each retry, so the attempts wait 5, 10,
                        // 20 and 40 s. All three requests in this class use the same policy.
                        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
                        // Volley delivers responses on the main thread by default, so the listener
                        // can post to handler and touch the popup directly.
                        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                    } else {
                        PopLoading.getInstance().hide(getActivity());
                        ToastUtils.getInstance().showToast(getActivity(), "上传文件失败");
                    }
                }

                @Override
                public void onFailure(int taskId, int errorType, int errorCode) {
                    // Upload failure hides the popup and shows a generic save-failed toast. taskId
                    // and the error values are not used.
                    PopLoading.getInstance().hide(getActivity());
                    ToastUtils.getInstance().showToast(getActivity(), "未知错误，保存失败");
                }
            });
        }
    };//图片回调
    /**
     * Created with no looper argument, so it is bound to the thread that builds the fragment. It
     * carries both the refresh message and the ticker loop. onPause removes only the ticker
     * messages.
     */
    private Handler handler = new MyHandler();

    /**
     * Opens the picker in crop mode, passing true and 1024 through to the picker as given. The
     * result arrives in onImageCropCompleteListener.
     */
    private void pickAndCrop() {
        AndroidImagePicker.getInstance().pickAndCrop(getActivity(), true, 1024, onImageCropCompleteListener);
    }

    /**
     * Casts the host to MainActivity to hide its status bar, so this fragment must live in
     * MainActivity. The layout is inflated and wired only on the first call. The cached root is
     * then taken off any old parent, because Android refuses to add a view that still has a
     * parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).hideStatusBar();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.me_fragment, container, false);
            initView();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Stops the ticker while the page is not in front and switches the host's status bar style.
     * onResume restarts both.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeMessages(MESSAGE_WHAT_SHOW_SYSTEM_ANNOUNCE);
        ((MainActivity) getActivity()).setStatusBarStyle(R.color.white, false, true);
    }

    /**
     * Restores the status bar style. The ticker restarts only if it is still enabled, has titles
     * and its bar is visible. Then the profile is reloaded, unless the album cover flag is set; in
     * that case the flag is only cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setStatusBarStyle(R.color.white, true, false);
        if (isShowAnn && !strings.isEmpty() && sysyem_noti_view != null && sysyem_noti_view.getVisibility() == View.VISIBLE) {
            handler.sendEmptyMessage(MESSAGE_WHAT_SHOW_SYSTEM_ANNOUNCE);
        }
        // Consumes the flag on the resume that follows the album picker, so only that one resume
        // skips its reload.
        if (changeConver)
            changeConver = false;
        else
            initData();
    }

    /**
     * Hides any loading popup left open when the page stops, so it does not stay over another
     * screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        PopLoading.getInstance().hide(getActivity());
    }

    /**
     * Looks up the views once after inflation and makes this fragment their click listener. The
     * announcement bar starts hidden until initAnn decides.
     */
    private void initView() {
        rl_name_layout = rootView.findViewById(R.id.rl_name_layout);
        rl_title = rootView.findViewById(R.id.rl_title);
        // On API 19 and higher the title bar is made 44 dp tall plus the status bar height.
        // Example: at density 3 with a 72 px status bar, 132 + 72 = 204 px.
        if (Build.VERSION.SDK_INT >= 19) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_title.getLayoutParams();
            layoutParams.height = OtherUtils.dpToPx(44) + ScreenUtil.getStatusBarHeight(getActivity());
            rl_title.setLayoutParams(layoutParams);
        }

        mGridView = rootView.findViewById(R.id.sgv);

        tv_start_live = rootView.findViewById(R.id.tv_start_live);
        tv_start_live.setOnClickListener(this);
        tv_edit = rootView.findViewById(R.id.tv_edit);
        tv_edit.setOnClickListener(this);
        civ_avatar = rootView.findViewById(R.id.civ_avatar);

        civ_avatar.setOnClickListener(this);
        rootView.findViewById(R.id.ll_vip_grade).setOnClickListener(this);//vip
        rootView.findViewById(R.id.btn_exchange).setOnClickListener(this);//兑换
        rootView.findViewById(R.id.visitor_linear).setOnClickListener(this);
        rootView.findViewById(R.id.protect_linear).setOnClickListener(this);
        rootView.findViewById(R.id.room_linear).setOnClickListener(this);

        rootView.findViewById(R.id.rl_money_layout).setOnClickListener(this);//金币
        rootView.findViewById(R.id.pay).setOnClickListener(this);//充值
        rootView.findViewById(R.id.ll_jifen_layout).setOnClickListener(this);//积分
        rootView.findViewById(R.id.exchargeBtn).setOnClickListener(this);//兑换
        rootView.findViewById(R.id.ll_invite_layout).setOnClickListener(this);
        rootView.findViewById(R.id.ll_invite_set_layout).setOnClickListener(this);
        rootView.findViewById(R.id.ll_band_phone_layout).setOnClickListener(this);
        rootView.findViewById(R.id.ll_auth_layout).setOnClickListener(this);
        rootView.findViewById(R.id.setting_linear).setOnClickListener(this);
        rootView.findViewById(R.id.feed_back_linear).setOnClickListener(this);
        rootView.findViewById(R.id.help).setOnClickListener(this);
        rootView.findViewById(R.id.ll_version_layout).setOnClickListener(this);
        rootView.findViewById(R.id.ll_logout).setOnClickListener(this);
        rootView.findViewById(R.id.fansBtn).setOnClickListener(this);
        rootView.findViewById(R.id.favBtn).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.current_version)).setText(OtherUtils.getVersionName(getActivity()));
        dampImg = rootView.findViewById(R.id.dampImg);
        dampImg.setOnClickListener(this);

        sysyem_noti_view = rootView.findViewById(R.id.noti_linear);
        tv_noti = rootView.findViewById(R.id.msg_top_notify_title);
        ImageView iv_go = (ImageView) sysyem_noti_view.findViewById(R.id.btn_go);
        // Closing the bar turns the ticker off for good in this instance: it clears isShowAnn,
        // drops the pending tick and hides the bar.
        iv_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShowAnn = false;
                handler.removeMessages(MESSAGE_WHAT_SHOW_SYSTEM_ANNOUNCE);
                sysyem_noti_view.setVisibility(View.INVISIBLE);

            }
        });
        // Tapping the scrolling title opens the full notice list. It does not check which title is
        // showing.
        tv_noti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent3 = new Intent(getContext(), SystemNoticeActivity.class);
                startActivity(intent3);
            }
        });
        sysyem_noti_view.setVisibility(View.INVISIBLE);
    }

    /**
     * Requests the profile with a field list separated by '|'. On reply it parses the User, asks
     * UserHelper to refresh its own copy, fills the views and rebuilds the announcements. It is
     * called from onResume, after a saved cover and after a saved inviter. On error it only hides
     * the popup, so the previous values stay on screen.
     */
    public void initData() {
        if (isFirstLoad) {
            PopLoading.getInstance().setText("加载中").show(getActivity());
            isFirstLoad = false;
        }
        // setData and initAnn read the fields named here. Showing a new value means adding its
        // field name to this list.
        String params = "room_id|view_new|today_stat|my_icon|" +
                "background|state|state_at|vip_data|" +
                "auth_video|auth|" +
                "avatar|now_avatar|" +
                "phone|" +
                "coins|money|" +
                "nickname|now_nickname|" +
                "gender|" +
                "wealth_level|" +
                "wealth_next_level|" +
                "wealth_next_level_progress|" +
                "wealth_next_level_need_coins|" +
                "live_level|" +
                "live_next_level|" +
                "live_next_level_progress|" +
                "live_next_level_need_money|" +
                "staff_uid|" +
                "dynamic_count|video_count|photo_count|fav_count|follow_count|friend_count|" +
                "user_setting|" +
                "anns|room_cover|room_enter_cover|show_live_level" + "|is_auth|is_show";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Parsing, filling and announcements share one try block. If setData throws, the
                // exception is printed and initAnn does not run for that reply.
                try {
                    PopLoading.getInstance().hide(getActivity());
                    user = JSON.parseObject(response.toString(), User.class);
                    UserHelper.getInstance().refreshUserInfo();
                    setData();
                    initAnn(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(getActivity());
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * When the ticker is off, pending ticks are removed and nothing else happens. Otherwise anns
     * is parsed and the first titles are kept while the app-wide notice flag is on, and the bar is
     * shown. With no titles, or the flag off, the bar is hidden. A missing anns key makes
     * response.get throw before strings.clear, so the old titles and bar state stay as they were.
     */
    private void initAnn(JSONObject response) {
        if (!isShowAnn) {
            if (handler.hasMessages(MESSAGE_WHAT_SHOW_SYSTEM_ANNOUNCE))
                handler.removeMessages(MESSAGE_WHAT_SHOW_SYSTEM_ANNOUNCE);
        } else {
            try {
                announcement = new Announcement();
                announcement.setAnns(JSON.parseArray(response.get("anns").toString(), Announcement.AnnsBean.class));
                strings.clear();
                if (announcement != null && announcement.getAnns() != null && announcement.getAnns().size() > 0) {
                    //只导入三条系统消息
                    if (MyApplication.getInstance().isShowSystemNotice) {//小喇叭显示通知
                        // Keeps every title when there are fewer than 4, otherwise the first 3.
                        // Five titles give 3, two give 2.
                        for (int i = 0; i < (announcement.getAnns().size() < 4 ? announcement.getAnns().size() : 3); i++) {
                            strings.add(announcement.getAnns().get(i).getTitle());
                        }

                        //首次加载或距上次加载超过3秒时立即显示
                        if (oldTime == 0) {
                            oldTime = System.currentTimeMillis();
                            handler.sendEmptyMessage(MESSAGE_WHAT_SHOW_SYSTEM_ANNOUNCE);

                        } else {
                            newTime = System.currentTimeMillis();
                            if (newTime - oldTime > 3000) {
                                handler.sendEmptyMessage(MESSAGE_WHAT_SHOW_SYSTEM_ANNOUNCE);

                            }
                            oldTime = newTime;
                        }
                        sysyem_noti_view.setVisibility(View.VISIBLE);
                    } else
                        sysyem_noti_view.setVisibility(View.INVISIBLE);
                } else
                    sysyem_noti_view.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies names and avatars into preferences and coins, money and VIP data into UserHelper's
     * user, then fills each view. It reads user without a null check, so it must run only after
     * initData has parsed a reply.
     */
    private void setData() {
        PreferenceManager.getInstance().setUserNowNickName(user.getNow_nickname());
        PreferenceManager.getInstance().setUserNowAvatar(user.getNow_avatar());
        PreferenceManager.getInstance().setUserNickName(user.getNickname());
        PreferenceManager.getInstance().setUserAvatar(user.getAvatar());

        // UserHelper's user is only updated when it already exists. Nothing is created here.
        if (UserHelper.getInstance().getUser() != null) {
            UserHelper.getInstance().getUser().setCoins(user.getCoins());
            UserHelper.getInstance().getUser().setMoney(user.getMoney());
        }

        ((TextView) rootView.findViewById(R.id.name)).setText(user.getNickname());//设置昵称
        ((TextView) rootView.findViewById(R.id.score)).setText("" + user.getMoney());
        ((TextView) rootView.findViewById(R.id.money)).setText("" + user.getCoins());
        ((TextView) rootView.findViewById(R.id.my_id)).setText("ID:" + PreferenceManager.getInstance().getUserId());
        ((TextView) rootView.findViewById(R.id.textView_lack_coins)).setText("还差" + user.getWealth_next_level_need_coins() + "金币");
        ((TextView) rootView.findViewById(R.id.textView_lack_money)).setText("还差" + user.getLive_next_level_need_money() + "积分");
        //等级
        int liveLevel = user.getLive_level();
        // Each level image index is capped with Math.min at the last entry of its array. A level
        // beyond the table shows the top image; for example, level 60 with a 50-entry table uses
        // index 49.
        int wealthLevel = user.getWealth_level();
        int liveNextLevel = user.getLive_next_level();
        int wealthNextLevel = user.getWealth_next_level();
        ((ImageView) rootView.findViewById(R.id.iv_me_level)).setImageResource(ImageRes.imageLiveLevelRes[Math.min(liveLevel, ImageRes.imageLiveLevelRes.length - 1)]);
        ((ImageView) rootView.findViewById(R.id.iv_wealth_level)).setImageResource(ImageRes.imageWealthRes[Math.min(wealthLevel, ImageRes.imageWealthRes.length - 1)]);
        ((ImageView) rootView.findViewById(R.id.iv_gender)).setImageResource(user.getGender() == 2 ? R.drawable.user_home_zhuye_woman_icon : R.drawable.user_home_zhuye_man_icon);
        ((ImageView) rootView.findViewById(R.id.imageView_level_from)).setImageResource(ImageRes.imageWealthRes[Math.min(wealthLevel, ImageRes.imageWealthRes.length - 1)]);
        ((ImageView) rootView.findViewById(R.id.imageView_level_to)).setImageResource(ImageRes.imageWealthRes[Math.min(wealthNextLevel, ImageRes.imageWealthRes.length - 1)]);
        ((ImageView) rootView.findViewById(R.id.imageView_live_level_from)).setImageResource(ImageRes.imageLiveLevelRes[Math.min(liveLevel, ImageRes.imageLiveLevelRes.length - 1)]);
        ((ImageView) rootView.findViewById(R.id.imageView_live_level_to)).setImageResource(ImageRes.imageLiveLevelRes[Math.min(liveNextLevel, ImageRes.imageLiveLevelRes.length - 1)]);
        ((ProgressBar) rootView.findViewById(R.id.progressBar_level)).setProgress(user.getWealth_next_level_progress());
        ((ProgressBar) rootView.findViewById(R.id.progressBar_live_level)).setProgress(user.getLive_next_level_progress());
        // Gender 2 puts the live-level progress and numbers in the top bar; any other value puts
        // the wealth level there. The same test chooses the woman or man icon above.
        if (user.getGender() == 2) {
            ((ProgressBar) rootView.findViewById(R.id.top_progressBar_level)).setProgress(user.getLive_next_level_progress());
            ((TextView) rootView.findViewById(R.id.top_imageView_level_from)).setText("Lv." + user.getLive_level());
            ((TextView) rootView.findViewById(R.id.top_imageView_level_to)).setText("Lv." + user.getLive_next_level());
        } else {
            ((ProgressBar) rootView.findViewById(R.id.top_progressBar_level)).setProgress(user.getWealth_next_level_progress());
            ((TextView) rootView.findViewById(R.id.top_imageView_level_from)).setText("Lv." + user.getWealth_level());
            ((TextView) rootView.findViewById(R.id.top_imageView_level_to)).setText("Lv." + user.getWealth_next_level());
        }
        ((TextView) rootView.findViewById(R.id.fans_num)).setText("" + user.getFollow_count());//粉丝数
        ((TextView) rootView.findViewById(R.id.fav_num)).setText("" + user.getFav_count());//收藏数


        ((TextView) rootView.findViewById(R.id.iv_auth_in)).setText(user.getIs_auth() == 1 ? getResources().getString(R.string.has_auth) : getResources().getString(R.string.no_auth));
        ((TextView) rootView.findViewById(R.id.iv_auth_phone_in)).setText(user.getPhone() != null && !user.getPhone().isEmpty() ? getResources().getString(R.string.has_bind) : getResources().getString(R.string.no_bind));
        // State -1 shows a fixed image from the asset host in place of the user's own avatar.
        if (user.getState() == -1) {
            civ_avatar.setImageURI(ApiUtils.getAssetHost() + "/img/title_mark.png");
        } else {
            civ_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        }

        // The cover is only replaced when a background is present, so an empty value leaves the
        // view showing whatever it last had.
        if (user.getBackground() != null && !user.getBackground().isEmpty()) {
            OtherUtils.displayImage(getActivity(), user.getBackground(), dampImg);
        }
        // VIP data is applied to the badge views and copied to the shared user only when the reply
        // has it.
        if (user.getVip_data() != null) {
            setVipGradeIma(user.getVip_data());
            if (UserHelper.getInstance().getUser() != null) {
                UserHelper.getInstance().getUser().setVip_data(user.getVip_data());
            }
        }
        // Start-live shows when the gender stored in preferences is 2 or the reply's is_show is 1.
        // The first test reads preferences, not the parsed user.
        tv_start_live.setVisibility((PreferenceManager.getInstance().getUserGender() == 2 || user.getIs_show() == 1) ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.rl_earn_today).setVisibility(user.getShow_live_level() == 1 ? View.VISIBLE : View.GONE);
        // The inviter row is shown or hidden only when user_setting is present; otherwise it keeps
        // its last visibility.
        if (user.getUser_setting() != null) {
            rootView.findViewById(R.id.ll_invite_set_layout).setVisibility(user.getUser_setting().getShow_inviter() == 1 ? View.VISIBLE : View.GONE);
        }
        //今日赚钱显示
        if (user.getToday_stat() != null && user.getToday_stat().getMoney() != null && !user.getToday_stat().getMoney().isEmpty()) {
            ((TextView) rootView.findViewById(R.id.tv_today_money)).setText("今日赚取：" + user.getToday_stat().getMoney() + "积分");

        }

        //icon详情
        if (user.getMy_icon() != null && !user.getMy_icon().isEmpty()) {
            // A new adapter is built for each reply. When my_icon is empty or missing, the grid
            // keeps its previous adapter.
            MyAdapter adapter = new MyAdapter(getContext(), user.getMy_icon());
            mGridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        // The visitor count shows as '+n', or blank when the count string is "0". The first two
        // visitors fill two fixed avatar slots, each hidden when the list is too short; one
        // visitor shows the first slot and hides the second.
        if (user.getView_new() != null) {
            if (user.getView_new().getCount() != null) {
                ((TextView) rootView.findViewById(R.id.tv_visitor_count)).setText(user.getView_new().getCount().equalsIgnoreCase("0") ? "" : "+" + user.getView_new().getCount());
            }
            if (user.getView_new().getView_list() != null) {
                if (user.getView_new().getView_list().size() >= 1) {
                    ((SimpleDraweeView) rootView.findViewById(R.id.civ_visitor_avatar)).setImageURI(OtherUtils.getFileUrl(user.getView_new().getView_list().get(0).getAvatar()));
                    rootView.findViewById(R.id.rl_visitor).setVisibility(View.VISIBLE);
                } else
                    rootView.findViewById(R.id.rl_visitor).setVisibility(View.GONE);

                if (user.getView_new().getView_list().size() >= 2) {
                    ((SimpleDraweeView) rootView.findViewById(R.id.civ_visitor_avatar1)).setImageURI(OtherUtils.getFileUrl(user.getView_new().getView_list().get(1).getAvatar()));
                    rootView.findViewById(R.id.rl_visitor1).setVisibility(View.VISIBLE);
                } else
                    rootView.findViewById(R.id.rl_visitor1).setVisibility(View.GONE);
            }

        }
    }

    //网页 任务 动态 照片 视频 商城 图标点击
    private void gridItemClick(MyIcon item) {
        // Opens a screen chosen by the icon's action string; unknown actions do nothing. Every
        // branch except url also records a numbered tracking point after starting its screen.
        switch (item.getAction()) {
            case "url":
                // The url action needs a non-empty link; without one the tap is ignored. The page
                // opens with the gift JS object attached.
                if (item.getParams() != null && item.getParams().getLink() != null && !item.getParams().getLink().isEmpty()) {
                    String url = item.getParams().getLink();
                    String title = item.getTitle();
                    MyWebView.getInstance().setTitle(title).setUrl(url).setTitle_color(R.color.black3).setTop_color(R.color.white).setJSObj(new RoomGiftStarJS(getActivity())).show(getActivity());
                }
                break;
            case "task/list":
                startActivity(new Intent(getContext(), TaskActivity.class));//今日任务
                BuriedPointHelper.doBuriedPoint("46");
                break;
            case "dynamic/list"://动态
                Intent intent4 = new Intent(getContext(), DynamicActivity.class);
                intent4.putExtra("uid", PreferenceManager.getInstance().getUserId());
                startActivity(intent4);
                BuriedPointHelper.doBuriedPoint("47");
                break;
            case "photo/list"://照片
                Intent intent2 = new Intent(getContext(), PhotoListActivity.class);
                intent2.putExtra("uid", PreferenceManager.getInstance().getUserId());
                startActivity(intent2);
                BuriedPointHelper.doBuriedPoint("48");
                break;
            case "video/list"://视频
                Intent intent3 = new Intent(getContext(), VideoListActivity.class);
                intent3.putExtra("uid", PreferenceManager.getInstance().getUserId());
                startActivity(intent3);
                BuriedPointHelper.doBuriedPoint("49");
                break;
            case "mall":
                Intent intent = new Intent(getContext(), StoreActivity.class);
                intent.putExtra("type", "my");
                startActivity(intent);
                BuriedPointHelper.doBuriedPoint("50");
                break;
        }
    }

    /**
     * Levels "0" to "3" set the label and the avatar badge, and "0" clears the badge with a
     * transparent color. The grade icon is set from ImageRes for any non-null level; other values
     * leave the label and badge as they were.
     */
    private void setVipGradeIma(Vip_data vip_data) {
        if (vip_data.getLevel() != null) {
            ImageView iv_vipGrade = (ImageView) rootView.findViewById(R.id.iv_vip_grade);
            ImageView iv_vipGradeAvatar = (ImageView) rootView.findViewById(R.id.iv_vip_grade_avatar);
            TextView textView = ((TextView) rootView.findViewById(R.id.tv_vip_grade));

            iv_vipGrade.setImageResource(ImageRes.getVipLevel(vip_data.getLevel()));

            switch (vip_data.getLevel()) {
                case "0":
                    textView.setText("开通VIP");
                    iv_vipGradeAvatar.setImageResource(R.color.transparent);
                    break;
                case "1":
                    textView.setText("普通VIP");
                    iv_vipGradeAvatar.setImageResource(ImageRes.getVipLevel(vip_data.getLevel()));
                    break;
                case "2":
                    textView.setText("高级VIP");
                    iv_vipGradeAvatar.setImageResource(ImageRes.getVipLevel(vip_data.getLevel()));
                    break;
                case "3":
                    textView.setText("钻石VIP");
                    iv_vipGradeAvatar.setImageResource(ImageRes.getVipLevel(vip_data.getLevel()));
                    break;
            }

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Chooses the action by the clicked view's id. Branches that return and branches that break
     * behave the same, because nothing follows the switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.visitor_linear:
                startActivity(new Intent(getContext(), VisitorActivity.class));
                BuriedPointHelper.doBuriedPoint("53");
                break;
            case R.id.room_linear:
                // Casts the host to BaseActivity. The voice room opens only when the push-voice
                // permission check passes; otherwise the tap ends here.
                if (RoomController.checkPushVoicePermissions((BaseActivity) getActivity())) {
                    RoomController.getInstance().startVoiceRoom(getActivity());//跳转到语音直播间
                }
                break;
            case R.id.tv_start_live:
                // The live room opens only when the push permission check passes. The host must be
                // a MainActivity for the cast.
                if (RoomController.checkPushPermissions((MainActivity) getActivity())) {
                    RoomController.getInstance().startLiveRoom(getActivity());//跳转到直播间
                }

                break;
            case R.id.protect_linear:
                Intent intent8 = new Intent(getContext(), ProtectForMeActivity.class);
                startActivity(intent8);
                break;
            case R.id.tv_edit:
                startActivity(new Intent(getContext(), EditInformationActivity.class));
                return;
            case R.id.feed_back_linear:
                // Support contact needs a non-empty staff uid from the loaded profile. An id
                // shorter than 9 characters opens an in-app chat, for example 12345. Ids of 9 or
                // more characters go to OtherUtils.openQQ. Before the first reply, the tap does
                // nothing.
                if (user != null && user.getStaff_uid() != null && !user.getStaff_uid().isEmpty()) {
                    if (user.getStaff_uid().length() < 9) {
                        ChatActivity.navToChat(getContext(), user.getStaff_uid(), "官方客服", ApiUtils.getAssetHost() + "/assets/logo/512.png");
                    } else {
                        OtherUtils.openQQ(getContext(), user.getStaff_uid());
                    }
                }
                return;
            case R.id.ll_vip_grade:
                // Opens the recharge screen on page 1; the pay button opens it on page 0.
                Intent intent = new Intent(getContext(), RechargeActivity.class);
                intent.putExtra("pagerPosition", 1);
                startActivity(intent);
                return;
            case R.id.setting_linear:
                startActivity(new Intent(getContext(), SettingActivity.class));
                return;
            case R.id.exchargeBtn:
            case R.id.btn_exchange:
                startActivity(new Intent(getContext(), ExchargeActivity.class));
                return;
            case R.id.civ_avatar:
                goHomepage(PreferenceManager.getInstance().getUserId());
                return;
            case R.id.dampImg:
                // Offers two cover sources: a recommended cover, opened for a result, or the phone
                // album. The album path sets changeConver first, so the resume after the picker
                // skips its reload. When SpeedDatingState is not 0, the album path ends the speed
                // dating session and picks in its success callback.
                PopMenuView.getInstance().addMenu("选择推荐封面", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), HomepageConverActivity.class);
                        startActivityForResult(intent, 0);
                    }
                }).addMenu("从手机相册选择", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeConver = true;
                        if (MyApplication.SpeedDatingState == 0) {
                            pickAndCrop();
                        } else {
                            SpeedDatingConstants.endDating(getActivity(), new SpeedDatingCallBack() {
                                @Override
                                public void endDatingSuccess() {
                                    pickAndCrop();
                                }
                            });
                        }
                    }
                }).show(getActivity());
                break;
            case R.id.ll_version_layout:
                // Shows the checking popup, then starts a manual version check.
                PopLoading.getInstance().setText(getString(R.string.check_tips)).show(getActivity());
                CheckUpdateVersionHelper.checkUpdateManual(getActivity());
                break;
            case R.id.fansBtn:
                startActivity(new Intent(getContext(), FansActivity.class));
                break;
            case R.id.favBtn:
                startActivity(new Intent(getContext(), FavActivity.class));
                break;
            case R.id.ll_invite_layout:
                // Opens the invite page with created_in=app and the invite JS object attached.
                String params = "&created_in=app";
                String url = ApiUtils.getApiUserInvite(params);
                MyWebView.getInstance().setTitle("邀请").setUrl(url).setJSObj(new InviteJS(getActivity())).show(getActivity());
                return;

            case R.id.pay:
                Intent intent1 = new Intent(getActivity(), RechargeActivity.class);
                intent1.putExtra("from", CreateInType.MAIN.getValue());
                intent1.putExtra("pagerPosition", 0);
                startActivity(intent1);
                return;
            case R.id.rl_money_layout:
                Intent intentCoins = new Intent(getContext(), CoinsDetailActivity.class);
                startActivity(intentCoins);
                return;
            case R.id.ll_invite_set_layout:
                showInvite();
                break;
            case R.id.help:
                MyWebView.getInstance().setTitle("使用帮助").setUrl(ApiUtils.getApiHelpIndex()).show(getActivity());
                return;
            case R.id.ll_jifen_layout:
                Intent intentMoney = new Intent(getContext(), MoneyDetailActivity.class);
                startActivity(intentMoney);

                return;
            case R.id.ll_auth_layout:
                // Name authentication is blocked while a floating room or a room session exists. A
                // toast asking the user to leave the room is shown instead.
                if (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
                    ToastUtils.getInstance().showToast(getContext(), getContext().getResources().getString(R.string.out_room_ann));
                } else
                    startActivity(new Intent(getContext(), AuthNameActivity.class));
                break;

            case R.id.ll_band_phone_layout:
                startActivity(new Intent(getContext(), PhoneBandActivity.class));
                break;
            case R.id.ll_logout:
                // Logout confirmation menu with dark colors. Cancel only closes the menu.
                PopMenuView popMenuView = PopMenuView.getInstance().setBgColor(R.color.main_bg_color).setLineColor(R.color.windowBackgroundDark).setTextColor(R.color.white);
                popMenuView.addMenu("退出登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 退出正在悬浮的房间
                        if (RoomController.getInstance().isNeedFloat()) {
                            RoomController.getInstance().logoutBeforeRoom();
                            RoomController.getInstance().setClose(true);
                            FloatingLayer.getInstance(MyApplication.applicationContext).close();
                            RoomController.getInstance().setNeedFloat(false);
                        }
                        // Then the local session is cleared: chat loading stops, the heartbeat is
                        // removed, token, user id and gender in preferences are reset, and the
                        // MQTT receiver is closed before leaving.
                        ChatRepository.getInstance().setLoadingData(false);
                        MyApplication.getInstance().removeHeartBeat();
                        PreferenceManager.getInstance().setUserToken("");
                        PreferenceManager.getInstance().setUserId(0);
                        PreferenceManager.getInstance().setUserGender(0);
                        MqttReceiver.getInstance().close();
                        FragmentActivity activity = getActivity();
                        // The host is finished only when it is a MainActivity. Login then starts
                        // with FLAG_ACTIVITY_NEW_TASK.
                        if (activity instanceof MainActivity) {
                            activity.finish();
                        }
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).addMenu("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show(getContext());
                break;
            default:
                break;
        }
    }

    /**
     * Opens the homepage for the given uid. The avatar tap passes the stored user's own id.
     */
    private void goHomepage(int uid) {
        Intent intent = new Intent(getContext(), HomepageActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    /**
     * Builds a full-screen dialog for entering an inviter. Tapping the root area dismisses it.
     * Finish saves trimmed, non-empty input and dismisses; empty input shows a toast and keeps the
     * dialog open. The keyboard opens when the dialog shows and closes when it is dismissed.
     */
    private void showInvite() {
        final Dialog inviteDialog = new Dialog(getContext(), R.style.Dialog_Fullscreen);
        ViewGroup invitView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.set_invite_num, null);
        final EditText et_inviteNum = invitView.findViewById(R.id.invitateEt);
        Button btn_invite_finish = invitView.findViewById(R.id.btn_invite_finish);
        invitView.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteDialog.dismiss();
            }
        });
        //完成按钮
        btn_invite_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(et_inviteNum.getText().toString().trim())) {
                    saveInvite(et_inviteNum.getText().toString().trim());
                    inviteDialog.dismiss();
                } else {
                    ToastUtils.getInstance().showToast(getContext(), "不可为空");
                }

            }
        });
        // The window is set up before setContentView, because requestWindowFeature only works
        // before content is added.
        inviteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // Clearing these two flags lets the dialog's EditText take focus and bring up the
        // keyboard.
        inviteDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        inviteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inviteDialog.setContentView(invitView);
        inviteDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
        inviteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inviteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                OtherUtils.hideSoftInputFromWindow(et_inviteNum);
            }
        });
        inviteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                OtherUtils.showSoftInputFromWindow(et_inviteNum);
            }
        });
        inviteDialog.setCancelable(true);
        inviteDialog.setCanceledOnTouchOutside(true);
        inviteDialog.show();
    }

    /**
     * Uri.encode keeps characters such as '&' or spaces in the inviter from breaking the query. On
     * reply, unless MySingleton.showErrorCode returns true, the profile is reloaded and a success
     * toast with an icon is shown.
     */
    private void saveInvite(String invite) {
        PopLoading.getInstance().setText("保存中").show(getActivity());
        String params = "&key=inviter&value=" + Uri.encode(invite);
        String url = ApiUtils.getApiUserSet(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(getActivity());
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        initData();
                        OtherUtils.showToastwithPic(getActivity(), R.drawable.jiaohu_tips_chenggong_icon, getResources().getString(R.string.setting_success));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(getActivity());
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Handles the two messages on the fragment's looper. MESSAGE_REFRESH_DATA hides the saving
     * popup and reloads the profile. The ticker case first removes pending ticks, so an extra
     * immediate post merges into a single chain. It then advances the view, shows the next title
     * and schedules the next tick.
     */
    public class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REFRESH_DATA:
                    PopLoading.getInstance().hide(getActivity());
                    initData();
                    break;
                case MESSAGE_WHAT_SHOW_SYSTEM_ANNOUNCE:
                    handler.removeMessages(MESSAGE_WHAT_SHOW_SYSTEM_ANNOUNCE);
                    // next() is called before the text is set, so the view moves on even when
                    // strings is empty and no new text follows.
                    tv_noti.next();
                    if (strings.size() != 0) {
                        // With 3 titles and number 7, index 7 % 3 = 1 is shown. An empty list
                        // skips the text but still reposts the tick.
                        tv_noti.setText(strings.get((int) (number % strings.size())));
                    }
                    number++;
                    handler.sendEmptyMessageDelayed(MESSAGE_WHAT_SHOW_SYSTEM_ANNOUNCE, 3000);
                    break;
            }
        }
    }

    /**
     * Adapter over the my_icon list for the scroll grid. Each cell shows an icon and a title, and
     * a tap on its root goes to gridItemClick.
     */
    class MyAdapter extends BaseAdapter {
        private ArrayList<MyIcon> mData = null;
        private Context mContext = null;

        MyAdapter(Context context, ArrayList<MyIcon> data) {
            this.mData = data;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // A null list counts as 0 cells.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //声明一个view，返回对应position的view
            View view = null;
            if (mData.get(position) != null) {
                ViewHolder holder = null;
                // A cell is inflated only when there is no recycled view. Its child views are
                // stored in a ViewHolder tag, and recycled cells reuse that holder.
                if (convertView == null) {
                    //获取每一个对应位置的view对象
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_grid, null);
                    holder = new ViewHolder();
                    holder.ll_root = convertView.findViewById(R.id.ll_root);
                    holder.iv_icon = convertView.findViewById(R.id.iv_icon);
                    holder.tv_label = convertView.findViewById(R.id.tv_label);
                    holder.bottom_line = convertView.findViewById(R.id.bottom_line);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                final MyIcon item = mData.get(position);
                OtherUtils.displayImage(mContext, item.getIcon(), holder.iv_icon);
                holder.tv_label.setText(item.getTitle());
                // The click listener is set again on every bind, so a recycled cell opens its
                // current item and not an earlier one.
                holder.ll_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gridItemClick(item);
                    }
                });
                view = convertView;
            }
            //返回view 填充item
            return view;
        }

        /**
         * Holds a cell's child views so getView skips repeated findViewById calls. bottom_line is
         * looked up but not changed here.
         */
        class ViewHolder {
            LinearLayout ll_root;
            ImageView iv_icon;
            TextView tv_label;
            View bottom_line;
        }
    }

}
