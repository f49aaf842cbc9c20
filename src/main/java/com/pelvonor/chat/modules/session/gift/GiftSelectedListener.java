package com.pelvonor.chat.modules.session.gift;

/**
 * Told by a gift grid which gift was picked: its index in the gift list and its description.
 */
public interface GiftSelectedListener {

    void onGiftSelected(int index, String intro);
}
