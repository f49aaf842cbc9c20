package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversation list rows: name, avatar, last message or draft, time, and unread badge.
 */
public class RoomMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<LKChatMessage> list = new ArrayList<>();
    private Context context;
    private OnItemClickLitener mOnItemClickLitener;

    public RoomMessageAdapter(Context context, List<LKChatMessage> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConversationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_room_message, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        ConversationViewHolder holder = (ConversationViewHolder) viewHolder;
        holder.position = position;
        LKChatMessage data = list.get(position);
        // Rows use the pinned background only when sort is positive and sorting is allowed.
        holder.root.setBackgroundResource((data.getSort() > 0 && data.isCan_sort()) ? R.drawable.conversation_item_top_click_bg : R.drawable.conversation_item_click_dark1_bg);
        // A uid of 0 marks a system message, -1 customer service, and -2 sets no name or avatar.
        // Any other uid is a regular user.
        if (data.getUid() == 0L) {
            String name = "系统消息";
            int labelWidth = ScreenUtil.screenWidth;
            // Name width is capped at screen width minus 120dp, and only when that is positive.
            labelWidth = (labelWidth - ScreenUtil.dip2px(120));
            if (labelWidth > 0) holder.tvName.setMaxWidth(labelWidth);
            holder.tvName.setTextColor(context.getResources().getColor(R.color.white));
            // "logo" is placeholder text covered by the icon span. For "系统消息" (length 4), temp has
            // length 8, so the span covers 4 to 8.
            String temp = name + "logo";
            SpannableString spannableString = new SpannableString(temp);
            Drawable drawable = context.getResources().getDrawable(R.drawable.xiaoxi_guanfang_icon);
            int width = OtherUtils.dpToPx(15);
            int height = width;
            // The icon is drawn as a 15dp square.
            drawable.setBounds(0, 0, width, height);
            CenterImageSpan centerImageSpan = new CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
            spannableString.setSpan(centerImageSpan, name.length(), temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvName.setText(spannableString);
            holder.avatar.setImageResource(R.drawable.system_message);
        } else if (data.getUid() == -1) {
            String name = "客服";
            int labelWidth = ScreenUtil.screenWidth;
            labelWidth = (labelWidth - ScreenUtil.dip2px(120));
            if (labelWidth > 0) holder.tvName.setMaxWidth(labelWidth);
            holder.tvName.setTextColor(context.getResources().getColor(R.color.system_account_name_color));
            String temp = name + "logo";
            SpannableString spannableString = new SpannableString(temp);
            Drawable drawable = context.getResources().getDrawable(R.drawable.xiaoxi_guanfang_icon);
            int width = OtherUtils.dpToPx(15);
            int height = width;
            drawable.setBounds(0, 0, width, height);
            CenterImageSpan centerImageSpan = new CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
            spannableString.setSpan(centerImageSpan, name.length(), temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvName.setText(spannableString);

            holder.avatar.setImageResource(R.drawable.customer_avatar);
        } else if (data.getUid() == -2) {

        } else {
            holder.tvName.setTextColor(Color.WHITE);
            holder.tvName.setText(data.getNickname());
            holder.avatar.setImageURI(OtherUtils.getFileUrl(data.getAvatar()));
        }

        // A non-empty draft takes priority over the last message content.
        if (data.getLast_msg().getDraft() != null && !data.getLast_msg().getDraft().isEmpty()) {
            holder.lastMessage.setText(LkMessageUtil.getDraft(data.getLast_msg().getDraft()));
        } else {
            holder.lastMessage.setText(data.getLast_msg().getContent());
        }

        // A last time of 0 hides the time.
        if (data.getLast_time() != 0) {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(TimeUtil.getTimeStrMill(data.getLast_time()));
        } else {
            holder.time.setVisibility(View.GONE);
        }
        long unRead = data.getUnreads();
        if (unRead <= 0) {
            // INVISIBLE rather than GONE, so the row layout keeps the badge's space.
            holder.unread.setVisibility(View.INVISIBLE);
        } else {
            holder.unread.setVisibility(View.VISIBLE);
            String unReadStr = String.valueOf(unRead);
            // 1 to 9 uses the small badge background and 10 and up the wider one. Counts above 99
            // show the time_more string instead of the number.
            if (unRead < 10) {
                holder.unread.setBackgroundResource(R.drawable.point1);
            } else {
                holder.unread.setBackgroundResource(R.drawable.point2);
                if (unRead > 99) {
                    unReadStr = context.getResources().getString(R.string.time_more);
                }
            }
            holder.unread.setText(unReadStr);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public LinearLayout root;
        public TextView tvName;
        public SimpleDraweeView avatar;
        public TextView lastMessage;
        public TextView time;
        public TextView unread;
        public int position;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView.findViewById(R.id.root);
            tvName = (TextView) itemView.findViewById(R.id.name);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            lastMessage = (TextView) itemView.findViewById(R.id.last_message);
            time = (TextView) itemView.findViewById(R.id.message_time);
            unread = (TextView) itemView.findViewById(R.id.unread_num);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickLitener != null) {
                mOnItemClickLitener.onItemClick(v, position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mOnItemClickLitener != null) {
                mOnItemClickLitener.onItemLongClick(v, position);
            }
            // Returning false leaves the long click unconsumed even after the listener runs.
            return false;
        }
    }
}
