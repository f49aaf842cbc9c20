package com.pelvonor.chat.common.file;

import android.text.TextUtils;

import java.io.File;

/**
 * Files the app keeps on storage (recordings and other attachments).
 */
public class AttachmentStore {

    /**
     * Deletes the file at path, if there is one. True when a file was deleted.
     */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File f = new File(path);
        return f.exists() && f.isFile() && f.delete();
    }
}
