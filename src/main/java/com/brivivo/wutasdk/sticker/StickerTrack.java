/*
 * Parses one track object of a sticker JSON into its image path, timing and blend fields, plus an
 * ordered list of StickerPhoto entries.
 */
package com.brivivo.wutasdk.sticker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * sticker parser
 */
final class StickerTrack {

    final String algorithmTag;
    private String photoName;
    final String imagePath;
    final int repeatTag;
    final int startFrame;
    final int trackFrame;
    final String blendType;
    final ArrayList<StickerPhoto> photos = new ArrayList<>();

    StickerTrack(JSONObject track, String dir) {
        this.algorithmTag = track.getString("ALGORITHM_TAG");
        this.photoName = track.getString("PHOTO_NAME");
        if(dir != null && dir.startsWith("assets://")) {
            this.imagePath = dir + "/" + this.photoName + ".png";
        }else {
            this.imagePath = "exfile://" + dir + "/" + this.photoName + ".png";
        }
        // getIntValue yields 0 for missing keys, so an absent REPEAT_TAG sends the repeat flag as
        // false.
        this.repeatTag = track.getIntValue("REPEAT_TAG");
        this.startFrame = track.getIntValue("START_FRAME");
        this.trackFrame = track.getIntValue("TRACK_FRAME");
        this.blendType = track.getString("BLEND_TYPE");

        JSONArray photos = track.getJSONArray("PHOTOS_DATA_SET");
        // Photos keep their array order, and that position is the photo index sent to native code.
        for(int i = 0 ; i < photos.size() ; i++) {
            this.photos.add(new StickerPhoto(photos.getJSONObject(i)));
        }
    }
}
