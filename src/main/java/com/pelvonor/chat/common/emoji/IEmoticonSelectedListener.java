package com.pelvonor.chat.common.emoji;

/**
 * Told what the user picks in an EmoticonPickerView.
 */
public interface IEmoticonSelectedListener {

    /**
     * @param key the emoji's key text, or "/DEL" for the delete button
     */
    void onEmojiSelected(String key);

    void onStickerSelected(String categoryName, String stickerName);
}
