/*
 * Holds the fields shared by room chat messages and renders one message as a styled line. The JSON
 * constructor reads the sender from a nested "user" object and also reads the top-level like and
 * view counts. Subclasses instead fill the fields themselves and override getContent,
 * getSenderName or getTextColor, which the rendering calls. getSpannableString builds "lv [ward
 * ][vip ][gender ]name: content", lays an image span over each marker word and colors the
 * nickname. The choice of level icon depends on the current room from RoomController.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;

/**
 * 实现基本方法
 */

public class CommonChatEntity implements ChatEntity {

    /**
     * Set by callers; entities made with the no-argument constructor keep VIDEO.
     */
    public enum UIType {
        VIDEO,
        AUDIO;
    }

    private String in_room;
    private long uid;

    private String avatar;
    private String type;
    private String grpSendName;
    private String content;
    private int wealth_level;
    private int live_level;
    /**
     * Protected so subclasses can assign it directly; the JSON constructor never sets it.
     */
    protected String room_id;
    protected UIType ui_type = UIType.VIDEO;
    /**
     * Only the value 2 turns on the gender badge; see isShowGender.
     */
    private int gender = 0;//用户性别


    private String like_count;
    private String view_count;
    private Vip_data vip_data; //vip信息
    private Ward_data ward_data;//守护信息
    private long updated_at;


    public CommonChatEntity() {
    }

    /**
     * type is stored as given, and room_id is not set here. Errors are caught and printed, so a
     * bad payload yields an entity holding whatever fields were set before the failure.
     */
    public CommonChatEntity(UIType uiType, String type, String data) {
        this.ui_type = uiType;
        setType(type);
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);

            if (jsonObject.getJSONObject("user") != null) {
                String nickname = jsonObject.getJSONObject("user").getString("nickname");
                // getLong returns a Long that is unboxed here. A missing id throws before any user
                // field is stored and also skips the count fields below.
                long uid = jsonObject.getJSONObject("user").getLong("id");

                // Each optional user field is copied only when present, so absent ones keep their
                // defaults: 0 for levels and gender, null for avatar.
                if (jsonObject.getJSONObject("user").get("avatar") != null) {
                    String avatar = jsonObject.getJSONObject("user").getString("avatar");
                    setAvatar(avatar);
                }
                if (jsonObject.getJSONObject("user").get("wealth_level") != null) {
                    int wealth_level = jsonObject.getJSONObject("user").getInteger("wealth_level");
                    setWealth_level(wealth_level);
                }

                if (jsonObject.getJSONObject("user").get("live_level") != null) {
                    int live_level = jsonObject.getJSONObject("user").getInteger("live_level");
                    setLive_level(live_level);
                }

                if (jsonObject.getJSONObject("user").get("gender") != null) {
                    int gender = jsonObject.getJSONObject("user").getIntValue("gender");
                    setGender(gender);
                }

                setUid(uid);
                setSenderName(nickname);

                // vip_data and ward_data are turned back into text and parsed into their model
                // classes. Their getLevel() later decides whether the badges appear.
                if (jsonObject.getJSONObject("user").get("vip_data") != null) {
                    Vip_data vip_data = JSONObject.parseObject((jsonObject.getJSONObject("user").getString("vip_data")), Vip_data.class);
                    setVip_data(vip_data);
                }
                if (jsonObject.getJSONObject("user").get("ward_data") != null) {
                    Ward_data ward_data = JSONObject.parseObject((jsonObject.getJSONObject("user").getString("ward_data")), Ward_data.class);
                    setWard_data(ward_data);
                }
            }


            if (jsonObject.getString("like_count") != null) {
                setLike_Count(jsonObject.getString("like_count"));
            }

