package com.pelvonor.chat.common.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.utils.TimeUtil;

import java.util.List;

/**
 * Adapter for the conversation list, one LKChatMessage per row. The list is kept by reference, not
 * copied, so the caller's changes appear after a notify call.
 */
public class LKConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = LKConversationAdapter.class.getSimpleName();

    private List<LKChatMessage> mLkChatMessageList;

    private Context mContext;

    private int resourceId;

    public LKConversationAdapter(Context context, int textViewResourceId, List<LKChatMessage> objects ) {
        resourceId = textViewResourceId;
        mContext = context;
        mLkChatMessageList = objects;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The parent passed is null, so the layout params on the row layout's root element are
        // dropped.
        View view  = LayoutInflater.from(parent.getContext()).inflate(resourceId,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final LKChatMessage data = mLkChatMessageList.get(position);
        // Any exception is only logged. This includes a null chat_type in the switch or a null
        // last_msg. The row then keeps whatever a recycled holder last showed.
        try {
            ((ViewHolder)holder).itemView.setTag(position);
            ((ViewHolder)holder).root.setBackgroundResource(data.getSort() > 0 && data.isCan_sort() ? R.drawable.conversation_item_top_click_bg : R.drawable.conversation_item_click_dark1_bg);
            switch (data.getChat_type()) {
                case "system":
                    String str = "系统消息";
                    // The name's max width is the screen width less 120dp. For example, a 1080px
                    // screen at density 3 gives 1080 - 360 = 720px. It is applied only when the
                    // result is positive.
                    int nameWidth= ScreenUtil.screenWidth;
                        nameWidth= nameWidth - ScreenUtil.dip2px(120);
                    if (nameWidth > 0) {
                        ((ViewHolder) holder).tvName.setMaxWidth(nameWidth);
                    }
                    ((ViewHolder)holder).tvName.setTextColor(mContext.getResources().getColor(R.color.white));
                    // The four characters of "logo" are placeholders. The image span below covers
                    // exactly them, from str.length() to the end, and replaces them with a 15dp
                    // square icon.
                    SpannableString spannableString = new SpannableString(str+"logo");
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.xiaoxi_guanfang_icon);
                    int lv = OtherUtils.dpToPx(15);
                    drawable.setBounds(0, 0, lv, lv);
                    CenterImageSpan centerImageSpan = new CenterImageSpan(drawable,DynamicDrawableSpan.ALIGN_BASELINE);
                    spannableString.setSpan(centerImageSpan,str.length(),spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((ViewHolder)holder).tvName.setText(spannableString);
                    ((ViewHolder)holder).avatar.setImageResource(R.drawable.system_message);
                    break;
                case "-1":
                    String str1 = "客服";
                    int nameWidth1= ScreenUtil.screenWidth;
                        nameWidth1= nameWidth1 - ScreenUtil.dip2px(120);
                    if (nameWidth1 > 0) {
                        ((ViewHolder) holder).tvName.setMaxWidth(nameWidth1);
                    }
                    ((ViewHolder)holder).tvName.setTextColor(mContext.getResources().getColor(R.color.system_account_name_color));
                    SpannableString spannableString1 = new SpannableString(str1+"logo");
                    Drawable drawable1 = mContext.getResources().getDrawable(R.drawable.xiaoxi_guanfang_icon);
                    int lv1 = OtherUtils.dpToPx(15);
                    drawable1.setBounds(0, 0, lv1, lv1);
                    CenterImageSpan centerImageSpan1 = new CenterImageSpan(drawable1,DynamicDrawableSpan.ALIGN_BASELINE);
                    spannableString1.setSpan(centerImageSpan1,str1.length(),spannableString1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((ViewHolder)holder).tvName.setText(spannableString1);
                    ((ViewHolder)holder).avatar.setImageResource(R.drawable.customer_avatar);
                    ((ViewHolder)holder).lastMessage.setVisibility(View.GONE);
                    break;
                case "-2":
                    break;
                default:
                    ((ViewHolder)holder).lastMessage.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).tvName.setTextColor(Color.WHITE);
                    ((ViewHolder) holder).tvName.setText(data.getNickname());
                    ((ViewHolder)holder).avatar.setImageURI(OtherUtils.getFileUrl(data.getAvatar()));
                    ((ViewHolder)holder).avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, HomepageActivity.class);
                            // The uid is put as an int extra, so the receiver must read it as an
                            // int.
                            intent.putExtra("uid", (int) data.getUid());
                            mContext.startActivity(intent);
                        }
                    });
                    break;
            }
            // A non-empty draft takes precedence over the last message content. A null or empty
            // draft falls back to the content.
            if (data.getLast_msg().getDraft()!=null&&!data.getLast_msg().getDraft().isEmpty())
                ((ViewHolder)holder).lastMessage.setText(LkMessageUtil.getDraft(data.getLast_msg().getDraft()));
            else
                ((ViewHolder)holder).lastMessage.setText(data.getLast_msg().getContent());
            // A last_time of 0 means no time is known, so the time label is hidden.
            if (data.getLast_time() != 0) {
                ((ViewHolder)holder).time.setVisibility(View.VISIBLE);
                ((ViewHolder)holder).time.setText(TimeUtil.getTimeStrMill(data.getLast_time()));
            } else
                ((ViewHolder)holder).time.setVisibility(View.GONE);

            // An unread count of zero or less uses INVISIBLE, not GONE, so the row layout keeps
            // the badge's space. For example, 7 shows "7" on point1, 42 shows "42" on point2, and
            // 150 shows the time_more string on point2.
            long unReads = data.getUnreads();
            if (unReads <= 0) {
                ((ViewHolder)holder).unread.setVisibility(View.INVISIBLE);
            } else {
                ((ViewHolder)holder).unread.setVisibility(View.VISIBLE);
                String unreadStr = String.valueOf(unReads);
                if (unReads < 10) {
                    ((ViewHolder)holder).unread.setBackgroundResource(R.drawable.point1);
                } else {
                    ((ViewHolder)holder).unread.setBackgroundResource(R.drawable.point2);
                    if (unReads > 99)
                        unreadStr = mContext.getResources().getString(R.string.time_more);
                }
                ((ViewHolder)holder).unread.setText(unreadStr);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mLkChatMessageList.size();
    }

    /**
     * Holds the row's views. Its private itemView field hides the one inherited from
     * RecyclerView.ViewHolder.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private View itemView;
        private RelativeLayout root;
        private TextView tvName;
        private SimpleDraweeView avatar;
        private TextView lastMessage;
        private TextView time;
        private TextView unread;

        public ViewHolder (View view){
            super(view);
            itemView = view;
            root = (RelativeLayout) view.findViewById(R.id.root);
            tvName = view.findViewById(R.id.name);
            avatar = view.findViewById(R.id.avatar);
            lastMessage = view.findViewById(R.id.last_message);
            time = view.findViewById(R.id.message_time);
            unread = view.findViewById(R.id.unread_num);
        }
    }
}
