/*
 * Shows announcement items in a RecyclerView, each with a title and a yyyy-MM-dd date, and turns a
 * tap on a row into navigation. Rows are appended with addAll and wiped with clear, which also
 * switches the application's group chat mode off. A tap on an item of type "custom" parses its
 * JSON content, and the action string picks a room, web page, screen or update check. A tap on an
 * item of type "link" opens its type_id as a URL in the in-app web view.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.webview.LKJSObject;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.model.Announcement;
import com.pelvonor.chat.modules.dynamic.DynamicAddActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.AuthNameActivity;
import com.pelvonor.chat.modules.me.DiamondRankActivity;
import com.pelvonor.chat.modules.me.EditInformationActivity;
import com.pelvonor.chat.modules.me.ExchargeActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.me.js.InviteJS;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SystemNoticeAdapter extends RecyclerView.Adapter<SystemNoticeAdapter.SystemNoticHolder> {
    /**
     * Backing rows in display order, so a holder position indexes straight into this list.
     */
    private List<Announcement.AnnsBean> mDatas=new ArrayList<>();
    /**
     * Public so callers can fill it; clear empties it together with the rows.
     */
    public ArrayList<Announcement.AnnsBean> selectedItems = new ArrayList<>();
    private Context context;

    public SystemNoticeAdapter(Context context) {
        this.context=context;
    }

    /**
     * Appends after the current last row and announces only the new range: 5 existing rows plus 3
     * new ones gives notifyItemRangeInserted(5, 3). An empty list makes addAll return false, so no
     * notification is sent.
     */
    public void addAll(List<Announcement.AnnsBean> list){
        int lastIndex=this.mDatas.size();
        if(mDatas.addAll(list)){
            notifyItemRangeInserted(lastIndex,list.size());
        }
    }

    /**
     * Empties both lists, switches group chat mode off, then redraws everything because single
     * removals are not reported.
     */
    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
            selectedItems.clear();
            MyApplication.getInstance().setInGroupChatMode(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public SystemNoticHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_system_notice,parent,false);
        SystemNoticHolder systemNoticHolder=new SystemNoticHolder(view);
        return systemNoticHolder;
    }

    @Override
    public void onBindViewHolder(final SystemNoticHolder holder, final int position) {
        // A null entry, or a null title or time, leaves whatever text the recycled holder showed
        // before.
        if(mDatas.get(position)!=null){
            if(mDatas.get(position).getTitle() != null){
                holder.tv_item_title.setText(mDatas.get(position).getTitle());
            }
            // updated_at holds seconds since the epoch as a string and is multiplied by 1000 for
            // Date: "86400" becomes 86400000 ms. It is formatted in the device's default time
            // zone, and a non-numeric value makes Long.valueOf throw NumberFormatException.
            if(mDatas.get(position).getUpdated_at() != null && !"".equals(mDatas.get(position).getUpdated_at())){
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                long lt = Long.valueOf(mDatas.get(position).getUpdated_at());
                holder.tv_item_time.setText(format.format(new Date(lt * 1000)));
            }
        }
        // The listener is rebuilt on every bind and reads the row through the position captured at
        // bind time. Its three fields hold the values pulled from the item's JSON content.
        holder.rl_item_system_notice.setOnClickListener(new View.OnClickListener() {
            private String action_key;
            private String title;
            private JSONObject params;
            @Override
            public void onClick(View v) {
                // Only the "custom" and "link" types react; any other type, null included, makes
                // the tap do nothing.
                String type=mDatas.get(position).getType();
                if("custom".equals(type)){
                    if(mDatas.get(position).getContent() != null) {
                        // In the content JSON, action names the target and title labels a web
                        // page. params carries the target's arguments and is reparsed from its
                        // string form into its own JSONObject.
                        JSONObject jsonObject = JSON.parseObject(mDatas.get(position).getContent().toString());
                        if(jsonObject.get("action") != null){
                            action_key = jsonObject.get("action").toString();
                        }
                        if(jsonObject.get("title") != null){
                            title = jsonObject.get("title").toString();
                        }
                        if(jsonObject.get("params") != null){
                            params = JSON.parseObject(jsonObject.get("params").toString());
                        }
                        // Without an action there is nothing to dispatch, so the tap ends here.
                        if(action_key == null){
                            return;
                        }
                        // Keys are compared ignoring case, so "Live/Room" also matches; a key not
                        // listed below falls through every branch and does nothing.
                        if(action_key.equalsIgnoreCase("live/room")){
                            if(params!= null && params.get("id") != null){
                                // The room id is read as a long and passed on as a string, with
                                // the Activity that scanForActivity finds behind context.
                                RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(context), String.valueOf(params.getLong("id")));
                            }
                        }else if(action_key.equalsIgnoreCase("url")){
                            if(params!= null && params.get("link") != null){
                                // Opens params.link in the shared web view, titled with the JSON
                                // title and with an LKJSObject bound to the host Activity.
                                MyWebView.getInstance().setTitle(title).setUrl(params.getString("link")).setJSObj(new LKJSObject(OtherUtils.scanForActivity(context))).show(context);
                            }
                        }else if(action_key.equalsIgnoreCase("pay")){
                            Intent intent = new Intent(context, RechargeActivity.class);
                            // Marks the recharge screen as opened from the chat entry point;
                            // "pay/vip" below opens the same screen with pagerPosition instead.
                            intent.putExtra("from", CreateInType.CHAT_ACTIVITY.getValue());
                            context.startActivity(intent);
                        }else if(action_key.equalsIgnoreCase("update")){
                            // The loading popup is shown before the manual update check starts,
                            // and that check needs context to be an Activity.
                            PopLoading.getInstance().setText(context.getString(R.string.check_tips)).show(context);
                            CheckUpdateVersionHelper.checkUpdateManual((Activity) context);
                        }else if(action_key.equalsIgnoreCase("kf")){
                            if(params!= null && params.get("id") != null) {
                                OtherUtils.openQQ(context, params.getString("id"));
                            }
                        }else if(action_key.equalsIgnoreCase("user/homepage")){
                            if(params!= null && params.get("id") != null) {
                                Intent intent = new Intent(context, HomepageActivity.class);
                                intent.putExtra("uid", params.getIntValue("id"));
                                context.startActivity(intent);
                            }
                        }else if(action_key.equalsIgnoreCase("withdraw")){
                            Intent intent = new Intent(context,ExchargeActivity.class);
                            context.startActivity(intent);
                        }else if(action_key.equalsIgnoreCase("user/profile/edit")){
                            Intent intent = new Intent(context, EditInformationActivity.class);
                            context.startActivity(intent);
                        }else if(action_key.equalsIgnoreCase("user/auth/card")){
                            Intent intent = new Intent(context, AuthNameActivity.class);
                            context.startActivity(intent);
                        }else if(action_key.equalsIgnoreCase("photo/create")){
                            Intent intent = new Intent(context, PhotoListActivity.class);
                            // The photo and video lists open for the signed-in user's own id from
                            // PreferenceManager.
                            intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                            context.startActivity(intent);
                        }else if(action_key.equalsIgnoreCase("video/create")){
                            Intent intent = new Intent(context, VideoListActivity.class);
                            intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                            context.startActivity(intent);
                        }else if(action_key.equalsIgnoreCase("dynamic/create")){
                            Intent intent = new Intent(context, DynamicAddActivity.class);
                            context.startActivity(intent);
                        }else if(action_key.equalsIgnoreCase("rank/diamond")){
                            Intent intent = new Intent(context,DiamondRankActivity.class);
                            context.startActivity(intent);
                        }else if(action_key.equalsIgnoreCase("pay/vip")){
                            Intent intent = new Intent(context, RechargeActivity.class);
                            intent.putExtra("pagerPosition",1);
                            context.startActivity(intent);
                        }
                    }
                }else if("link".equals(type)){
                    // A link needs a non-empty title and a non-null type_id, which serves as the
                    // URL. The page gets an InviteJS object rather than the LKJSObject used by
                    // "custom" url actions.
                    if(mDatas.get(position) != null && mDatas.get(position).getTitle() != null && !"".equals(mDatas.get(position).getTitle()) && mDatas.get(position).getType_id() != null){
                        String title=mDatas.get(position).getTitle();
                        MyWebView.getInstance().setTitle(title).setUrl(mDatas.get(position).getType_id()).setJSObj(new InviteJS(context)).show(context);
                    }
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Looks up the clickable row container and the title and time views once per inflated row.
     */
    class SystemNoticHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rl_item_system_notice;
        private TextView tv_item_title;
        private TextView tv_item_time;

        public SystemNoticHolder(View itemView) {
            super(itemView);

            rl_item_system_notice = (RelativeLayout)itemView.findViewById(R.id.rl_item_system_notice);
            tv_item_title = (TextView)itemView.findViewById(R.id.tv_item_title);
            tv_item_time = (TextView)itemView.findViewById(R.id.tv_item_time);
        }

    }
}
