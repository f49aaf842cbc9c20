/*
 * Tracks which sticker is current and starts loading a new one. applySticker deactivates the
 * effect and records the requested name under the instance lock, then parses the JSON into a
 * StickerConfig and starts a StickerPlayer. The player checks isCurrent against the recorded name,
 * so a later request supersedes an earlier one.
 */
package com.brivivo.wutasdk.sticker;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivivo.wutasdk.engine.RenderEngine;
import com.brivivo.wutasdk.util.Logger;

import java.util.Objects;

public final class StickerManager extends StickerEffect {

    public static final StickerManager INSTANCE = new StickerManager();

    /**
     * Name of the most recent request; empty before the first.
     */
    private String current_name = "";

    private StickerManager() {
        super(12, 1201);
    }

    public static void applySticker(RenderEngine engine, String configJson, String name) {
        /**
         * clear previous sticker and start apply
         */
        synchronized (INSTANCE) {
            INSTANCE.setActive(false);
            INSTANCE.current_name = name;
        }
        // The name is also passed as the directory path that StickerConfig receives.
        INSTANCE.applyStickerJson(engine, name, configJson, name);
    }

    private synchronized boolean applyStickerJson(
            final RenderEngine engine, final String name, String configJson, String path) {
        // The lock is released between recording the name and this call, so a newer request may
        // have replaced it; the stale request stops here.
        if(!this.isCurrent(name)) {
            Logger.log("Cancel set Args: " + name + " need: " + current_name);
            return false;
        }
        // Empty input or "{}" is rejected before parsing, and parse errors are logged and give
        // false.
        if(TextUtils.isEmpty(configJson) || "{}".equals(configJson)) {
            Logger.log("Apply Sticker json error...");
            return false;
        }
        try {
            JSONObject sticker = JSON.parseObject(configJson);
            StickerConfig config = new StickerConfig(sticker, path);
            new StickerPlayer(engine, name, config).start();
            return true;
        }catch (Exception e) {
            e.printStackTrace();
            Logger.log("Parse sticker json error!");
        }
        return false;
    }

    public static void setEnabled(boolean enabled) {
        INSTANCE.setActive(enabled);
    }

    final boolean isCurrent(String name) {
        return Objects.equals(current_name, name);
    }

}
