/*
 * Stores and reads the chat's local data in a Realm database. It holds the conversation list
 * (LKChatMessage rows), the messages of each conversation (Message rows, soft-deleted through
 * is_delete), the last offline-pull time, files waiting to upload and search history. Queries and
 * writes reach the database through getRealm, which sets up the per-user database and migrates
 * SQLite data the first time it is needed. Reads run on the calling thread and return live Realm
 * results or, for the public conversation-list pages, plain model copies built by changeModel.
 * Writes run in executeTransactionAsync; several report back through an IOnDbSaveListener and
 * others give no callback.
 */
package com.pelvonor.chat.db;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.presenter.LKChatPresenter;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.db.models.LKChatMessage;
import com.pelvonor.chat.db.models.LKChatMessageLastTime;
import com.pelvonor.chat.db.models.Message;
import com.pelvonor.chat.db.models.SearchHistory;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.common.db.RealmManager;
import com.pelvonor.common.log.Log;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天存储类
 */

public class ChatRepository {
    private static final String TAG = ChatRepository.class.getSimpleName();

    /**
     * Single shared repository, created lazily by getInstance, so every caller also shares its
     * isLoadingData flag.
     */
    private static ChatRepository instance;
    /**
     * Only read and written through isLoadingData and setLoadingData; no method here checks it, so
     * its meaning is set by the callers.
     */
    private boolean isLoadingData = false;

