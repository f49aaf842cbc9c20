/*
 * Shows the user's stored conversations over a room. onCreateView builds the list around the
 * conversations field and fills it through loadFinish, which reads ChatRepository again on each
 * call. refreshData only starts an update, and the rows change only when loadFinish runs again. A
 * tap beside the panel goes to the host BaseRoomActivity, which hides the layer.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.im.adapter.LKConversationAdapter;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.other.LKMessageSend;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The private-message layer over a room: the user's conversations, opened from the room's message
 * button without leaving the room. A tap on a conversation opens the chat; a tap beside the panel
 * hides the layer.
 */
public class RoomMessageFragment extends BaseFragment {

    /** At most this many conversations are listed, newest first. */
    private static final int MAX_CONVERSATIONS = 500;

    /**
     * The conversation adapter was built on this list, and loadFinish is the only code that writes
     * it.
     */
    private final List<LKChatMessage> conversations = new ArrayList<>();
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private View tvEmpty;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.r_fragment_room_message, container, false);
        view.findViewById(R.id.v_room_message_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a BaseRoomActivity host can hide the layer; under any other host the tap
                // does nothing.
                if (getActivity() instanceof BaseRoomActivity) {
                    ((BaseRoomActivity) getActivity()).hideRoomMessageView();
                }
            }
        });
        tvEmpty = view.findViewById(R.id.tv_room_message_empty);
        LRecyclerView listView = (LRecyclerView) view.findViewById(R.id.rv_room_message);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Pull-to-refresh is off; new data comes through refreshData and loadFinish instead.
        listView.setPullRefreshEnabled(false);
        LKConversationAdapter adapter = new LKConversationAdapter(getActivity(), R.layout.item_conversation, conversations);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        listView.setAdapter(lRecyclerViewAdapter);
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Positions outside the current rows are ignored, so a tap never reads past the
                // list.
                if (position >= 0 && position < conversations.size()) {
                    LKChatMessage message = conversations.get(position);
                    // The chat is addressed by the uid as a string, with the nickname and avatar
                    // passed along.
                    ChatActivity.navToChat(getActivity(), String.valueOf(message.getUid()), message.getNickname(), message.getAvatar());
                }
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        });
        // The list is filled from storage before the view is returned, so it shows without waiting
        // on the server.
        loadFinish();
        return view;
    }

    /**
     * Asks the server for conversations newer than the stored ones; loadFinish shows them once
     * they are stored.
     */
    public void refreshData() {
        // A detached fragment has no activity to pass, so no update is started.
        if (getActivity() != null) {
            LKMessageSend.getInstance().updateChatMessage(getActivity());
        }
    }

    /**
     * Shows the stored conversations. Called when the conversation list has finished loading.
     */
    public void loadFinish() {
        // Before onCreateView there are no views, so the call is dropped; the next onCreateView
        // loads the list anyway.
        if (lRecyclerViewAdapter == null) {
            return;
        }
        // Each call replaces the rows with a fresh read from storage rather than merging into
        // them.
        conversations.clear();
        conversations.addAll(ChatRepository.getInstance().getChatMesageListByOrder(MAX_CONVERSATIONS));
        lRecyclerViewAdapter.notifyDataSetChanged();
        // An empty store shows the empty label; any conversation hides it.
        tvEmpty.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
