/*
 * Parses a room-motion notice with its creator, id, media fields and a list of points, and shows
 * its text as a system message. A point list is taken only when it has exactly 1 or 3 entries, and
 * "text" is read only in those cases. The stored text is copied into content each time the entry
 * is rendered.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

import java.util.ArrayList;

public class RoomMotionEntity extends CommonChatEntity {

    private String created_by;
    /**
     * Defaults to "", so a notice with any other point count renders as the bare prefix.
     */
    private String text = "";
    private String id;
    private String pic;
    private String cover;
    private String length;
    private ArrayList<Integer> arrayList = new ArrayList<>();

    public RoomMotionEntity(UIType uiType, String room_id, String data) {
        ui_type = uiType;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_MOTION.getKey());
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            created_by = jsonObject.getString("created_by");
            id = jsonObject.getString("id");
            cover = jsonObject.getString("cover");
            pic = jsonObject.getString("pic");
            length = jsonObject.getString("length");
            JSONArray point = jsonObject.getJSONArray("point");
            // Example: [4] gives arrayList [4]; [1, 2, 3] keeps all three; [1, 2] leaves the list
            // empty and text "". An element that is not an Integer makes the cast throw, and the
            // catch ends parsing.
            if (point != null && !point.isEmpty()) {
                if(point.size() == 1) {
                    arrayList.add((Integer) point.get(0));
                    text = jsonObject.getString("text");
                }else if (point.size() == 3){
                    for (int i = 0; i < point.size(); i++) {
                        arrayList.add((Integer) point.get(i));
                    }
                    text = jsonObject.getString("text");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // Overwrites the shared content on every render.
        setContent(text);
        String combine_str = "系统消息: " + getContent();
        SpannableString spanString = new SpannableString(combine_str);
        return new SpannableStringBuilder(spanString);
    }

    @Override
    public int getTextColor() {
        return R.color.global_color;
    }

    public String getCreated_by() {
        return created_by;
    }
    public String getText() {
        return text;
    }
    /**
     * Returns the field itself, so changes made by callers show up in this entity.
     */
    public ArrayList<Integer> getArrayList() {
        return arrayList;
    }
    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public String getCover() {
        return cover;
    }

    public String getLength() {
        return length;
    }

}
