/*
 * Shows one user's profile page and lets the viewer act on that user. initData fetches the profile
 * with a Volley request, fastjson parses it into the shared user field, and setData binds it to
 * the views. onResume decides when to reload, using needRefresh and changeCover. A single onClick
 * switch sends each tap to the chat, call, follow, blacklist, gift, contact and room actions, and
 * most of them reload the profile after the server confirms. A new cover image goes through this
 * chain: pickAndCrop, then the crop listener, then the upload task, then the background-create
 * request, then a handler message that calls initData. The follow state is returned to the caller
 * as the "is_fav" result extra.
 */
package com.pelvonor.chat.modules.homepage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renredex.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.DampView;
import com.pelvonor.chat.customview.HorizontalListView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopLockAccountView;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.PopReportView;
import com.pelvonor.chat.customview.PopStopLiveView;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.gift.GiftListActivity;
import com.pelvonor.chat.modules.gift.GiftLogListActivity;
import com.pelvonor.chat.modules.homepage.adapter.HomepageGiftAdapter;
import com.pelvonor.chat.modules.homepage.adapter.HomepageProfilePhotoAdapter;
import com.pelvonor.chat.modules.homepage.adapter.HomepageProfileVideoAdapter;
import com.pelvonor.chat.modules.homepage.widget.SendGiftDialog;
import com.pelvonor.chat.modules.homepage.widget.SetRemarksDialog;
import com.pelvonor.chat.modules.homepage.widget.ShowContactInfo;
import com.pelvonor.chat.modules.me.EditInformationActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingCallBack;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomepageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code handled by MyHandler: it hides the loading popup and then calls initData. Only
     * the cover-upload chain sends it.
     */
    public static final int MESSAGE_REFRESH_DATA = 1;//刷新界面

    /**
     * Created during construction through the no-argument Handler constructor. That constructor
     * binds to the looper of the thread building the activity, which is the main thread, so
     * handleMessage can touch views.
     */
    private Handler handler = new MyHandler();

    private ImageView iv_back;
    private TextView tv_back;
    private ImageView iv_more;
    /**
     * Id of the profile owner, read from the "uid" intent extra, with 0 when the extra is absent.
     * Several checks treat uid 0 the same as the signed-in user's own id. initData sends the id to
     * the server only when it is greater than 0.
     */
    protected int uid;
    /**
     * Set to true only at the end of initView. initData returns at once while this is false, so no
     * response can be bound to views that have not yet been looked up.
     */
    private boolean isPrepared = false;
    /**
     * Read from the "created_in" intent extra. When it equals "room", both profile requests add
     * &created_in=room.
     */
    private String created_in;
    /**
     * Mirrors user.getIs_fav() == 1. It is refreshed after each profile load and each follow
     * toggle, and it is the value put in the "is_fav" result when the page closes.
     */
    private boolean isFav = false;//是否关注
    /**
     * Starts true so the first onResume loads the profile. onResume clears it right after calling
     * initData, even if that request later fails. After that, another user's profile is not
     * reloaded on resume, while the signed-in user's own profile is reloaded on every resume.
     */
    private boolean needRefresh = true;

    private HorizontalListView hlv_photo, hlv_video, hlv_send_gift;
    private HomepageProfilePhotoAdapter photoAdapter;
    private HomepageProfileVideoAdapter videoAdapter;
    private HomepageGiftAdapter giftAdapter;
    protected DampView dampView;
    /**
     * Built with the activity, added into R.id.fragment in onCreate, and given every activity
     * result in onActivityResult.
     */
    private HomepageDynamicListFragment homepageDynamicListFragment = new HomepageDynamicListFragment();
    private ImageView dampImg;
    private ImageView dampView_bg;

    private View ll_enter_live_room, ll_love, ll_sex, ll_other_half, ll_introduction, ll_send_gift;
    private View ll_contact_information;
    private View rl_contact_qq, rl_contact_wx, rl_contact_phone_number;
    private TextView tv_introduction, tv_send_gift, tv_show_phone_number, tv_show_qq, tv_show_wx;

    private View bottom_line;
    private LinearLayout ll_separate_left;
    private View ll_separate_right;

    //男用户信息
    private  TextView tv_age_male, tv_constellation_male, tv_height_male, tv_weight_male, tv_job_male, tv_marital_male;
    //女用户信息
    private  TextView tv_age, tv_job, tv_height2, tv_weight, tv_marital;
    //用户信息
    private TextView tv_id, tv_city, tv_constellation_for_city, tv_constellation, tv_height, tv_sign1, tv_sign2, tv_gift;
    /**
     * The views numbered 1 and 2 form two alternative header blocks. setData fills both blocks and
     * shows only one of them, chosen by gender.
     */
    private View ll_gender_age_level1, ll_gender_age_level2;
    public LinearLayout ll_gender_box1, ll_gender_box2;
    public ImageView iv_gender1, iv_gender2;
    public TextView tv_age1, tv_age2;
    private  ImageView iv_level1, iv_level2, iv_wealth_level1, iv_wealth_level2;
    private TextView tv_photo, tv_video, tv_remarks;
    private TextView tv_opinion_love, tv_opinion_sex, tv_opinion_other_half;
    private FlowLayout fl_tag;

    //页面顶部设置
    private TextView tv_editmy; //编辑按钮

    private TextView tv_name, tv_last_online;

    private View iv_male_bg_patch;

    private View topNav;
    private View rl_avatar_list;
    private SimpleDraweeView civ_avatar;
    private View view_line_photo;

    /**
     * These three flags are set in setData. Each becomes true when its contact type is listed in
     * display_contact and the matching detail value is not empty. When the flag is true, the
     * contact button fetches and shows the real value; otherwise it offers a gift dialog.
     */
    private boolean canShowQQ = false;
    private boolean canShowWX = false;
    private boolean canShowPhone = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
        hideStatusBar();

        // With no "uid" extra this is 0, which the own-profile checks treat like the signed-in
        // user.
        uid = getIntent().getIntExtra("uid", 0);
        created_in = getIntent().getStringExtra("created_in");
        // Views must exist before anything else runs, because initView sets isPrepared and
        // initData needs it.
        initView();
        //fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment, homepageDynamicListFragment);
        // commitAllowingStateLoss adds the fragment without throwing if the activity state has
        // already been saved. The cost is that the transaction can be lost if that state is later
        // restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The top bar is hidden whenever the window loses focus, for example while a popup or
        // dialog covers it, and shown again when focus returns.
        topNav.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The top bar is hidden and the status bar style set to the second variant when the page
        // pauses. onResume restores the bar and the first variant.
        topNav.setVisibility(View.GONE);
        setStatusBarStyle(R.color.white, false, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        topNav.setVisibility(View.VISIBLE);
        setStatusBarStyle(R.color.white, true, false);
        // A reload happens when the flag is still set or the page shows the signed-in user. The
        // album cover flow sets changeCover before the picker opens. The picker's return triggers
        // a resume, so exactly that one resume only clears the flag and skips initData, and the
        // upload chain refreshes the page through the handler instead.
        if (needRefresh || uid == PreferenceManager.getInstance().getUserId()) {
            if (changeCover) changeCover = false;
            else {
                initData();
                needRefresh = false;
            }
        }
    }

    private void initView() {
        topNav = findViewById(R.id.topNav);
        // From KitKat on, the top bar extends under the status bar. Its height therefore becomes
        // 44dp plus the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topNav.getLayoutParams();
            params.height = OtherUtils.dpToPx(44) + ScreenUtil.getStatusBarHeight(this);
            topNav.setLayoutParams(params);
        }

        civ_avatar = findViewById(R.id.civ_avatar);
        civ_avatar.setOnClickListener(this);
        bottom_line = findViewById(R.id.bottom_line);
        tv_editmy = findViewById(R.id.tv_editmy);
        iv_more = findViewById(R.id.iv_more);
        tv_back = findViewById(R.id.tv_back);
        iv_back = findViewById(R.id.iv_back);
        dampView = findViewById(R.id.scrollView);
        dampImg = findViewById(R.id.dampImg);
        dampView_bg = findViewById(R.id.iv_dampView_bg);

        dampView.setImageView(dampImg, dampView_bg);
        dampView.setScrollViewListener(new DampView.ScrollViewListener() {
            // Read once when the listener is created. The location array is reused on every scroll
            // callback rather than allocated each time.
            int statusBarHeight = ScreenUtil.getStatusBarHeight(HomepageActivity.this);
            int[] location = new int[2];

            @Override
            public void onScrollChanged(DampView scrollView, int x, int y, int oldx, int oldy) {
                // switch the top bar between transparent and solid depending on the avatar position
                int height = topNav.getHeight();
                civ_avatar.getLocationOnScreen(location);
                // Compares the avatar's top edge on screen with a point half the top bar's height
                // below the status bar. While the avatar is below that point, the bar is
                // transparent with white text and icons. Once the avatar passes it, the bar turns
                // solid white with black text and icons.
                if (location[1] > statusBarHeight + height / 2) {
                    topNav.setBackgroundColor(Color.TRANSPARENT);
                    bottom_line.setBackgroundColor(Color.TRANSPARENT);
                    tv_editmy.setTextColor(Color.WHITE);
                    tv_back.setTextColor(Color.WHITE);
                    iv_back.setImageResource(R.drawable.icon_back_bai);
                    iv_more.setImageResource(R.drawable.icon_gengduo);
                    // Transparent branch. Example: height 120, status bar 60, avatar top at 150
                    // gives alpha = 90 / 120 = 0.75, which maps to (0.75 - 0.5) * 2 = 0.5. At the
                    // threshold, 120 / 2 above the status bar, alpha is 0.5 and maps to 0. From
                    // 120 above the status bar onward, the value is 1 or more and the bar stays
                    // fully opaque.
                    float alpha = (location[1] - statusBarHeight) * 1.0f / height;
                    topNav.setAlpha(alpha < 1.0f ? (alpha - 0.5f) * 2.0f : 1.0f);
                    setStatusBarStyle(R.color.white, true, false);
                } else {
                    topNav.setBackgroundColor(Color.WHITE);
                    bottom_line.setBackgroundResource(R.color.whiteC);
                    tv_editmy.setTextColor(Color.BLACK);
                    tv_back.setTextColor(Color.BLACK);
                    iv_back.setImageResource(R.drawable.icon_back_hei);
                    iv_more.setImageResource(R.drawable.icon_gengduo_black);
                    // Solid branch. Here the divisor is height / 2 in integer division. With
                    // height 120, an avatar top 30 above the status bar gives alpha 0.5 and a bar
                    // alpha of 1.1 - 0.5 = 0.6. Once the avatar top reaches or passes the status
                    // bar, alpha is 0 or less and the bar is fully opaque.
                    float alpha = (location[1] - statusBarHeight) * 1.0f / (height / 2);
                    topNav.setAlpha(alpha > 0.0f ? 1.1f - alpha : 1.0f);
                    setStatusBarStyle(R.color.white, false, true);
                }
            }
        });

        findViewById(R.id.goback).setOnClickListener(this);

        findViewById(R.id.fav).setOnClickListener(this);
        findViewById(R.id.chat).setOnClickListener(this);
        findViewById(R.id.chat_video).setOnClickListener(this);
        findViewById(R.id.chat_voice).setOnClickListener(this);
        findViewById(R.id.moreBtn).setOnClickListener(this);
        findViewById(R.id.liveLayout).setOnClickListener(this);
        dampImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cover menu opens only on the signed-in user's own page, meaning uid is 0 or
                // equals the user's own id. On any other profile a tap on the cover does nothing.
                if (uid == 0 || uid == PreferenceManager.getInstance().getUserId()) {
                    PopMenuView.getInstance().addMenu("选择推荐封面", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the recommended-cover picker with request code 0. This
                            // activity does not read that result itself. The new cover shows
                            // because the user's own page reloads on the next onResume.
                            Intent intent = new Intent(HomepageActivity.this, HomepageConverActivity.class);
                            startActivityForResult(intent , 0);
                        }
                    }).addMenu("从手机相册选择", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Must be set before the picker opens, so the resume caused by
                            // returning from the picker skips its reload.
                            changeCover = true;
                            // When MyApplication.SpeedDatingState is 0, the picker opens right
                            // away. Otherwise SpeedDatingConstants.endDating runs first, and the
                            // picker opens only from its success callback.
                            if (MyApplication.SpeedDatingState == 0) {
                                pickAndCrop();
                            } else {
                                SpeedDatingConstants.endDating(HomepageActivity.this, new SpeedDatingCallBack() {
                                    @Override
                                    public void endDatingSuccess() {
                                        pickAndCrop();
                                    }
                                });
                            }
                        }
                    }).show(HomepageActivity.this);
                }
            }
        });

        rl_avatar_list = findViewById(R.id.rl_avatar_list);
        iv_male_bg_patch = findViewById(R.id.iv_male_bg_patch);
        tv_last_online = findViewById(R.id.tv_last_online);
        tv_name = findViewById(R.id.tv_name);
        ll_gender_age_level1 = findViewById(R.id.ll_gender_age_level1);
        ll_gender_box1 = findViewById(R.id.ll_gender_box1);
        iv_gender1 = findViewById(R.id.iv_gender1);
        tv_age1 = findViewById(R.id.tv_age1);
        ll_gender_box2 = findViewById(R.id.ll_gender_box2);
        iv_gender2 = findViewById(R.id.iv_gender2);
        tv_age2 = findViewById(R.id.tv_age2);
        iv_level1 = findViewById(R.id.iv_level1);
        iv_wealth_level1 = findViewById(R.id.iv_wealth_level1);
        iv_wealth_level2 = findViewById(R.id.iv_wealth_level2);
        tv_remarks = findViewById(R.id.tv_remarks);

        ll_enter_live_room = findViewById(R.id.ll_enter_live_room);
        ll_enter_live_room.setOnClickListener(this);

        ll_separate_left = findViewById(R.id.ll_separate_left);
        tv_id = findViewById(R.id.tv_id);
        ll_gender_age_level2 = findViewById(R.id.ll_gender_age_level2);
        iv_level2 = findViewById(R.id.iv_level2);
        tv_city = findViewById(R.id.tv_city);
        tv_constellation_for_city = findViewById(R.id.tv_constellation_for_city);
        ll_separate_right = findViewById(R.id.ll_separate_right);
        tv_constellation = findViewById(R.id.tv_constellation);
        tv_height = findViewById(R.id.tv_height);
        tv_sign1 = findViewById(R.id.tv_sign1);
        tv_sign2 = findViewById(R.id.tv_sign2);
        tv_gift = findViewById(R.id.tv_gift);
        tv_gift.setOnClickListener(this);

        findViewById(R.id.rl_photo).setOnClickListener(this);
        tv_photo = findViewById(R.id.tv_photo);
        hlv_photo = findViewById(R.id.hlv_photo);
        // Any item in the photo strip opens the full photo list for this uid, whatever the tapped
        // position.
        hlv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                jumpPhotoListActivity();
            }
        });
        view_line_photo = findViewById(R.id.view_line_photo);

        findViewById(R.id.rl_video).setOnClickListener(this);
        tv_video = findViewById(R.id.tv_video);
        hlv_video = findViewById(R.id.hlv_video);
        // Any item in the video strip opens the full video list, whatever the tapped position.
        hlv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                jumpVideoListActivity();
            }
        });
        fl_tag = findViewById(R.id.fl_tag);

        ll_contact_information = findViewById(R.id.ll_contact_information);//联系方式
        rl_contact_qq = findViewById(R.id.rl_contact_qq);
        tv_show_qq = findViewById(R.id.tv_show_qq);
        // These three buttons start with the activity's onClick switch. For the signed-in user's
        // own page, setData later replaces those listeners with ones that open the edit screen.
        tv_show_qq.setOnClickListener(this);
        rl_contact_wx = findViewById(R.id.rl_contact_wx);
        tv_show_wx = findViewById(R.id.tv_show_wx);
        tv_show_wx.setOnClickListener(this);
        rl_contact_phone_number = findViewById(R.id.rl_contact_phone_number);
        tv_show_phone_number = findViewById(R.id.tv_show_phone_number);
        tv_show_phone_number.setOnClickListener(this);


        tv_age = findViewById(R.id.tv_age);
        tv_job = findViewById(R.id.tv_job);
        tv_height2 = findViewById(R.id.tv_height2);
        tv_weight = findViewById(R.id.tv_weight);
        tv_marital = findViewById(R.id.tv_marital);

        tv_age_male = findViewById(R.id.tv_age_male);
        tv_constellation_male = findViewById(R.id.tv_constellation_male);
        tv_height_male = findViewById(R.id.tv_height_male);
        tv_weight_male = findViewById(R.id.tv_weight_male);
        tv_job_male = findViewById(R.id.tv_job_male);
        tv_marital_male = findViewById(R.id.tv_marital_male);

        ll_love = findViewById(R.id.ll_love);
        tv_opinion_love = findViewById(R.id.tv_opinion_love);
        ll_sex = findViewById(R.id.ll_sex);
        tv_opinion_sex = findViewById(R.id.tv_opinion_sex);
        ll_other_half = findViewById(R.id.ll_other_half);
        tv_opinion_other_half = findViewById(R.id.tv_opinion_other_half);
        ll_introduction = findViewById(R.id.ll_introduction);
        tv_introduction = findViewById(R.id.tv_introduction);

        ll_send_gift = findViewById(R.id.ll_send_gift);
        ll_send_gift.setOnClickListener(this);
        tv_send_gift = findViewById(R.id.tv_send_gift);
        hlv_send_gift = findViewById(R.id.hlv_send_gift);
        hlv_send_gift.setOnClickListener(this);

        // The three adapters are created empty. setData later passes each one the matching list
        // from the loaded user.
        photoAdapter = new HomepageProfilePhotoAdapter(this);
        videoAdapter = new HomepageProfileVideoAdapter(this);
        giftAdapter = new HomepageGiftAdapter(this);
        hlv_photo.setAdapter(photoAdapter);
        hlv_video.setAdapter(videoAdapter);
        hlv_send_gift.setAdapter(giftAdapter);

        // The bottom bar of follow, chat and call buttons is hidden only when uid equals the
        // signed-in user's id.
        findViewById(R.id.homepage_bottom_nav).setVisibility(uid == PreferenceManager.getInstance().getUserId() ? View.GONE : View.VISIBLE);

        // From here on, initData may run.
        isPrepared = true;
    }

    /**
     * The photo list is opened for the profile owner's uid, not for the viewer.
     */
    private void jumpPhotoListActivity() {
        Intent intent = new Intent(HomepageActivity.this, PhotoListActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    private void jumpVideoListActivity() {
        Intent intent = new Intent(HomepageActivity.this, VideoListActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    /**
     * Requests the user-info API with a fixed set of field names joined by "|", then adds the uid
     * and room-origin parameters. The JSON body is parsed only when MySingleton.showErrorCode
     * returns false. On success the shared user, isFav and all views are replaced. The error
     * listener is empty, so a failed request leaves the page as it was.
     */
    public void initData() {
        if (!isPrepared) return;

        String params = "room_id|in_room|is_staff|vip_data|background|live_start_at|uid|is_black|roomid|nickname|job|gender|avatar|avatar_list|sign|introduction|wealth_level|live_level|last_online_at|last_online_at_text|age|province|city|constellation|is_fav|is_auth|state|state_at|can_lock|can_stop_live|remark_name|photo_count|video_count|photo_list|video_list|send_gift_log_count|send_gift_log_list|gift_log_list|gift_log_count|tag_list|display_contact|qq_gift|wechat_gift|phone_gift|detail_qq|detail_wechat|detail_phone|detail_height|detail_weight|detail_love|detail_mate|detail_mate_require|detail_sex|room_cover|room_enter_cover|in_room_text";

        // With uid 0 or less, no uid parameter is sent.
        if (uid > 0) {
            params += ("&uid=" + uid);
        }

        if (created_in != null && created_in.equals("room")) {
            params += "&created_in=room";
        }

        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (!MySingleton.showErrorCode(HomepageActivity.this, jsonObject)) {
                        // Replaces the shared user field, which every click handler reads
                        // afterwards. Any exception from parsing or from setData is caught and
                        // printed, so a bad field stops the binding partway without crashing the
                        // page.
                        user = JSON.parseObject(jsonObject.toString(), User.class);
                        isFav = user.getIs_fav() == 1;
                        setData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // Initial timeout 5000 ms, up to 3 retries, backoff multiplier 1.0. With that multiplier
        // every attempt keeps the 5-second timeout, so a dead connection can take about four
        // attempts before the error listener runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));

        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Binds the shared user to every section of the page. It must run after initView and after
     * user has been set, and it runs on the main thread as a Volley response callback. Own-profile
     * checks compare against uid. The live-room block at the end runs only for other users.
     */
    private void setData() {
        // A background image is shown only when the field is non-null and not empty. Otherwise the
        // previous cover stays.
        if (user.getBackground() != null && !user.getBackground().isEmpty())
            OtherUtils.displayImage(HomepageActivity.this,user.getBackground(),dampImg);
        // A state of -1 swaps the avatar for a fixed asset image and disables the avatar tap, so
        // the photo viewer cannot open.
        if (user.getState() == -1) {
            civ_avatar.setImageURI(ApiUtils.getAssetHost() + "/img/title_mark.png");
            civ_avatar.setEnabled(false);
        } else {
            civ_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
            civ_avatar.setEnabled(true);
        }
        // A remark name counts only when it is not blank after trimming. The name line then shows
        // the remark, and the nickname appears in parentheses in tv_remarks.
        boolean has_remarks = user.getRemark_name() != null && !user.getRemark_name().trim().isEmpty();
        tv_name.setText(has_remarks ? user.getRemark_name() : user.getNickname());
        if (has_remarks) {
            tv_remarks.setVisibility(View.VISIBLE);
            tv_remarks.setText("(昵称：" + user.getNickname() + ")");
        } else {
            tv_remarks.setVisibility(View.GONE);
        }
        // A VIP level of "0" hides the badge. If vip_data or its level is null, the badge keeps
        // whatever visibility it had before.
        if (user.getVip_data() != null && user.getVip_data().getLevel() != null){
            if (!"0".equalsIgnoreCase(user.getVip_data().getLevel())){
                ((ImageView)findViewById(R.id.iv_vip_level)).setImageResource(ImageRes.getVipLevel(user.getVip_data().getLevel()));
                findViewById(R.id.iv_vip_level).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.iv_vip_level).setVisibility(View.GONE);
            }
        }
        findViewById(R.id.iv_admin).setVisibility(user.getIs_staff() == 1 ? View.VISIBLE : View.GONE);
        dampView_bg.setVisibility(View.VISIBLE);
        iv_male_bg_patch.setVisibility(View.INVISIBLE);
        tv_last_online.setText(user.getLast_online_at_text());
        tv_last_online.setVisibility(PreferenceManager.getInstance().getUserId() == user.getUid() ? View.GONE : View.VISIBLE);
        tv_id.setText("ID:" + user.getUid());
        if (user.getGender() == 2) {
            ll_gender_box1.setBackgroundResource(R.drawable.dynamic_gender_box_girl_bg);
            iv_gender1.setImageResource(R.drawable.dynamic_wumon);
            ll_gender_box2.setBackgroundResource(R.drawable.dynamic_gender_box_girl_bg);
            iv_gender2.setImageResource(R.drawable.dynamic_wumon);
        } else {
            ll_gender_box1.setBackgroundResource(R.drawable.dynamic_gender_box_boy_bg);
            iv_gender1.setImageResource(R.drawable.dynamic_man);
            ll_gender_box2.setBackgroundResource(R.drawable.dynamic_gender_box_boy_bg);
            iv_gender2.setImageResource(R.drawable.dynamic_man);
        }
        tv_age1.setText(String.valueOf(user.getAge()));
        tv_age2.setText(String.valueOf(user.getAge()));

        int liveLevel = user.getLive_level();
        int wealthLevel = user.getWealth_level();
        // Each level is clamped to the last index of its image table. For example, with a 30-entry
        // table, level 45 uses index 29.
        int levelRes = ImageRes.imageLiveLevelRes[Math.min(liveLevel, ImageRes.imageLiveLevelRes.length - 1)];
        int wealthLeveRes = ImageRes.imageWealthRes[Math.min(wealthLevel, ImageRes.imageWealthRes.length - 1)];
        iv_level1.setImageResource(levelRes);
        iv_level2.setImageResource(levelRes);
        iv_wealth_level1.setImageResource(wealthLeveRes);
        iv_wealth_level2.setImageResource(wealthLeveRes);

        // Gender 2 shows the second header block. Any other gender value shows the first.
        if (user.getGender() == 2) {
            ll_gender_age_level1.setVisibility(View.GONE);
            ll_gender_age_level2.setVisibility(View.VISIBLE);
        } else {
            ll_gender_age_level1.setVisibility(View.VISIBLE);
            ll_gender_age_level2.setVisibility(View.GONE);
        }
        tv_city.setText(user.getCity());
        // The city line is hidden only when both province and city are empty strings.
        tv_city.setVisibility(user.getProvince().isEmpty() && user.getCity().isEmpty() ? View.GONE : View.VISIBLE);
        tv_constellation_for_city.setText(user.getConstellation());
        tv_constellation_for_city.setVisibility(user.getGender() == 1 ? View.VISIBLE : View.GONE);
        String sign = user.getSign();
        tv_constellation.setText(user.getConstellation());
        // The unit is appended unless the value is exactly 秘密. For example, "170" becomes "170cm"
        // and 秘密 stays as it is. The same string fills all three height fields.
        String height = user.getDetail_height() + (user.getDetail_height().equals("秘密") ? "" : "cm");
        tv_height.setText(height);
        tv_sign1.setText(sign);
        tv_sign2.setText(sign);
        // The layout depends on gender. Gender 2 aligns the left part to the right, shows the
        // right part and uses tv_sign1. Other values center the left part, hide the right part and
        // use tv_sign2. Either way, an empty sign hides the line.
        if (user.getGender() == 2) {
            ll_separate_left.setGravity(Gravity.RIGHT);
            ll_separate_right.setVisibility(View.VISIBLE);
            tv_sign1.setVisibility(user.getSign().isEmpty() ? View.GONE : View.VISIBLE);
            tv_sign2.setVisibility(View.GONE);
        } else {
            ll_separate_left.setGravity(Gravity.CENTER);
            ll_separate_right.setVisibility(View.GONE);
            tv_sign1.setVisibility(View.GONE);
            tv_sign2.setVisibility(user.getSign().isEmpty() ? View.GONE : View.VISIBLE);
        }
        // The separate gift row is always hidden on this page.
        findViewById(R.id.ll_gift).setVisibility(View.GONE);

        // The count suffix is added only when it is above 0. For example, a photo count of 3 gives
        // the label text followed by "(3)", and 0 gives the label alone.
        String photoCount = getString(R.string.private_photo) + (user.getPhoto_count() > 0 ? "(" + String.valueOf(user.getPhoto_count()) + ")" : "");
        tv_photo.setText(photoCount);
        hlv_photo.setVisibility(user.getPhoto_list().isEmpty() ? View.GONE : View.VISIBLE);
        // An empty photo list hides the strip and shows a separator line in its place.
        view_line_photo.setVisibility(user.getPhoto_list().isEmpty() ? View.VISIBLE : View.GONE);

        photoAdapter.setData(user.getPhoto_list());

        String videoCount = getString(R.string.private_video) + (user.getVideo_count() > 0 ? "(" + String.valueOf(user.getVideo_count()) + ")" : "");
        tv_video.setText(videoCount);
        hlv_video.setVisibility(user.getVideo_list().isEmpty() ? View.GONE : View.VISIBLE);

        videoAdapter.setData(user.getVideo_list());

        ArrayList<Tag> tag_list = user.getTag_list();
        if (tag_list != null && !tag_list.isEmpty()) {
            // Old tags are removed first, so a reload does not duplicate them. Each tag is
            // inflated without attaching and then added, with a background picked from its
            // category.
            fl_tag.removeAllViews();
            for (int i = 0; i< tag_list.size();i++) {
                Tag tag = tag_list.get(i);
                String name = tag.getName();
                String category = tag.getCategory();
                TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.tv_tag, fl_tag, false);
                textView.setText(name);
                textView.setBackgroundResource(ImageRes.getTagBgColor(category));//设置标签背景颜色
                fl_tag.addView(textView);
            }
            findViewById(R.id.ll_personal_label).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_personal_label).setVisibility(View.GONE);
        }

        ArrayList<String> display_contact = user.getDisplay_contact();
        if (display_contact != null && !display_contact.isEmpty()) {
            ll_contact_information.setVisibility(View.VISIBLE);
            boolean showQQ = false;
            boolean showWX = false;
            boolean showPhone = false;

            // Each type listed in display_contact makes its row visible. Whether tapping the row
            // reveals the value or offers a gift depends on whether the detail string is
            // non-empty.
            for (String contact_item : display_contact) {
                if (contact_item.equals("detail_qq")) {
                    showQQ = true;
                    canShowQQ = !user.getDetail_qq().isEmpty();
                }
                if (contact_item.equals("detail_wechat")) {
                    showWX = true;
                    canShowWX = !user.getDetail_wechat().isEmpty();
                }
                if (contact_item.equals("detail_phone")) {
                    showPhone = true;
                    canShowPhone = !user.getDetail_phone().isEmpty();
                }
            }

            rl_contact_qq.setVisibility(showQQ ? View.VISIBLE : View.GONE);
            rl_contact_wx.setVisibility(showWX ? View.VISIBLE : View.GONE);
            rl_contact_phone_number.setVisibility(showPhone ? View.VISIBLE : View.GONE);

            // On the user's own page, all three buttons read 设置 and lead to the edit screen. This
            // replaces the onClick switch for them, so the tv_show_* cases never run on the own
            // page once a display_contact list has been loaded.
            if (PreferenceManager.getInstance().getUserId() == uid) {
                tv_show_qq.setText("设置");
                tv_show_qq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpEditInformationActivity();
                    }
                });
                tv_show_wx.setText("设置");
                tv_show_wx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpEditInformationActivity();
                    }
                });
                tv_show_phone_number.setText("设置");
                tv_show_phone_number.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpEditInformationActivity();
                    }
                });
            }
        } else {
            ll_contact_information.setVisibility(View.GONE);
        }

        // The profile block is always visible. The female and male field sets are both filled
        // whatever the gender.
        findViewById(R.id.ll_profile_female).setVisibility(View.VISIBLE);

        tv_age.setText(String.valueOf(user.getAge()));
        tv_job.setText(user.getJob());
        tv_height2.setText(height);
        // Same rule as height: "kg" is appended unless the value is exactly 秘密.
        String weight = user.getDetail_weight() + (user.getDetail_weight().equals("秘密") ? "" : "kg");
        tv_weight.setText(weight);
        tv_marital.setText(user.getDetail_mate());

        tv_age_male.setText(String.valueOf(user.getAge()));
        tv_constellation_male.setText(user.getConstellation());
        tv_height_male.setText(height);
        tv_weight_male.setText(weight);
        tv_job_male.setText(user.getJob());
        tv_marital_male.setText(user.getDetail_mate());

        tv_opinion_love.setText(user.getDetail_love());
        // Each opinion section, and the introduction below, is hidden when its text is blank after
        // trimming.
        ll_love.setVisibility(user.getDetail_love().trim().isEmpty() ? View.GONE : View.VISIBLE);

        tv_opinion_sex.setText(user.getDetail_sex());
        ll_sex.setVisibility(user.getDetail_sex().trim().isEmpty() ? View.GONE : View.VISIBLE);

        tv_opinion_other_half.setText(user.getDetail_mate_require());
        ll_other_half.setVisibility(user.getDetail_mate_require().trim().isEmpty() ? View.GONE : View.VISIBLE);

        tv_introduction.setText(user.getIntroduction());
        ll_introduction.setVisibility(user.getIntroduction().trim().isEmpty() ? View.GONE : View.VISIBLE);

        // Gender 2 shows the received-gifts list (gift_log_list). Other values show the sent-gifts
        // list. A null or empty list hides both the label row and the strip.
        tv_send_gift.setText(user.getGender() == 2 ? "收到礼物" : "送出礼物");
        if (user.getGender() == 2){
            hlv_send_gift.setVisibility(user.getGift_log_list() == null || user.getGift_log_list().size() == 0 ? View.GONE : View.VISIBLE);
            ll_send_gift.setVisibility(user.getGift_log_list() == null || user.getGift_log_list().size() == 0 ? View.GONE : View.VISIBLE);
            giftAdapter.setData(user.getGift_log_list());

        }else {
            hlv_send_gift.setVisibility(user.getSend_gift_log_list() == null || user.getSend_gift_log_list().size() == 0 ? View.GONE : View.VISIBLE);
            ll_send_gift.setVisibility(user.getSend_gift_log_list() == null || user.getSend_gift_log_list().size() == 0 ? View.GONE : View.VISIBLE);
            giftAdapter.setData(user.getSend_gift_log_list());
        }

        // The follow button shows only while the user is not followed. The voice-call button shows
        // only while the user is followed.
        findViewById(R.id.fav).setVisibility(user.getIs_fav() > 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.chat_voice).setVisibility(user.getIs_fav() > 0 ? View.VISIBLE : View.GONE);
        tv_editmy.setVisibility(PreferenceManager.getInstance().getUserId() == uid ? View.VISIBLE : View.GONE);
        iv_more.setVisibility(PreferenceManager.getInstance().getUserId() == uid ? View.GONE : View.VISIBLE);

        // On the signed-in user's own page (or uid 0), the live-room entry keeps its layout state
        // and is not updated.
        if (uid == 0 || uid == PreferenceManager.getInstance().getUserId()) return;

        // A live_start_at above 0 shows the room text with the live icon. Otherwise an in_room of
        // "0" hides the entry, and any other value shows the text without the icon.
        if (user.getLive_start_at() > 0) {
            ((TextView)findViewById(R.id.tv_live_title)).setText(user.getIn_room_text());
            findViewById(R.id.iv_live_icon).setVisibility(View.VISIBLE);
            findViewById(R.id.liveLayout).setVisibility(View.VISIBLE);
        } else {
            if ("0".equalsIgnoreCase(user.getIn_room())) {
                findViewById(R.id.liveLayout).setVisibility(View.GONE);
            } else {
                ((TextView)findViewById(R.id.tv_live_title)).setText(user.getIn_room_text());
                findViewById(R.id.iv_live_icon).setVisibility(View.GONE);
                findViewById(R.id.liveLayout).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The edit screen gets this page's uid. This is reached from the more-button menu and from the
     * own-page contact buttons.
     */
    private void jumpEditInformationActivity() {
        Intent intent = new Intent(HomepageActivity.this, EditInformationActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Returns the current follow state as the "is_fav" extra, the same result the back button
        // in onClick sets. Exceptions from the back handling are caught and printed.
        try {
            Intent mIntent = new Intent();
            mIntent.putExtra("is_fav", isFav);
            setResult(RESULT_OK, mIntent);
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * True from the moment the album cover option is chosen until the next onResume clears it.
     * That keeps onResume from reloading while the cropped image is still being uploaded.
     */
    private boolean changeCover = false;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goback:
                Intent mIntent = new Intent();
                mIntent.putExtra("is_fav", isFav);
                setResult(RESULT_OK, mIntent);
                finish();
                break;
            case R.id.civ_avatar:
                // The viewer gets a one-item list holding the avatar value, an "id" extra of 0,
                // and a "uid" extra set to the signed-in user's id, not the profile's uid.
                if (user.getAvatar() != null && !user.getAvatar().isEmpty()) {
                    Intent intent = new Intent(HomepageActivity.this, PhotoViewerActivity.class);
                    ArrayList<String> list = new ArrayList<>();
                    list.add(user.getAvatar());
                    intent.putStringArrayListExtra("photo_list", list);
                    intent.putExtra("id", 0);
                    intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                    startActivity(intent);
                }
                break;
            case R.id.fav:
                // Toggles the follow state, then reloads the whole profile so the follow and voice
                // buttons update.
                fav(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });
                break;
            case R.id.chat:
                ChatActivity.navToChat(HomepageActivity.this, String.valueOf(uid), user.getNickname(), user.getAvatar());
                break;
            case R.id.chat_video:
                // Calls are refused with a toast while RoomController reports a floating room or
                // an existing room through isExistZegoRoom.
                if (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
                    ToastUtils.getInstance().showToast(this, getResources().getString(R.string.out_room_ann));
                } else {
                    // With SpeedDatingState 0 the call starts at once. Otherwise endDating runs
                    // first and the call starts from its success callback.
                    if (MyApplication.SpeedDatingState == 0) {
                        startAVCall();
                    } else {
                        SpeedDatingConstants.endDating(this, new SpeedDatingCallBack() {
                            @Override
                            public void endDatingSuccess() {
                                startAVCall();
                            }
                        });
                    }
                }
                break;
            case R.id.chat_voice:
                if (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
                    ToastUtils.getInstance().showToast(this, getResources().getString(R.string.out_room_ann));
                } else {
                    if (MyApplication.SpeedDatingState == 0) {
                        AVChatController.getInstance().startAudioChat(this, String.valueOf(uid), CreateInType.HOME_PAGE.getValue(), null);
                    } else {
                        SpeedDatingConstants.endDating(this, new SpeedDatingCallBack() {
                            @Override
                            public void endDatingSuccess() {
                                AVChatController.getInstance().startAudioChat(HomepageActivity.this, String.valueOf(uid), CreateInType.HOME_PAGE.getValue(), null);
                            }
                        });
                    }
                }
                break;
            // On the user's own page this opens the edit screen. Otherwise it builds a menu on the
            // PopMenuView instance from conditional items and shows it once all items are added.
            case R.id.moreBtn:
                if (uid == PreferenceManager.getInstance().getUserId()) {
                    jumpEditInformationActivity();
                } else {
                    PopMenuView popMenuView = PopMenuView.getInstance();

                    // Captured as final so the menu item's listener and the dialog title agree
                    // with the state at the time the menu was opened.
                    final boolean has_remarks = user.getRemark_name() != null && !user.getRemark_name().trim().isEmpty();
                    popMenuView.addMenu(has_remarks ? getResources().getString(R.string.remarks_modify) : getResources().getString(R.string.remarks_add), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SetRemarksDialog remarksDialog = new SetRemarksDialog(HomepageActivity.this, user.getUid(), R.layout.dialog_common_edit);
                            remarksDialog.setTitle(has_remarks ? getResources().getString(R.string.remarks_modify) : getResources().getString(R.string.remarks_add));
                            if (has_remarks) {
                                remarksDialog.setEditText(user.getRemark_name());
                            }
                            remarksDialog.setOnRemarksSuccessListener(new SetRemarksDialog.RemarksSuccessListener() {
                                @Override
                                public void remarksResult() {
                                    // After the remark is saved, the profile reloads so the name
                                    // line and tv_remarks show the new remark.
                                    initData();
                                }
                            });
                            remarksDialog.show();
                        }
                    });

                    // The send-gift item is offered only when the signed-in user's own gender is
                    // not 2.
                    if (PreferenceManager.getInstance().getUserGender() != 2) {
                        popMenuView.addMenu("发送礼物", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(HomepageActivity.this, GiftListActivity.class);
                                intent.putExtra("uid", uid);
                                intent.putExtra("from_p2p", false);
                                startActivity(intent);
                            }
                        });
                    }

                    popMenuView.addMenu(user.getIs_fav() == 0 ? getResources().getString(R.string.fav_add) : getResources().getString(R.string.fav_delete), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fav(new Runnable() {
                                        @Override
                                        public void run() {
                                            initData();
                                        }
                                    });
                                }
                            })
                            .addMenu(user.getIs_black() == 0 ? getResources().getString(R.string.blacklist_add) : getResources().getString(R.string.blacklist_delete), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Chooses add or remove from the current is_black value. On an
                                    // "ok" status the value flips with 1 - x, so 0 becomes 1 and 1
                                    // becomes 0. The page is not reloaded, and the next menu shows
                                    // the opposite label.
                                    PopLoading.getInstance().setText("处理中").show(HomepageActivity.this);

                                    String params = "&uid=" + uid;
                                    String url;
                                    if (user.getIs_black() == 0) url = ApiUtils.getApiUserBlacklistCreate(params);
                                    else url = ApiUtils.getApiUserBlacklistDelete(params);

                                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject jsonObject) {
                                            try {
                                                PopLoading.getInstance().hide(HomepageActivity.this);
                                                // Without an "ok" status, the server's err_msg is
                                                // shown if present. Network failures only hide the
                                                // loading popup.
                                                if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                                                    user.setIs_black(1 - user.getIs_black());
                                                    ToastUtils.getInstance().showToast(HomepageActivity.this, getResources().getString(user.getIs_black() == 0 ? R.string.blacklist_delete_success : R.string.blacklist_add_success));
                                                } else if (jsonObject.has("err_msg") && jsonObject.getString("err_msg") != null) {
                                                    ToastUtils.getInstance().showToast(HomepageActivity.this, jsonObject.getString("err_msg"));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            PopLoading.getInstance().hide(HomepageActivity.this);
                                        }
                                    });
                                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));

                                    MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                                }
                            })
                            .addMenu("举报", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopReportView.getInstance().setType("homepage").setType_id(uid).setTo_uid(String.valueOf(uid)).show(HomepageActivity.this);
                                }
                            });

                    // The lock item appears only when can_lock is 1. A state of -1 offers
                    // unlocking through an immediate request; any other state opens the lock
                    // popup. Both paths reload the profile through their callback.
                    if (user.getCan_lock() == 1) {
                        if (user.getState() == -1) {
                            popMenuView.addMenu("解封帐号", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopLockAccountView.getInstance().setUid(user.getUid()).setCallback(new Runnable() {
                                        @Override
                                        public void run() {
                                            initData();
                                        }
                                    }).unLockRequest(HomepageActivity.this);
                                }
                            });
                        } else {
                            popMenuView.addMenu("封停帐号", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopLockAccountView.getInstance().setUid(user.getUid()).setCallback(new Runnable() {
                                        @Override
                                        public void run() {
                                            initData();
                                        }
                                    }).show(HomepageActivity.this);
                                }
                            });
                        }
                    }
                    // The stop-live item needs can_stop_live 1 and gender 2. The user's uid is
                    // passed as the room id.
                    if (user.getCan_stop_live() == 1 && user.getGender() == 2) {
                        popMenuView.addMenu("停播", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PopStopLiveView.getInstance().setRoomId(user.getUid()).show(HomepageActivity.this);
                            }
                        });
                    }
                    popMenuView.show(this);
                }
                break;
            case R.id.rl_photo:
                jumpPhotoListActivity();
                break;
            case R.id.rl_video:
                jumpVideoListActivity();
                break;
            case R.id.tv_show_qq:
                // When canShowQQ is true, a fresh request fetches the real value. Otherwise, if
                // qq_gift is present, a gift dialog for the QQ contact opens. If it is null,
                // nothing happens. The WeChat and phone cases below follow the same pattern.
                if (canShowQQ) {
                    showContactInfo("qq");
                } else {
                    if (user.getQq_gift() != null) {
                        SendGiftDialog.getInstance().setType("qq").setTitle("QQ号").setTo_uid(uid).setContact(user.getQq_gift()).show(this);
                    }
                }
                break;
            case R.id.tv_show_wx:
                if (canShowWX) {
                    showContactInfo("wechat");
                } else {
                    if (user.getWechat_gift() != null) {
                        SendGiftDialog.getInstance().setType("wechat").setTitle("微信号").setTo_uid(uid).setContact(user.getWechat_gift()).show(this);
                    }
                }
                break;
            case R.id.tv_show_phone_number:
                if (canShowPhone) {
                    showContactInfo("phone");
                } else {
                    if (user.getPhone_gift() != null) {
                        SendGiftDialog.getInstance().setType("phone").setTitle("手机号").setTo_uid(uid).setContact(user.getPhone_gift()).show(this);
                    }
                }
                break;
            case R.id.hlv_send_gift:
            case R.id.ll_send_gift:
            case R.id.tv_gift:
                // Three views share this case. The uid comes from the intent extra, which holds
                // the same value the uid field was read from.
                Intent intent = new Intent(this, GiftLogListActivity.class);
                intent.putExtra("uid", getIntent().getIntExtra("uid", 0));
                intent.putExtra("gender", user.getGender());
                intent.putExtra("nickname", user.getNickname());
                startActivity (intent);
                break;
            case R.id.ll_enter_live_room:
                // While RoomController.isLiving is true, a long toast is shown and the method
                // returns, so the web view step below is skipped.
                if (RoomController.getInstance().isLiving()) {
                    ToastUtils.getInstance().showToast(this, "您当前在直播/语聊中, 结束了再去跑骚吧！", Toast.LENGTH_LONG).show();
                    return;
                }

                // On the user's own page, the own voice room opens only if
                // RoomController.checkPushVoicePermissions passes. For another user, that user's
                // room cover and entry cover are set before entering the room under their uid.
                if (uid == 0 || uid == PreferenceManager.getInstance().getUserId()) {
                    if(RoomController.checkPushVoicePermissions(this)){
                        RoomController.getInstance().startVoiceRoom(this);
                    }
                } else {
                    RoomController.getInstance().setRoom_cover(user.getRoom_cover());
                    RoomController.getInstance().setRoom_enter_cover(user.getRoom_enter_cover());
                    RoomController.getInstance().startVoiceRoom(this, String.valueOf(uid));
                }
                // When the caller passed "close" as true, the shared MyWebView is hidden after the
                // room starts.
                if (getIntent().getBooleanExtra("close",false)){
                    MyWebView.getInstance().hide(this);
                }
                break;
            case R.id.liveLayout:
                if (RoomController.getInstance().isLiving()) {
                    ToastUtils.getInstance().showToast(this, "您当前在直播/语聊中, 结束了再去跑骚吧！", Toast.LENGTH_LONG).show();
                    return;
                }
                // in_room holds a room id string, or "0" when there is none. A room id equal to
                // the signed-in user's id opens the user's own room. Any other id enters that
                // room, and sets RESULT_OK when the caller passed "voiceroom_online".
                if (!"0".equalsIgnoreCase(user.getIn_room())) {
                    if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(user.getIn_room())) {
                        RoomController.getInstance().startVoiceRoom(this);
                    } else {
                        RoomController.getInstance().setRoom_cover(user.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(user.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(this,user.getIn_room());
                        //语聊室
                        if (getIntent().getBooleanExtra("voiceroom_online",false)){
                            setResult(RESULT_OK);
                        }
                    }
                }
                if (getIntent().getBooleanExtra("close",false)){
                    MyWebView.getInstance().hide(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches only the three contact detail fields, then shows the one matching type in
     * ShowContactInfo. The parsed User is a local that hides the field, so the loaded profile
     * stays as it is. A type other than "qq", "wechat" or "phone", or a null value, shows nothing.
     */
    public void showContactInfo(final String type) {
        PopLoading.getInstance().setText("加载中").show(this);

        String params = "detail_qq|detail_wechat|detail_phone";

        if (uid > 0) {
            params += ("&uid=" + uid);
        }

        if (created_in != null && created_in.equals("room")) {
            params += "&created_in=room";
        }

        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    PopLoading.getInstance().hide(HomepageActivity.this);
                    if (!MySingleton.showErrorCode(HomepageActivity.this, jsonObject)) {
                        User user = JSON.parseObject(jsonObject.toString(), User.class);
                        switch (type) {
                            case "qq":
                                if (user.getDetail_qq() != null) {
                                    ShowContactInfo.getInstance().setType("qq").setTitle("QQ号").setTo_uid(uid).setContent(user.getDetail_qq()).show(HomepageActivity.this);
                                }
                                break;
                            case "wechat":
                                if (user.getDetail_wechat() != null) {
                                    ShowContactInfo.getInstance().setType("wechat").setTitle("微信号").setTo_uid(uid).setContent(user.getDetail_wechat()).show(HomepageActivity.this);
                                }
                                break;
                            case "phone":
                                if (user.getDetail_phone() != null) {
                                    ShowContactInfo.getInstance().setType("phone").setTitle("手机号").setTo_uid(uid).setContent(user.getDetail_phone()).show(HomepageActivity.this);
                                }
                                break;
                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(HomepageActivity.this);
            }
        });
        // Same retry settings as the other requests: 5 s per attempt, 3 retries, no backoff
        // growth.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));

        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * A user who is not followed gets a menu to choose video or voice. A followed user is called
     * by video straight away.
     */
    private void startAVCall() {
        if (user.getIs_fav() == 0) {
            PopMenuView.getInstance().addMenu("视频聊天", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AVChatController.getInstance().startVideoChat(HomepageActivity.this, String.valueOf(uid), CreateInType.HOME_PAGE.getValue(), null);
                }
            }).addMenu("语音聊天", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AVChatController.getInstance().startAudioChat(HomepageActivity.this, String.valueOf(uid), CreateInType.HOME_PAGE.getValue(), null);
                }
            }).show(this);
        } else {
            AVChatController.getInstance().startVideoChat(this, String.valueOf(uid), CreateInType.HOME_PAGE.getValue(), null);
        }
    }
    /**
     * Sends fuid to the create endpoint when not followed, or the delete endpoint when followed.
     * On an "ok" status it flips is_fav with 1 - x, updates isFav, and runs the callback, which
     * may be null, before the toast. On other statuses err_msg is shown if present, and network
     * errors only hide the loading popup.
     */
    public void fav(final Runnable successCallback) {
        PopLoading.getInstance().setText("处理中").show(this);

        String params = "&fuid=" + uid;
        String url;
        if (user.getIs_fav() == 0) {
            url = ApiUtils.getApiUserFavCreate(params);
        } else {
            url = ApiUtils.getApiUserFavDelete(params);
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    PopLoading.getInstance().hide(HomepageActivity.this);
                    if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                        user.setIs_fav(1 - user.getIs_fav());
                        isFav = user.getIs_fav() == 1;
                        if (successCallback != null) successCallback.run();
                        ToastUtils.getInstance().showToast(HomepageActivity.this, user.getIs_fav() > 0 ? "关注成功" : "取消关注成功");
                    } else if (jsonObject.has("err_msg") && jsonObject.getString("err_msg") != null) {
                        ToastUtils.getInstance().showToast(HomepageActivity.this, jsonObject.getString("err_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(HomepageActivity.this);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));

        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Runs after the picker returns a cropped bitmap. The bitmap is uploaded through
     * UploadTaskManager. The first returned file name is sent to the background-create API, and
     * any response from it posts MESSAGE_REFRESH_DATA, which hides the loading popup and reloads
     * the page.
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(Bitmap bmp, float ratio) {
            PopLoading.getInstance().setText("正在保存").show(HomepageActivity.this);
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bmp), new IUploadCallback() {
                @Override
                public void onSuccess(int taskId, ArrayList<UploadFile> fileItems) {
                    // An empty result, a null first item, or a null or empty file name counts as a
                    // failed upload. The popup is hidden and no background request is sent.
                    if (fileItems == null || fileItems.isEmpty() || fileItems.get(0) == null || (fileItems.get(0).getFile_name() == null || fileItems.get(0).getFile_name().isEmpty())) {
                        PopLoading.getInstance().hide(HomepageActivity.this);
                        ToastUtils.getInstance().showToast(HomepageActivity.this, "上传文件失败");
                        return;
                    }

                    UploadFile uploadFile = fileItems.get(0);
                    String params = "&filename=" + uploadFile.getFile_name();
                    String url = ApiUtils.getApiBackgroundCreate(params);
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // The response body is not checked. Any successful HTTP reply
                                // refreshes the page through the handler, while a request error
                                // only hides the loading popup.
                                handler.sendEmptyMessage(HomepageActivity.MESSAGE_REFRESH_DATA);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            PopLoading.getInstance().hide(HomepageActivity.this);
                        }
                    });
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));

                    MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                }

                @Override
                public void onFailure(int taskId, int failType, int errorCode) {
                    PopLoading.getInstance().hide(HomepageActivity.this);
                    ToastUtils.getInstance().showToast(HomepageActivity.this, "未知错误，保存失败");
                }
            });
        }
    };


    private void pickAndCrop() {
        // The crop result arrives in onImageCropCompleteListener.
        AndroidImagePicker.getInstance().pickAndCrop(this, true, 1024, onImageCropCompleteListener);
    }

    /**
     * An inner class, so each message is handled with this activity's loading popup and initData.
     * Unknown message codes are ignored.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REFRESH_DATA:
                    PopLoading.getInstance().hide(HomepageActivity.this);
                    initData();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity does not act on any result itself. Every result, including request code 0
        // from the cover screen, is passed to the list fragment, but only while it is attached.
        super.onActivityResult(requestCode, resultCode, data);

        if (homepageDynamicListFragment != null && homepageDynamicListFragment.isAdded()) {
            homepageDynamicListFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
