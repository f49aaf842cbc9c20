/*
 * Parses a system chat message whose content holds [##] placeholders, together with a custom array
 * of actions. The constructor reads the actions in order, and doRegext swaps each placeholder for
 * the matching action's title while recording where it landed. getSpannableString then lays a
 * clickable or image span over each recorded range, chosen by the action key, and prefixes the
 * sender name. existImg and getImgUrl let callers fetch the image first and pass it in as a
 * Bitmap. RoomRoadEntity reuses this parsing and replaces the rendering.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.modules.avchat.Clickable;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class RoomSystemEntity extends CommonChatEntity {

    /**
     * Entries follow the order of the custom array. Index i here pairs with index i in
     * regexIndexArrayList.
     */
    protected List<Action> actionList = new ArrayList<>(); // 跳转链接
    /**
     * Holds one range per replaced placeholder, in new_content coordinates. It can be shorter than
     * actionList when the content has fewer placeholders than there are actions.
     */
    protected ArrayList<RegexIndex> regexIndexArrayList = new ArrayList<>();
    /**
     * The content after placeholder replacement. It stays null when there is no custom array or
     * parsing fails.
     */
    protected String new_content;

    public RoomSystemEntity(CommonChatEntity.UIType ui_type, String room_id, String content) {
        this.ui_type = ui_type;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_SYS_MSG.getKey());
        setSenderName("系统消息");

        //解析系统消息
        JSONObject json = null;
        try {
            json = JSON.parseObject(content);
            if(json.get("content")!=null){
                setContent(json.getString("content"));
            }
            if(json.get("custom")!=null){
                JSONArray arr = json.getJSONArray("custom");
                // Each element is parsed in its own try block. An element that throws before the
                // add is skipped, and later elements are still read, so indices shift down.
                for(int i=0; i<arr.size(); i++){

                    try{
                        Action ext = new Action();
                        JSONObject map = arr.getJSONObject(i);
                        if(map.get("action") != null){
                            ext.setAction(map.getString("action"));
                        }
                        if(map.get("title") != null){
                            ext.setTitle(map.getString("title"));
                        }
                        // An image action with a blank title gets the title "img". This makes its
                        // placeholder become three characters, which is the range the image span
                        // later covers.
                        if(ext.getAction() != null && ext.getAction().equalsIgnoreCase(Clickable.ClickType.IMAGE_SPAN.getKey())  && (ext.getTitle()== null || ext.getTitle().trim().isEmpty())){
                            ext.setTitle("img");
                        }
                        if(map.get("params") != null){
                            JSONObject mymap = map.getJSONObject("params");
                            ext.setParams(mymap);
                        }
                        actionList.add(ext);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Runs only when a custom array is present, after all actions have been collected.
                doRegext();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    // 依次把内容中的 [##] 占位符替换为各动作的标题，并记录其位置
    private void doRegext(){

         // Starts from the parsed content. Each pass searches the already-rewritten string from
         // the beginning.
         new_content = getContent();

        for(int i=0; i<actionList.size(); i++){

            // Each pass takes the first remaining placeholder. For example, with "Hi [##], open
            // [##]" and titles "Tom" and "shop", the first range is [3,6) and the text becomes "Hi
            // Tom, open [##]". The second range is then [13,17), giving "Hi Tom, open shop".
            int start = new_content.indexOf("[##]");
            // Once no placeholder is left, later actions get no range. The ranges therefore always
            // pair with the leading actions.
            if(start != -1){
                RegexIndex regexIndex = new RegexIndex();
                regexIndex.start = start;
                regexIndex.end = start +actionList.get(i).getTitle().length();
                regexIndexArrayList.add(regexIndex);
                // Skips the four placeholder characters, so text after the title keeps its order.
                // The end offset already accounts for the title length.
                new_content = new_content.substring(0, start)+ actionList.get(i).getTitle() + new_content.substring(regexIndex.start + 4) ;
            }
        }
    }


    /**
     * Returns true as soon as any action key matches the image-span key. It returns false for an
     * empty list, and also when a null action key throws before any match is found.
     */
    public boolean existImg(){

        boolean exist = false;

        try{
            if(actionList != null && actionList.size()>0){
                for(int i=0; i<actionList.size(); i++){
                    if(actionList.get(i).getAction().equalsIgnoreCase(Clickable.ClickType.IMAGE_SPAN.getKey())){
                        exist = true;
                        break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  exist;
    }


    /**
     * Returns the url param of the first image action that has one, or "" when none does.
     */
    public String getImgUrl(){

        String url = "";

        try{
            if(actionList != null && actionList.size()>0){
                for(int i=0; i<actionList.size(); i++){
                    if(actionList.get(i).getAction().equalsIgnoreCase(Clickable.ClickType.IMAGE_SPAN.getKey())){

                        JSONObject params  = actionList.get(i).getParams();
                        if(params != null && params.get("url") != null){
                            url = params.getString("url");
                            break;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  url;
    }

    public SpannableStringBuilder getSpannableString(Context context, Bitmap image) {

        // Falls back to the raw content, or to "", when doRegext never ran, so the ranges loop
        // below has nothing to cover.
        SpannableString spanString = new SpannableString(new_content != null ? new_content : (getContent() != null ? getContent() : ""));

        if(actionList != null && regexIndexArrayList != null){
            // Iterates only over indices that have both an action and a range, so actions without
            // a placeholder get no span.
            int min = Math.min(regexIndexArrayList.size(), actionList.size());
            for(int i=0; i<min;i++){

                // A null action key becomes "" so that it matches no branch and stays plain text.
                String action_key = actionList.get(i).getAction() != null ? actionList.get(i).getAction() : "";
                JSONObject params = actionList.get(i).getParams();
                if(action_key.equalsIgnoreCase("url")){
                    // The url, homepage and live-room branches pass the action params to
                    // Clickable. The other navigation keys pass null.
                    Clickable clickableSpan = new Clickable(context, Clickable.ClickType.OPEN_URL, actionList.get(i).getTitle(), params,R.color.white);
                    spanString.setSpan(clickableSpan, regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(action_key.equalsIgnoreCase("pay")){
                    Clickable clickableSpan = new Clickable(context, Clickable.ClickType.OPEN_PAY, actionList.get(i).getTitle(), null,R.color.white);
                    spanString.setSpan(clickableSpan, regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(action_key.equalsIgnoreCase("update")){

                    Clickable clickableSpan = new Clickable(context, Clickable.ClickType.OPEN_SOFT_UPGRADE, actionList.get(i).getTitle(), null,R.color.white);
                    spanString.setSpan(clickableSpan, regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(action_key.equalsIgnoreCase("kf")){

                    Clickable clickableSpan = new Clickable(context, Clickable.ClickType.OPEN_KF, actionList.get(i).getTitle(), null,R.color.white);
                    spanString.setSpan(clickableSpan, regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(action_key.equalsIgnoreCase("user/homepage")){

                    Clickable clickableSpan = new Clickable(context, Clickable.ClickType.OPEN_HOMEPAGE, actionList.get(i).getTitle(), params,R.color.white);
                    spanString.setSpan(clickableSpan, regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(action_key.equalsIgnoreCase("live/room")){

                    Clickable clickableSpan = new Clickable(context, Clickable.ClickType.OPEN_LIVE, actionList.get(i).getTitle(), params,R.color.white);
                    spanString.setSpan(clickableSpan, regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(action_key.equalsIgnoreCase("withdraw")){

                    Clickable clickableSpan = new Clickable(context, Clickable.ClickType.OPEN_EXCHARGE, actionList.get(i).getTitle(), null,R.color.white);
                    spanString.setSpan(clickableSpan, regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(action_key.equalsIgnoreCase("user/profile/edit")){
                    Clickable clickableSpan = new Clickable(context, Clickable.ClickType.OPEN_EDIT_PROFILE, actionList.get(i).getTitle(), null,R.color.white);
                    spanString.setSpan(clickableSpan, regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(action_key.equalsIgnoreCase("user/auth/card")){
                    Clickable clickableSpan = new Clickable(context, Clickable.ClickType.OPEN_IDENTIFY_AUTH, actionList.get(i).getTitle(), null,R.color.white);
                    spanString.setSpan(clickableSpan, regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(action_key.equalsIgnoreCase("game/fruit")){
                    Clickable clickableSpan = new Clickable(context, Clickable.ClickType.OPEN_GAME_FRUIT, actionList.get(i).getTitle(), null,R.color.white);
                    spanString.setSpan(clickableSpan, regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(action_key.equalsIgnoreCase("rank/diamond")){
                    Clickable clickableSpan = new Clickable(context, Clickable.ClickType.OPEN_RANK_DIAMOND, actionList.get(i).getTitle(), null,R.color.white);
                    spanString.setSpan(clickableSpan, regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(action_key.equalsIgnoreCase("pay/vip")){
                    Clickable clickableSpan = new Clickable(context, Clickable.ClickType.OPEN_PAY_VIP, actionList.get(i).getTitle(), null,R.color.white);
                    spanString.setSpan(clickableSpan, regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else if(action_key.equalsIgnoreCase(Clickable.ClickType.IMAGE_SPAN.getKey())){
                    Drawable drawable;
                    // Uses the caller's pre-fetched bitmap when one is given, and otherwise the
                    // default image resource.
                    if(image != null){
                        drawable = new BitmapDrawable(image);
                    }else{
                        drawable = context.getResources().getDrawable(R.drawable.image_default);
                    }
                    CenterImageSpan imageSpan = new CenterImageSpan(drawable, 1);
                    spanString.setSpan(imageSpan, regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        SpannableString spannableString = new SpannableString(getSenderName() + ":");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.room_msg_gift_new));
        spannableString.setSpan(foregroundColorSpan, 0, getSenderName().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The builder starts with a plain "sender:" prefix, then appends the spanned message. The
        // appended spans move with the text, so their offsets stay correct after the prefix.
        SpannableStringBuilder spanStringBuilder = new SpannableStringBuilder(getSenderName() + ":");
        spanStringBuilder.append(spanString);

        return spanStringBuilder;
    }

    @Override
    public int getTextColor() {
        return R.color.room_msg_gift_new;
    }


    /**
     * One entry of the custom array: its key chooses the span type, its title replaces a
     * placeholder, and its params go to the click handler.
     */
    class Action{

        String action;
        JSONObject params;
        String title;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public JSONObject getParams() {
            return params;
        }

        public void setParams(JSONObject params) {
            this.params = params;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * A title's position in new_content, with start inclusive and end exclusive, as passed to
     * setSpan.
     */
    class RegexIndex{

        int start;
        int end;
    }

}
