package com.brivivo.wutasdk.sticker;

import com.alibaba.fastjson.JSONObject;

/**
 * One placement of a track's image: the frame it shows in, where and how large (in the
 * sticker's coordinates), turned by rotation degrees and scaled by scale.
 */
final class StickerPhoto {

    final int frame;
    final float x;
    final float y;
    final float width;
    final float height;
    final float rotation;
    final float scale;

    StickerPhoto(JSONObject photo) {
        // Missing keys read as 0.
        this.frame = photo.getIntValue("FRAME");
        this.x = photo.getFloatValue("X");
        this.y = photo.getFloatValue("Y");
        this.width = photo.getFloatValue("WIDTH");
        this.height = photo.getFloatValue("HEIGHT");
        this.rotation = photo.getFloatValue("ROTATION");
        this.scale = photo.getFloatValue("SCALE");
    }
}
