/*
 * Hosts two or three RoomContinueGiftView slots, depending on the inflated layout, and routes
 * incoming gift models to them as the listener of its own RoomContinueGiftsManager. showGift first
 * looks for a visible slot already showing the same sender and advances it; failing that, it takes
 * the first hidden slot. When all slots are busy, only the viewer's own gift takes over a slot,
 * chosen by getMyGiftSpace. Slot visibility is the shared state: VISIBLE means occupied, and
 * hasVoidSpace, hasAnSpace and isPlaying read only that.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.modules.chatroom.helper.RoomContinueGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;

public class RoomContinueGiftContainerView extends CustomBaseViewLinear implements RoomContinueGiftsManager.ContinueGiftListener {

    /**
     * Slots in priority order. The third is looked up by id and may be null when the layout lacks
     * it, so each use of it is null-checked.
     */
    private RoomContinueGiftView roomContinueGiftView, roomContinueGiftView1, roomContinueGiftView2;
    private RoomContinueGiftsManager roomContinueGiftsManager;
    private int mRoomType;

    public RoomContinueGiftContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        roomContinueGiftsManager = RoomContinueGiftsManager.newInstance();
        // The manager is created per container with this view as its ContinueGiftListener;
        // getRoomGiftsManager hands out this same instance.
        roomContinueGiftsManager.setContinueGiftListener(this);
    }

    public void setRoomPresenter(ARoomPresenter aRoomPresenter) {
        // The first two slots are not null-checked, so this must run after initView has found
        // them.
        roomContinueGiftView.setRoomPresenter(aRoomPresenter);
        roomContinueGiftView1.setRoomPresenter(aRoomPresenter);
        if (roomContinueGiftView2 != null) {
            roomContinueGiftView2.setRoomPresenter(aRoomPresenter);
        }
    }

    @Override
    protected void init(Context context, AttributeSet attributeSet) {
        super.init(context, attributeSet);
        TypedArray array = getContext().obtainStyledAttributes(attributeSet, R.styleable.RoomContinueGiftContainerView);
        // Reads the first attribute of the styleable, defaulting to 0. getLayoutId picks its
        // layout from mRoomType, so it returns the default layout unless this has stored a nonzero
        // value first.
        mRoomType = array.getInt(0, 0);
        array.recycle();
    }

    private RoomContinueGiftView getGiftViewBySender(GiftModel model) {
        RoomContinueGiftView target = null;
        // A null model or a from_uid of 0 never matches. Only visible slots are tried, in order
        // one, two, three, and the first for which isSelft(model) returns true wins.
        if (model != null && model.getFrom_uid() != 0) {
            if (roomContinueGiftView.getVisibility() == View.VISIBLE && roomContinueGiftView.isSelft(model)) {
                target = roomContinueGiftView;
            } else if (roomContinueGiftView1.getVisibility() == View.VISIBLE && roomContinueGiftView1.isSelft(model)) {
                target = roomContinueGiftView1;
            } else if (roomContinueGiftView2 != null && roomContinueGiftView2.getVisibility() == View.VISIBLE && roomContinueGiftView2.isSelft(model)) {
                target = roomContinueGiftView2;
            }
        }
        return target;
    }

    private RoomContinueGiftView getNotShowingGiftView() {
        RoomContinueGiftView target = null;
        // Returns the first slot that is not VISIBLE, in the same order; returns null when every
        // present slot is showing.
        if (roomContinueGiftView.getVisibility() != View.VISIBLE) {
            target = roomContinueGiftView;
        } else if (roomContinueGiftView1.getVisibility() != View.VISIBLE) {
            target = roomContinueGiftView1;
        } else if (roomContinueGiftView2 != null && roomContinueGiftView2.getVisibility() != View.VISIBLE) {
            target = roomContinueGiftView2;
        }
        return target;
    }

    @Override
    protected void initView() {
        roomContinueGiftView = (RoomContinueGiftView) findViewById(R.id.gift_one);
        roomContinueGiftView1 = (RoomContinueGiftView) findViewById(R.id.gift_two);
        roomContinueGiftView2 = (RoomContinueGiftView) findViewById(R.id.gift_three);
    }

    @Override
    public void showGift(GiftModel model, boolean isMyInfo) {
        if (model != null) {
            RoomContinueGiftView target = getGiftViewBySender(model);
            if (target != null) {
                GiftModel createdAt = target.getGiftModel();
                // A repeat from the same sender is applied only if it is not older than the slot's
                // model: created_at is compared first, and id breaks a tie. With the slot at
                // created_at 100 and id 5, an incoming id 4 at 100 is dropped, while anything at
                // 101 is applied; a slot with no model accepts everything.
                if (createdAt == null ? true : model.getCreated_at() == createdAt.getCreated_at() ? model.getId() >= createdAt.getId() : model.getCreated_at() >= createdAt.getCreated_at()) {
                    target.onceMore(model);
                }
            } else {
                target = getNotShowingGiftView();
                if (target == null) {
                    // With every slot busy, only the viewer's own gift is shown, by resetting and
                    // restarting the slot from getMyGiftSpace; other gifts are dropped.
                    if (isMyInfo) {
                        target = getMyGiftSpace();
                        target.reset();
                        target.start(model);
                    }
                } else {
                    // A free slot is used only for type 0 gifts. Combo 1 starts a fresh combo; any
                    // other combo value goes to showForOnce.
                    if (model.getType() == 0) {
                        if (model.getCombo() == 1) {
                            target.start(model);
                        } else {
                            target.showForOnce(model);
                        }
                    }
                }
            }
        }
    }

    private RoomContinueGiftView getMyGiftSpace(){
        // Picks the first slot, in order, whose model is null or not type 0. If every present slot
        // holds a type 0 gift, or the third is missing and the first two do, it falls back to the
        // first slot. For example, slots holding types 0, 0 and 1 give the third slot.
        RoomContinueGiftView target = roomContinueGiftView;
        if (target.getGiftModel() != null && target.getGiftModel().getType() == 0) {
            target = roomContinueGiftView1;
            if (target.getGiftModel() != null && target.getGiftModel().getType() == 0) {
                target = roomContinueGiftView2;
                if (target != null && (target.getGiftModel() == null || target.getGiftModel().getType() != 0)) {
                } else {
                    target = roomContinueGiftView;
                }
            }
        }
        return target;
    }

    public boolean hasVoidSpace(GiftModel model) {
        // Returns true when any slot is free, or when a visible slot already belongs to this
        // sender so the gift can join it; a null model gives false.
        boolean isVoid = false;
        if (model != null) {
            if (hasVoidSpace()) {
                isVoid = true;
            } else {
                if (getGiftViewBySender(model) != null) {
                    isVoid = true;
                }
            }
        }
        return isVoid;
    }

    @Override
    public boolean hasAnSpace(GiftModel model) {
        boolean hasVoid = false;
        if (model != null) {
            if (getGiftViewBySender(model) != null) {
                hasVoid = true;
            }
        }
        return hasVoid;
    }

    public boolean isPlaying() {
        boolean isPlaying = false;
        if (roomContinueGiftView.getVisibility() == View.VISIBLE || roomContinueGiftView1.getVisibility() == View.VISIBLE ||
                (roomContinueGiftView2 != null && roomContinueGiftView2.getVisibility() == View.VISIBLE)) {
            isPlaying = true;
        }
        return isPlaying;
    }

    @Override
    public boolean hasVoidSpace() {
        boolean isThereVoidSpace = false;
        // Returns true when any present slot is not VISIBLE; a missing third slot never counts as
        // free.
        if (roomContinueGiftView.getVisibility() != View.VISIBLE || roomContinueGiftView1.getVisibility() != View.VISIBLE ||
                (roomContinueGiftView2 != null && roomContinueGiftView2.getVisibility() != View.VISIBLE)) {
            isThereVoidSpace = true;
        }
        return isThereVoidSpace;
    }

    @Override
    public void reset() {
        stopAll();
    }

    public void stopAll() {
        // Each reset is null-checked, so calling this before initView has found the slots does
        // nothing.
        if (roomContinueGiftView != null) {
            roomContinueGiftView.reset();
        }
        if (roomContinueGiftView1 != null) {
            roomContinueGiftView1.reset();
        }
        if (roomContinueGiftView2 != null) {
            roomContinueGiftView2.reset();
        }
    }

    @Override
    protected int getLayoutId() {
        // Room type 0 uses room_continue_gift_container and any other value uses
        // voice_room_continue_gift_container; initView looks up gift_one, gift_two and gift_three
        // in whichever one is inflated.
        return mRoomType == 0 ? R.layout.room_continue_gift_container : R.layout.voice_room_continue_gift_container;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public RoomContinueGiftsManager getRoomGiftsManager() {
        return roomContinueGiftsManager;
    }
}
