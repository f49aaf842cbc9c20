/*
 * A text span that draws in a color resource without an underline and, when tapped, acts according
 * to its ClickType. The action can load a web page, check for an update, enter a live room or open
 * one of several activities, with ids and links taken from the params JSON. ClickType gives each
 * action an int value, which onClick compares, and a string key returned by getKey. The context
 * passed in is used both to resolve the color and to launch every action.
 */
package com.pelvonor.chat.modules.avchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.webview.LKJSObject;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.modules.dynamic.DynamicAddActivity;
import com.pelvonor.chat.modules.dynamic.DynamicDetailActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.AuthNameActivity;
import com.pelvonor.chat.modules.me.DiamondRankActivity;
import com.pelvonor.chat.modules.me.EditInformationActivity;
import com.pelvonor.chat.modules.me.ExchargeActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

public class Clickable extends ClickableSpan {
    private Context context;
    /**
     * Chooses the single branch onClick runs.
     */
    private ClickType type;
    /**
     * Only used as the web view title for OPEN_URL.
     */
    private String title;
    /**
     * Holds "link" for OPEN_URL and "id" for the user, live, service and dynamic actions; some
     * actions ignore it, and others skip the click if it is null or lacks the key.
     */
    private JSONObject params;
    /**
     * A color resource id, resolved through the context's resources, not an ARGB value.
     */
    private int textColor;


    public Clickable(Context context, ClickType type, String title, JSONObject params, int textColor) {
        this.context = context;
        this.type = type;
        this.title = title;
        this.params = params;
        this.textColor = textColor;
    }

    @Override
    public void updateDrawState(TextPaint ds) {//重写父类绘制样式
        super.updateDrawState(ds);
        ds.setColor(context.getResources().getColor(textColor));//设置显示的颜色
        ds.setUnderlineText(false); //去除超链接的下划线
    }

