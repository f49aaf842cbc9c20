/*
 * Forwards continuous-gift display calls to a listener held only through a weak reference, so the
 * manager does not keep the listener alive. Each forwarding method does nothing, or returns false,
 * once the listener is unset or collected.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import com.pelvonor.chat.modules.chatroom.model.GiftModel;

import java.lang.ref.WeakReference;

public class RoomContinueGiftsManager {
    /**
     * Replaced on each setContinueGiftListener call; null until the first call.
     */
    private WeakReference<ContinueGiftListener> mContinueGiftListener;

    public static RoomContinueGiftsManager newInstance() {
        return new RoomContinueGiftsManager();
    }

    public void showGift(GiftModel giftModel, boolean isMyInfo) {
        if (mContinueGiftListener != null && mContinueGiftListener.get() != null) {
            mContinueGiftListener.get().showGift(giftModel, isMyInfo);
        }
    }

    public void setContinueGiftListener(ContinueGiftListener continueGiftListener) {
        mContinueGiftListener = new WeakReference<>(continueGiftListener);
    }

    public boolean hasAnSpace(GiftModel giftModel) {
        // Returns false both when the listener answers false and when no listener is reachable, so
        // callers can't tell the two apart.
        return mContinueGiftListener != null && mContinueGiftListener.get() != null ? mContinueGiftListener.get().hasAnSpace(giftModel) : false;
    }

    public boolean hasVoidSpace() {
        return mContinueGiftListener != null && mContinueGiftListener.get() != null ? mContinueGiftListener.get().hasVoidSpace() : false;
    }

    public void reset() {
        if (mContinueGiftListener != null && mContinueGiftListener.get() != null) {
            mContinueGiftListener.get().reset();
        }
    }

    public interface ContinueGiftListener {

        void showGift(GiftModel giftModel, boolean isMyInfo);

        boolean hasAnSpace(GiftModel giftModel);

        boolean hasVoidSpace();

        void reset();
    }

}
