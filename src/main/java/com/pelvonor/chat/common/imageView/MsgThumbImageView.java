/*
 * Shows chat message thumbnails clipped to the shape of an optional mask drawable, such as a
 * bubble outline. onDraw stacks two canvas layers: the mask goes into the first, and the image is
 * drawn into a second layer that is composited with SRC_IN, so only image pixels inside the mask
 * stay. loadAsPath first shows a default image with the mask, then loads the real image
 * asynchronously. The view tag and loadingTag work together so that a result for a message the
 * view no longer shows is dropped, and a reload is skipped when the same message is already
 * displayed.
 */
package com.pelvonor.chat.common.imageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvonor.chat.R;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.ImageSize;
import com.pelvonor.common.image.LoadImgListener;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 聊天消息ImageView
 * <p>
 * 支持遮罩滤镜，用于支持气泡遮罩
 * <p/>
 */
public class MsgThumbImageView extends AppCompatImageView {

    /**
     * One paint is shared by all instances. SRC_IN keeps source pixels only where the destination,
     * here the mask, has alpha.
     */
    private static final Paint paintMask = createMaskPaint(); // 遮罩画刷

    private Context context;

    private Drawable mask; // 遮罩

    /**
     * Holds the tag of the most recent request; the async callbacks compare against it and drop
     * results for older requests.
     */
    private String loadingTag; // 当前应显示的消息

    public MsgThumbImageView(Context context) {
        super(context);
        this.context = context;
    }

    public MsgThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MsgThumbImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    // 图片遮罩画刷
    private final static Paint createMaskPaint() {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        return paint;
    }

    /**
     * 将遮罩图作为masker画在imageView画布上，此后，再将imageView的源图画上，此时的相交部分
     * 由于图形相交的规则（PorterDuff.Mode.SRC_IN），则仅保留了遮罩形状。
     */
    @Override
    protected void onDraw(Canvas canvas) {

        try {
            // With no mask the image is drawn plainly, with no extra layers.
            if (mask != null) {
                final int w = getWidth();
                final int h = getHeight();

                // 遮罩画布
                canvas.saveLayer(0, 0, w, h, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

                // 画上遮罩
                if (mask != null) {
                    // The mask is stretched to the whole view, so its shape scales with the view
                    // size.
                    mask.setBounds(0, 0, w, h);
                    mask.draw(canvas); // masker
                }

                // 混合模式
                canvas.saveLayer(0, 0, w, h, paintMask, Canvas.MATRIX_SAVE_FLAG
                        | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

                // The image lands in the SRC_IN layer, not on the mask directly; blending happens
                // when that layer is restored.
                super.onDraw(canvas);

                // The first restore composites the image layer onto the mask layer, cutting it to
                // the mask shape; the second puts the result on the view. Both restores must
                // follow the two saveLayer calls in this order.
                canvas.restore();
                canvas.restore();
            } else {
                super.onDraw(canvas);
            }

        } catch (Exception e) {
            // Any exception while drawing is caught and only this fixed message is printed,
            // whatever the actual cause.
            System.out.println("MyImageView  -> onDraw() Canvas: trying to use a recycled bitmap");
        }
    }

    @Override
    public boolean isOpaque() {
        // Outside the mask shape the view is transparent, so it must not claim to be opaque.
        return false;
    }

    /**
     * Receives the loaded bitmap's size as {width, height}.
     */
    public interface Callback {
        void success(int[] data);
    }

    /**
     * 加载本地消息资源（图片）
     *
     * @param path      图片路径
     * @param tag       某条消息
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @param maskResId 遮罩资源
     * @param callback  回调
     */
    public void loadAsPath(final String path, final String tag, int maxWidth, int maxHeight, final int maskResId, final Callback callback) {
        // An empty path clears both tags, so a later call with a real path always loads.
        if (TextUtils.isEmpty(path)) {
            setTag(null);
            loadingTag = null;
            loadAsResource(R.drawable.nim_image_default, maskResId);
        } else {
            // loadingTag is updated even when the reload below is skipped, so pending callbacks
            // for other tags will discard their results.
            loadingTag = tag;

            // The tag records which message the shown image belongs to. A matching tag skips the
            // reload. Otherwise the tag is cleared and the default image with the mask is shown
            // while the real image loads.
            if (getTag() == null || !getTag().equals(tag)) {

                setTag(null);
                loadAsResource(R.drawable.nim_image_default, maskResId);

                ImageSize targetSize = new ImageSize(maxWidth, maxHeight);
                OtherUtils.loadImage(context, path, targetSize, new LoadImgListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The view may have been rebound to another message while loading; a stale
                        // result is ignored.
                        if (!TextUtils.equals(tag, loadingTag)) {
                            return;
                        }
                        try {
                            // A URI containing ".gif" is played as an animation from its
                            // disk-cache file; without that file the decoded bitmap is shown as a
                            // still image.
                            File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
                            if (imageUri.contains(".gif") && file != null && file.exists()) {
                                GifDrawable gifDrawable = new GifDrawable(file);
                                setImageDrawable(gifDrawable);
                                gifDrawable.start();
                            } else {
                                setImageBitmap(loadedImage);
                            }
                            // The size reported comes from loadedImage even when a GIF drawable is
                            // shown.
                            if (callback != null) {
                                int[] bounds = new int[2];
                                bounds[0] = loadedImage.getWidth();
                                bounds[1] = loadedImage.getHeight();
                                callback.success(bounds);
                            }
                            // The tag is set only after success, so a failed or cancelled load
                            // leaves it null and the next call reloads.
                            setTag(tag);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if (!TextUtils.equals(tag, loadingTag)) {
                            return;
                        }
                        // A cancelled load that is still current restarts from the beginning,
                        // including showing the default image again.
                        loadAsPath(path, tag, maxWidth, maxHeight, maskResId, callback);
                    }

                });

            }

        }

    }

    /**
     * 加载资源（图片）
     *
     * @param imgResId 图片资源ID
     * @param maskResId 遮罩资源ID
     */
    public void loadAsResource(int imgResId, final int maskResId) {
        // The mask is replaced before the image, so the redraw that follows uses both new values.
        setBlendDrawable(maskResId);
        setImageResource(imgResId);
    }

    private void setBlendDrawable(final int maskResId) {
        // A mask id of 0 turns masking off; onDraw then draws the image plainly.
        mask = maskResId != 0 ? getResources().getDrawable(maskResId) : null;
    }

}