            if (jsonObject.getString("view_count") != null) {
                setView_count(jsonObject.getString("view_count"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getLike_Count() {
        return like_count;
    }

    public void setLike_Count(String like_count) {
        this.like_count = like_count;
    }

    public String getView_count() {
        return view_count;
    }

    public void setView_count(String view_count) {
        this.view_count = view_count;
    }

    public String getSenderName() {
        return grpSendName;
    }

    public void setSenderName(String grpSendName) {
        this.grpSendName = grpSendName;
    }


    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(int user_level) {
        this.wealth_level = user_level;
    }

    public int getLive_level() {
        return live_level;
    }

    public void setLive_level(int live_level) {
        this.live_level = live_level;
    }


    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }


    public Vip_data getVip_data() {
        return vip_data;
    }

    public void setVip_data(Vip_data vip_data) {
        this.vip_data = vip_data;
    }

    public Ward_data getWard_data() {
        return ward_data;
    }

    public void setWard_data(Ward_data ward_data) {
        this.ward_data = ward_data;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public String getIn_room() {
        return in_room;
    }

    public void setIn_room(String in_room) {
        this.in_room = in_room;
    }

    @Override
    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        //添加守护标识
        String combine_str_ward = "";
        // A marker word is included only when its badge will be drawn. The checks below repeat
        // these same tests; if they ever differ, the span offsets land on the wrong characters.
        if (isShowWardLevel()) {
            combine_str_ward = ChatEntity.ward;
        }

        //添加vip标识
        String combine_str_vip = "";
        if (isShowVipLevel()) {
            combine_str_vip = ChatEntity.vip;
        }
        //添加gender标识
        String combine_str_gender = "";
        if (isShowGender()) {
            combine_str_gender = ChatEntity.genders;
        }

        String combine_str_send = getSenderName() + ": ";
        String combine_str_content = getContent();

        // Example with no badges, nickname "Bob" and content "hi": "lv Bob: hi".
        final String combine_str = ChatEntity.lv + combine_str_ward + combine_str_vip + combine_str_gender + combine_str_send + combine_str_content;
        // The spans below are placed by offsets into combine_str, so this call must return text
        // with the same character positions.
        SpannableString spanString = MoonUtil.identifyFaceExpression(MyApplication.applicationContext, combine_str, ImageSpan.ALIGN_BASELINE, 0.35f);

        int image_len = ChatEntity.lv.length();
        int start = 0;

        // end leaves out each marker's trailing space. For "lv " (length 3), start 0 gives end 2,
        // so the icon covers "lv" and start moves to 3.
        int end = image_len + start - 1;
        spanString.setSpan(getLevelImgSpan(context), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end + 1;

        if (isShowWardLevel()) {
            int len_ward = combine_str_ward.length();
            // Example: "ward " starting at 3 gives end 7, so the span covers "ward" and the next
            // piece starts at 8.
            end = len_ward + start - 1;
            spanString.setSpan(getWardLevelImgSpan(context), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end + 1;
        }

        if (isShowVipLevel()) {
            int len_vip = combine_str_vip.length();
            end = len_vip + start - 1;
            spanString.setSpan(getVipLevelImgSpan(context), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end + 1;
        }

        if (isShowGender()) {
            int len_gender = combine_str_gender.length();
            end = len_gender + start - 1;
            spanString.setSpan(getGenderImgSpan(context), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end + 1;
        }

        int sender_len = combine_str_send.length();
        // With no badges and nickname "Bob", "Bob: " runs from 3 to 7, which colors "Bob:" and
        // leaves the space unstyled. start becomes 8, where the content begins.
        end = sender_len + start - 1;
        spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_msg_text_nickname_new)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end + 1;

        if (isShowWardLevel()) {
            end = start + combine_str_content.length();
            spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getTextColor())), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return new SpannableStringBuilder(spanString);
    }

    /**
     * 用户等级标识,主播显示直播等级,其他用户显示财富等级
     */
    protected CenterImageSpan getLevelImgSpan(Context context) {

        int live_level = getLive_level();
        int wealth_level = getWealth_level();

        Drawable levelDrawable;
        // Compares the sender's uid with the current room id from getRoomId; when they are equal,
        // the live-level icon is used.
        if (uid == getRoomId()) {
            // Math.min caps the index at the last icon, so levels beyond the table reuse the
            // highest image.
            levelDrawable = getLevelDrawable(context.getResources().getDrawable(ImageRes.imageLiveLevelRes[Math.min(live_level, ImageRes.imageLiveLevelRes.length - 1)]));
        } else {
            levelDrawable = getLevelDrawable(context.getResources().getDrawable(ImageRes.imageWealthRes[Math.min(wealth_level, ImageRes.imageWealthRes.length - 1)]));
        }

        // Level-up messages always show the live-level icon, overriding the choice above.
        if (getType().equalsIgnoreCase(MsgTypeEnum.ROOM_LEVEL_UP.getKey())) {
            levelDrawable = getLevelDrawable(context.getResources().getDrawable(ImageRes.imageLiveLevelRes[Math.min(live_level, ImageRes.imageLiveLevelRes.length - 1)]));
        }

        return new CenterImageSpan(levelDrawable, ImageSpan.ALIGN_BASELINE);
    }

    /*
     性别标识
     */
    protected CenterImageSpan getGenderImgSpan(Context context) {

        // The badge is shown only for gender 2, so a single icon resource is used.
        Drawable levelDrawable = getGenderDrawable(context.getResources().getDrawable(R.drawable.user_home_zhuye_woman_icon));
        return new CenterImageSpan(levelDrawable, ImageSpan.ALIGN_BASELINE);
    }

    /**
     * Scales to the fixed height scale_height while keeping the aspect ratio. Example: an 80×40
     * drawable with scale_height 36 gives a scale of 0.9 and bounds of 72×36.
     */
    protected Drawable getLevelDrawable(Drawable drawable) {
        if (drawable != null) {
            int drawable_height = drawable.getIntrinsicHeight();  //图片原高度
            float scale = scale_height * 1.0f / drawable_height;
            int drawable_width = (int) (drawable.getIntrinsicWidth() * scale);
            drawable.setBounds(0, 0, drawable_width, scale_height);
        }
        return drawable;
    }

    /**
     * vip标识判断
     */
    protected boolean isShowVipLevel() {
        // A missing level or a level of "0" hides the VIP badge.
        return getVip_data() != null && getVip_data().getLevel() != null && !"0".equalsIgnoreCase(getVip_data().getLevel());
    }

    /**
     * 是否显示性别
     */
    protected boolean isShowGender() {
        return getGender() == 2 ? true : false;
    }

    /**
     * 添加vip标识
     */
    protected CenterImageSpan getVipLevelImgSpan(Context context) {
        // Called only after isShowVipLevel passed, so getVip_data() and its level are non-null
        // here.
        Drawable levelDrawable = getVipLevelDrawable(context.getResources().getDrawable(ImageRes.getVipLevel(getVip_data().getLevel())));
        return new CenterImageSpan(levelDrawable, ImageSpan.ALIGN_BASELINE);
    }

    protected Drawable getVipLevelDrawable(Drawable drawable) {
        if (drawable != null) {
            // VIP icons are forced into a square of vip_height pixels, whatever their own size.
            drawable.setBounds(0, 0, vip_height, vip_height);
        }
        return drawable;
    }

    /**
     * 性别
     */
    protected Drawable getGenderDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, gender_width, gender_height);
        }
        return drawable;
    }

    /**
     * 守护标识判断
     */
    protected boolean isShowWardLevel() {
        // Same rule as the VIP check: null data, a null level or "0" hides the ward badge.
        return getWard_data() != null && getWard_data().getLevel() != null && !"0".equalsIgnoreCase(getWard_data().getLevel());
    }

    /**
     * 守护标识
     */
    protected CenterImageSpan getWardLevelImgSpan(Context context) {
        // Reached only after isShowWardLevel passed, so the ward data and its level are non-null.
        Drawable levelDrawable = getWardLevelDrawable(context.getResources().getDrawable(ImageRes.getWardLevel(getWard_data().getLevel())));
        return new CenterImageSpan(levelDrawable, ImageSpan.ALIGN_BASELINE);
    }

    protected Drawable getWardLevelDrawable(Drawable drawable) {
        if (drawable != null) {
            // Ward icons use their own fixed box, ward_width by ward_height (19 by 20 dp), larger
            // than the 12 dp of the other badges.
            drawable.setBounds(0, 0, ward_width, ward_height);
        }
        return drawable;
    }


    @Override
    public int getTextColor() {
        // Returns a color resource id, which getSpannableString resolves with getColor. Subclasses
        // override it to recolor the message text.
        return R.color.white;
    }

    private long getRoomId() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // Returns 0 when no room manager exists; otherwise the room id is converted with
        // Long.valueOf so it can be compared with uid.
        return roomManager != null ? Long.valueOf(roomManager.getRoomId()) : 0;
    }

}
