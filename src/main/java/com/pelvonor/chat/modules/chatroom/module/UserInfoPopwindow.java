/*
 * Shows a full-width popup anchored to the bottom of the screen with one room user's profile and
 * the actions the viewer may take on them. show() stores the target uid and room id, inflates and
 * wires the layout only on the first call, then shows a loading overlay while initData() fetches
 * the profile over Volley and fills the views. It also shows or hides buttons from the permission
 * flags in that response. Every wired view shares one NoDoubleClickListener that dispatches on
 * view id, either to room widgets through roomPresenter and RoomController, or to server requests
 * for follow, kick, mute and admin. user_info stays null until the profile response arrives, and
 * gift and @ actions need setRoomPresenter to have been called first.
 */
package com.pelvonor.chat.modules.chatroom.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopReportView;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.Room_User_Info;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.homepage.widget.SetRemarksDialog;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.Map;

import org.json.JSONObject;

public class UserInfoPopwindow {
    private Activity context;
    private PopupWindow popupWindow;
    /**
     * Views are found once when the layout is first inflated and reused by every later show(), so
     * each refresh must set every visibility and label again.
     */
    private TextView tv_remarks, tv_nickname, tv_age, tv_location, tv_sign, tv_uid, btn_fav, btn_gag, btn_admin, btn_invite_mic;
    private SimpleDraweeView civ_avatar;
    private ImageView iv_level, iv_wealth_level, iv_gender, iv_vip_level, loading_img;
    private LinearLayout ll_gender_box;
    private TextView btn_at, btn_gifts, btn_kick;
    private View relative_bottom, linear_bottom, loading_layout;
    private View line_after_fav, line_before_gag;
    /**
     * Profile of the user being shown; show() resets it to null and initData's response fills it,
     * so anything that reads it may run before the data is there.
     */
    private Room_User_Info user_info;
    /**
     * room_id is compared with uids across this class: equal to the viewed uid means that user is
     * the room_id user, and equal to the current uid gates the admin and mic buttons.
     */
    private long user_id, room_id;
    private View view;
    /**
     * Start as the caller's values and are overwritten from the profile response; showGiftView
     * reads them as they stand when tapped.
     */
    private String avator, user_nickname;
    private TextView loading_text;
    private NoDoubleClickListener noDoubleClickListener;
    /**
     * Used only by showGiftView and showInputWindow, so setRoomPresenter must run before those
     * buttons are used.
     */
    private ARoomPresenter roomPresenter;

    /**
     * view is the fallback anchor used by show() when it is given a null anchor.
     */
    public UserInfoPopwindow(Activity context, View view) {
        this.context = context;
        this.view = view;
        initNoDoubleClickListener();
    }

    public void setRoomPresenter(ARoomPresenter roomPresenter) {
        this.roomPresenter = roomPresenter;
    }

