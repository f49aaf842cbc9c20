package com.brivivo.wutasdk.engine;

import com.brivivo.wutasdk.view.WTDisplayView;

/**
 * Connects a display view's surface to the engine's window.
 */
interface DisplayBridge {

    void setDisplayView(WTDisplayView view);

    /** Lets go of the view; the next setDisplayView connects again. */
    void pause();
}
