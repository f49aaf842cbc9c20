package com.pelvonor.chat.db.interfaces;

/**
 * Told when a write to the chat store has finished or failed.
 */
public interface IOnDbSaveListener {

    void saveSuccess();

    void savFail();
}
