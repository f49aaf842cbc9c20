/*
 * Represents one past chat message of a room and turns it into a styled display line. Sender
 * details are read through the nested Data and User objects, so data and its user must be set
 * before any sender getter or getSpannableString runs. getSpannableString builds a text of
 * placeholder words (lv, ward, vip, gender) followed by the sender name and content. It then lays
 * image spans over the placeholders and colour spans over the name and content, using the show
 * checks to decide which placeholders exist, while the helpers pick and size each icon drawable.
 */
package com.pelvonor.chat.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;

import java.io.Serializable;

public class RoomMsgHistory implements ChatEntity, Serializable {
    private Data data;
    private String type;
    private CommonChatEntity.UIType ui_type = CommonChatEntity.UIType.VIDEO;

    public CommonChatEntity.UIType getUi_type() {
        return ui_type;
    }

    public void setUi_type(CommonChatEntity.UIType ui_type) {
        this.ui_type = ui_type;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Each sender getter below reads straight through data.getUser(), so each throws
     * NullPointerException if data or its user is null.
     */
    @Override
    public String getSenderName() {
        return data.getUser().getNickname();
    }

    @Override
    public String getContent() {
        return data.getContent();
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public long getUid() {
        return data.getUser().getUid();
    }

    @Override
    public int getWealth_level() {
        return data.getUser().getWealth_level();
    }

    @Override
    public int getLive_level() {
        return data.getUser().getLive_level();
    }

    @Override
    public int getGender() {
        return data.getUser().getGender();
    }

    @Override
    public Vip_data getVip_data() {
        return data.getUser().getVip_data();
    }

    @Override
    public Ward_data getWard_data() {
        return data.getUser().getWard_data();
    }

    /**
     * History entries carry no avatar, so callers get null here and must handle it.
     */
    @Override
    public String getAvatar() {
        return null;
    }

    /**
     * Always empty; the room id used for level icons comes from getRoomId instead.
     */
    @Override
    public String getRoom_id() {
        return "";
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // The current user's own messages show raw_content when it is set and fall back to
        // content; everyone else's messages show content.
        String content;
        if(getUid()==PreferenceManager.getInstance().getUserId()){
            if(getData().getRaw_content()!=null){
                content = getData().getRaw_content();
            }else{
                content = getContent();
            }
        }else{
            content = getContent();
        }
        String wardStr;
        // Each optional placeholder is a word plus a trailing space, or empty when its icon is
        // hidden, so hidden icons take no characters and the offsets below stay aligned.
        if (isShowWardLevel()) {
            wardStr = "ward ";
        } else {
            wardStr = "";
        }
        String vipStr;
        if (isShowVipLevel()) {
            vipStr = "vip ";
        } else {
            vipStr = "";
        }
        String genderStr;
        if (isShowGender()) {
            genderStr = "gender ";
        } else {
            genderStr = "";
        }
        String senderStr, contentStr;

        senderStr = getSenderName() + ": ";
        contentStr = content;

        String combine_str = "lv " + wardStr + vipStr + genderStr + senderStr + contentStr;
        SpannableString spanString = MoonUtil.identifyFaceExpression(MyApplication.applicationContext, combine_str, ImageSpan.ALIGN_BASELINE, 0.35f);

        // Each span covers its word but not the trailing space: for lv, begin 0 and end 3 + 0 - 1
        // = 2 cover the two letters, then begin moves to 3, past the space.
        int begin = 0;
        int end = "lv ".length() + begin - 1;
        spanString.setSpan(getLevelImgSpan(context), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        begin = end + 1;
        // These checks must match the ones that built the placeholder strings, or spans land on
        // the wrong characters; with a ward level shown, the ward span covers 3 to 7 and begin
        // moves to 8.
        if (isShowWardLevel()) {
            end = wardStr.length() + begin - 1;
            spanString.setSpan(getWardLevelImgSpan(context), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            begin = end + 1;
        }

        if (isShowVipLevel()) {
            end = vipStr.length() + begin - 1;
            spanString.setSpan(getVipLevelImgSpan(context), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            begin = end + 1;
        }
        if (isShowGender()) {
            end = genderStr.length() + begin - 1;
            spanString.setSpan(getGenderImgSpan(context), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            begin = end + 1;
        }
        // The name colour covers the nickname and colon but not the space: with no optional icons
        // and sender abc, senderStr is "abc: " of length 5, so the span runs from 3 to 5 + 3 - 1 =
        // 7 and content starts at 8.
        end = senderStr.length() + begin - 1;
        spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_msg_text_nickname_new)), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        begin = end + 1;
        // Content gets the getTextColor colour only when a ward level is shown, spanning to the
        // end of the text; otherwise it keeps its default colour.
        if (isShowWardLevel()) {
            end = begin + contentStr.length();
            spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getTextColor())), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return new SpannableStringBuilder(spanString);
    }

    /**
     * Uses the live level table when the sender's uid equals the current room id, otherwise the
     * wealth level table. Math.min pins a too-high level to the last entry, so with a table of N
     * images a level of N or more uses index N-1.
     */
    protected CenterImageSpan getLevelImgSpan(Context context) {
        int liveLevel = getLive_level();
        int wealthLevel = getWealth_level();
        Drawable drawable;
        if(getUid() == getRoomId()) {
            drawable = getLevelDrawable(context.getResources().getDrawable(ImageRes.imageLiveLevelRes[Math.min(liveLevel, ImageRes.imageLiveLevelRes.length - 1)]));
        }else{
            drawable = getLevelDrawable(context.getResources().getDrawable(ImageRes.imageWealthRes[Math.min(wealthLevel, ImageRes.imageWealthRes.length - 1)]));
        }

        return new CenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
    }

    /**
     * Scales to height scale_height and widens by the same factor, so a 60 by 20 image with
     * scale_height 40 gets scale 2.0 and bounds 120 by 40; a null drawable passes through
     * unchanged.
     */
    protected Drawable getLevelDrawable(Drawable drawable) {
        if (drawable != null) {
            int height = drawable.getIntrinsicHeight();
            float scale = (scale_height * 1.0f) / height;
            int width = (int) (drawable.getIntrinsicWidth() * scale);
            drawable.setBounds(0, 0, width, scale_height);
        }
        return drawable;
    }

    /**
     * A VIP icon shows only when the VIP data and its level exist and the level is not the string
     * 0.
     */
    protected boolean isShowVipLevel() {
        return getVip_data() != null && getVip_data().getLevel() != null && !"0".equalsIgnoreCase(getVip_data().getLevel());
    }

    /**
     * Only gender value 2 shows an icon, and that icon is always the woman drawable chosen in
     * getGenderImgSpan.
     */
    protected boolean isShowGender() {
        return getGender() == 2;
    }

    /**
     * Reads the VIP level without a null check, so it must only run after isShowVipLevel returned
     * true, as getSpannableString does.
     */
    protected CenterImageSpan getVipLevelImgSpan(Context context) {
        Drawable drawable = getVipLevelDrawable(context.getResources().getDrawable(ImageRes.getVipLevel(getVip_data().getLevel())));
        return new CenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
    }

    /**
     * VIP icons are forced into a vip_height square, ignoring the image's own proportions.
     */
    protected Drawable getVipLevelDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, vip_height, vip_height);
        }
        return drawable;
    }

