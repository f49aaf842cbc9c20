package com.tencent.qcloud.timchat.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.huakui.R;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.adapter.LKConversationAdapter;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.model.LKConversation;
import com.pelvonor.chat.common.im.presenter.LKConversationPresenter;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Msg_top_ann;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.contact.ContactActivity;
import com.pelvonor.chat.modules.drift_bottle.DriftBottleActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息列表界面，显示所有的会话
 */
public class ConversationFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = ConversationFragment.class.getSimpleName();
    private View view;
    private LRecyclerView listView;
    private LKConversationAdapter adapter;
    private LKConversationPresenter presenter;
    private RelativeLayout conversation_loading_layout;
    private ImageView conversation_loading_image;
    /**
     * The adapter is built on the list object inside this holder. Every change must mutate that
     * same list (clear, add, remove), never replace it, or the adapter stops seeing updates.
     */
    private LKConversation conversationList = new LKConversation();
    private LinearLayout mLl_recyclerview_anim;
    private ImageView loading;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private AnimationDrawable animationDrawable;
    private TextView textView_chat_status;
    /**
     * -1 means the chat status has not arrived from the server yet. Tapping the status then only
     * shows an error. Otherwise, a value > 0 means free.
     */
    private int isFree = -1;
    private RelativeLayout msg_top_notify;
    private TextView msg_top_notify_title;
    private ImageView msg_top_notify_close_btn;
    private Msg_top_ann msg_top_ann;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findView();
        initTopNotice();
        // Runs after onCreateView, so the adapter already exists here.
        notifyDataSetChanged();
    }

    private View notifyBar;
    private TextView notifyBarText;

    private void findView() {
        if (view != null) {
            view.findViewById(R.id.contactLayout).setOnClickListener(this);
            view.findViewById(R.id.clear_all).setOnClickListener(this);
            notifyBar = view.findViewById(R.id.status_notify_bar);
            notifyBarText = (TextView) view.findViewById(R.id.status_desc_label);
            notifyBar.setVisibility(View.GONE);
            msg_top_notify = view.findViewById(R.id.msg_top_notify);
            msg_top_notify_title = view.findViewById(R.id.msg_top_notify_title);
            msg_top_notify_close_btn = view.findViewById(R.id.msg_top_notify_close_btn);
            msg_top_notify.setOnClickListener(this);
            msg_top_notify_close_btn.setOnClickListener(this);
            textView_chat_status = view.findViewById(R.id.textView_chat_status);
            view.findViewById(R.id.chat_status_rl).setOnClickListener(new NoDoubleClickListener(500) {
                @Override
                public void onNoDoubleClick(View v) {
                    if (isFree == -1) {
                        ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.chat_status_error));
                    } else {
                        // Sends the opposite of the current state: "1" (free) when isFree is 0 or
                        // less, "0" otherwise.
                        save("get_mass_msg", isFree <= 0);
                    }
                }
            });
        }
    }

    private void initTopNotice() {
        String ids = "msg_top_ann|user_setting";
        String url = ApiUtils.getApiUserInfo(ids);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    User user = JSON.parseObject(response.toString(), User.class);
                    showTopNotice(user);
                    showChatStatus(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // The timeout starts at 5 s and allows up to 3 retries. With a backoff multiplier of 1.0,
        // each retry doubles the timeout: 5 s, 10 s, 20 s, 40 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void showTopNotice(User user) {
        if (user != null) {
            // An id of 0 or less leaves the banner hidden and msg_top_ann unchanged. The banner's
            // click handler reads msg_top_ann, so it can only be tapped once this has been set.
            if (user.getMsg_top_ann() != null && user.getMsg_top_ann().getId() > 0) {
                msg_top_ann = user.getMsg_top_ann();

                int uid = PreferenceManager.getInstance().getUserId();
                // The announcement id is stored per user before visibility is read. Visibility is
                // keyed by user and announcement id, so closing one announcement does not hide a
                // later one with a different id.
                PreferenceManager.getInstance().setMsgTopNotifyId(uid, user.getMsg_top_ann().getId());
                boolean msgTopNotifyVisibility = PreferenceManager.getInstance().getMsgTopNotifyVisibility(uid, PreferenceManager.getInstance().getMsgTopNotifyId(uid));
                if (msgTopNotifyVisibility) {
                    msg_top_notify.setVisibility(View.VISIBLE);
                    msg_top_notify_title.setText(user.getMsg_top_ann().getContent());
                }
            }
        }
    }

    private void showChatStatus(User user) {
        if (user != null) {
            if (user.getUser_setting() != null) {
                isFree = user.getUser_setting().getGet_mass_msg();
                updateChatStatus(isFree > 0);
            }
        }
    }

    private void updateChatStatus(boolean isFree) {
        textView_chat_status.setText(getResources().getString(isFree ? R.string.conversation_status_free : R.string.conversation_status_busy));
        Drawable drawableLeft = getContext().getResources().getDrawable(isFree ? R.drawable.icon_xiaoxi_qiuliaotian : R.drawable.icon_xiaoxi_miandarao);
        // setCompoundDrawables draws nothing without explicit bounds, so the icon is sized here to
        // a 4 dp square.
        drawableLeft.setBounds(0, 0, OtherUtils.dpToPx(4), OtherUtils.dpToPx(4));
        textView_chat_status.setCompoundDrawables(drawableLeft, null, null, null);
    }

    private void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so list, adapter and header setup
        // run only once. The presenter and loading state below are redone each time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_conversation, container, false);

            View rl_title = view.findViewById(R.id.rl_title);
            // From KitKat on, the title bar is 44 dp plus the status bar height, so it extends
            // under the status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_title.getLayoutParams();
                layoutParams.height = OtherUtils.dpToPx(44) + ScreenUtil.getStatusBarHeight(getActivity());
                rl_title.setLayoutParams(layoutParams);
            }

            conversation_loading_layout = (RelativeLayout) view.findViewById(R.id.conversation_loading_layout);
            conversation_loading_image = (ImageView) view.findViewById(R.id.conversation_loading_image);

            listView = (LRecyclerView) view.findViewById(R.id.list);
            if (conversationList.getChat_list() == null) {
                LKConversation.ChatListBean chatListBean = new LKConversation.ChatListBean();
                chatListBean.setList(new ArrayList<>());
                conversationList.setChat_list(chatListBean);
            }
            // The adapter gets the live list, which is why initView clears and refills it instead
            // of assigning a new one.
            adapter = new LKConversationAdapter(getActivity(), R.layout.item_conversation, conversationList.getChat_list().getList());
            //解决刷新页面闪烁问题
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            listView.setLayoutManager(linearLayoutManager);
            // Turning off change animations stops notifyItemChanged from cross-fading the row.
            SimpleItemAnimator mItemAnimator = (SimpleItemAnimator) listView.getItemAnimator();
            mItemAnimator.setSupportsChangeAnimations(false);
            mItemAnimator.setChangeDuration(0);
            listView.setHasFixedSize(true);
            mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
            listView.setAdapter(mLRecyclerViewAdapter);
            mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    enterChatActivity(position);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    menuItemSelected(position);
                }
            });

            // Pull-to-refresh is off. More rows load only through the scroll listener below when
            // the list stops at its bottom.
            listView.setPullRefreshEnabled(false);
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    //newState=0是滚动结束，listView.canScrollVertically(1)=false是滑到底部了
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !listView.canScrollVertically(1)) {
                        getMoreChatMessage();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });

            View head = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_conversation_head, container, false);
            head.findViewById(R.id.drift_bottle_rl).setOnClickListener(this);
            mLRecyclerViewAdapter.addHeaderView(head);

            View mInflate = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
            mLl_recyclerview_anim = (LinearLayout) mInflate.findViewById(R.id.ll_loading_view);
            mLRecyclerViewAdapter.addFooterView(mInflate);

            loading = (ImageView) view.findViewById(R.id.iv_loading);
            loading.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.loading_anim));
            animationDrawable = (AnimationDrawable) loading.getDrawable();
        }


        //加载消息条目
        presenter = new LKConversationPresenter(this);
        // If the repository already holds its data, the list is filled at once. Otherwise a
        // spinner runs until loadFinish is called.
        if (ChatRepository.getInstance().isLoadingData()) {
            initView();
            updateUnread();
            conversation_loading_layout.setVisibility(View.GONE);
        } else {
            conversation_loading_layout.setVisibility(View.VISIBLE);
            conversation_loading_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.loading_img_anim));
            AnimationDrawable animationDrawable = (AnimationDrawable) conversation_loading_image.getDrawable();
            animationDrawable.start();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // Assumes the host is MainActivity. The status bar style set here is reversed in onPause.
        if (activity != null) {
            ((MainActivity) activity).setStatusBarStyle(R.color.white, true, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((MainActivity) activity).setStatusBarStyle(R.color.white, false, true);
        }
    }

    /**
     * 初始化会话列表
     */
    public void initView() {
        // The list is refilled in place with at most 500 conversations from the database, then the
        // global loading popup is hidden.
        if (conversationList != null && conversationList.getChat_list() != null && conversationList.getChat_list().getList() != null) {
            conversationList.getChat_list().getList().clear();
            List<LKChatMessage> chatMessageFromDb = ChatRepository.getInstance().getChatMesageListByOrder(500);
            if (!chatMessageFromDb.isEmpty()) {
                conversationList.getChat_list().getList().addAll(chatMessageFromDb);
            }
            updateCompleted();
        }
    }

    /**
     * 刷新会话
     */
    public void updateMessage(LKChatMessage mqtt_message) {
        // Conversations are matched by uid. A known uid updates that row; an unknown one is added
        // as a new row.
        if (mqtt_message != null) {
            for (LKChatMessage message : conversationList.getChat_list().getList()) {
                if (message.getUid() == mqtt_message.getUid()) {
                    updateNewMessage(mqtt_message, message);
                    return;
                }
            }
            addNewMessage(mqtt_message);
        }
    }

    public void updateMessageInfo(String[] args) {
        // Expected args: [0] the uid as a decimal long, [1] the field name, [2] the value. Three
        // entries are required even for "unread" and "remove", which ignore [2]. A non-numeric uid
        // makes Long.parseLong throw.
        if (args != null && args.length > 2) {
            for (int i = 0; i < conversationList.getChat_list().getList().size(); i++) {
                if (conversationList.getChat_list().getList().get(i).getUid() == Long.parseLong(args[0])) {
                    if (args[1].equals("avator")) {
                        conversationList.getChat_list().getList().get(i).setAvatar(args[2]);
                    } else if (args[1].equals("nickname")) {
                        conversationList.getChat_list().getList().get(i).setNickname(args[2]);
                    } else if (args[1].equals("unread")) {
                        conversationList.getChat_list().getList().get(i).setUnreads(0);
                        updateUnread();
                    } else if (args[1].equals("remove")) {
                        // "remove" keeps the row but blanks its time, last content and unread
                        // count.
                        conversationList.getChat_list().getList().get(i).setLast_time(0);
                        conversationList.getChat_list().getList().get(i).getLast_msg().setContent("");
                        conversationList.getChat_list().getList().get(i).setUnreads(0);
                        updateUnread();
                    } else if (args[1].equals("draft")) {
                        if (!StringUtil.isEmpty(args[2])) {
                            conversationList.getChat_list().getList().get(i).getLast_msg().setDraft(args[2]);
                        } else {
                            // An empty draft clears the draft and restores the last real message
                            // text for that uid from the database.
                            conversationList.getChat_list().getList().get(i).getLast_msg().setDraft(null);
                            conversationList.getChat_list().getList().get(i).getLast_msg().setContent(ChatRepository.getInstance().getChatMessageLastMessage(Long.parseLong(args[0])));
                        }
                    }
                    // Only the first row with a matching uid is changed.
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * 添加新的会话
     *
     * @param mqtt_message
     */
    private void addNewMessage(LKChatMessage mqtt_message) {
        if (mqtt_message != null) {
            // A sortable new conversation is placed after the leading run of pinned rows (sort !=
            // 0). The scan stops at the first sort == 0, which assumes pinned rows come first.
            // With two pinned rows on top, newposition is 2.
            if (mqtt_message.isCan_sort()) {
                int newposition = 0;
                for (LKChatMessage messages : conversationList.getChat_list().getList()) {
                    if (messages.getSort() == 0) {
                        break;
                    } else {
                        newposition++;
                    }
                }
                conversationList.getChat_list().getList().add(newposition, mqtt_message);
                adapter.notifyDataSetChanged();
            } else {
                // A conversation that cannot be sorted always goes to the very top.
                conversationList.getChat_list().getList().add(0, mqtt_message);
                adapter.notifyItemChanged(0);
            }
        }
    }

    /**
     * 更新最新会话
     *
     * @param mqtt_message
     * @param lkChatMessage
     */
    private void updateNewMessage(LKChatMessage mqtt_message, final LKChatMessage lkChatMessage) {
        // The old timestamp is kept before the fields are overwritten, so the save callback can
        // tell whether this conversation became newer.
        final long updated_at_old = lkChatMessage.getUpdated_at();
        lkChatMessage.setUnreads(mqtt_message.getUnreads());
        lkChatMessage.getLast_msg().setContent(mqtt_message.getLast_msg().getContent());
        lkChatMessage.setLast_time(mqtt_message.getLast_time());
        lkChatMessage.setUpdated_at(mqtt_message.getUpdated_at());

        // The row's new fields are saved first. The list is reordered only after the save
        // succeeds; a failed save leaves the list order as it was.
        ChatRepository.getInstance().updateChatMessageById(lkChatMessage, -1, new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                // Only a conversation whose updated_at grew is moved, so an update carrying an
                // equal or older timestamp keeps the row where it is. The row is taken out by uid
                // first, then put back in its new place.
                if (lkChatMessage.getUpdated_at() > updated_at_old) {
                    for (int i = 0; i < conversationList.getChat_list().getList().size(); i++) {
                        if (lkChatMessage.getUid() == conversationList.getChat_list().getList().get(i).getUid()) {
                            conversationList.getChat_list().getList().remove(i);
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                    if (conversationList.getChat_list().getList().size() == 0) {
                        conversationList.getChat_list().getList().add(lkChatMessage);
                        adapter.notifyDataSetChanged();
                        return;
                    }


                    // Pinned rows have sort > 0. A pinned, sortable row goes to index 1 when row 0
                    // is not sortable, so that fixed row stays on top. Otherwise it goes to index
                    // 0. Only row 0 is checked, and the loop returns on its first pass.
                    if (lkChatMessage.getSort() > 0) {
                        if (lkChatMessage.isCan_sort()) {
                            for (int i = 0; i < conversationList.getChat_list().getList().size(); i++) {
                                if (!conversationList.getChat_list().getList().get(0).isCan_sort()) {
                                    conversationList.getChat_list().getList().add(1, lkChatMessage);
                                    adapter.notifyDataSetChanged();
                                    return;
                                } else {
                                    conversationList.getChat_list().getList().add(0, lkChatMessage);
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                        } else {
                            conversationList.getChat_list().getList().add(0, lkChatMessage);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    } else {
                        // An unpinned row goes just before the first unpinned row, so it heads the
                        // unpinned group. For example, with rows [pinned, pinned, unpinned] it
                        // lands at index 2.
                        for (int i = 0; i < conversationList.getChat_list().getList().size(); i++) {
                            if (conversationList.getChat_list().getList().get(i).getSort() == 0) {
                                conversationList.getChat_list().getList().add(i, lkChatMessage);
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                    // Reached when every remaining row is pinned, so the row is appended after
                    // them.
                    conversationList.getChat_list().getList().add(lkChatMessage);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void savFail() {

            }
        });
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void updateCompleted() {
        refresh();
        PopLoading.getInstance().hide(getActivity());
    }

    /**
     * 清空消息列表
     */
    private void clearAllConversation() {
        PopConfirmView popConfirmView = PopConfirmView.getInstance();
        popConfirmView.setText(getContext().getString(R.string.clear_confirm));
        popConfirmView.setTitle(getContext().getString(R.string.clear_title));
        popConfirmView.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (conversationList != null) {
                    presenter.removeALLMessage(getActivity());
                }
            }
        });
        popConfirmView.show(getContext());
    }

    /**
     * 删除指定用户消息
     *
     * @param uid
     */
    public void removeMessage(final long uid) {
        if (conversationList.getChat_list() == null || conversationList.getChat_list().getList().size() == 0) {
            return;
        }
        // Two independent deletes run: the conversation row here and its messages below. Each
        // success refreshes the unread badge and list on its own, and only this one shows the
        // result toast.
        ChatRepository.getInstance().delChatMessageById(uid, new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                for (LKChatMessage messages : conversationList.getChat_list().getList()) {
                    if (messages.getUid() == uid) {
                        conversationList.getChat_list().getList().remove(messages);
                        break;
                    }
                }
                updateUnread();
                refresh();
                ToastUtils.getInstance().showToast(getActivity(), "删除成功");
            }

            @Override
            public void savFail() {
                ToastUtils.getInstance().showToast(getActivity(), "删除失败，请稍后再试");
                Log.e(TAG, "  removeMessage delChatMessageById savFail");
            }
        });
        //清空消息
        ChatRepository.getInstance().delMessage(uid, new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                updateUnread();
                refresh();
            }

            @Override
            public void savFail() {
                ToastUtils.getInstance().showToast(getActivity(), "删除失败，请稍后再试");
                Log.e(TAG, "  removeMessage delMessage savFail");
            }
        });
    }

    /**
     * 移除ALL消息
     */
    public void removeALLMessage() {
        // Nothing is deleted when the in-memory list is empty.
        if (conversationList.getChat_list().getList().size() == 0) {
            return;
        }
        ChatRepository.getInstance().delAllChatMessage(new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                conversationList.getChat_list().getList().clear();
                updateUnread();
                refresh();
                ToastUtils.getInstance().showToast(getActivity(), "删除成功");
            }

            @Override
            public void savFail() {
                ToastUtils.getInstance().showToast(getActivity(), "删除失败，请稍后再试");
                Log.e(TAG, "  removeALLMessage delAllChatMessage savFail");
            }
        });
        // Failure to delete the stored messages is only logged; the user sees no toast for it.
        ChatRepository.getInstance().delAllMessage(new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
            }

            @Override
            public void savFail() {
                Log.e(TAG, "  removeALLMessage delAllMessage savFail");
            }
        });
    }

    private void updateUnread() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setMsgUnread(hasUnreadMessage());
        }
    }

    /**
     * The total is summed from the repository's unread conversations, not from the rows in memory,
     * so rows not yet loaded still count. It is 0 when that query returns null.
     */
    private int hasUnreadMessage() {
        int unReads = 0;
        for (LKChatMessage message : conversationList.getChat_list().getList()) {
        }

        List<com.pelvonor.chat.db.models.LKChatMessage> chatMesageListByUnread = ChatRepository.getInstance().getChatMesageListByUnread();
        if (chatMesageListByUnread != null) {
            for (com.pelvonor.chat.db.models.LKChatMessage lkChatMessage : chatMesageListByUnread) {
                unReads += lkChatMessage.getUnreads();
            }

        }

        return unReads;
    }

    /**
     * 进入聊天详情界面
     *
     * @param position
     */
    private void enterChatActivity(int position) {
        // An empty list ignores the tap. Otherwise position is used directly as an index into the
        // list.
        if (conversationList.getChat_list().getList() == null || conversationList.getChat_list().getList().size() == 0) {
            return;
        }
        LKChatMessage lkChatMessage = conversationList.getChat_list().getList().get(position);
        ChatActivity.navToChat(getActivity(), String.valueOf(lkChatMessage.getUid()), lkChatMessage.getNickname(), lkChatMessage.getAvatar());
    }

    /**
     * 长按置顶和删除
     *
     * @param position
     */
    private void menuItemSelected(int position) {
        if (conversationList.getChat_list().getList() == null || conversationList.getChat_list().getList().size() == 0) {
            return;
        }
        final LKChatMessage lkChatMessage = conversationList.getChat_list().getList().get(position);

        // The pin/delete menu appears only for sortable rows. A sort of 0 offers "pin" and sends
        // 1; any other sort offers "unpin" and sends 0.
        if (lkChatMessage.isCan_sort()) {
            PopMenuView instance = PopMenuView.getInstance();
            instance.setBgColor(R.color.main_bg_color);
            instance.setLineColor(R.color.windowBackgroundDark);
            instance.setTextColor(R.color.white);
            instance.addMenu(lkChatMessage.getSort() == 0 ? getActivity().getString(R.string.conversation_top) : getActivity().getString(R.string.conversation_top_no), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null) {
                        presenter.setChatSort(getActivity(), lkChatMessage.getSort() == 0 ? 1 : 0, lkChatMessage.getUid(), lkChatMessage);
                    }
                }
            });
            instance.addMenu(getActivity().getString(R.string.conversation_del), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null) {
                        presenter.removeMessage(getActivity(), lkChatMessage.getUid());
                    }
                }
            });
            instance.show(getActivity());
        }
    }

    private void save(String key, boolean isFree) {
        // The setting is passed as URL query parameters, with value "1" for free and "0" for busy.
        String params = "&key=" + key + "&value=" + (isFree ? "1" : "0");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(ApiUtils.getApiUserSettingCreate(params), (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    MySingleton.showErrorCode(getContext(), response);
                    // Local state changes only after a response reaches this listener without
                    // throwing. A network error leaves isFree and the label as they were.
                    updateChatStatus(isFree);
                    ConversationFragment.this.isFree = isFree ? 1 : 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.chat_status_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.chat_status_error));
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * 上拉加载更多记录
     */
    private void getMoreChatMessage() {
        if (conversationList.getChat_list() == null || conversationList.getChat_list().getList() == null || conversationList.getChat_list().getList().size() == 0) {
            return;
        }
        List<LKChatMessage> list = conversationList.getChat_list().getList();
        // Fetches up to 500 conversations older than the last row's updated_at. This runs on the
        // calling thread.
        List<LKChatMessage> chatMesageListByTime = ChatRepository.getInstance().getChatListByTimeOrder(list.get(list.size() - 1).getUpdated_at(), 500);
        if (chatMesageListByTime.isEmpty() || chatMesageListByTime.size() == 0) {
            return;
        }
        int old = conversationList.getChat_list().getList().size();

        // The footer is shown and hidden within this same call.
        mLl_recyclerview_anim.setVisibility(View.VISIBLE);
        for (LKChatMessage message : chatMesageListByTime) {
            // Rows that contains() already finds are skipped, so repeated scrolls to the bottom do
            // not duplicate entries.
            if (!conversationList.getChat_list().getList().contains(message)) {
                conversationList.getChat_list().getList().add(message);
            }
        }
        // The list and unread badge are refreshed only when at least one row was actually added.
        if (old != conversationList.getChat_list().getList().size()) {
            refresh();
            updateUnread();
        }
        mLl_recyclerview_anim.setVisibility(View.GONE);
    }

    /**
     * Called once loading finishes: stops the spinner, hides it, then fills the list and unread
     * badge.
     */
    public void loadFinish() {
        AnimationDrawable animationDrawable = (AnimationDrawable) conversation_loading_image.getDrawable();
        animationDrawable.stop();
        conversation_loading_layout.setVisibility(View.GONE);
        initView();
        updateUnread();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the presenter created in onCreateView. A new one is created if the view is shown
        // again.
        presenter.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contactLayout:
                startActivity(new Intent(getContext(), ContactActivity.class));
                break;
            case R.id.clear_all:
                clearAllConversation();
                break;
            case R.id.msg_top_notify:
                // The announcement's type_id is opened as the page URL, with its content as the
                // title.
                MyWebView.getInstance().setTitle(msg_top_ann.getContent()).setUrl(msg_top_ann.getType_id()).show(getActivity());
                break;
            case R.id.msg_top_notify_close_btn:
                int uid = PreferenceManager.getInstance().getUserId();
                // Dismissal is stored for the current user and the stored announcement id, so it
                // survives restarts until the id changes.
                PreferenceManager.getInstance().setMsgTopNotifyVisibility(uid, PreferenceManager.getInstance().getMsgTopNotifyId(uid), false);
                msg_top_notify.setVisibility(View.GONE);
                break;
            case R.id.drift_bottle_rl:
                startActivity(new Intent(getContext(), DriftBottleActivity.class));
                break;
        }
    }
}
