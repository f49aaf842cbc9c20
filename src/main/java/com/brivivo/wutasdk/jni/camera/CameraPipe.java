/*
 * Writes camera settings into the int buffer inherited from PipeBase; CameraConfig then submits
 * that buffer to native code.
 */
package com.brivivo.wutasdk.jni.camera;

import java.nio.Buffer;

import com.brivivo.wutasdk.jni.pipe.PipeBase;
import com.brivivo.wutasdk.util.Logger;

public final class CameraPipe extends PipeBase {

    /**
     * Fills the block right away with 1x1 sizes, rotation 0, no mirroring and enabled set, so it
     * holds valid values before any real configuration.
     */
    public CameraPipe() {
        super(20);

        setParams(
                true,
                1, 1,
                1, 1,
                0,
                false,
                false, true
        );
    }

    public final void setParams(
            boolean front,
            int preview_width,
            int preview_height,
            int picture_width,
            int picture_height,
            int rotation,
            boolean x_mirror,
            boolean y_mirror,
            boolean enabled
    ) {

        ((Buffer) data).position(0);

        final int type;
        if (front) {
            type = 1;
        } else {
            type = 0;
        }

        // The position is reset to 0 first, so each call overwrites the same ten slots in this
        // fixed order: a leading 1, facing type (1 front, 0 back), preview width and height,
        // picture width and height, rotation, x mirror, y mirror, enabled. Reordering these puts
        // changes what the native side reads at each index.
        data.put(1);
        data.put(type);

        data.put(preview_width);
        data.put(preview_height);

        data.put(picture_width);
        data.put(picture_height);

        data.put(rotation);

        data.put(x_mirror ? 1 : 0);
        data.put(y_mirror ? 1 : 0);

        data.put(enabled ? 1 : 0);

        Logger.logTagged("CameraPipe: ", "rotation: " + rotation);
    }

}
