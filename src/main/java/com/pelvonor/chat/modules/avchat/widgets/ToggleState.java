package com.pelvonor.chat.modules.avchat.widgets;

/**
 * State of a ToggleView.
 */
public enum ToggleState {
    ON,
    OFF,
    DISABLE
}