    @Override
    public void onClick(View widget) {//点击事件
        // The int values are all distinct, so comparing them matches exactly one constant, the
        // same as comparing the enums. Constants with no branch below, such as IMAGE_SPAN, make a
        // tap do nothing.
        if (type.getValue() == ClickType.OPEN_URL.getValue()){
            if(params!=null && params.get("link")!=null) {
                final Activity activity = OtherUtils.scanForActivity(context);
                String url = params.getString("link");
                String host = Uri.parse(url).getHost();
                // Only links on the API domain's host, opened from a room screen, get query
                // parameters token, created_in=room and created_in_id. They are joined with '&' if
                // the URL already has a query and with '?' if not.
                if (activity instanceof BaseRoomActivity && host != null && host.equalsIgnoreCase(Uri.parse(ApiUtils.getDomain()).getHost())) {
                    if (url.contains("?")) {
                        url += "&";
                    } else {
                        url += "?";
                    }
                    // Stays an empty string when no room manager exists, so created_in_id is then
                    // sent with no value.
                    String roomId = "";
                    RoomManager roomManager = RoomController.getInstance().getRoomManager();
                    if (roomManager!=null){
                        roomId = roomManager.getRoomId();
                    }
                    url += "token="+PreferenceManager.getInstance().getUserToken()+"&created_in=room&&created_in_id="+ roomId;
                }
                // The JS bridge object is bound to the activity found from the context, so page
                // scripts act on that screen.
                MyWebView.getInstance().setTitle(title).setUrl(url).setJSObj(new LKJSObject(OtherUtils.scanForActivity(context))).show(context);
            }
        }else if (type.getValue() == ClickType.OPEN_PAY.getValue()){
            Intent intent1 = new Intent(context, RechargeActivity.class);
            intent1.putExtra("from", CreateInType.CHAT_ACTIVITY.getValue());
            context.startActivity(intent1);
        }else if (type.getValue() == ClickType.OPEN_SOFT_UPGRADE.getValue()){
            PopLoading.getInstance().setText(context.getString(R.string.check_tips)).show(context);
            // The cast requires the context to be an Activity itself, not a wrapper, for this
            // action.
            CheckUpdateVersionHelper.checkUpdateManual((Activity) context);
        }else if (type.getValue() == ClickType.OPEN_KF.getValue()){
            if(params!=null && params.get("id")!=null) {
                // The id is passed as a string to the OtherUtils helper.
                OtherUtils.openQQ(context, params.getString("id"));
            }
        }else if (type.getValue() == ClickType.OPEN_HOMEPAGE.getValue()){
            if(params!=null && params.get("id")!=null) {
                Intent intent = new Intent(context,HomepageActivity.class);
                // The id is read as an int and sent as the "uid" extra the homepage screen reads.
                intent.putExtra("uid", params.getIntValue("id"));
                context.startActivity(intent);
            }
        }else if (type.getValue() == ClickType.OPEN_LIVE.getValue()){
            if(params!=null && params.get("id")!=null) {
                // The room id is read as a long and passed as its decimal string, together with
                // the activity found from the context.
                RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(context), String.valueOf(params.getLong("id")));
            }
        }else if (type.getValue() == ClickType.OPEN_EXCHARGE.getValue()){
            context.startActivity(new Intent(context, ExchargeActivity.class));
        }else if (type.getValue() == ClickType.OPEN_EDIT_PROFILE.getValue()){
            context.startActivity(new Intent(context, EditInformationActivity.class));
        }else if (type.getValue() == ClickType.OPEN_IDENTIFY_AUTH.getValue()){
            context.startActivity(new Intent(context, AuthNameActivity.class));
        }else if (type.getValue() == ClickType.OPEN_PHOTO_CREATE.getValue()){
            Intent intent = new Intent(context, PhotoListActivity.class);
            intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
            context.startActivity(intent);
        }else if (type.getValue() == ClickType.OPEN_VIDEO_CREATE.getValue()){
            Intent intent = new Intent(context, VideoListActivity.class);
            intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
            context.startActivity(intent);
        }else if (type.getValue() == ClickType.OPEN_DYNAMIC_CREATE.getValue()){
            context.startActivity(new Intent(context, DynamicAddActivity.class));
        }else if (type.getValue() == ClickType.OPEN_RANK_DIAMOND.getValue()){
            context.startActivity(new Intent(context, DiamondRankActivity.class));
        }else if (type.getValue() == ClickType.OPEN_PAY_VIP.getValue()){
            Intent intent = new Intent(context, RechargeActivity.class);
            // Opens the recharge screen at pager position 1, unlike OPEN_PAY, which sends a "from"
            // source instead.
            intent.putExtra("pagerPosition", 1);
            context.startActivity(intent);
        }else if (type.getValue() == ClickType.OPEN_DYNAMIC_VIEW.getValue()){
            Intent intent = new Intent(context, DynamicDetailActivity.class);
            // There is no null check here: params must hold a numeric "id" string, and a missing
            // or non-numeric value throws when the tap is handled.
            intent.putExtra("id", Integer.valueOf(params.getString("id")));
            intent.putExtra("type", "comment");
            context.startActivity(intent);
        }else if (type.getValue() == ClickType.OPEN_SHOUHU.getValue()){

        }else if (type.getValue() == ClickType.OPEN_SHOUHU_OPEN.getValue()){

        }else if (type.getValue() == ClickType.OPEN_USER_SHARE.getValue()){

        }
    }


    /**
     * Route keys for span actions, each paired with an int code; code 8 is unused, so the codes
     * run 0–7 and 9–20.
     */
    public enum ClickType {

        OPEN_URL(0, "url"),
        OPEN_PAY(1, "pay"),
        OPEN_SOFT_UPGRADE(2, "update"),
        OPEN_KF(3, "kf"),
        OPEN_HOMEPAGE(4, "user/homepage"),
        OPEN_LIVE(5, "live/room"),
        OPEN_EXCHARGE(6, "withdraw"),
        OPEN_EDIT_PROFILE(7, "user/profile/edit"),
        OPEN_IDENTIFY_AUTH(9, "user/auth/card"),
        OPEN_PHOTO_CREATE(10, "photo/create"),
        OPEN_VIDEO_CREATE(11, "video/create"),
        OPEN_DYNAMIC_CREATE(12, "dynamic/create"),
        IMAGE_SPAN(13, "image"),
        OPEN_GAME_FRUIT(14, "game/fruit"),
        OPEN_RANK_DIAMOND(15, "rank/diamond"),
        OPEN_PAY_VIP(16, "pay/vip"),
        OPEN_DYNAMIC_VIEW(17, "dynamic/view"),
        OPEN_SHOUHU(18, "ward/user"),
        OPEN_SHOUHU_OPEN(19, "ward/create"),
        OPEN_USER_SHARE(20, "user/share");


        /**
         * The code onClick compares against.
         */
        private final int value;
        /**
         * Route string returned by getKey, e.g. "user/homepage" for OPEN_HOMEPAGE.
         */
        private final String key;

        /**
         * 构造
         *
         * @param value 值
         * @param key 键
         */
        private ClickType(int value, String key) {
            this.value = value;
            this.key = key;
        }

        /**
         * 转换为int类型值
         *
         * @return int类型值
         */
        public final int getValue() {
            return this.value;
        }

        public String getKey(){
            return key;
        }
    }
}
