package com.pelvonor.chat.modules.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.im.other.LKMessageSend;
import com.pelvonor.chat.modules.FakeAVChat;
import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.pelvonor.chat.modules.dynamic.DynamicFragment;
import com.pelvonor.chat.modules.index.IndexFragment;
import com.pelvonor.chat.modules.live.RankFragment;
import com.pelvonor.chat.modules.main.plus.PlusDialogFragment;
import com.pelvonor.chat.modules.me.MeFragment;
import com.pelvonor.chat.task.UploadFilesTaskManager;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.timchat.ui.ConversationFragment;

/**
 * The main screen after splash and login: five tabs (index, ranks, dynamics, messages, me) and the plus
 * button that opens the publish menu. A tab's fragment is made once and attached while its tab is
 * shown, so the tab fragments get onResume/onPause (and set the status bar) as they come and go.
 * The screen also loads the conversation list, shows its unread count on the messages tab, and
 * opens the chat named by an "identify" extra (a push that was tapped).
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG_PREFIX = "main_tab_";
    private static final int TAB_INDEX = 0;
    private static final int TAB_DYNAMIC = 1;
    private static final int TAB_MESSAGE = 2;
    private static final int TAB_ME = 3;
    private static final int TAB_RANK = 4;

    private TextView[] tabViews;
    private TextView msgUnread;
    private int currentTab = -1;

    /** A stored chat message that is unread ("refresh_unread", sent by LKMessageSave): the count is shown again. */
    private final BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setMsgUnread(LKMessageSend.getInstance().hasUnreadMessage());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_main);
        tabViews = new TextView[]{
                (TextView) findViewById(R.id.s_tab_index),
                (TextView) findViewById(R.id.s_tab_dynamic),
                (TextView) findViewById(R.id.s_tab_msg),
                (TextView) findViewById(R.id.s_tab_me),
                (TextView) findViewById(R.id.s_tab_rank)};
        for (TextView tab : tabViews) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.s_tab_plus).setOnClickListener(this);
        msgUnread = (TextView) findViewById(R.id.s_tab_msg_unread);

        // After a restore the tab fragments are back in the fragment manager; the first one that
        // is attached is the tab that was shown.
        int tab = TAB_INDEX;
        if (savedInstanceState != null) {
            for (int i = 0; i < tabViews.length; i++) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_PREFIX + i);
                if (fragment != null && !fragment.isDetached()) {
                    tab = i;
                }
            }
        }
        selectTab(tab);

        // A login has just loaded the user (and connected the chat server); coming from the splash
        // screen the user is loaded here.
        if (!"login".equals(getIntent().getStringExtra("from"))) {
            UserHelper.getInstance().getUserInfo();
        }
        LKMessageSend.getInstance().updateChatMessage(this);
        // on the main thread, so the upload manager's handler runs here; restarts unfinished uploads
        UploadFilesTaskManager.getInstance().init();
        ResourceHelper.getInstance().queryDownlodRes();
        openChatFromIntent(getIntent());
        // the server's video-call invitations; its Handler needs the main thread's Looper
        new FakeAVChat(this).start();
        registerReceiver(unreadReceiver, new IntentFilter("refresh_unread"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(unreadReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openChatFromIntent(intent);
    }

    private void openChatFromIntent(Intent intent) {
        if (intent != null && intent.hasExtra("identify")) {
            String identify = intent.getStringExtra("identify");
            intent.removeExtra("identify");
            if (identify != null && !identify.isEmpty()) {
                ChatActivity.navToChat(this, identify);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.s_tab_index:
                selectTab(TAB_INDEX);
                break;
            case R.id.s_tab_dynamic:
                selectTab(TAB_DYNAMIC);
                break;
            case R.id.s_tab_msg:
                selectTab(TAB_MESSAGE);
                break;
            case R.id.s_tab_me:
                selectTab(TAB_ME);
                break;
            case R.id.s_tab_rank:
                selectTab(TAB_RANK);
                break;
            case R.id.s_tab_plus:
                new PlusDialogFragment().show(getSupportFragmentManager(), "plus");
                break;
        }
    }

    private Fragment newTabFragment(int tab) {
        switch (tab) {
            case TAB_DYNAMIC:
                return new DynamicFragment();
            case TAB_MESSAGE:
                return new ConversationFragment();
            case TAB_ME:
                return new MeFragment();
            case TAB_RANK:
                return new RankFragment();
            default:
                return new IndexFragment();
        }
    }

    /**
     * Detaches the shown tab's fragment and attaches (or first adds) the one of tab.
     */
    private void selectTab(int tab) {
        if (tab == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < tabViews.length; i++) {
            Fragment fragment = fm.findFragmentByTag(TAG_PREFIX + i);
            if (i == tab) {
                if (fragment == null) {
                    transaction.add(R.id.s_main_container, newTabFragment(i), TAG_PREFIX + i);
                } else if (fragment.isDetached()) {
                    transaction.attach(fragment);
                }
            } else if (fragment != null && !fragment.isDetached()) {
                transaction.detach(fragment);
            }
            tabViews[i].setSelected(i == tab);
            tabViews[i].setTextColor(getResources().getColor(i == tab ? R.color.global_color : R.color.black9));
        }
        transaction.commitAllowingStateLoss();
        currentTab = tab;
    }

    /**
     * Shows the number of unread chat messages on the messages tab; 0 hides it.
     */
    public void setMsgUnread(int count) {
        if (msgUnread == null) {
            return;
        }
        if (count > 0) {
            msgUnread.setText(count > 99 ? "99+" : String.valueOf(count));
            msgUnread.setVisibility(View.VISIBLE);
        } else {
            msgUnread.setVisibility(View.GONE);
        }
    }

    /**
     * The conversation list is stored: the unread count is shown, and a messages tab that is
     * showing its spinner is laid out again from the store.
     */
    @Override
    protected void loadFinish() {
        super.loadFinish();
        setMsgUnread(LKMessageSend.getInstance().hasUnreadMessage());
        Fragment messages = getSupportFragmentManager().findFragmentByTag(TAG_PREFIX + TAB_MESSAGE);
        if (currentTab == TAB_MESSAGE && messages != null && !messages.isDetached()) {
            getSupportFragmentManager().beginTransaction().detach(messages).attach(messages).commitAllowingStateLoss();
        }
    }

    /**
     * Results of what the index pages start from this activity (private photo 111, private video
     * 112, location setting 107) go on to the index fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment index = getSupportFragmentManager().findFragmentByTag(TAG_PREFIX + TAB_INDEX);
        if (index != null && index.isAdded()) {
            index.onActivityResult(requestCode, resultCode, data);
        }
    }
}
