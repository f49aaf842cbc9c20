/*
 * Declares what the chat list needs from any room message: sender identity and levels, text, type,
 * room, badge data and a styled line. CommonChatEntity uses the marker words and pixel sizes when
 * it lays image spans over text.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.utils.OtherUtils;

public interface ChatEntity {

    String lv = "lv ";
    String vip = "vip ";
    String ward = "ward ";
    String genders = "gender ";
    /**
     * These sizes are converted from dp to pixels once, when the interface is initialized.
     */
    int scale_height = OtherUtils.dpToPx(12);
    int vip_height = OtherUtils.dpToPx(12);
    int ward_width = OtherUtils.dpToPx(19);
    int ward_height = OtherUtils.dpToPx(20);
    int gender_height = OtherUtils.dpToPx(12);
    int gender_width = OtherUtils.dpToPx(12);

    String getSenderName();

    String getAvatar();

    String getContent();

    long getUid();

    String getType();

    int getWealth_level();

    int getGender();

    String getRoom_id();

    SpannableStringBuilder getSpannableString(Context context);

    int getTextColor();

    Vip_data getVip_data();

    Ward_data getWard_data();

    int getLive_level();

}