    /**
     * One listener instance serves every clickable view in the popup and picks its action from the
     * view id in the switch below.
     */
    private void initNoDoubleClickListener() {
        this.noDoubleClickListener = new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_at:
                        Log.i("btn_at", "btn_at");
                        // The @ action is refused for the viewer's own uid with a tip, and the
                        // popup stays open.
                        if (user_id == PreferenceManager.getInstance().getUserId()) {
                            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.do_at_tips));
                            return;
                        }
                        // While the profile is still loading user_info is null, so no input window
                        // opens but the popup is still dismissed.
                        if (user_info != null) {
                            // For a profile with gender 2 whose in_room differs from this room_id,
                            // the @ is refused and the popup stays open.
                            if ((user_info.getGender() == 2) && (room_id != Long.valueOf(user_info.getIn_room()))) {
                                ToastUtils.getInstance().showToast(context, "TA当前不在此房间中，不能@TA");
                                return;
                            }
                            showInputWindow(user_id + "", user_info.getNickname(), user_info.getAvatar());
                        }
                        dismiss();
                        break;
                    case R.id.btn_gifts:
                        if (user_id == PreferenceManager.getInstance().getUserId()) {
                            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.send_gift_to_own_tips));
                            return;
                        }
                        showGiftView(user_id, user_nickname, avator);
                        dismiss();
                        break;
                    case R.id.btn_fav:
                        Log.i("btn_fav", "btn_fav");
                        if (PreferenceManager.getInstance().getUserId() == user_id) {
                            ToastUtils.getInstance().showToast(context, context.getString(R.string.do_fav_tips));
                            return;
                        }
                        doFav();
                        dismiss();
                        break;
                    case R.id.btn_kick:
                        if (user_id == PreferenceManager.getInstance().getUserId()) {
                            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.kick_tips));
                            return;
                        }
                        // The kick request is sent only after the confirmation's yes button;
                        // tapping kick on yourself shows a tip instead.
                        PopConfirmView.getInstance()
                                .setText("是否踢出？")
                                .setYesClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        kickOut();
                                    }
                                })
                                .show(context);
                        break;
                    case R.id.btn_gag:
                        PopConfirmView.getInstance()
                                .setText(isMuted() ? "是否取消禁言？" : "是否要禁言？")
                                .setYesClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Passes the opposite of the current mute state, so the
                                        // request's result tells setTempMute which state to store
                                        // and label.
                                        setTempMute(!isMuted());
                                    }
                                })
                                .show(context);
                        break;
                    case R.id.btn_admin:
                        PopConfirmView.getInstance()
                                .setText(user_info.getIs_admin() > 0 ? "是否取消管理员？" : "是否设为管理员？")
                                .setYesClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Passes the current admin state; true means the user is
                                        // being demoted, which setAdmin uses to pick its toast and
                                        // to dismiss.
                                        setAdmin(user_info.getIs_admin() > 0);
                                    }
                                })
                                .show(context);
                        break;
                    case R.id.btn_invite_mic:
                        //邀请上麦
                        if (context != null) {
                            // A user already on the mic is taken off and the label reset;
                            // otherwise an invite is sent only while the activity is alive. The
                            // popup closes in both cases.
                            if (user_info.getRoom_in_talk() == 1) {
                                /**
                                 * 下麦
                                 */
                                closeUserMic(user_id);
                                btn_invite_mic.setText(context.getResources().getString(R.string.room_mic_invite_mic));
                            } else if (!context.isFinishing()) {
                                inviteMic(user_id);
                            }
                            dismiss();
                        }
                        break;
                    case R.id.civ_avatar:
                        dismiss();
                        Intent intent = new Intent(context, HomepageActivity.class);
                        intent.putExtra("uid", (int) user_id);
                        intent.putExtra("created_in", "room");
                        // When the viewed uid equals room_id the homepage is started for a result
                        // with request code 100, otherwise started plainly.
                        if (user_id == room_id) {
                            context.startActivityForResult(intent, 100);
                        } else {
                            context.startActivity(intent);
                        }
                        break;
                    case R.id.btn_report:
                        doReport();
                        dismiss();
                        break;
                    case R.id.btn_close:
                        dismiss();
                        break;
                    case R.id.root:
                        dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Must be called for every user shown; it replaces the target fields and clears user_info so
     * the previous user's profile cannot drive the buttons.
     */
    public void show(long user_id, String user_nickname, String avator, long room_id, View v) {
        this.user_id = user_id;
        this.user_nickname = user_nickname;
        this.avator = avator;
        this.room_id = room_id;
        this.user_info = null;
        if (popupWindow == null) {
            View pop = LayoutInflater.from(context).inflate(R.layout.room_user_info_popwindow_layout, null);
            loading_layout = pop.findViewById(R.id.room_user_loading_layout);
            loading_img = (ImageView) pop.findViewById(R.id.room_user_loading_img);
            loading_text = (TextView) pop.findViewById(R.id.room_user_loading_text);

            civ_avatar = (SimpleDraweeView) pop.findViewById(R.id.civ_avatar);
            iv_level = (ImageView) pop.findViewById(R.id.iv_level);
            iv_wealth_level = (ImageView) pop.findViewById(R.id.iv_wealth_level);
            tv_nickname = (TextView) pop.findViewById(R.id.tv_nickname);
            iv_vip_level = (ImageView) pop.findViewById(R.id.iv_vip_level);
            ll_gender_box = (LinearLayout) pop.findViewById(R.id.ll_gender_box);
            iv_gender = (ImageView) pop.findViewById(R.id.iv_gender);
            tv_age = (TextView) pop.findViewById(R.id.tv_age);
            tv_remarks = (TextView) pop.findViewById(R.id.tv_remarks);
            tv_location = (TextView) pop.findViewById(R.id.tv_location);
            tv_sign = (TextView) pop.findViewById(R.id.tv_sign);
            tv_uid = (TextView) pop.findViewById(R.id.tv_uid);
            btn_fav = (TextView) pop.findViewById(R.id.btn_fav);
            btn_at = (TextView) pop.findViewById(R.id.btn_at);
            btn_gifts = (TextView) pop.findViewById(R.id.btn_gifts);
            btn_kick = (TextView) pop.findViewById(R.id.btn_kick);
            btn_gag = (TextView) pop.findViewById(R.id.btn_gag);
            btn_admin = (TextView) pop.findViewById(R.id.btn_admin);
            btn_invite_mic = (TextView) pop.findViewById(R.id.btn_invite_mic);
            line_after_fav = pop.findViewById(R.id.line_after_fav);
            line_before_gag = pop.findViewById(R.id.line_before_gag);
            relative_bottom = pop.findViewById(R.id.relative_bottom);
            linear_bottom = pop.findViewById(R.id.linear_bottom);


            // Full screen width and wrapped height; focusable so the back key and outside touches
            // reach the popup, and the non-null background lets those touches dismiss it on older
            // platform versions.
            popupWindow = new PopupWindow(pop, OtherUtils.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.beautyDialogAnim);
            civ_avatar.setOnClickListener(noDoubleClickListener);
            btn_fav.setOnClickListener(noDoubleClickListener);
            btn_at.setOnClickListener(noDoubleClickListener);
            btn_gifts.setOnClickListener(noDoubleClickListener);
            btn_kick.setOnClickListener(noDoubleClickListener);
            btn_gag.setOnClickListener(noDoubleClickListener);
            btn_admin.setOnClickListener(noDoubleClickListener);
            btn_invite_mic.setOnClickListener(noDoubleClickListener);
            pop.findViewById(R.id.root).setOnClickListener(noDoubleClickListener);
            pop.findViewById(R.id.btn_report).setOnClickListener(noDoubleClickListener);
        }
        // The loading overlay is shown again on every show() and hidden only by a successful
        // response, so stale data from the last user stays covered.
        loading_layout.setVisibility(View.VISIBLE);
        loading_text.setText("加载中...");
        loading_img.setImageResource(R.drawable.loading_img_anim);
        ((AnimationDrawable) loading_img.getDrawable()).start();
        // Reporting yourself is hidden; the visibility is set on every show because the layout is
        // reused.
        popupWindow.getContentView().findViewById(R.id.btn_report).setVisibility(PreferenceManager.getInstance().getUserId() == user_id ? View.GONE : View.VISIBLE);
        // When the activity is finishing the popup is not shown, but initData() still runs below.
        if (!context.isFinishing()) {
            popupWindow.showAtLocation(v == null ? view : v, Gravity.BOTTOM, 0, 0);
        }
        initData();
    }

    /**
     * Safe to call at any time, including before the first show(), since each guard turns the call
     * into a no-op.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing() && !context.isFinishing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Hides the admin button first, so it appears only when the viewer's uid equals room_id and a
     * RoomManager reports room type "live". Label and icon follow isAdmin even while hidden:
     * isAdmin true shows the cancel text and icon, false shows the set text and icon.
     */
    private void setAdminOperaInfo(boolean isAdmin) {
        btn_admin.setVisibility(View.GONE);
        if (room_id == PreferenceManager.getInstance().getUserId()) {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                btn_admin.setVisibility("live".equals(roomManager.getRoomType()) ? View.VISIBLE : View.GONE);
            }
            btn_admin.setText(context.getResources().getString(isAdmin ? R.string.manager_cancel : R.string.manager_set));
            Drawable drawable = context.getResources().getDrawable(isAdmin ? R.drawable.icon_zhibo_guanli_jiechuguanli : R.drawable.icon_administrators);
            if (drawable != null) {
                // setCompoundDrawables draws nothing until bounds are set, so the intrinsic size
                // is applied first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                btn_admin.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    /**
     * Only the label changes; the click handler reads isMuted() again when tapped.
     */
    private void setGagOperaInfo(boolean hasGagged) {
        btn_gag.setText(context.getResources().getString(hasGagged ? R.string.gag_cancel : R.string.gag_set));
    }

    /**
     * Sets the bottom bars from ids alone, then fetches the profile and lays it out in the
     * callback. showRemarks reruns it after a remark is saved, which refetches without reshowing
     * the loading overlay.
     */
    private void initData() {
        // The relative_bottom bar is hidden when the viewed uid equals room_id.
        relative_bottom.setVisibility(room_id == user_id ? View.GONE : View.VISIBLE);
        // The action bar is hidden when the viewed user is the viewer.
        linear_bottom.setVisibility(PreferenceManager.getInstance().getUserId() == user_id ? View.GONE : View.VISIBLE);

        // INVISIBLE rather than GONE keeps the row's space so the layout does not shift for the
        // viewer's own profile.
        tv_remarks.setVisibility(PreferenceManager.getInstance().getUserId() == user_id ? View.INVISIBLE : View.VISIBLE);

        // The pipe-separated list names the profile fields to return. created_in_id comes from
        // RoomManager through getRoomId(), not from the room_id field that the other requests use.
        String params = "in_room|vip_data|avatar|state|wealth_level|live_level|nickname|gender|age|sign|constellation|province|city|introduction|is_fav|can_kick|can_shut_up|shut_up_state|is_admin|can_stop_live|can_lock|room_in_talk|remark_name&uid=" + user_id + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId();
        String url = ApiUtils.getApiUserInfo(params);

        FastJsonRequest<Room_User_Info> jsonRequest = new FastJsonRequest<>(url, Room_User_Info.class, new HttpListenerWithHeaders<Room_User_Info>() {
            @Override
            public void onResponse(Room_User_Info response, Map<String, String> headers) {
                // Everything below shares this try, so a throw such as a null province or sign
                // stops the rest of the layout and is only printed.
                try {
                    ((AnimationDrawable) loading_img.getDrawable()).stop();
                    loading_layout.setVisibility(View.GONE);

                    user_info = response;
                    // A state of -1 shows a fixed asset image from the asset host instead of the
                    // user's own avatar.
                    if (user_info.getState() == -1) {
                        civ_avatar.setImageURI(ApiUtils.getAssetHost() + "/img/title_mark.png");
                    } else {
                        civ_avatar.setImageURI(OtherUtils.getFileUrl(response.getAvatar()));
                    }

                    avator = response.getAvatar();
                    int live_level = response.getLive_level();
                    int wealth_level = response.getWealth_level();
                    // Levels past the end of the image tables are clamped to the last entry, for
                    // example level 45 with a 30-entry table uses index 29.
                    iv_level.setImageResource(ImageRes.imageLiveLevelRes[Math.min(live_level, ImageRes.imageLiveLevelRes.length - 1)]);
                    iv_wealth_level.setImageResource(ImageRes.imageWealthRes[Math.min(wealth_level, ImageRes.imageWealthRes.length - 1)]);

                    // The edit icon is sized once here and attached to whichever text view opens
                    // the remarks dialog below.
                    Drawable drawable = context.getResources().getDrawable(R.drawable.icon_yonghuxinxi_bianji);
                    if (drawable != null) {
                        int height = drawable.getIntrinsicHeight();
                        int width = drawable.getIntrinsicWidth();
                        drawable.setBounds(0, 0, width, height);
                    }

                    // With a non-blank remark the remark becomes the main name with the edit icon
                    // and the nickname moves to the second line. Otherwise the nickname is the
                    // main name and the second line invites adding a remark.
                    if (user_info.getRemark_name() != null && !user_info.getRemark_name().trim().isEmpty()) {
                        tv_nickname.setCompoundDrawables(drawable, null, null, null);
                        tv_nickname.setText(response.getRemark_name());//设置备注
                        tv_remarks.setText("昵称：" + response.getNickname());

                        tv_remarks.setCompoundDrawables(null, null, null, null);
                        tv_nickname.setOnClickListener(onRemarksClicked());
                    } else {
                        tv_nickname.setText(response.getNickname());
                        tv_nickname.setCompoundDrawables(null, null, null, null);
                        tv_remarks.setCompoundDrawables(drawable, null, null, null);
                        tv_remarks.setText(context.getResources().getString(R.string.remarks_add));
                        tv_remarks.setOnClickListener(onRemarksClicked());
                    }
                    // Keeps the caller's nickname when the response has none, since the gift view
                    // uses this field.
                    if (response.getNickname() != null) {
                        user_nickname = response.getNickname();
                    }

                    // VIP level "0" hides the badge; any other level picks its image from
                    // ImageRes.
                    if (response.getVip_data() != null && response.getVip_data().getLevel() != null) {
                        if (!"0".equalsIgnoreCase(response.getVip_data().getLevel())) {
                            iv_vip_level.setImageResource(ImageRes.getVipLevel(response.getVip_data().getLevel()));
                            iv_vip_level.setVisibility(View.VISIBLE);
                        } else {
                            iv_vip_level.setVisibility(View.GONE);
                        }
                    }
                    // A negative age hides the whole gender and age badge. Gender 2 gets the girl
                    // style and any other value the boy style.
                    if (response.getAge() < 0) {
                        ll_gender_box.setVisibility(View.GONE);
                    } else {
                        ll_gender_box.setVisibility(View.VISIBLE);
                        if (response.getGender() == 2) {
                            ll_gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_girl_bg);
                            iv_gender.setImageResource(R.drawable.dynamic_wumon);
                        } else {
                            ll_gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_boy_bg);
                            iv_gender.setImageResource(R.drawable.dynamic_man);
                        }
                        tv_age.setText(String.valueOf(response.getAge()));
                    }
                    // Location is hidden only when both province and city are blank; otherwise
                    // they are joined with no separator.
                    if (response.getProvince().trim().isEmpty() && response.getCity().trim().isEmpty()) {
                        tv_location.setVisibility(View.GONE);
                    } else {
                        tv_location.setText(response.getProvince() + response.getCity());
                        tv_location.setVisibility(View.VISIBLE);
                    }
                    if (response.getSign().isEmpty()) {
                        tv_sign.setVisibility(View.GONE);
                    } else {
                        tv_sign.setText(response.getSign());
                        tv_sign.setVisibility(View.VISIBLE);
                    }
                    // Already-followed users get no follow button, and the divider after it goes
                    // too so no stray line remains.
                    if (response.is_fav()) {
                        btn_fav.setVisibility(View.GONE);
                        line_after_fav.setVisibility(View.GONE);
                    } else {
                        btn_fav.setVisibility(View.VISIBLE);
                        line_after_fav.setVisibility(View.VISIBLE);
                    }
                    // Kick and mute buttons follow the server's can_kick and can_shut_up flags,
                    // not a local role check.
                    if (response.isCan_kick()) {
                        btn_kick.setVisibility(View.VISIBLE);
                    } else {
                        btn_kick.setVisibility(View.GONE);
                    }
                    if (response.isCan_shut_up()) {
                        btn_gag.setVisibility(View.VISIBLE);
                        line_before_gag.setVisibility(View.VISIBLE);
                        // The mute label reads shut_up_state through isMuted(), which works here
                        // because user_info was just assigned.
                        setGagOperaInfo(isMuted());
                    } else {
                        btn_gag.setVisibility(View.GONE);
                        line_before_gag.setVisibility(View.GONE);
                    }

                    tv_uid.setText("ID:" + user_id);
                    // Sets admin visibility after the other buttons; see setAdminOperaInfo for
                    // when it is visible.
                    setAdminOperaInfo(response.getIs_admin() > 0);

                    // Mic control is only for the viewer whose uid equals room_id, and its label
                    // shows the mic-down text while the user is on the mic.
                    btn_invite_mic.setVisibility(room_id == PreferenceManager.getInstance().getUserId() ? View.VISIBLE : View.GONE);
                    if (user_info.getRoom_in_talk() == 1) {
                        btn_invite_mic.setText(context.getString(R.string.room_mic_down));
                    } else {
                        btn_invite_mic.setText(context.getString(R.string.room_mic_invite_mic));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the overlay stays up with a failure text, so the stale or empty
                // profile stays covered until the next show().
                MySingleton.showVolleyError(context, volleyError);
                ((AnimationDrawable) loading_img.getDrawable()).stop();
                loading_text.setText(context.getResources().getString(R.string.text_loading_fail));
            }
        });

        // Volley's default policy with a 5000 ms timeout, 3 retries and multiplier 1.0 allows up
        // to four attempts, with timeouts of 5000, 10000, 20000 and 40000 ms.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * isAdmin is the state before the change. The request sends only uid and room id, so the
     * server decides the direction, and on "ok" the local flag and button are flipped to match.
     */
    private void setAdmin(final boolean isAdmin) {
        String params = "&uid=" + user_id + "&id=" + room_id;
        String url = ApiUtils.getApiRoomSetAdmin(params);
        // A null body makes Volley send this as a GET to the built URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        ToastUtils.getInstance().showToast(context, isAdmin ? "取消管理员成功" : "设置管理员成功", Toast.LENGTH_SHORT).show();
                        // The popup closes only after a demotion; after a promotion it stays open
                        // showing the new label.
                        if (isAdmin) {
                            dismiss();
                        }
                        user_info.setIs_admin(isAdmin ? 0 : 1);
                        setAdminOperaInfo(!isAdmin);
                    } else {
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        // Errors with err_code uid_or_token_err get no toast; every other server
                        // error shows err_msg.
                        if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                            ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * On an "ok" status it toasts and closes the popup; other statuses show err_msg, except
     * uid_or_token_err.
     */
    private void kickOut() {
        String params = "&uid=" + user_id + "&id=" + room_id;
        String url = ApiUtils.getApiRoomKick(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        ToastUtils.getInstance().showToast(context, "踢出成功！", Toast.LENGTH_SHORT).show();
                        dismiss();
                    } else {
                        String err_code = response.getString("err_code");
                        String err_mag = response.getString("err_msg");
                        if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                            ToastUtils.getInstance().showToast(context, err_mag, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * When the viewed uid equals room_id the report is filed against the room with room_id as its
     * id, otherwise against the user.
     */
    private void doReport() {
        PopReportView.getInstance()
                .setType(room_id == user_id ? "room" : "user")
                .setType_id(room_id == user_id ? room_id : user_id)
                .setTo_uid(String.valueOf(room_id == user_id ? room_id : user_id))
                .show(context);
    }

    /**
     * Runs after the popup is already dismissed, so the response updates the reused button and the
     * room-wide state. On "ok" it sets the room state's is_fav flag and tells the room user list
     * through RoomController.
     */
    private void doFav() {
        String params = "&fuid=" + user_id + "&roomid=" + room_id + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + room_id;
        String url = ApiUtils.getApiUserFavCreate(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        btn_fav.setSelected(true);
                        btn_fav.setVisibility(View.GONE);
                        //更新关注状态
                        getRoomStateInfo().setIs_fav(true);
                        RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().setFav();
                        ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.do_fav_tips_ok), Toast.LENGTH_SHORT).show();
                    } else {
                        String err_code = response.getString("err_code");
                        String err_mag = response.getString("err_msg");
                        if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                            ToastUtils.getInstance().showToast(context, err_mag, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Any non-zero shut_up_state counts as muted; needs user_info, so it is only meaningful after
     * the profile has loaded.
     */
    public boolean isMuted() {
        return user_info.getShut_up_state() != 0;
    }

    /**
     * Changes only the local copy; the server is updated by setTempMute, which calls this after an
     * "ok" response.
     */
    public void setMuted(boolean mute) {
        if (mute) {
            user_info.setShut_up_state(1);
        } else {
            user_info.setShut_up_state(0);
        }
    }

    /**
     * isMuted is the target state. The request sends only uid and room id, so the local state and
     * label change only after the server answers "ok".
     */
    private void setTempMute(final boolean isMuted) {
        String params = "&uid=" + user_id + "&id=" + room_id;
        String url = ApiUtils.getApiRoomShutUp(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        ToastUtils.getInstance().showToast(context, isMuted ? "禁言成功" : "已取消禁言");
                        setMuted(isMuted);
                        setGagOperaInfo(isMuted);
                    } else {
                        String err_code = response.getString("err_code");
                        String err_mag = response.getString("err_msg");
                        if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                            ToastUtils.getInstance().showToast(context, err_mag, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Returns a new listener on each call; initData assigns it to whichever text view holds the
     * edit icon.
     */
    public NoDoubleClickListener onRemarksClicked() {
        return new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                showRemarks();
            }
        };
    }

    /**
     * The dialog is prefilled and titled "modify" only when a non-blank remark exists. A
     * successful save reruns initData so the names swap to the new layout.
     */
    private void showRemarks() {
        boolean has_remarks = false;
        if (user_info.getRemark_name() != null && !user_info.getRemark_name().trim().isEmpty()) {
            has_remarks = true;
        }
        SetRemarksDialog remarksDialog = new SetRemarksDialog(context, user_id, R.layout.dialog_live_remark_name_edit);
        remarksDialog.setTitle(has_remarks ? context.getResources().getString(R.string.remarks_modify) : context.getResources().getString(R.string.remarks_add));
        if (has_remarks) {
            remarksDialog.setEditText(user_info.getRemark_name());
        }

        remarksDialog.setOnRemarksSuccessListener(new SetRemarksDialog.RemarksSuccessListener() {
            @Override
            public void remarksResult() {
                initData();
            }
        });
        remarksDialog.show();
    }

    /**
     * Reads the room id from RoomManager instead of the room_id field; only initData uses it.
     */
    private long getRoomId() {
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * Hands the gift target to the room widgets; roomPresenter must be set first.
     */
    public void showGiftView(long user_id, String user_nickname, String avator) {
        roomPresenter.getWidgetsHelper().showGiftView(user_id, user_nickname, avator);
    }

    /**
     * Opens the room message input with the user pre-filled as the @ target, through the same
     * roomPresenter.
     */
    public void showInputWindow(String atUid, String atNickName, String atAvatar) {
        roomPresenter.getWidgetsHelper().getRoomMessageList().showInputWindow(atUid, atNickName, atAvatar);
    }

    /**
     * Passes straight to the shared room helper; the popup only resets its own label after this
     * call.
     */
    public void closeUserMic(long user_id) {
        RoomController.getInstance().getBaseRoomHelper().closeUserMic(user_id);
    }

    /**
     * Passes straight to the shared room helper; the click handler calls it only while the
     * activity is not finishing.
     */
    public void inviteMic(long to_uid) {
        RoomController.getInstance().getBaseRoomHelper().inviteMic(to_uid);
    }
}
