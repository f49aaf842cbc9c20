package com.brivivo.wutasdk.sticker;

import com.brivivo.wutasdk.jni.NativeBridge;

/**
 * An effect of the native renderer, addressed by its parameter block (paramType) and the
 * parameter within it (paramId).
 */
abstract class StickerEffect {

    final int paramType;
    final int paramId;

    StickerEffect(int paramType, int paramId) {
        this.paramType = paramType;
        this.paramId = paramId;
    }

    /**
     * Turns the effect's block on or off in the renderer.
     */
    final void setActive(boolean active) {
        NativeBridge.setFlag(paramType, active);
    }

    /**
     * A track's BLEND_TYPE as the renderer's blend mode: the sticker files give the mode's
     * number; anything else is 0, normal blending.
     */
    static int blendModeOf(String blendType) {
        return codeOf(blendType);
    }

    /**
     * A track's ALGORITHM_TAG as the renderer's tracking code: the sticker files give the code's
     * number; anything else is 0, no tracking.
     */
    static int algorithmOf(String algorithmTag) {
        return codeOf(algorithmTag);
    }

    private static int codeOf(String tag) {
        if (tag == null) {
            return 0;
        }
        try {
            return Integer.parseInt(tag.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
