package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The voice room's people dialog, one at a time: tabs for the members online, the mic queue and
 * the room's admins. Opened to invite someone onto a seat, it carries that seat and a listener
 * that the lists call once the invitation is sent; opened without a listener, a tap on a person
 * opens the seat view's actions for them.
 */
public class VoiceRoomOnlineDialog {

    /**
     * Told when a list is done with the dialog (an invitation was sent), so it can be closed.
     */
    public interface IOnClickDistoryedViewListener {
        void onDistoryView();
    }

    private static VoiceRoomOnlineDialog sInstance;

    private Dialog dialog;
    private Context context;
    private long mRoomId;
    private int seat;
    private IOnClickDistoryedViewListener listener;

    private VoiceRoomOnlineNumberView numberView;
    private VoiceRoomOnlineOrderView orderView;
    private VoiceRoomOnlineAdminView adminView;
    private FrameLayout content;
    private TextView[] tabs;

    private VoiceRoomOnlineDialog() {
    }

    public static synchronized VoiceRoomOnlineDialog getInstance() {
        if (sInstance == null) {
            sInstance = new VoiceRoomOnlineDialog();
        }
        return sInstance;
    }

    /**
     * Opens the dialog for room roomStateInfo on the online tab. seat is the seat an invitation
     * is for (0 for none). The lists load the mic queue from the server themselves, so talkUsers
     * (the users on the mic now) is only the caller's view of it.
     */
    public void showOnlineDialog(Context context, RoomStateInfo roomStateInfo, ArrayList<TalkUserList.TalkUser> talkUsers, int seat) {
        closeDialog();
        this.context = context;
        this.mRoomId = roomStateInfo != null ? roomStateInfo.getId() : 0;
        this.seat = seat;

        dialog = new Dialog(context, R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.r_dialog_voice_room_online);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = OtherUtils.getScreenHeight(context) / 2;
            window.setAttributes(lp);
        }
        content = (FrameLayout) dialog.findViewById(R.id.fl_online_content);
        tabs = new TextView[]{
                (TextView) dialog.findViewById(R.id.tv_online_tab_number),
                (TextView) dialog.findViewById(R.id.tv_online_tab_order),
                (TextView) dialog.findViewById(R.id.tv_online_tab_admin)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        final Dialog shown = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dialog == shown) {
                    release();
                }
            }
        });
        selectTab(0);
        dialog.show();
    }

    private void selectTab(int index) {
        View view;
        if (index == 1) {
            if (orderView == null) {
                orderView = new VoiceRoomOnlineOrderView(context);
            }
            view = orderView.getRootView();
        } else if (index == 2) {
            if (adminView == null) {
                adminView = new VoiceRoomOnlineAdminView(context);
            }
            view = adminView.getRootView();
        } else {
            if (numberView == null) {
                numberView = new VoiceRoomOnlineNumberView(context);
            }
            view = numberView.getRootView();
        }
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(context.getResources().getColor(i == index ? R.color.global_color : R.color.black50));
        }
        content.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public long getmRoomId() {
        return mRoomId;
    }

    public int getSeat() {
        return seat;
    }

    public IOnClickDistoryedViewListener getListener() {
        return listener;
    }

    public void setOnClickDistoryedViewListener(IOnClickDistoryedViewListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the new mic queue in the queue tab, if it was opened.
     */
    public void updateWantTalkUser(List<TalkUserList.TalkUser> wantTalkUser) {
        if (orderView != null) {
            orderView.updateWantTalkUser(wantTalkUser);
        }
    }

    /**
     * Takes a user kicked out of the room off the online and queue tabs.
     */
    public void kickUserRefresh(long uid) {
        if (numberView != null && numberView.getmVoiceRoomOnlineAdapter() != null) {
            numberView.getmVoiceRoomOnlineAdapter().removeUserById(uid);
        }
        if (orderView != null && orderView.getmVoiceRoomOnlineAdapter() != null) {
            orderView.getmVoiceRoomOnlineAdapter().removeUserById(uid);
        }
    }

    public void removeAdmin(long uid) {
        if (adminView != null && adminView.getmVoiceRoomOnlineAdapter() != null) {
            adminView.getmVoiceRoomOnlineAdapter().removeUserById(uid);
        }
    }

    /**
     * Reloads the admin tab after someone was made an admin.
     */
    public void addAdmin() {
        if (adminView != null) {
            adminView.initOnlineAdminData();
        }
    }

    /**
     * Closes the dialog and forgets its lists, seat and listener.
     */
    public void closeDialog() {
        Dialog d = dialog;
        release();
        if (d != null && d.isShowing()) {
            try {
                d.dismiss();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the dialog when it belongs to activity (the room screen being left).
     */
    public void close(Activity activity) {
        if (dialog != null && (activity == null || OtherUtils.scanForActivity(context) == activity)) {
            closeDialog();
        }
    }

    private void release() {
        dialog = null;
        listener = null;
        numberView = null;
        orderView = null;
        adminView = null;
        content = null;
        tabs = null;
        seat = 0;
        context = null;
    }
}
