package com.brivivo.wutasdk;

import android.content.Context;

/**
 * The resources native code renders with. Its textures come from the process-wide TextureCache;
 * NativeBridge.bindResources hands this object to native code once a GL context is current.
 */
public final class ResourceManager {

    public static final ResourceManager INSTANCE = new ResourceManager();

    private final TextureProvider textures = TextureCache.INSTANCE;

    private ResourceManager() {
    }

    public TextureProvider getTextures() {
        return textures;
    }

    /**
     * Images are decoded through ctx from here on.
     */
    void load(Context ctx) {
        textures.setContext(ctx);
    }

    /**
     * Must run with the GL context current, since it deletes the textures.
     */
    void release() {
        textures.clear();
        textures.unloadTextures();
    }
}
