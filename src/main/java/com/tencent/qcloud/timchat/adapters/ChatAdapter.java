package com.tencent.qcloud.timchat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.im.model.Message;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

/**
 * Rows of the one-to-one chat. A row holds both sides; each message kind draws itself into the
 * bubble of its side through showMessage and sets the time, status and pay lines it needs. The
 * avatars and the resend tap of a failed message are set here.
 */
public class ChatAdapter extends ArrayAdapter<Message> {

    private final int resourceId;
    private final Context context;
    private String peerAvatar;

    public ChatAdapter(Context context, int resource, List<Message> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resourceId = resource;
    }

    /**
     * The peer's avatar, used for rows whose message carries none.
     */
    public void setPeerAvatar(String peerAvatar) {
        this.peerAvatar = peerAvatar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final Message message = getItem(position);
        if (message == null) {
            return view;
        }
        // Pay lines and the system line are set by the kinds that use them; each row starts
        // without them, because rows are reused.
        viewHolder.systemMessage.setVisibility(View.GONE);
        viewHolder.leftPayStatus.setVisibility(View.INVISIBLE);
        viewHolder.rightPayStatus.setVisibility(View.GONE);
        viewHolder.error.setVisibility(View.GONE);
        viewHolder.sending.setVisibility(View.GONE);

        message.showMessage(viewHolder, context);

        String avatar = message.getMessage() != null ? message.getMessage().getAvatar() : null;
        OtherUtils.displayImage(context, avatar != null && !avatar.isEmpty() ? avatar : peerAvatar, viewHolder.leftAvatar, R.drawable.customer_avatar);
        OtherUtils.displayImage(context, PreferenceManager.getInstance().getUserAvatar(), viewHolder.rightAvatar, R.drawable.customer_avatar);

        viewHolder.error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.isSendFail()) {
                    message.repeat(context);
                }
            }
        });
        return view;
    }

    /**
     * The views of one row, filled by the message kinds.
     */
    public class ViewHolder {
        public TextView timestamp;
        public TextView systemMessage;
        public View leftPanel;
        public View rightPanel;
        public RelativeLayout leftMessage;
        public RelativeLayout rightMessage;
        public ImageView leftAvatar;
        public ImageView rightAvatar;
        public ProgressBar sending;
        public View error;
        public TextView leftPayStatus;
        public TextView rightPayStatus;

        ViewHolder(View view) {
            timestamp = (TextView) view.findViewById(R.id.s_chat_time);
            systemMessage = (TextView) view.findViewById(R.id.s_chat_system);
            leftPanel = view.findViewById(R.id.s_chat_left_panel);
            rightPanel = view.findViewById(R.id.s_chat_right_panel);
            leftMessage = (RelativeLayout) view.findViewById(R.id.s_chat_left_message);
            rightMessage = (RelativeLayout) view.findViewById(R.id.s_chat_right_message);
            leftAvatar = (ImageView) view.findViewById(R.id.s_chat_left_avatar);
            rightAvatar = (ImageView) view.findViewById(R.id.s_chat_right_avatar);
            sending = (ProgressBar) view.findViewById(R.id.s_chat_sending);
            error = view.findViewById(R.id.s_chat_error);
            leftPayStatus = (TextView) view.findViewById(R.id.s_chat_left_pay_status);
            rightPayStatus = (TextView) view.findViewById(R.id.s_chat_right_pay_status);
        }
    }
}
