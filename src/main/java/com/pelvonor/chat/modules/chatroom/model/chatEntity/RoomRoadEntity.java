/*
 * Turns a system-style broadcast message into a rendered line with tappable user and room links
 * and an optional inline image, and later opens the room or profile it points to. The parent
 * constructor parses the payload and fills the action list and the placeholder ranges.
 * getSpannableString then builds the spans, and on the second action it also records the jump
 * target that doJump reads, so rendering must happen before doJump is called. The getPaoDao
 * helpers pull the sender name, receiver name and trailing text back out of the raw content.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.modules.avchat.Clickable;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;

/***
 * 跑道
 */
public class RoomRoadEntity extends RoomSystemEntity {

    /**
     * Stays 0 until getSpannableString copies the id param of the second action into it; doJump
     * treats it as a room id or a user id depending on opera_type.
     */
    private long room_id; // 要跳转的房间id或用户id
    /**
     * Holds the action key of that same second action and stays null until getSpannableString has
     * seen an id param there.
     */
    private String opera_type; // 操作类型  live 跳转直播间  user 打开个人主页

    public RoomRoadEntity(CommonChatEntity.UIType ui_type, String room_id, String content) {
        super(ui_type, room_id, content);
        setType(MsgTypeEnum.ROOM_ROAD.getKey());
    }

    /**
     * Looks only at the third action. It returns that action's url param when the action is an
     * image span, and null in every other case, including when reading the list throws. The parent
     * version instead scans every action and falls back to "".
     */
    public String getImgUrl(){
        try{
            if(actionList.size() >=3 && actionList.get(2).getAction().equalsIgnoreCase(Clickable.ClickType.IMAGE_SPAN.getKey())){
                JSONObject params  = actionList.get(2).getParams();
                if(params != null && params.get("url") != null){
                    return params.getString("url");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  null;
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context, Bitmap image) {

        SpannableString spanString = new SpannableString(new_content);

        if(actionList != null && regexIndexArrayList != null){
            int min = Math.min(regexIndexArrayList.size(), actionList.size());
            for(int i=0; i<min;i++){

                String action_key = actionList.get(i).getAction();
                JSONObject params = actionList.get(i).getParams();
                // Side effect of rendering: the jump target is taken from the second action only,
                // so a payload whose room or user link sits elsewhere leaves doJump with nothing
                // set.
                if(i==1 && actionList.get(i).getParams().get("id") != null){
                    room_id = (long) actionList.get(i).getParams().getInteger("id");
                    opera_type = actionList.get(i).getAction();
                }
                // Only homepage, live-room and image actions get spans here; any other action key
                // leaves its title as plain text.
                if(action_key.equalsIgnoreCase("user/homepage")){
                    Clickable clickableSpan = new Clickable(context, Clickable.ClickType.OPEN_HOMEPAGE, actionList.get(i).getTitle(), params, R.color.white);
                    spanString.setSpan(clickableSpan, regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(action_key.equalsIgnoreCase(Clickable.ClickType.OPEN_LIVE.getKey())){
                    Clickable clickableSpan = new Clickable(context, Clickable.ClickType.OPEN_LIVE, actionList.get(i).getTitle(), params, R.color.white);
                    spanString.setSpan(clickableSpan, regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(action_key.equalsIgnoreCase(Clickable.ClickType.IMAGE_SPAN.getKey())){
                    Drawable drawable;
                    if(image != null){
                        drawable = new BitmapDrawable(image);
                    }else{
                        drawable = context.getResources().getDrawable(R.drawable.image_default);
                    }
                    if(drawable != null){
                        int height = drawable.getIntrinsicHeight();
                        // Scales the image to the fixed line height while keeping its aspect
                        // ratio. For example, with scale_height 30 and a 120x60 drawable, scale is
                        // 0.5 and width is 60, so the bounds become 60x30.
                        float scale = (scale_height * 1.0f)/height;
                        int width = (int)(scale*  drawable.getIntrinsicWidth());
                        drawable.setBounds(0, 0, width , scale_height);
                    }
                    CenterImageSpan imageSpan = new CenterImageSpan(drawable, 1);
                    spanString.setSpan(imageSpan, regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        // Unlike the parent, no "sender:" prefix is added; the result holds only the message text
        // with its spans.
        SpannableStringBuilder spanStringBuilder = new SpannableStringBuilder();
        spanStringBuilder.append(spanString);

        return spanStringBuilder;
    }

    @Override
    public int getTextColor() {
        return R.color.bright_yellow_count_color;
    }

    public void doJump(Activity context){

        long tpRoom_id = room_id;

        if(opera_type.equalsIgnoreCase(Clickable.ClickType.OPEN_LIVE.getKey())){
            // The voice room is started only when the target differs from the room the user is
            // already in.
            if(getRoomId() != tpRoom_id){
                RoomController.getInstance().startVoiceRoom( context, String.valueOf(tpRoom_id));
            }
        }else if(opera_type.equalsIgnoreCase(Clickable.ClickType.OPEN_HOMEPAGE.getKey())){
            Intent intent = new Intent(context, HomepageActivity.class);
            // The user id is narrowed to int for the uid extra, so ids above Integer.MAX_VALUE
            // would wrap.
            intent.putExtra("uid", (int) tpRoom_id);
            // When the target id equals the current room id, the profile opens with
            // startActivityForResult and request code 100; otherwise it opens with a plain start.
            if(tpRoom_id == getRoomId()){
                context.startActivityForResult(intent, 100);
            }else{
                context.startActivity(intent);
            }
          }
    }


    /**
     * Returns the first action's title when the content still contains a [##] placeholder and at
     * least one action exists; otherwise it returns the raw content unchanged. Only the i==0 pass
     * can change the result.
     */
    public String getPaoDaoNickName(){

        String nickName = getContent();

        for(int i=0; i<actionList.size(); i++){
            if(nickName.indexOf("[##]") != -1){
                if(i==0){
                    nickName = actionList.get(i).getTitle();
                    break;
                }
            }
        }


        return  nickName;
    }


    /**
     * Same rule as getPaoDaoNickName, but it takes the second action's title and needs at least
     * two actions.
     */
    public String getPaoDaoToNickName(){

        String tpNickName = getContent();

        for(int i=0; i<actionList.size(); i++){
            if(tpNickName.indexOf("[##]") != -1){
                if(i==1){
                    tpNickName = actionList.get(i).getTitle();
                    break;
                }
            }
        }


        return  tpNickName;
    }

    /**
     * Needs at least three actions, and returns the raw content after its last placeholder rather
     * than an action title. For example, "[##] gave [##] [##] x10" gives " x10".
     */
    public String getPaoDaoGiftName(){

        String giftName = getContent();

        for(int i=0; i<actionList.size(); i++){
            if(giftName.indexOf("[##]") != -1){
                if(i==2){
                    giftName = giftName.substring(giftName.lastIndexOf("[##]") + 4);
                    break;
                }
            }
        }
        return  giftName;
    }

    /**
     * Current room id from RoomController, compared against the jump target in doJump.
     */
    public long getRoomId(){

        return  Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }
}
