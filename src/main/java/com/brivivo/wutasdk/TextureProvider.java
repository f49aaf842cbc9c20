package com.brivivo.wutasdk;

import android.content.Context;

/**
 * Image textures by uri ("assets://", "infile://", "exfile://" or a plain file path) for the
 * renderer: stickers, filter tables and whatever native code asks for.
 */
public interface TextureProvider {

    /** The page for uri with its pending upload done, or null for an empty uri. */
    ImageTexture loadPage(String uri);

    /** The page for uri, decoded but not uploaded. */
    ImageTexture getPage(String uri);

    /** Frees the native texture key buffer. */
    void unloadTextures();

    /** Deletes every GL texture and forgets all pages. */
    void clear();

    void setContext(Context context);
}
