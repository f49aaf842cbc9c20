package com.pelvonor.chat.task;

import com.pelvonor.chat.db.models.UploadFile;

import java.util.ArrayList;

/**
 * Result of an upload task: the uploaded files, or a failure.
 */
public interface IUploadCallback {

    void onSuccess(int taskId, ArrayList<UploadFile> files);

    void onFailure(int errorCode, int value2, int value3);
}
