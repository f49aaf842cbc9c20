package com.pelvonor.chat.modules.speeddating.Helper;

/**
 * Told once a running speed date has been ended (its streams stopped and its room left), so a
 * call, live or recording can take the camera.
 */
public interface SpeedDatingCallBack {

    void endDatingSuccess();
}