    protected boolean isShowWardLevel() {
        return getWard_data() != null && getWard_data().getLevel() != null && !"0".equalsIgnoreCase(getWard_data().getLevel());
    }

    protected CenterImageSpan getGenderImgSpan(Context context) {
        Drawable drawable = getGenderDrawable(context.getResources().getDrawable(R.drawable.user_home_zhuye_woman_icon));
        return new CenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
    }

    /**
     * Like the VIP span, this reads the ward level unguarded and relies on isShowWardLevel having
     * returned true.
     */
    protected CenterImageSpan getWardLevelImgSpan(Context context) {
        Drawable drawable = getWardLevelDrawable(context.getResources().getDrawable(ImageRes.getWardLevel(getWard_data().getLevel())));
        return new CenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
    }

    /**
     * Ward and gender icons get fixed bounds from their width and height values rather than being
     * scaled.
     */
    protected Drawable getWardLevelDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, ward_width, ward_height);
        }
        return drawable;
    }

    protected Drawable getGenderDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, gender_width, gender_height);
        }
        return drawable;
    }

    /**
     * Colour resource for message content, applied only when a ward level is shown.
     */
    @Override
    public int getTextColor() {
        return R.color.white;
    }

    /** 获取当前房间的 room id */
    private long getRoomId() {
        // Yields 0 when no room manager exists, so the live level table is then picked only for a
        // sender uid of 0.
        RoomManager manager = RoomController.getInstance().getRoomManager();
        return manager != null ? Long.valueOf(manager.getRoomId()) : 0;
    }

    /**
     * Message payload; getSpannableString prefers raw_content over content for the current user's
     * own messages.
     */
    class Data implements Serializable {
        String raw_content;
        String content;
        /**
         * created_at is stored and exposed but plays no part in the rendering here.
         */
        long created_at;
        User user;

        public String getRaw_content() {
            return raw_content;
        }

        public void setRaw_content(String raw_content) {
            this.raw_content = raw_content;
        }

        public String getContent() {
            return content;
        }

        public long getCreated_at() {
            return created_at;
        }

        public User getUser() {
            return user;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }

        public void setUser(User user) {
            this.user = user;
        }

        /**
         * Sender profile; its levels, gender, VIP and ward values decide which icons
         * getSpannableString draws.
         */
        class User implements Serializable {
            String nickname;
            long uid;
            int wealth_level;
            int live_level;
            int gender;
            Vip_data vip_data;
            Ward_data ward_data;

            public int getLive_level() {
                return live_level;
            }

            public String getNickname() {
                return nickname;
            }

            public long getUid() {
                return uid;
            }

            public int getWealth_level() {
                return wealth_level;
            }

            public void setLive_level(int live_level) {
                this.live_level = live_level;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public void setUid(long uid) {
                this.uid = uid;
            }

            public void setWealth_level(int wealth_level) {
                this.wealth_level = wealth_level;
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
        }
    }
}
