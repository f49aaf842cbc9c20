package com.pelvonor.chat.modules.chatroom.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.adapter.MicListAdapter;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;

import java.util.List;

/**
 * The live anchor's connect (mic) dialog: the users queued for the mic, each with a button that
 * takes them onto it. The list is the room's current mic list and is redrawn by updateMicList
 * whenever that changes.
 */
public class ConnectDialogFragment extends DialogFragment {

    private LiveRoomPresenter liveRoomPresenter;
    private MicListAdapter adapter;
    private TextView tvTitle;
    private View tvEmpty;

    public void setLiveRoomPresenter(LiveRoomPresenter liveRoomPresenter) {
        this.liveRoomPresenter = liveRoomPresenter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = bottomDialog(getActivity(), R.layout.r_dialog_connect);
        tvTitle = (TextView) dialog.findViewById(R.id.tv_connect_title);
        tvEmpty = dialog.findViewById(R.id.tv_connect_empty);
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.rv_connect_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MicListAdapter(getActivity());
        adapter.setLiveRoomPresenter(liveRoomPresenter);
        recyclerView.setAdapter(adapter);
        updateMicList();
        return dialog;
    }

    /**
     * A dialog of this layout along the bottom of the screen, full width, closed by a touch outside.
     */
    static Dialog bottomDialog(Context context, int layout) {
        Dialog dialog = new Dialog(context, R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return dialog;
    }

    /**
     * Shows the users now waiting for the mic.
     */
    public void updateMicList() {
        if (adapter == null) {
            return;
        }
        List<TalkUserList.TalkUser> wantTalkUser = null;
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null && baseRoomHelper.getMicList() != null) {
            wantTalkUser = baseRoomHelper.getMicList().getWant_talk_user();
        }
        adapter.setData(wantTalkUser);
        adapter.notifyDataSetChanged();
        int count = wantTalkUser == null ? 0 : wantTalkUser.size();
        tvTitle.setText("连麦申请(" + count + ")");
        tvEmpty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }
}
