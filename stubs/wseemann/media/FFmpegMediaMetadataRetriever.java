// Stand-in for FFmpegMediaMetadataRetriever (wseemann.media), whose native FFmpeg libraries do not
// load on this machine's JVM. It reads the mp4 file through the served pure-Java jcodec: duration,
// file size, video width, height and rotation from the file's boxes, and the frame at an asked
// time decoded from its H.264 track into a Bitmap.
package wseemann.media;

import android.graphics.Bitmap;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.io.IOException;

public class FFmpegMediaMetadataRetriever {

    /** Milliseconds. */
    public static final String METADATA_KEY_DURATION = "duration";
    /** Bytes. */
    public static final String METADATA_KEY_FILESIZE = "filesize";
    private static final String METADATA_KEY_VIDEO_WIDTH = "video_width";
    private static final String METADATA_KEY_VIDEO_HEIGHT = "video_height";
    /** Degrees the video is turned when shown: 0, 90, 180 or 270. */
    private static final String METADATA_KEY_VIDEO_ROTATION = "rotate";

    /** The frame at the asked time itself, not the key frame nearest to it. */
    public static final int OPTION_CLOSEST = 3;

    private File file;
    private FileChannelWrapper channel;
    private FrameGrab grab;
    private DemuxerTrackMeta meta;

    /**
     * Opens the video file at path. A missing file or one that is not an mp4 with a video track
     * throws IllegalArgumentException.
     */
    public void setDataSource(String path) throws IllegalArgumentException {
        release();
        File source = new File(path);
        try {
            channel = NIOUtils.readableChannel(source);
            grab = FrameGrab.createFrameGrab(channel);
            meta = grab.getVideoTrack().getMeta();
            file = source;
        } catch (IOException | JCodecException | RuntimeException e) {
            release();
            throw new IllegalArgumentException("cannot read video " + path + ": " + e);
        }
    }

    /**
     * The value of key as text, or null for a key the file does not tell or before a source is set.
     */
    public String extractMetadata(String key) {
        if (meta == null || key == null) {
            return null;
        }
        switch (key) {
            case METADATA_KEY_DURATION:
                return String.valueOf(Math.round(meta.getTotalDuration() * 1000));
            case METADATA_KEY_FILESIZE:
                return String.valueOf(file.length());
            case METADATA_KEY_VIDEO_WIDTH:
                return String.valueOf(meta.getVideoCodecMeta().getSize().getWidth());
            case METADATA_KEY_VIDEO_HEIGHT:
                return String.valueOf(meta.getVideoCodecMeta().getSize().getHeight());
            case METADATA_KEY_VIDEO_ROTATION:
                return String.valueOf(rotation(meta.getOrientation()));
            default:
                return null;
        }
    }

    private static int rotation(DemuxerTrackMeta.Orientation orientation) {
        if (orientation == null) {
            return 0;
        }
        switch (orientation) {
            case D_90:
                return 90;
            case D_180:
                return 180;
            case D_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The frame shown at timeUs (microseconds), unrotated, decoded from the preceding key frame on;
     * null past the end or when the track cannot be decoded.
     */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        if (grab == null) {
            return null;
        }
        try {
            Picture picture = grab.seekToSecondPrecise(timeUs / 1000000.0).getNativeFrame();
            return picture == null ? null : toBitmap(picture);
        } catch (IOException | JCodecException | RuntimeException e) {
            return null;
        }
    }

    /** The picture's visible (cropped) part as an ARGB_8888 Bitmap. */
    private static Bitmap toBitmap(Picture picture) {
        Picture rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
        int width = picture.getCroppedWidth();
        int height = picture.getCroppedHeight();
        byte[] data = rgb.getPlaneData(0);
        int[] colors = new int[width * height];
        for (int y = 0; y < height; y++) {
            int row = ((y + picture.getStartY()) * rgb.getWidth() + picture.getStartX()) * 3;
            for (int x = 0; x < width; x++) {
                int i = row + x * 3;
                // jcodec keeps each 8-bit sample less 128
                colors[y * width + x] = 0xff000000 | (data[i] + 128) << 16 | (data[i + 1] + 128) << 8 | (data[i + 2] + 128);
            }
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Closes the file; the retriever may be given another source after. */
    public void release() {
        NIOUtils.closeQuietly(channel);
        channel = null;
        grab = null;
        meta = null;
        file = null;
    }
}
