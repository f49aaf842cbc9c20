package com.pelvonor.chat.modules.me;

import android.app.Activity;
import android.content.Intent;

/**
 * The video recorder as the app starts it: BeautyCaptureVideoActivity (recording with beauty, or
 * picking a saved video), opened for a result with the file to record into and where it is
 * recorded for ("dynamic", or "" for chat and the video list).
 */
public class CaptureVideoActivity extends BeautyCaptureVideoActivity {

    /**
     * The result (requestCode) carries "path" and "duration" of a recording or "local_path" of a
     * picked video.
     */
    public static void start(Activity activity, String filePath, int requestCode, String from) {
        Intent intent = new Intent(activity, CaptureVideoActivity.class);
        intent.putExtra("EXTRA_DATA_FILE_NAME", filePath);
        intent.putExtra("EXTRA_DATA_FROM", from);
        activity.startActivityForResult(intent, requestCode);
    }
}
