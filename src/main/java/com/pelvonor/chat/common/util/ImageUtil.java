package com.pelvonor.chat.common.util;

/**
 * Sizes of image thumbnails in chat bubbles.
 */
public class ImageUtil {

    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Fits an image of outWidth x outHeight for display: its longer edge is brought to at most
     * maxEdge and its shorter edge to at least minEdge, keeping the aspect ratio, unless that
     * would push the other edge past the limit, in which case that edge is clamped.
     */
    public static ImageSize getThumbnailDisplaySize(float outWidth, float outHeight, float maxEdge, float minEdge) {
        if (outWidth <= 0 || outHeight <= 0) {
            return new ImageSize((int) minEdge, (int) minEdge);
        }
        float width = outWidth;
        float height = outHeight;
        float longEdge = Math.max(width, height);
        float shortEdge = Math.min(width, height);
        if (longEdge > maxEdge) {
            float scale = maxEdge / longEdge;
            width *= scale;
            height *= scale;
            shortEdge *= scale;
        }
        if (shortEdge < minEdge) {
            float scale = minEdge / shortEdge;
            width = Math.min(width * scale, maxEdge);
            height = Math.min(height * scale, maxEdge);
        }
        return new ImageSize((int) width, (int) height);
    }
}
