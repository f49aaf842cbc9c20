package com.pelvonor.chat.modules.avchat.widgets;

import android.view.View;

/**
 * Told when a ToggleView is pressed: which state the press put it in, or that it was pressed while
 * disabled.
 */
public interface ToggleListener {

    void toggleOn(View v);

    void toggleOff(View v);

    void toggleDisable(View v);
}
