/*
 * Keeps a process-wide map from URI or key strings to ImageTexture objects, creating each entry on
 * first request and reusing it afterwards. loadPage and getPage both look up or create an entry
 * and then ask it to upload or load using the Context held by setContext, so setContext must be
 * called before either of them. clear deletes the GL texture of every entry that still has an id
 * and then empties the map. unloadTextures touches no entry; it only asks the native bridge to
 * free the buffer for one key. getImageTexture resolves the image key through loadPage and reduces
 * the result to a texture id.
 */
package com.brivivo.wutasdk;

import android.content.Context;
import android.text.TextUtils;

import com.brivivo.wutasdk.jni.NativeBridge;
import com.brivivo.wutasdk.jni.PipeCallback;
import com.brivivo.wutasdk.jni.camera.TextureKeys;
import com.brivivo.wutasdk.util.GlTextureUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

public final class TextureCache implements PipeCallback, TextureProvider  {

    /**
     * The private constructor registers this single instance as the NativeHub callback, so
     * creating it also does that registration.
     */
    public static final TextureCache INSTANCE = new TextureCache();

    private final HashMap pages;
    private final TextureKeys keys;

    /**
     * Held weakly, so get() returns null once the Context is collected, and that null is passed
     * straight on to the textures.
     */
    private WeakReference contextRef;


    private TextureCache() {
        pages = new HashMap();
        keys = new TextureKeys();
        NativeHub.INSTANCE.setCallback(this);
    }


    public void actionCallback(int type, int parm2) {
    }


    @Override
    public ImageTexture loadPage(String uri) {
        ImageTexture texture = null;
        // A null or empty URI never creates an entry; the caller gets null instead of a texture.
        if(TextUtils.isEmpty(uri)){
            return null;
        }

        if (pages.containsKey(uri)) {
            texture = (ImageTexture)pages.get(uri);
            // An entry that already exists is asked to upload again, so every call reaches
            // uploadPending.
            texture.uploadPending((Context)contextRef.get());
        } else {
            texture = new ImageTexture(uri);
            texture.uploadPending((Context)contextRef.get());
            pages.put(uri, texture);
        }

        return texture;
    }

    @Override
    public void unloadTextures() {
        //texture buffer free.
        NativeBridge.clearBuffer(keys.getBufferKey());
    }

    @Override
    public void clear(){
        Iterator<ImageTexture> iterator =  pages.values().iterator();

        while (iterator.hasNext()) {
            ImageTexture page = iterator.next();
            // -1 marks a texture with no GL object; resetting the id to -1 after deleting keeps a
            // later pass from deleting the same id twice.
            if (page.textureId != -1) {
                try {
                    GlTextureUtil.deleteTexture(page.textureId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                page.textureId = -1;
            }
        }

        // Entries are dropped only after their GL textures, so a later loadPage for the same URI
        // builds a new ImageTexture.
        pages.clear();
    }

    public int getImageTexture() {
        // Without a Context no lookup is attempted and -1 is returned, the same "no texture" id
        // that clear uses.
        if(contextRef != null) {

            ImageTexture texture = loadPage(keys.getImageKey());

            if (texture == null)
                return -1;
            else
                return (texture.textureId);

        } else{
            return  -1;
        }
    }

    @Override
    public ImageTexture getPage(String key){
        // Unlike loadPage there is no empty-key check here, so any key, an empty one included,
        // gets an entry.
        ImageTexture page = (ImageTexture)pages.get(key);
        if (page == null) {
            page = new ImageTexture(key);
            pages.put(key, page);
        }

        page.load((Context)contextRef.get());

        return page;
    }

    @Override
    public void setContext(Context context) {
        if (contextRef != null) {
            contextRef.clear();
        }
        contextRef = new WeakReference(context);
    }

}
