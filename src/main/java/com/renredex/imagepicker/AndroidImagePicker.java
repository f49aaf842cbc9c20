package com.renredex.imagepicker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.common.log.Log;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.ui.activity.ImagesGridActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's picker of pictures and videos from the device's media store. A pick is started with
 * pickMulti, pickSingleVideo or pickAndCrop, which open ImagesGridActivity; what the user picks
 * goes to the listener given with that call, once. Selection state lives here while a pick runs,
 * keyed by grid position. Select mode 1 is multi-select (pick boxes and a done button), 0 picks
 * the first cell tapped.
 */
public class AndroidImagePicker {

    private static final String TAG = "AndroidImagePicker";

    public static final int SELECT_MODE_SINGLE = 0;
    public static final int SELECT_MODE_MULTI = 1;

    private static AndroidImagePicker instance;

    private int selectMode = SELECT_MODE_MULTI;
    private int selectLimit = 9;
    private boolean shouldShowCamera;
    private boolean shouldShowPrivatePhoto;
    private boolean videoMode;
    private boolean cropMode;
    private int cropSize;
    private String currentPhotoPath;
    private Uri currentPhotoUri;

    private final Map<Integer, ImageItem> selected = new LinkedHashMap<>();
    private OnImagePickCompleteListener pickCompleteListener;
    private OnImageCropCompleteListener cropCompleteListener;
    private OnSelectionChangedListener selectionChangedListener;

    public static synchronized AndroidImagePicker getInstance() {
        if (instance == null) {
            instance = new AndroidImagePicker();
        }
        return instance;
    }

    // ---- starting a pick ----

    /**
     * Up to getSelectLimit() pictures, ticked in the grid and handed over with the done button.
     * Set the limit and the private-photo cell (setSelectLimit, setShouldShowPrivatePhoto) first.
     *
     * @param showCamera a first cell that takes a new photo, which is then picked alone
     */
    public void pickMulti(Activity activity, boolean showCamera, OnImagePickCompleteListener listener) {
        reset();
        this.selectMode = SELECT_MODE_MULTI;
        this.shouldShowCamera = showCamera;
        this.pickCompleteListener = listener;
        open(activity);
    }

    /**
     * One video; the tapped video comes back as a one-item list of VideoItem.
     */
    public void pickSingleVideo(Activity activity, OnImagePickCompleteListener listener) {
        reset();
        this.shouldShowPrivatePhoto = false;
        this.videoMode = true;
        this.selectMode = SELECT_MODE_SINGLE;
        this.selectLimit = 1;
        this.pickCompleteListener = listener;
        open(activity);
    }

    /**
     * One picture, cut to a centred square at most cropSize px a side and handed over as a bitmap.
     */
    public void pickAndCrop(Activity activity, boolean showCamera, int cropSize, OnImageCropCompleteListener listener) {
        reset();
        this.shouldShowPrivatePhoto = false;
        this.cropMode = true;
        this.cropSize = cropSize;
        this.selectMode = SELECT_MODE_SINGLE;
        this.selectLimit = 1;
        this.shouldShowCamera = showCamera;
        this.cropCompleteListener = listener;
        open(activity);
    }

    public void removeOnImageCropCompleteListener(OnImageCropCompleteListener listener) {
        if (cropCompleteListener == listener) {
            cropCompleteListener = null;
        }
    }

    private void reset() {
        selected.clear();
        videoMode = false;
        cropMode = false;
        shouldShowCamera = false;
        pickCompleteListener = null;
        cropCompleteListener = null;
    }

    private void open(Activity activity) {
        activity.startActivity(new Intent(activity, ImagesGridActivity.class));
    }

    // ---- state read by the grid ----

    public int getSelectMode() {
        return selectMode;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    /**
     * Most pictures pickMulti lets the user tick (at least 1).
     */
    public void setSelectLimit(int selectLimit) {
        this.selectLimit = Math.max(1, selectLimit);
    }

    public boolean isShouldShowCamera() {
        return shouldShowCamera;
    }

    public boolean isShouldShowPrivatePhoto() {
        return shouldShowPrivatePhoto;
    }

    /**
     * Whether pickMulti's grid offers a cell that picks from the user's private photos on the
     * server (those come back as remote photos).
     */
    public void setShouldShowPrivatePhoto(boolean shouldShowPrivatePhoto) {
        this.shouldShowPrivatePhoto = shouldShowPrivatePhoto;
    }

    public boolean isVideoMode() {
        return videoMode;
    }

    // ---- selection ----

    public int getSelectImageCount() {
        return selected.size();
    }

    public boolean isSelect(int position, ImageItem item) {
        ImageItem s = selected.get(position);
        return s != null && item != null && s.path != null && s.path.equals(item.path);
    }

    public void addSelectedImageItem(int position, ImageItem item) {
        selected.put(position, item);
        notifySelectionChanged();
    }

    public void deleteSelectedImageItem(int position, ImageItem item) {
        if (isSelect(position, item)) {
            selected.remove(position);
            notifySelectionChanged();
        }
    }

    /**
     * The picked items, in the order they were picked.
     */
    public List<ImageItem> getSelectedImages() {
        return new ArrayList<>(selected.values());
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionChangedListener = listener;
    }

    private void notifySelectionChanged() {
        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(selected.size(), selectLimit);
        }
    }

