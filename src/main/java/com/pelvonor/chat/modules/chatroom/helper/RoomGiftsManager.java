/*
 * Routes incoming gift messages and draw broadcasts into five per-kind queues, then feeds them one
 * at a time to the room's animation views. The singleton keeps references to those views, handed
 * in through the setters, and clear() resets and drops them along with every queued item; the
 * setters must run again before the next room. Each start method shows what it can now and then
 * posts a delayed message to MyHandler to retry, so a queue keeps being polled every 500 to 1000
 * ms until it is empty. All queue and view access happens on the thread whose Looper the handler
 * was bound to.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.widget.RoomAllMicGiftView;
import com.pelvonor.chat.modules.chatroom.widget.RoomCommonAwardView;
import com.pelvonor.chat.modules.chatroom.widget.RoomHaliluyaView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLuxuryGiftView;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class RoomGiftsManager {

    private static RoomGiftsManager instance = null;

    /**
     * Compared with GiftModel.getRoomid() to tell draws in this room from draws in other rooms;
     * clear() sets it to -1.
     */
    private long roomId;

    //房间礼物模块
    private RoomContinueGiftsManager roomContinueGiftsManager;   //连送礼物动画管理器
    private RoomLuxuryGiftView roomLuxuryGiftView;   //豪华礼物特效view
    private RoomCommonAwardView roomCommonAwardView; //开奖消息
    private RoomCommonAwardView roomCommonAwardView2; //开奖消息2
    private RoomCommonAwardView roomCommonAwardView3; //开奖消息3
    private RoomHaliluyaView roomHaliluyaView_small; //哈利路亚特效
    private RoomHaliluyaView roomHaliluyaView_big; //哈利路亚特效
    private RoomAllMicGiftView roomAllMicGiftView;//全麦礼物view
    // 礼物面板
    private GiftPickerView giftPickerView;//礼物管理器
    private GiftEffectHelper giftEffectHelper;//特效礼物助手

    /**
     * Lazily creates the instance without locking. MyHandler is built in a field initializer, so
     * it binds to the Looper of whichever thread makes the first call, and the no-argument Handler
     * constructor throws if that thread has no Looper.
     */
    public static RoomGiftsManager getInstance() {
        if (instance == null) {
            instance = new RoomGiftsManager();
        }
        return instance;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setRoomContinueGiftsManager(RoomContinueGiftsManager roomContinueGiftsManager) {
        this.roomContinueGiftsManager = roomContinueGiftsManager;
    }

    public void setRoomLuxuryGiftView(RoomLuxuryGiftView roomLuxuryGiftView) {
        this.roomLuxuryGiftView = roomLuxuryGiftView;
    }

    public void setRoomAllMicGiftView(RoomAllMicGiftView roomAllMicGiftView) {
        this.roomAllMicGiftView = roomAllMicGiftView;
    }

    public void setRoomCommonAwardView(RoomCommonAwardView roomCommonAwardView, RoomCommonAwardView roomCommonAwardView2, RoomCommonAwardView roomCommonAwardView3) {
        this.roomCommonAwardView = roomCommonAwardView;
        this.roomCommonAwardView2 = roomCommonAwardView2;
        this.roomCommonAwardView3 = roomCommonAwardView3;
    }

    public void setRoomHaliluyaView(RoomHaliluyaView small, RoomHaliluyaView big) {
        roomHaliluyaView_small = small;
        roomHaliluyaView_big = big;
    }

    public void setGiftPickerView(GiftPickerView giftPickerView) {
        this.giftPickerView = giftPickerView;
    }

    /**
     * Builds a new GiftEffectHelper on each call. Until this runs, addGiftInfo still queues effect
     * gifts but does not start playing them.
     */
    public void setAnimationView(ImageView imageView) {
        giftEffectHelper = new GiftEffectHelper(imageView);
    }

    /**
     * Empties the queues first and then resets and nulls the views. Delayed messages already
     * posted stay queued, but when they run they find empty queues or null views and stop
     * re-posting.
     */
    public void clear() {

        if ((giftInfoList != null) && (!(giftInfoList.size() <= 0))) {
            giftInfoList.clear();
        }

        if ((luxuryList != null) && (!(luxuryList.size() <= 0))) {
            luxuryList.clear();
        }

        if ((awardList != null) && (!(awardList.size() <= 0))) {
            awardList.clear();
        }

        if ((haliluyaList != null) && (!(haliluyaList.size() <= 0))) {
            haliluyaList.clear();
        }

        if ((effectList != null) && (!(effectList.size() <= 0))) {
            effectList.clear();
        }



        if (roomContinueGiftsManager != null) {
            roomContinueGiftsManager.reset();
            roomContinueGiftsManager = null;
        }

        if (roomLuxuryGiftView != null) {
            roomLuxuryGiftView.reset();
            roomLuxuryGiftView = null;
        }

        if (roomAllMicGiftView != null) {
            roomAllMicGiftView.reset();
            roomAllMicGiftView = null;
        }

        if (roomCommonAwardView != null) {
            roomCommonAwardView.reset();
            roomCommonAwardView = null;
        }

        if (roomCommonAwardView2 != null) {
            roomCommonAwardView2.reset();
            roomCommonAwardView2 = null;
        }

        if (roomCommonAwardView3 != null) {
            roomCommonAwardView3.reset();
            roomCommonAwardView3 = null;
        }

        // The Haliluya views and the picker are only dropped, not reset.
        if (roomHaliluyaView_small != null) {
            roomHaliluyaView_small = null;
        }

        if (roomHaliluyaView_big != null) {
            roomHaliluyaView_big = null;
        }

        if (giftPickerView != null) {
            giftPickerView = null;
        }

        if (giftEffectHelper != null) {
            giftEffectHelper.reset();
            giftEffectHelper = null;
        }

        roomId = -1;
    }

    /**
     * Its no-argument constructor binds to the Looper of the thread that constructs the singleton.
     */
    private MyHandler handler = new MyHandler();

    //礼物模块变量
    private int TIME_QUERY_LUXURY_SPACE = 1 * 1000;
    /**
     * Retry intervals in milliseconds for the polling messages below.
     */
    private int TIME_QUERY_CONTINUE_NULL_SPACE = 1 * 1000;
    private int TIME_QUERY_NEXT_CONTINUE_GIFT = 500;
    private int TIME_QUERY_AWARD_SPACE = 1000;
    private int TIME_QUERY_GIFT_EFFECT = 1000;
    /**
     * Each code maps to one retry step in MyHandler.handleMessage.
     */
    private static final int MESSAGE_WHAT_START_CONTINUE_GIFT = 0;
    private static final int MESSAGE_WHAT_START_LUXURY_GIFT = 1;
    private static final int MESSAGE_WHAT_QUERY_CONTINUE_GIFT = 2;
    private static final int MESSAGE_WHAT_START_AWARD_INFO = 3;
    private static final int MESSAGE_WHAT_START_HALILUYA = 4;
    private static final int MESSAGE_WHAT_START_GIFT_EFFECT = 5;

    /**
     * 接收大量礼物时，登记未显示的礼物
     */
    private LinkedList<GiftModel> giftInfoList = new LinkedList<>();
    /**
     * 豪华礼物队列
     */
    private LinkedList<GiftModel> luxuryList = new LinkedList<>();
    /**
     * 抽奖队列
     */
    private LinkedList<GiftModel> awardList = new LinkedList<>();
    /**
     * 大抽奖队列
     */
    private LinkedList<GiftModel> haliluyaList = new LinkedList<>();
    /**
     * 特效礼物队列
     */
    private LinkedList<GiftModel> effectList = new LinkedList<>();

    /**
     * Orders two gifts only when both have combo 1: the earlier created_at comes first, and on
     * equal created_at the lower id comes first. For example, created_at 5 with id 9 against
     * created_at 5 with id 3 returns 1, so id 3 sorts ahead. Any other pair compares as 0, and
     * because Collections.sort is stable, non-combo gifts keep their relative order.
     */
    private static Comparator<GiftModel> comp = new Comparator<GiftModel>() {
        @Override
        public int compare(GiftModel o1, GiftModel o2) {
            int num = 0;
            if ((o1.getCombo() == 1) && (o2.getCombo() == 1)) {
                num = ((o1.getCreated_at() <= o2.getCreated_at()) && !((o1.getCreated_at() == o2.getCreated_at()) && (o1.getId() > o2.getId()))) ? -1 : 1;
            }
            return num;
        }
    };

    //添加一个礼物消息
    public void addGiftInfo(Context context, GiftModel giftInfo) {
        // Only gifts whose is_group is the string "0" are accepted; any other value, or null, is
        // ignored.
        if ((giftInfo != null) && "0".equals(giftInfo.getIs_group())) {
            ArrayList<GiftModel> list = new ArrayList<>();
            list.add(giftInfo);
            addGiftInfo(context, list);
        }
    }

    //添加一个广播消息
    public void addAwardInfo(GiftModel giftModel) {
        if (giftModel != null) {
            // The user's own draw results are inserted at the head of their queue so they play
            // before other users' draws. Types above 2 go to the Haliluya queue; everything else
            // goes to the award banners, and the win_coin amount is also shown in the gift picker.
            if (giftModel.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {

                if (giftModel.getType() > 2) {
                    haliluyaList.add(0, giftModel);
                    startHaliluyaEffect();
                } else {
                    awardList.add(0, giftModel);
                    startAwardEffect();
                    startMyAwardEffect(giftModel.getWin_coin());
                }

            } else {
                // For other users, a draw in this room is classed by its type, while a draw from
                // another room is classed by all_draw_effect. For example, another room's draw
                // with all_draw_effect 3 goes to the Haliluya queue, and startHaliluyaEffect later
                // plays it on the small view.
                int draw_type;
                if (giftModel.getRoomid() == roomId) {
                    draw_type = giftModel.getType();
                } else {
                    draw_type = giftModel.getAll_draw_effect();
                }

                if (draw_type > 2) {
                    haliluyaList.add(giftModel);
                    startHaliluyaEffect();
                } else {
                    awardList.add(giftModel);
                    startAwardEffect();
                }
            }

        }
    }

    //添加多个礼物消息
    public void addGiftInfo(Context context, List<GiftModel> giftInfo) {
        // Sorting first puts combo gifts into time order before they are dispatched.
        Collections.sort(giftInfo, comp);
        if ((giftInfo != null) && (!(giftInfo.size() <= 0))) {
            for (int i = 0; i < giftInfo.size(); i++) {
                // Effect or luxury gifts are queued once per unit of getNumber(), so a gift with
                // number 3 plays three times.
                if ((giftInfo.get(i).getEffect() != null && !giftInfo.get(i).getEffect().trim().isEmpty()) || (giftInfo.get(i).getLuxury() == 1)) {
                    for (int z = 0; z < giftInfo.get(i).getNumber(); z++) {
                        effectList.add(giftInfo.get(i));
                    }
                    // Playback is kicked off only when an effect helper exists. The continue skips
                    // the combo and luxury classification for effect gifts.
                    if (giftEffectHelper != null) {
                        startGiftEffect();
                    }
                    continue;
                } else if (giftInfo.get(i).getType() == 0) {
                    boolean isShow = false;
                    // A gift with video_effect 1 is treated like a combo, but only when the
                    // current user is the anchor and MyApplication.wtEnabled is set.
                    if (giftInfo.get(i).getVideo_effect() == 1) {
                        if (RoomController.getInstance().isAnchor() && MyApplication.wtEnabled) {
                            isShow = true;
                        }
                    }

                    if ((giftInfo.get(i).getCombo() == 1) || isShow) {
                        GiftModel gift = giftInfo.get(i);
                        // When hasAnSpace holds, the gift shows at once, unless giftInfoList
                        // already holds a combo from the same sender. In that case it waits in the
                        // list, where queryContinueMsg later pulls that sender's gifts in order.
                        if (roomContinueGiftsManager.hasAnSpace(gift)) {
                            boolean isE = false;
                            for (GiftModel temp : giftInfoList) {
                                if (temp != null && temp.getCombo() == 1 && temp.getFrom_uid() == gift.getFrom_uid()) {
                                    isE = true;
                                    break;
                                }
                            }
                            if (isE) {
                                giftInfoList.add(giftInfo.get(i));
                            } else {
                                roomContinueGiftsManager.showGift(giftInfo.get(i), false);
                            }

                        } else {
                            giftInfoList.add(giftInfo.get(i));
                        }

                    } else {
                        // Type 0 gifts that are neither combo nor video-effect go to the luxury
                        // queue.
                        luxuryList.add(giftInfo.get(i));
                    }
                }
            }
            // Re-sorts because new gifts were appended at the tail.
            Collections.sort(giftInfoList, comp);
        }
        // Pending polls are removed before restarting so that only one retry chain of each kind is
        // left in the handler.
        handler.removeMessages(MESSAGE_WHAT_START_CONTINUE_GIFT);
        handler.removeMessages(MESSAGE_WHAT_START_LUXURY_GIFT);
        startContinueGift();
        startLuxuryGift();
    }

    /**
     * Walks the waiting list while hasVoidSpace holds, removing and showing each gift for which
     * hasAnSpace is false. It re-posts itself every 1000 ms as long as the list was non-empty on
     * entry.
     */
    private void startContinueGift() {
        if (!((giftInfoList == null) || (giftInfoList.size() == 0))) {
            for (int i = 0; i < giftInfoList.size(); i++) {
                if ((giftInfoList == null) || (giftInfoList.size() == 0) || !roomContinueGiftsManager.hasVoidSpace()) {
                    break;
                } else {
                    GiftModel giftInfo = giftInfoList.get(i);
                    if (!roomContinueGiftsManager.hasAnSpace(giftInfo)) {
                        // Decrements i after removal so the element that shifts into slot i is not
                        // skipped.
                        GiftModel giftInfo1 = giftInfoList.remove(i--);
                        showContinueGiftInfo(giftInfo1);
                    }
                }
            }
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_CONTINUE_GIFT, TIME_QUERY_CONTINUE_NULL_SPACE);
        }
    }

    /**
     * After showing a gift, schedules a lookup 500 ms later for the same sender's next waiting
     * combo, which chains that sender's combos one after another.
     */
    private void showContinueGiftInfo(GiftModel giftInfo) {
        roomContinueGiftsManager.showGift(giftInfo, false);
        Message msg = Message.obtain();
        msg.what = MESSAGE_WHAT_QUERY_CONTINUE_GIFT;
        msg.obj = giftInfo;
        handler.sendMessageDelayed(msg, TIME_QUERY_NEXT_CONTINUE_GIFT);
    }

    /**
     * Removes and shows only the first waiting gift from the same sender where both gifts have
     * combo 1. Because showing it schedules another lookup, the chain continues until no such gift
     * remains. It always returns false.
     */
    private boolean queryContinueMsg(GiftModel giftInfo) {
        for (int i = 0; i < giftInfoList.size(); i++) {

            GiftModel gift = giftInfoList.get(i);
            if ((gift.getFrom_uid() == giftInfo.getFrom_uid()) && (gift.getCombo() == 1) && (giftInfo.getCombo() == 1)) {
                GiftModel giftInfo2 = giftInfoList.remove(i);
                showContinueGiftInfo(giftInfo2);
                break;
            }
        }
        return false;
    }

    /**
     * Shows at most one award per call, in the first of the three banners that is not visible. For
     * example, with banners 1 and 2 visible, the head item goes to banner 3; with all three
     * visible, it stays queued and is retried 1000 ms later.
     */
    private void startAwardEffect() {
        if ((roomCommonAwardView != null) && (roomCommonAwardView.getContext() != null)) {
            if (!((awardList == null) || (awardList.size() == 0))) {
                if (roomCommonAwardView.getVisibility() != View.VISIBLE) {
                    GiftModel giftInfo = awardList.poll();
                    roomCommonAwardView.showAwardInfo(giftInfo);
                } else if (roomCommonAwardView2.getVisibility() != View.VISIBLE) {
                    GiftModel giftInfo = awardList.poll();
                    roomCommonAwardView2.showAwardInfo(giftInfo);
                } else if (roomCommonAwardView3.getVisibility() != View.VISIBLE) {
                    GiftModel giftInfo = awardList.poll();
                    roomCommonAwardView3.showAwardInfo(giftInfo);
                }
                handler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_AWARD_INFO, TIME_QUERY_AWARD_SPACE);
            }
        }
    }

    /**
     * Passes the draw's win_coin value to the picker; nothing happens if no picker is set.
     */
    private void startMyAwardEffect(long giftInfo) {
        if (giftPickerView != null) {
            giftPickerView.showMyAwardInfo(giftInfo);
        }
    }

    private void startHaliluyaEffect() {
        // Requires both views to be present and attached to a context before anything is polled.
        if ((roomHaliluyaView_small != null) && (roomHaliluyaView_small.getContext() != null) && (roomHaliluyaView_big != null) && (roomHaliluyaView_big.getContext() != null)) {
            if (!((haliluyaList == null) || (haliluyaList.size() == 0))) {
                // Looks at the head without removing it. A head item from this room waits for the
                // big view, and one from another room waits for the small view. Items behind it
                // are not tried even if the other view is free.
                GiftModel giftInfo = haliluyaList.getFirst();

                if (giftInfo != null && roomId == giftInfo.getRoomid()) {
                    if (roomHaliluyaView_big.getVisibility() != View.VISIBLE) {
                        GiftModel giftInfo2 = haliluyaList.poll();
                        roomHaliluyaView_big.showAwardInfo(giftInfo2.getType(), giftInfo2);
                    }
                } else if (giftInfo != null && roomId != giftInfo.getRoomid()) {
                    if (roomHaliluyaView_small.getVisibility() != View.VISIBLE) {
                        GiftModel giftInfo2 = haliluyaList.poll();
                        roomHaliluyaView_small.showAwardInfo(giftInfo2.getAll_draw_effect(), giftInfo2);
                    }
                }

                // Retries every 1000 ms, reusing the award interval, while the queue had items on
                // entry.
                handler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_HALILUYA, TIME_QUERY_AWARD_SPACE);
            }
        }
    }

    /**
     * Plays one luxury gift at a time; a queued gift is taken only when the view is hidden,
     * meaning the previous animation has finished.
     */
    private void startLuxuryGift() {
        if ((roomLuxuryGiftView != null) && (roomLuxuryGiftView.getContext() != null)) {
            if (!((luxuryList == null) || (luxuryList.size() == 0))) { //如果豪华礼物队列里还有礼物
                if (roomLuxuryGiftView.getVisibility() != View.VISIBLE) {//如果不是在播动画
                    GiftModel giftInfo = luxuryList.poll();//拿礼物
                    roomLuxuryGiftView.showGift(giftInfo, false);//播动画
                }
                handler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_LUXURY_GIFT, TIME_QUERY_LUXURY_SPACE);
            }
        }
    }


    /**
     * Not queued: the gift is shown immediately, and only when the room is a voice room; otherwise
     * it is dropped.
     */
    public void startAllMicGift(GiftModel giftModel) {
        if ((roomAllMicGiftView != null) && (roomAllMicGiftView.getContext() != null)) {
            if (RoomController.getInstance().isVoice()) {
                roomAllMicGiftView.showGift(giftModel);
            }
        }
    }

    /**
     * Clears any pending effect poll first, so repeated calls keep only one chain.
     */
    private void startGiftEffect() {
        handler.removeMessages(MESSAGE_WHAT_START_GIFT_EFFECT);
        if (!((effectList == null) || (effectList.size() == 0)) && (giftEffectHelper != null)) {
            // The head item is removed only when the helper reports it can show. The
            // effect-or-luxury test is repeated before starting playback by gift_id.
            if (giftEffectHelper.isCanShow()) {
                GiftModel giftInfo = effectList.poll();
                if ((giftInfo.getEffect() != null && !giftInfo.getEffect().trim().isEmpty()) || giftInfo.getLuxury() == 1) {
                    giftEffectHelper.start(giftInfo.getGift_id());
                }
            }
            // Re-posts every 1000 ms while the queue had entries on entry, even when nothing was
            // started this round.
            Message message = Message.obtain();
            message.what = MESSAGE_WHAT_START_GIFT_EFFECT;
            handler.sendMessageDelayed(message, TIME_QUERY_GIFT_EFFECT);
        }
    }


    //显示自己送出的礼物
    public void startMyGiftInfo(Context context, GiftModel giftInfo) {
        // The sender's own gifts skip the is_group and type filters and the combo waiting list,
        // and show at once with the second argument true.
        if (giftInfo != null) {
            if ((giftInfo.getEffect() != null && !giftInfo.getEffect().trim().isEmpty()) || giftInfo.getLuxury() == 1) {
                // Plays one copy now and queues number minus one copies at the head. For example,
                // number 3 puts two copies in front of the queue plus one playing now, for three
                // in total.
                for (int i = 0; i < giftInfo.getNumber() - 1; i++) {
                    effectList.add(0, giftInfo);
                }
                startMyGiftEffect(context, giftInfo.getGift_id());
            } else if (giftInfo.getCombo() == 1) {
                startMyContinueGiftInfo(giftInfo);
            } else {
                startMyLuxuryGiftInfo(giftInfo);
            }
        }
        // Restarts every polling chain so the other queues resume after this gift is shown.
        handler.removeMessages(MESSAGE_WHAT_START_CONTINUE_GIFT);
        handler.removeMessages(MESSAGE_WHAT_START_LUXURY_GIFT);
        startContinueGift();
        startLuxuryGift();
        startGiftEffect();
    }

    private void startMyContinueGiftInfo(GiftModel giftInfo) {
        if (roomContinueGiftsManager != null) {
            roomContinueGiftsManager.showGift(giftInfo, true);
        }
    }

    private void startMyLuxuryGiftInfo(GiftModel giftInfo) {
        if (roomLuxuryGiftView != null) {
            roomLuxuryGiftView.showGift(giftInfo, true);
        }
    }

    private void startMyGiftEffect(Context context, int gift_id) {
        giftEffectHelper.start(gift_id);
    }

    /**
     * Dispatches each delayed message back to the start or lookup method that posted it; every
     * method it reaches re-posts itself only while there is work left.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_WHAT_START_CONTINUE_GIFT:
                    startContinueGift();
                    break;
                case MESSAGE_WHAT_START_LUXURY_GIFT:
                    startLuxuryGift();
                    break;
                case MESSAGE_WHAT_QUERY_CONTINUE_GIFT:
                    // The cast and lookup run inside a try, so a failure only prints a stack trace
                    // and stops that sender's lookup chain.
                    try {
                        GiftModel giftInfo = (GiftModel) msg.obj;
                        if (giftInfo != null) {
                            queryContinueMsg(giftInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_WHAT_START_AWARD_INFO:
                    startAwardEffect();
                    break;
                case MESSAGE_WHAT_START_HALILUYA:
                    startHaliluyaEffect();
                    break;
                case MESSAGE_WHAT_START_GIFT_EFFECT:
                    startGiftEffect();
                    break;
            }
        }
    }
}
