package com.brivivo.wutasdk.sticker;

import com.brivivo.wutasdk.ImageTexture;
import com.brivivo.wutasdk.TextureCache;

/**
 * One track image of a sticker: decoded when the sticker is set, uploaded on the engine thread
 * by load.
 */
final class FrameTask {

    private final String imagePath;
    final ImageTexture image;

    FrameTask(String imagePath) {
        this.imagePath = imagePath;
        this.image = TextureCache.INSTANCE.getPage(imagePath);
    }

    /**
     * Uploads the image in the engine's context. One upload is one step, so the player checks
     * its timeout after each load.
     */
    void load(int timeout) {
        TextureCache.INSTANCE.loadPage(imagePath);
    }
}