    // ---- camera ----

    /**
     * Opens the camera to take a photo into a new media-store picture; the result comes back to
     * the fragment with requestCode, and the picture's path is then getCurrentPhotoPath().
     */
    public void takePicture(Fragment fragment, int requestCode) throws IOException {
        Intent intent = cameraIntent(fragment.getContext());
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * As takePicture(Fragment, int), with the result going to the activity.
     */
    public void takePicture(Activity activity, int requestCode) throws IOException {
        Intent intent = cameraIntent(activity);
        activity.startActivityForResult(intent, requestCode);
    }

    private Intent cameraIntent(Context context) throws IOException {
        if (context == null) {
            throw new IOException("no context to take a picture from");
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new IOException("no camera app");
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + stamp + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new IOException("cannot make a new picture in the media store");
        }
        currentPhotoUri = uri;
        currentPhotoPath = queryPath(resolver, uri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static String queryPath(ContentResolver resolver, Uri uri) {
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot read the new picture's path: " + e);
        }
        return null;
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    /**
     * The camera came back without a picture: the empty media-store entry made for it goes.
     */
    public void discardCurrentPhoto(Context context) {
        if (currentPhotoUri != null) {
            try {
                context.getContentResolver().delete(currentPhotoUri, null, null);
            } catch (RuntimeException e) {
                Log.e(TAG, "cannot drop the unused picture: " + e);
            }
        }
        currentPhotoUri = null;
        currentPhotoPath = null;
    }

    // ---- ending a pick ----

    /**
     * Hands the picked items (and private photos, by id) to the pick's listener, once; in crop
     * mode the first item is cropped and handed to the crop listener instead.
     */
    public void notifyImagePickComplete(List<ImageItem> items, int[] remotePhotoIds) {
        if (cropMode) {
            if (items != null && !items.isEmpty()) {
                cropAndNotify(items.get(0).path);
            }
            return;
        }
        List<Photo> remotePhotos = new ArrayList<>();
        if (remotePhotoIds != null) {
            for (int id : remotePhotoIds) {
                JSONObject json = new JSONObject();
                json.put("id", id);
                remotePhotos.add(json.toJavaObject(Photo.class));
            }
        }
        OnImagePickCompleteListener listener = pickCompleteListener;
        pickCompleteListener = null;
        selected.clear();
        if (listener != null) {
            listener.onImagePickComplete(items != null ? items : new ArrayList<ImageItem>(), remotePhotos);
        }
    }

    private void cropAndNotify(final String path) {
        final OnImageCropCompleteListener listener = cropCompleteListener;
        final int size = cropSize;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = cropSquare(path, size);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && listener != null && listener == cropCompleteListener) {
                            listener.onImageCropComplete(bitmap, 1.0f);
                        }
                    }
                });
            }
        }, "image-crop").start();
    }

    /**
     * The largest centred square of the picture, upright, scaled down to at most size px a side.
     */
    static Bitmap cropSquare(String path, int size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int edge = Math.min(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (size > 0 && edge / (opts.inSampleSize * 2) >= size) {
            opts.inSampleSize *= 2;
        }
        Bitmap full = BitmapFactory.decodeFile(path, opts);
        if (full == null) {
            return null;
        }
        int side = Math.min(full.getWidth(), full.getHeight());
        Matrix matrix = new Matrix();
        if (size > 0 && side > size) {
            float scale = (float) size / side;
            matrix.postScale(scale, scale);
        }
        matrix.postRotate(exifRotation(path));
        Bitmap square = Bitmap.createBitmap(full, (full.getWidth() - side) / 2, (full.getHeight() - side) / 2, side, side, matrix, true);
        if (square != full) {
            full.recycle();
        }
        return square;
    }

    private static int exifRotation(String path) {
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (o) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public interface OnImagePickCompleteListener {
        /**
         * @param items         the device pictures or videos picked
         * @param remote_photos the user's private photos picked instead (only their ids are set)
         */
        void onImagePickComplete(List<ImageItem> items, List<Photo> remote_photos);
    }

    public interface OnImageCropCompleteListener {
        /**
         * @param ratio width to height of the crop (1 for the square)
         */
        void onImageCropComplete(Bitmap bmp, float ratio);
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int count, int limit);
    }
}
