package com.brivivo.wutasdk.sticker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * A sticker's tracks, read from its JSON: TRACKS_DATA_SET lists them in drawing order. path is
 * the sticker's directory, where each track's image lies.
 */
final class StickerConfig {

    final ArrayList<StickerTrack> tracks = new ArrayList<>();

    StickerConfig(JSONObject sticker, String path) {
        JSONArray list = sticker.getJSONArray("TRACKS_DATA_SET");
        if (list == null) {
            throw new IllegalArgumentException("sticker has no TRACKS_DATA_SET");
        }
        for (int i = 0; i < list.size(); i++) {
            tracks.add(new StickerTrack(list.getJSONObject(i), path));
        }
    }
}
