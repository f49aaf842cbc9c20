package com.pelvonor.chat.modules.avchat.widgets;

import android.view.View;

/**
 * Makes a plain view (a call-screen button) an on/off switch: each press flips it between ON and
 * OFF, shown as the view's selected state, and tells the listener. While DISABLE the view is
 * shown faded and presses only report toggleDisable; enable() makes it an OFF switch.
 */
public class ToggleView implements View.OnClickListener {

    private final View view;
    private final ToggleListener listener;
    private ToggleState state;

    public ToggleView(View view, ToggleState state, ToggleListener listener) {
        this.view = view;
        this.listener = listener;
        view.setOnClickListener(this);
        setState(state);
    }

    public void enable() {
        setState(ToggleState.OFF);
    }

    private void setState(ToggleState state) {
        this.state = state;
        // Disabled is only shown (faded): the view stays enabled, so its presses still reach
        // toggleDisable.
        view.setAlpha(state == ToggleState.DISABLE ? 0.5f : 1f);
        view.setSelected(state == ToggleState.ON);
    }

    @Override
    public void onClick(View v) {
        switch (state) {
            case ON:
                setState(ToggleState.OFF);
                listener.toggleOff(v);
                break;
            case OFF:
                setState(ToggleState.ON);
                listener.toggleOn(v);
                break;
            case DISABLE:
            default:
                listener.toggleDisable(v);
                break;
        }
    }
}
