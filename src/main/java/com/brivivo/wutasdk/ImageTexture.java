/*
 * Loads one image from assets, app-internal storage or an external path into a GL texture in two
 * stages. load decodes a bitmap and marks it DECODED; uploadPending turns that bitmap, or a fresh
 * decode if nothing was loaded, into a texture and marks it READY. The uri prefix chooses the
 * decoder. A failed decode or upload still ends in READY with textureId -1 and a 0x0 size, so the
 * image is not retried.
 */
package com.brivivo.wutasdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivivo.wutasdk.util.GlTextureUtil;
import com.brivivo.wutasdk.util.Logger;
import com.brivivo.wutasdk.util.Size;

import java.io.InputStream;

public final class ImageTexture {

    /**
     * WuTa Image:
     * assets, internal, external image file format support!
     */

    private int loadState = LoadState.UNLOADED;
    public final Size imageSize = new Size();
    public final String uri;

    public int textureId = -1;
    private Bitmap bitmap = null;

    ImageTexture(String url) {
        if (url.startsWith("assets://") || url.startsWith("infile://") || url.startsWith("exfile://")) {
            uri = url;
        } else {
            uri = "exfile://" + url;
        }
    }

    /**
     * Drops a decoded but not yet uploaded bitmap and returns to UNLOADED so load decodes again; a
     * READY image keeps its textureId.
     */
    public final void release() {
        if (loadState == LoadState.DECODED) {
            loadState = LoadState.UNLOADED;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    final void load(Context ctx) {
        // Only an UNLOADED image is decoded, so repeat calls do not decode twice.
        if (loadState == LoadState.UNLOADED) {
            loadState = LoadState.DECODED;
            bitmap = decodeBitmap(ctx);
        }
    }

    public final void uploadPending(Context ctx) {
        if (ctx == null) {
            return;
        }
        // From UNLOADED the decode and upload happen in one call; from DECODED the stored bitmap
        // is handed over and the field cleared; a READY image is left as is.
        if (loadState == LoadState.UNLOADED) {
            uploadBitmap(decodeBitmap(ctx));
        } else if (loadState == LoadState.DECODED) {
            uploadBitmap(bitmap);
            bitmap = null;
        }
    }

    @Override
    public final boolean equals(Object targetURL) {
        boolean isEqueal = false;
        if (targetURL != null) {
            if (targetURL instanceof  String) {
                isEqueal = targetURL.equals(uri);
            } else if (targetURL instanceof  ImageTexture) {
                if (((ImageTexture) targetURL).uri.equals(uri)) {
                    isEqueal = true;
                }
            }
        }
        return isEqueal;
    }
    
    private static Bitmap decodeAssetBitmap(Context ctx, String assetPath) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = ctx.getAssets().open(assetPath);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return bitmap;
    }

    private static Bitmap decodeFileBitmap(String filePath) {
        Bitmap bitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // External files are decoded as ARGB_8888, while asset and internal decodes use
            // BitmapFactory defaults.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    private static Bitmap decodeInternalBitmap(Context ctx, String filePath) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = ctx.openFileInput(filePath);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return bitmap;
    }

    private void uploadBitmap(Bitmap b) {
        if (b == null) {
            resetTexture();
        } else {
            imageSize.set(b.getWidth(), b.getHeight());
            try {
                // The size is recorded before the upload, and resetTexture puts it back to 0x0 if
                // createTexture throws.
                this.textureId = GlTextureUtil.createTexture(b, -1, true);
            } catch (Exception e) {
                e.printStackTrace();
                resetTexture();
                return;
            }
            loadState = LoadState.READY;
        }
    }

    private void resetTexture() {
        imageSize.set(0, 0);
        textureId = -1;
        // Marking READY on failure stops uploadPending from decoding the image again.
        loadState = LoadState.READY;
        bitmap = null;
        Logger.log("Loading Image Texture Failed: " + this.uri);
    }

    private Bitmap decodeBitmap(Context ctx) {
        Bitmap bitmap;

        if (this.uri.startsWith("assets://")) {
            bitmap = decodeAssetBitmap(ctx,this.uri.replace("assets://", ""));
        } else if (this.uri.startsWith("infile://")) {
            bitmap = decodeInternalBitmap(ctx,this.uri.replace("infile://", ""));
        } else {
            bitmap = decodeFileBitmap(this.uri.replace("exfile://", ""));
        }

        return bitmap;
    }
}
