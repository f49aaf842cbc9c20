package com.brivivo.demo.wutasdk.media.record;

import java.io.File;

/**
 * A recording's progress, told on the recorder's threads.
 */
public interface WTMediaRecorderListener {

    void onRecordStarted(WTMediaRecorder recorder);

    void onRecordFailed(WTMediaRecorder recorder, int err, String errMsg);

    /** file holds len bytes, durationMs of video. */
    void onRecordFinished(WTMediaRecorder recorder, File file, long len, long durationMs);
}