    private ChatRepository() {
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test under the class lock stops two threads that both saw null from each creating
     * a repository.
     */
    public static ChatRepository getInstance() {
        if (instance == null) {
            synchronized (ChatRepository.class) {
                if (instance == null) {
                    instance = new ChatRepository();
                }
            }
        }
        return instance;
    }

    /**
     * ---------------------------------------消息列表--------------------------------------------------------
     */

    //获取消息列表
    public List<LKChatMessage> getChatMesageList() {
        // Sorted by sort descending, then by updated_at descending within equal sort values.
        // Example: rows (sort 1, t 5), (sort 0, t 9), (sort 1, t 7) come back as (1,7), (1,5),
        // (0,9). The result is a live Realm list tied to the Realm that ran the query.
        return getRealm() == null ? null : getRealm().where(LKChatMessage.class).findAll()
                .sort(
                        "sort", Sort.DESCENDING,
                        "updated_at", Sort.DESCENDING);
    }

    //获取消息列表（当前有未读消息）
    public List<LKChatMessage> getChatMesageListByUnread() {
        // Any row whose unread count is not 0, in no set order; the test is not-equal, so a
        // negative count would also match.
        return getRealm() == null ? null : getRealm().where(LKChatMessage.class).notEqualTo("unreads", 0).findAll();
    }

    //获取消息列表（除系统消息当前有未读消息）
    public List<LKChatMessage> getListByUnreadNoSystem() {
        // Same as the unread query, but the row whose uid is 0 is also left out.
        return getRealm() == null ? null : getRealm().where(LKChatMessage.class).notEqualTo("uid", 0).notEqualTo("unreads", 0).findAll();
    }

    //根据id获取消息
    public LKChatMessage queryChatMessage(long uid) {
        // Unlike the list queries, this does not test getRealm for null; returns null when no row
        // has this uid.
        return getRealm().where(LKChatMessage.class).equalTo("uid", uid).findFirst();
    }

    //根据id获取消息（是否有未读消息）
    public boolean queryChatMessageHasUnread(long uid) {
        // A missing row counts as no unread messages, so an unknown uid gives false.
        LKChatMessage message = getRealm().where(LKChatMessage.class).equalTo("uid", uid).findFirst();
        return message != null && message.getUnreads() > 0;
    }

    //获取消息列表（默认排序，只列举符合排序规则count条）
    private List<LKChatMessage> getChatMesageList(int count) {
        // Returns at most count rows in the list order above, or all of them when fewer exist.
        // With 5 rows and count 20 the first branch gives subList(0, 5); with 50 rows and count 20
        // it gives subList(0, 20). The query is rebuilt for each size check and for the list
        // itself, and the returned subList is a view over those live results.
        return getRealm() == null
                ? null
                : count > (getRealm().where(LKChatMessage.class).findAll()
                .sort(
                        "sort", Sort.DESCENDING,
                        "updated_at", Sort.DESCENDING))
                .size() ? (getRealm().where(LKChatMessage.class).findAll()
                .sort(
                        "sort", Sort.DESCENDING,
                        "updated_at", Sort.DESCENDING)).subList(0, (getRealm().where(LKChatMessage.class).findAll()
                .sort(
                        "sort", Sort.DESCENDING,
                        "updated_at", Sort.DESCENDING)).size()) : (getRealm().where(LKChatMessage.class).findAll()
                .sort(
                        "sort", Sort.DESCENDING,
                        "updated_at", Sort.DESCENDING)).subList(0, count);
    }

    //获取消息列表（根据传入的时间戳往后拿count条）
    private List<LKChatMessage> getChatMesageListBytime(long updated_at, int count) {
        // Paging step: only rows with updated_at strictly below the given value are taken, so
        // passing the updated_at of the last row already shown skips that row. Example: shown rows
        // end at updated_at 1000; every row at exactly 1000 is left out, and up to count older
        // rows follow, still ordered by sort first.
        return getRealm() == null
                ? null
                : count > (getRealm().where(LKChatMessage.class).lessThan("updated_at", updated_at).findAll()
                .sort(
                        "sort", Sort.DESCENDING,
                        "updated_at", Sort.DESCENDING))
                .size() ? (getRealm().where(LKChatMessage.class).lessThan("updated_at", updated_at).findAll()
                .sort(
                        "sort", Sort.DESCENDING,
                        "updated_at", Sort.DESCENDING)).subList(0, (getRealm().where(LKChatMessage.class).lessThan("updated_at", updated_at).findAll()
                .sort(
                        "sort", Sort.DESCENDING,
                        "updated_at", Sort.DESCENDING)).size()) : (getRealm().where(LKChatMessage.class).lessThan("updated_at", updated_at).findAll()
                .sort(
                        "sort", Sort.DESCENDING,
                        "updated_at", Sort.DESCENDING)).subList(0, count);
    }

    //获取消息列表（拿count条，除去传入的id和系统消息）
    private List<LKChatMessage> getChatMesageList(int uid, int count) {
        // Leaves out the row with uid 0 and the row with the given uid, then caps at count like
        // the unfiltered version: 8 matching rows and count 3 give the first 3 in sort order.
        return getRealm() == null
                ? null
                : count > (getRealm().where(LKChatMessage.class)
                .notEqualTo("uid", 0).notEqualTo("uid", uid).findAll()
                .sort(
                        "sort", Sort.DESCENDING,
                        "updated_at", Sort.DESCENDING))
                .size() ? (getRealm().where(LKChatMessage.class)
                .notEqualTo("uid", 0)
                .notEqualTo("uid", uid).findAll()
                .sort(
                        "sort", Sort.DESCENDING,
                        "updated_at", Sort.DESCENDING)).subList(0, (getRealm().where(LKChatMessage.class)
                .notEqualTo("uid", 0).notEqualTo("uid", uid)
                .findAll()
                .sort(
                        "sort", Sort.DESCENDING,
                        "updated_at", Sort.DESCENDING)).size()) : (getRealm().where(LKChatMessage.class)
                .notEqualTo("uid", 0).notEqualTo("uid", uid)
                .findAll()
                .sort(
                        "sort", Sort.DESCENDING,
                        "updated_at", Sort.DESCENDING)).subList(0, count);
    }

    //获取消息列表（拿count条，除去传入的id和系统消息,只取根据传入的时间戳之前的数据）
    private List<LKChatMessage> getChatMesageList(long updated_at, int uid, int count) {
        // Combines both filters: uid 0 and the given uid are excluded and updated_at must be
        // strictly below the cursor, then rows are sorted and capped at count as in the other page
        // queries.
        return getRealm() == null
                ? null
                : count > (getRealm().where(LKChatMessage.class)
                .notEqualTo("uid", 0).notEqualTo("uid", uid)
                .lessThan("updated_at", updated_at)
                .findAll()
                .sort(
                        "sort", Sort.DESCENDING,
                        "updated_at", Sort.DESCENDING))
                .size() ? (getRealm().where(LKChatMessage.class)
                .notEqualTo("uid", 0).notEqualTo("uid", uid)
                .lessThan("updated_at", updated_at)
                .findAll()
                .sort(
                        "sort", Sort.DESCENDING,
                        "updated_at", Sort.DESCENDING)).subList(0, (getRealm().where(LKChatMessage.class)
                .notEqualTo("uid", 0)
                .notEqualTo("uid", uid)
                .lessThan("updated_at", updated_at)
                .findAll()
                .sort(
                        "sort", Sort.DESCENDING,
                        "updated_at", Sort.DESCENDING)).size()) : (getRealm().where(LKChatMessage.class)
                .notEqualTo("uid", 0)
                .notEqualTo("uid", uid)
                .lessThan("updated_at", updated_at)
                .findAll()
                .sort(
                        "sort", Sort.DESCENDING,
                        "updated_at", Sort.DESCENDING)).subList(0, count);
    }


    //插入或更新消息
    public void insertOrUpdateChatMessage(final com.pelvonor.chat.common.im.model.LKChatMessage chatMessage, final IOnDbSaveListener listener) {
        // A null chatMessage does nothing and calls no listener method.
        if (chatMessage != null) {
            // The row is built and written on Realm's background thread; the success or error
            // callback runs later on the calling thread, after this method has already returned.
            getRealm().executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Any exception while building the row, such as a null last_msg, is logged
                    // and rethrown, so the transaction is cancelled and the listener gets savFail.
                    try {
                        // An unmanaged object is filled and handed to copyToRealmOrUpdate, which
                        // replaces the stored row with the same primary key or inserts a new one.
                        // Every field set here overwrites the stored value, including the draft,
                        // which is taken from the incoming last_msg.
                        LKChatMessage message = new LKChatMessage();
                        message.setUid(chatMessage.getUid());
                        message.setNickname(chatMessage.getNickname());
                        message.setAvatar(chatMessage.getAvatar());
                        message.setLast_msg(chatMessage.getLast_msg().getContent());
                        message.setDraft(chatMessage.getLast_msg().getDraft());
                        message.setLast_time(chatMessage.getLast_time());
                        message.setUpdated_at(chatMessage.getUpdated_at());
                        message.setUnreads(chatMessage.getUnreads());
                        message.setSort(chatMessage.getSort());
                        message.setCan_sort(chatMessage.isCan_sort());
                        message.setChat_type(chatMessage.getChat_type());
                        realm.copyToRealmOrUpdate(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "insertOrUpdateChatMessage Exception");
                        throw new RuntimeException(e);
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "insertOrUpdateChatMessage success");
                    if (listener != null)
                        listener.saveSuccess();
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    Log.e(TAG, "insertOrUpdateChatMessage failed: " + error);
                    if (listener != null)
                        listener.savFail();
                }
            });
        }
    }

    //插入或更新消息列表
    public void insertOrUpdateChatMessageList(final List<com.pelvonor.chat.common.im.model.LKChatMessage> chatMessage, final IOnDbSaveListener listener) {
        // A null list skips the write and the listener; an empty list commits an empty write and
        // still reports saveSuccess.
        if (chatMessage != null) {
            getRealm().executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Rows are only built inside the loop and written together at the end. If one
                    // element throws, none of the list is stored, and OnError runs because the
                    // exception is rethrown here.
                    try {
                        List<LKChatMessage> lkChatMessages = new ArrayList<>();
                        for (com.pelvonor.chat.common.im.model.LKChatMessage messages : chatMessage) {
                            LKChatMessage message = new LKChatMessage();
                            message.setUid(messages.getUid());
                            message.setNickname(messages.getNickname());
                            message.setAvatar(messages.getAvatar());
                            message.setLast_msg(messages.getLast_msg().getContent());
                            message.setLast_time(messages.getLast_time());
                            message.setUpdated_at(messages.getUpdated_at());
                            message.setUnreads(messages.getUnreads());
                            message.setSort(messages.getSort());
                            message.setCan_sort(messages.isCan_sort());
                            message.setChat_type(messages.getChat_type());
                            // The lookup runs in the same transaction before anything is written,
                            // so it still sees the draft as it was before this batch.
                            LKChatMessage stored = realm.where(LKChatMessage.class).equalTo("uid", messages.getUid()).findFirst();
                            message.setDraft(stored == null ? null : stored.getDraft());
                            lkChatMessages.add(message);
                        }
                        // Each new row keeps the draft of the stored row it replaces.
                        realm.copyToRealmOrUpdate(lkChatMessages);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "insertOrUpdateChatMessageList Exception");
                        throw new RuntimeException(e);
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "insertOrUpdateChatMessageList success");
                    if (listener != null)
                        listener.saveSuccess();
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    Log.e(TAG, "insertOrUpdateChatMessageList failed: " + error);
                    if (listener != null)
                        listener.savFail();
                }
            });
        }
    }

    //更新消息列表中id的某条消息
    public void updateChatMessageById(final com.pelvonor.chat.common.im.model.LKChatMessage chatMessage, final int sort, final IOnDbSaveListener listener) {
        // Unlike insertOrUpdateChatMessage, there is no null check on chatMessage. A null argument
        // or null last_msg throws inside the transaction, which Realm cancels before calling
        // OnError, so the listener gets savFail.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Only an existing row is changed, and nickname, avatar, can_sort and chat_type
                // keep their stored values. When no row has this uid the transaction changes
                // nothing and still reports saveSuccess.
                LKChatMessage message = realm.where(LKChatMessage.class).equalTo("uid", chatMessage.getUid()).findFirst();
                if (message != null) {
                    message.setLast_msg(chatMessage.getLast_msg().getContent());
                    message.setDraft(chatMessage.getLast_msg().getDraft());
                    message.setUnreads(chatMessage.getUnreads());
                    message.setLast_time(chatMessage.getLast_time());
                    // The sort argument only chooses where the new sort comes from; its own value
                    // is never stored. Example: sort = -1 keeps the stored sort, while sort = 0 or
                    // 5 both copy chatMessage.getSort().
                    message.setSort(sort > -1 ? chatMessage.getSort() : message.getSort());
                    message.setUpdated_at(chatMessage.getUpdated_at());
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "updateChatMessageById success");
                if (listener != null)
                    listener.saveSuccess();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "updateChatMessageById error");
                if (listener != null)
                    listener.savFail();
            }
        });

    }

    //更新消息列表未读数为0
    public void updateChatMessageUnreadsById(final long uid, final IOnDbSaveListener listener) {
        // Only success is reported; a failure calls neither listener method. A uid with no row
        // still ends in saveSuccess.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LKChatMessage message = realm.where(LKChatMessage.class).equalTo("uid", uid).findFirst();
                if (message != null) {
                    message.setUnreads(0);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d("updateChatMessageUnreadsById message", "insert success");
                if (listener != null)
                    listener.saveSuccess();
            }
        });

    }

    //更新消息列表某条消息头像
    public void updateChatMessageAvatorById(final int uid, final String avatar) {
        // Update with no callbacks; a uid with no row is ignored and nothing reports the outcome.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LKChatMessage message = realm.where(LKChatMessage.class).equalTo("uid", uid).findFirst();
                if (message != null) {
                    message.setAvatar(avatar);
                }
            }
        });
    }

    //更新消息列表某条消息昵称
    public void updateChatMessageNickNameById(final int uid, final String nickname) {
        // Same pattern as the avatar update, applied to the nickname.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LKChatMessage message = realm.where(LKChatMessage.class).equalTo("uid", uid).findFirst();
                if (message != null) {
                    message.setNickname(nickname);
                }
            }
        });
    }

    //清空消息列表中id的某条消息的最后一条消息、时间和未读数
    public void updateChatMessageLastMessageById(final long uid) {
        // last_time, last_msg and unreads are cleared, but the row itself, its draft and its sort
        // stay, so the conversation remains in the list queries.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LKChatMessage message = realm.where(LKChatMessage.class).equalTo("uid", uid).findFirst();
                if (message != null) {
                    message.setLast_time(0L);
                    message.setLast_msg("");
                    message.setUnreads(0);
                }
            }
        });
    }

    //根据id删除消息
    public void delChatMessageById(final long uid, final IOnDbSaveListener listener) {
        // Removes only the conversation row; the Message rows with this uid are removed separately
        // through delMessage. Only success reaches the listener.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LKChatMessage message = realm.where(LKChatMessage.class).equalTo("uid", uid).findFirst();
                if (message != null) {
                    message.deleteFromRealm();
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                if (listener != null)
                    listener.saveSuccess();
            }
        });
    }

    //根据id获取聊天列表的最后一条消息
    public String getChatMessageLastMessage(long uid) {
        // Returns an empty string when no row matches; a stored null last_msg is passed through as
        // null.
        LKChatMessage message = getRealm().where(LKChatMessage.class).equalTo("uid", uid).findFirst();
        if (message != null) {
            return message.getLast_msg();
        } else {
            return "";
        }
    }

    //根据id更新草稿
    public void updateChatMessageDraft(final long uid, final String draft) {
        // Only an existing row is written; with no row for this uid the call has no effect.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LKChatMessage message = realm.where(LKChatMessage.class).equalTo("uid", uid).findFirst();
                if (message != null) {

                    // An empty draft is stored as null, so getChatMessageDraft gives an empty
                    // string in both cases. draft must be non-null, because isEmpty would throw
                    // inside the transaction, and this call has no error callback to report it.
                    message.setDraft(draft.isEmpty() ? null : draft);

                }
            }
        });
    }

    //根据id获取草稿
    public String getChatMessageDraft(long uid) {
        LKChatMessage message = getRealm().where(LKChatMessage.class).equalTo("uid", uid).findFirst();
        // A missing row and a null draft both come back as an empty string, so callers never
        // receive null.
        return message == null ? "" : message.getDraft() == null ? "" : message.getDraft();
    }

    //获取消息列表（根据排序拿count条）
    public List<com.pelvonor.chat.common.im.model.LKChatMessage> getChatMesageListByOrder(int count) {
        // Page of the whole list in sort order, converted into plain model objects.
        List<LKChatMessage> chatMesageList = getChatMesageList(count);
        return changeModel(chatMesageList);
    }

    //获取消息列表（根据传入的时间戳往后拿count条）
    public List<com.pelvonor.chat.common.im.model.LKChatMessage> getChatListByTimeOrder(long updated_at, int count) {
        // Next page after the given updated_at cursor, converted the same way.
        List<LKChatMessage> chatMesageList = getChatMesageListBytime(updated_at, count);
        return changeModel(chatMesageList);
    }

    //获取消息列表（根据排序拿count条,除去传入的id和系统消息）
    public List<com.pelvonor.chat.common.im.model.LKChatMessage> getChatMesageListByOrderFromUid(int uid, int count) {
        // First page without uid 0 and the given uid, as plain model objects.
        List<LKChatMessage> chatMesageList = getChatMesageList(uid, count);
        return changeModel(chatMesageList);
    }

    //获取消息列表（根据传入的时间戳往后拿count条,除去传入的id和系统消息）
    public List<com.pelvonor.chat.common.im.model.LKChatMessage> getChatMesageListByTimeFromUid(long updated_at, int uid, int count) {
        // Later page of that filtered list, starting below the updated_at cursor.
        List<LKChatMessage> chatMesageList = getChatMesageList(updated_at, uid, count);
        return changeModel(chatMesageList);
    }

    //取出数据以后改为新的数据实体
    private List<com.pelvonor.chat.common.im.model.LKChatMessage> changeModel(List<LKChatMessage> chatMesageList) {
        // Each stored row becomes a new model object with a new LastMsgBean that holds last_msg as
        // its content and the draft, so the result no longer changes with the database.
        // chatMesageList must be non-null, because the loop reads it directly.
        List<com.pelvonor.chat.common.im.model.LKChatMessage> chatMessageList = new ArrayList<>();
        for (LKChatMessage chatMessage : chatMesageList) {
            com.pelvonor.chat.common.im.model.LKChatMessage message = new com.pelvonor.chat.common.im.model.LKChatMessage();
            message.setUid(chatMessage.getUid());
            message.setNickname(chatMessage.getNickname());
            message.setAvatar(chatMessage.getAvatar());
            message.setLast_msg(new com.pelvonor.chat.common.im.model.LKChatMessage.LastMsgBean());
            message.getLast_msg().setContent(chatMessage.getLast_msg());
            message.getLast_msg().setDraft(chatMessage.getDraft());
            message.setUpdated_at(chatMessage.getUpdated_at());
            message.setLast_time(chatMessage.getLast_time());
            message.setUnreads(chatMessage.getUnreads());
            message.setSort(chatMessage.getSort());
            message.setCan_sort(chatMessage.isCan_sort());
            message.setChat_type(chatMessage.getChat_type());
            chatMessageList.add(message);
        }
        return chatMessageList;
    }

    //删除消息列表
    public void delAllChatMessage(final IOnDbSaveListener listener) {
        // Deletes every conversation row in one transaction; Message rows are kept.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<LKChatMessage> toDeleteLists = realm.where(LKChatMessage.class).findAll();
                toDeleteLists.deleteAllFromRealm();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "delAllChatMessage success");
                if (listener != null)
                    listener.saveSuccess();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "delAllChatMessage failed: " + error);
                if (listener != null)
                    listener.savFail();
            }
        });
    }


    /**
     * -----------------------------------------消息详情-----------------------------------------------
     */
    //根据主键获取消息列表从某个时间开始往后拿
    public List<Message> getMesageList(long uid, long timestamp, int count) {
        // One page of a conversation: rows with this msg_uid, not marked is_delete and with
        // timestamp strictly below the given one, newest first, capped at count. Example: with 30
        // older messages and count 20 the 20 newest come back; with distinct timestamps, passing
        // the oldest of them as the next cursor returns the remaining 10.
        return getRealm() == null
                ? null :
                count > (getRealm().where(Message.class).equalTo("msg_uid", uid)
                        .notEqualTo("is_delete", true).lessThan("timestamp", timestamp)
                        .sort("timestamp", Sort.DESCENDING))
                        .findAll().size() ? (getRealm().where(Message.class).equalTo("msg_uid", uid).notEqualTo("is_delete", true).lessThan("timestamp", timestamp).sort("timestamp", Sort.DESCENDING)).findAll().subList(0, (getRealm().where(Message.class)
                        .equalTo("msg_uid", uid)
                        .notEqualTo("is_delete", true)
                        .lessThan("timestamp", timestamp)
                        .sort("timestamp", Sort.DESCENDING)).findAll().size()) : (getRealm().where(Message.class)
                        .equalTo("msg_uid", uid).notEqualTo("is_delete", true)
                        .lessThan("timestamp", timestamp)
                        .sort("timestamp", Sort.DESCENDING)).findAll().subList(0, count);
    }

    /**
     * First page of a conversation: the count newest non-deleted messages, or all of them when
     * fewer exist.
     */
    public List<Message> getMesageList(long uid, int count) {
        return getRealm() == null
                ? null
                : count > (getRealm().where(Message.class).equalTo("msg_uid", uid)
                .notEqualTo("is_delete", true)
                .sort("timestamp", Sort.DESCENDING))
                .findAll().size() ? (getRealm().where(Message.class).equalTo("msg_uid", uid).notEqualTo("is_delete", true).sort("timestamp", Sort.DESCENDING)).findAll().subList(0, (getRealm().where(Message.class)
                .equalTo("msg_uid", uid).notEqualTo("is_delete", true)
                .sort("timestamp", Sort.DESCENDING)).findAll().size()) : (getRealm().where(Message.class)
                .equalTo("msg_uid", uid).notEqualTo("is_delete", true)
                .sort("timestamp", Sort.DESCENDING)).findAll().subList(0, count);
    }

    public Message getLastMesage(long uid) {
        // Newest non-deleted message of this conversation whose state is 1; null when there is
        // none or when getRealm gives null.
        RealmResults<Message> messages = getRealm() == null ? null : getRealm().where(Message.class).equalTo("msg_uid", uid).equalTo("state", 1).notEqualTo("is_delete", true).sort("timestamp", Sort.DESCENDING).findAll();
        Message message = null;
        if (messages != null && messages.size() > 0)
            message = messages.get(0);
        return message;
    }

    /**
     * Writes one message with no listener; only the log shows the outcome.
     */
    public void insertMessages(final LKMessage messages) {
        if (messages != null) {
            getRealm().executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Exceptions are caught and not rethrown, so execute returns normally and the
                    // transaction commits. A failure in createObject, such as a server_msg_id that
                    // already has a row, writes nothing. A failure after it keeps the new row with
                    // only the fields set so far. OnSuccess runs in both cases.
                    try {
                        // server_msg_id is passed as the primary key value, so the row is created
                        // directly in the Realm rather than copied in.
                        Message message = realm.createObject(Message.class, messages.getServer_msg_id());
                        message.setMsg_uid(messages.getMsg_uid());
                        message.setChat_text_id(messages.getChat_text_id());
                        message.setAvatar(messages.getAvatar());
                        message.setNickname(messages.getNickname());
                        message.setFrom_uid(messages.getFrom_uid());
                        message.setTo_uid(messages.getTo_uid());
                        message.setTimestamp(messages.getTimestamp());
                        // The stored state is mapped through LKChatPresenter.getMessageState, not
                        // copied as received.
                        message.setState(LKChatPresenter.getMessageState(messages.getState()));
                        message.setMsg_type(messages.getMsg_type());

                        // Content fields are only set when present; otherwise the new row keeps
                        // its default.
                        if (messages.getMsg_content() != null) {
                            message.setMsg_content(messages.getMsg_content());
                        }

                        if (messages.getCustom_content() != null) {
                            message.setCustom_content(messages.getCustom_content());
                        }

                        // msg_type picks which nested block is read: 2 reads gift_log, 4 and 18
                        // read photo, 5 reads video, 15 the voice fields, 3 av_chat_type and 16
                        // the gif file name. Other types copy none of them. A null block for the
                        // chosen type throws and ends in the catch below.
                        if (messages.getMsg_type() == 2) {
                            message.setGift_file_name(messages.getGift_log().getFilename());
                            message.setGift_name(messages.getGift_log().getName());
                            message.setGift_number(messages.getGift_log().getNumber());
                        } else if (messages.getMsg_type() == 4 || messages.getMsg_type() == 18) {
                            message.setPhoto_file_name(messages.getPhoto().getFilename());
                            // Cover and id are written only when set, so a null cover or a 0 id
                            // leaves the row's default.
                            if (messages.getPhoto().getCover() != null)
                                message.setPhoto_cover(messages.getPhoto().getCover());
                            if (messages.getPhoto().getId() != 0)
                                message.setPhoto_id(messages.getPhoto().getId());
                        } else if (messages.getMsg_type() == 5) {
                            message.setVideo_id(messages.getVideo().getId());
                            message.setVideo_length(messages.getVideo().getLength());
                            message.setVideo_cover_filename(messages.getVideo().getCover_filename());
                            message.setVideo_cover(messages.getVideo().getCover());
                            message.setVideo_filename(messages.getVideo().getFilename());
                        } else if (messages.getMsg_type() == 15) {
                            message.setVoice_path(messages.getVoice_path());
                            message.setVoice_Duration(messages.getVoice_duration());
                        } else if (messages.getMsg_type() == 3) {
                            message.setAv_chat_type(messages.getAv_chat_type());
                        } else if (messages.getMsg_type() == 16) {
                            message.setGif_file_name(messages.getGif_file_name());
                        }

                        // Without a coin_log, coin and money are both stored as 0.
                        message.setCoin(messages.getCoin_log() != null ? messages.getCoin_log().getCoins() : 0L);
                        message.setMoney(messages.getCoin_log() != null ? messages.getCoin_log().getMoney() : 0L);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "insertMessages Exception");
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "insertMessages success");
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    Log.e(TAG, "insertMessages failed: " + error);
                }
            });
        }
    }

    //插入消息列表
    public void insertMessageList(final List<LKMessage> messages, final IOnDbSaveListener listener) {
        // A null list does nothing; an empty one commits an empty write and reports saveSuccess.
        if (messages != null) {
            getRealm().executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    try {
                        List<Message> list = new ArrayList<>();
                        for (LKMessage messagelist : messages) {
                            // Unlike insertMessages, unmanaged objects are built and written with
                            // copyToRealmOrUpdate. A message whose server_msg_id is already stored
                            // is overwritten instead of failing. Any field not set here, such as
                            // is_delete, is written with whatever the new Message holds.
                            Message message = new Message();
                            message.setServer_msg_id(messagelist.getServer_msg_id());
                            message.setMsg_uid(messagelist.getMsg_uid());
                            message.setChat_text_id(messagelist.getChat_text_id());
                            message.setAvatar(messagelist.getAvatar());
                            message.setNickname(messagelist.getNickname());
                            message.setFrom_uid(messagelist.getFrom_uid());
                            message.setTo_uid(messagelist.getTo_uid());
                            message.setTimestamp(messagelist.getTimestamp());
                            message.setState(LKChatPresenter.getMessageState(messagelist.getState()));
                            message.setMsg_type(messagelist.getMsg_type());

                            if (messagelist.getMsg_content() != null) {
                                message.setMsg_content(messagelist.getMsg_content());
                            }

                            if (messagelist.getCustom_content() != null) {
                                message.setCustom_content(messagelist.getCustom_content());
                            }

                            if (messagelist.getMsg_type() == 2) {
                                message.setGift_file_name(messagelist.getGift_log().getFilename());
                                message.setGift_name(messagelist.getGift_log().getName());
                                message.setGift_number(messagelist.getGift_log().getNumber());
                            } else if (messagelist.getMsg_type() == 4 || messagelist.getMsg_type() == 18) {
                                message.setPhoto_file_name(messagelist.getPhoto().getFilename());
                                if (messagelist.getPhoto().getCover() != null)
                                    message.setPhoto_cover(messagelist.getPhoto().getCover());
                                if (messagelist.getPhoto().getId() != 0)
                                    message.setPhoto_id(messagelist.getPhoto().getId());
                            } else if (messagelist.getMsg_type() == 5) {
                                message.setVideo_id(messagelist.getVideo().getId());
                                message.setVideo_length(messagelist.getVideo().getLength());
                                message.setVideo_cover_filename(messagelist.getVideo().getCover_filename());
                                message.setVideo_cover(messagelist.getVideo().getCover());
                                message.setVideo_filename(messagelist.getVideo().getFilename());
                            } else if (messagelist.getMsg_type() == 15) {
                                message.setVoice_path(messagelist.getVoice_path());
                                message.setVoice_Duration(messagelist.getVoice_duration());
                            } else if (messagelist.getMsg_type() == 3) {
                                message.setAv_chat_type(messagelist.getAv_chat_type());
                            } else if (messagelist.getMsg_type() == 16) {
                                message.setGif_file_name(messagelist.getGif_file_name());
                            }

                            message.setCoin(messagelist.getCoin_log() != null ? messagelist.getCoin_log().getCoins() : 0L);
                            message.setMoney(messagelist.getCoin_log() != null ? messagelist.getCoin_log().getMoney() : 0L);

                            //msg_type为0的消息不保存
                            if (messagelist.getMsg_type() != 0) {
                                list.add(message);
                            }
                        }

                        // All kept messages go in one call, so the batch is stored whole or, when
                        // an exception is rethrown below, not at all.
                        realm.copyToRealmOrUpdate(list);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "insertMessageList Exception");
                        throw new RuntimeException(e);
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "insertMessageList success");
                    if (listener != null)
                        listener.saveSuccess();
                }
            }, new Realm.Transaction.OnError() {
                // Failure is logged here, and the listener gets savFail.
                @Override
                public void onError(Throwable error) {
                    Log.e(TAG, "insertMessageList failed: " + error);
                    if (listener != null)
                        listener.savFail();
                }
            });
        }
    }

    //标记删除消息
    public void delMessageByTime(final long msg_uid, final String server_msg_id) {
        // Soft delete: the row stays but is_delete is set, so getMesageList and getLastMesage skip
        // it. Only the first row matching both msg_uid and server_msg_id is marked, and no
        // callback reports the outcome.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Message message = realm.where(Message.class).equalTo("msg_uid", msg_uid).equalTo("server_msg_id", server_msg_id).findFirst();
                if (message != null) {
                    message.setIs_delete(true);
                }
            }
        });
    }

    /**
     * 更新该条消息金额和金币
     *
     * @param chat_text_id 消息id
     * @param money        金额
     * @param coin         金币
     */
    public void updateMessageById(final String chat_text_id, final long money, final long coin) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Only the first row with this chat_text_id is updated. Money and coin are both
                // replaced, not added to.
                Message message = realm.where(Message.class).equalTo("chat_text_id", chat_text_id).findFirst();
                if (message != null) {
                    message.setMoney(money);
                    message.setCoin(coin);
                }
            }
        });
    }


    //删除所有消息
    public void delAllMessage(final IOnDbSaveListener listener) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Hard delete of every message row, including those marked is_delete; conversation
                // rows stay.
                RealmResults<Message> toDeleteLists = realm.where(Message.class).findAll();
                toDeleteLists.deleteAllFromRealm();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "delAllMessage success");
                if (listener != null)
                    listener.saveSuccess();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "delAllMessage failed: " + error);
                if (listener != null)
                    listener.savFail();
            }
        });
    }

    //删除某个id的所有消息
    public void delMessage(final Long msg_uid, final IOnDbSaveListener listener) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Hard delete of all messages for one conversation, whatever their is_delete mark.
                RealmResults<Message> toDeleteLists = realm.where(Message.class).equalTo("msg_uid", msg_uid).findAll();
                toDeleteLists.deleteAllFromRealm();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "delMessage success");
                if (listener != null)
                    listener.saveSuccess();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "delMessage failed: " + error);
                if (listener != null)
                    listener.savFail();
            }
        });
    }

    //记录上一次拉取离线消息的时间
    public void updateChatMessageLastTime(final String last_time) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Single-row table: the first row found is updated, and when none exists one is
                // created with primary key 1. The time is kept as the string passed in.
                LKChatMessageLastTime first = realm.where(LKChatMessageLastTime.class).findFirst();
                if (first != null) {
                    first.setTime(last_time);
                } else {
                    LKChatMessageLastTime lastTime = realm.createObject(LKChatMessageLastTime.class, 1);
                    lastTime.setTime(last_time);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "updateChatMessageLastTime success");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "updateChatMessageLastTime failed: " + error);
            }
        });
    }

    //获取上一次拉取离线消息的时间
    public String getChatMessageLastTime() {
        LKChatMessageLastTime message = getRealm().where(LKChatMessageLastTime.class).findFirst();
        if (message != null) {
            // A missing row and a null time both give "0", so callers never receive null.
            return message.getTime() == null ? "0" : message.getTime();
        } else {
            return "0";
        }
    }

    /**
     * --------------------------------------发送文件相关-------------------------------------------------
     */

    //获取待上传的文件（list）
    public RealmResults<UploadFile> getUploadFiles() {
        // Live results of all pending uploads, or null when getRealm gives null.
        return getRealm() == null ? null : getRealm().where(UploadFile.class).findAll();
    }

    //添加待上传的文件
    public void addUploadFiles(final ArrayList<UploadFile> files) {

        // A null or empty list returns at once without starting a transaction.
        if (files == null || files.size() == 0) {
            return;
        } else {
            // The max id is read inside the async write, and the new files
            // take the next ids in a row. Example: a stored max id of 7 and 3 files gives ids 8, 9
            // and 10; an empty table starts at 1.
            getRealm().executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Number maxId = realm.where(UploadFile.class).max("id");
                    long nextId = 1;
                    if (maxId != null) {
                        nextId = maxId.longValue() + 1;
                    }
                    final long l = nextId;
                    // Ids are l + i, so the i-th file gets the i-th id above the stored max. Only
                    // file_name and file_path are copied from each input object.
                    for (int i = 0; i < files.size(); i++) {
                        // files is read on Realm's background thread after this method has
                        // returned, so the list's content at that moment is what gets stored.
                        UploadFile uploadFile = files.get(i);
                        UploadFile list = realm.createObject(UploadFile.class, l + i);
                        list.setFile_name(uploadFile.getFile_name());
                        list.setFile_path(uploadFile.getFile_path());
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "addUploadFiles success");
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    Log.e(TAG, "addUploadFiles failed: " + error);
                }
            });
        }
    }

    //根据文件名称删除uploadfiles表的文件
    public void delUplaodFile(final String file_name) {
        // Deletes every upload row with this file name, not just the first, with no callback.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<UploadFile> toDeleteLists = realm.where(UploadFile.class).equalTo("file_name", file_name).findAll();
                for (UploadFile list : toDeleteLists) {
                    list.deleteFromRealm();
                }
            }
        });
    }

    /**
     * --------------------------------------搜索相关-------------------------------------------------
     */
    public RealmResults<SearchHistory> getSearchHistory() {
        // Oldest entry first, by the time set when it was added; there is no null check on
        // getRealm here.
        return getRealm().where(SearchHistory.class).sort("time", Sort.ASCENDING).findAll();
    }

    public void addSearchHistory(final String name) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                try {
                    // name is the primary key value, so adding a name that is already stored
                    // throws here. The catch swallows it, the existing entry keeps its old time,
                    // and OnSuccess still runs.
                    SearchHistory searchHistory = realm.createObject(SearchHistory.class, name);
                    searchHistory.setTime(System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "addSearchHistory Exception");
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "addSearchHistory success");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "addSearchHistory failed: " + error);
            }
        });
    }

    public void delSearchHistory(final String name) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Only the first entry with this name is deleted.
                SearchHistory search = realm.where(SearchHistory.class).equalTo("name", name).findFirst();
                if (search != null) {
                    search.deleteFromRealm();
                }
            }
        });
    }

    public void delAllSearchHistory() {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Deletes every search entry one at a time inside the single transaction.
                RealmResults<SearchHistory> toDeleteLists = realm.where(SearchHistory.class).findAll();
                for (SearchHistory item : toDeleteLists)
                    item.deleteFromRealm();
            }
        });
    }

    public RealmResults<SearchHistory> getSearchItem(String id) {
        // Matches on the userID field, while the other search methods work on name.
        return getRealm().where(SearchHistory.class).equalTo("userID", id).findAll();
    }


    //----------------------------------------------初始化RealmManager---------------------------------------------------------------------------

    public Realm getRealm() {
        // An exception from getRealmInstance is taken to mean the database is not set up yet. It
        // is then initialised in the cache directory with Migration, using a file named after the
        // current user id, e.g. chat_42.realm for user 42, and the instance is fetched again.
        Realm realm;
        try {
            realm = RealmManager.getRealmInstance();
        } catch (Exception e) {
            RealmManager.init(MyApplication.applicationContext, "chat_" + PreferenceManager.getInstance().getUserId() + ".realm", AppHelper.getDatabaseCachePathDir(), new Migration());
            // Runs right after init and only on this setup path, not on calls that find the Realm
            // ready.
            new MigrateDBFromSqlite().migrateDB();//数据库迁移
            // A second failure here is not caught and reaches the caller.
            realm = RealmManager.getRealmInstance();
        }
        return realm;
    }

    public void close() {
        // Closes whatever instance RealmManager returns at this moment; it is not paired with a
        // particular getRealm call.
        RealmManager.close(RealmManager.getRealmInstance());
    }

    public boolean isLoadingData() {
        return isLoadingData;
    }

    public void setLoadingData(boolean loadingData) {
        isLoadingData = loadingData;
    }
}
