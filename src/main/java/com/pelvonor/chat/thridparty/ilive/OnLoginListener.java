package com.pelvonor.chat.thridparty.ilive;

/**
 * Told by UserHelper when a login has finished and the user's data is stored.
 */
public interface OnLoginListener {
    void onComplete();
}
