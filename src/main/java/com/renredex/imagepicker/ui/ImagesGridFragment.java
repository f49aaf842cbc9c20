/*
 * Shows the device's pictures in a three-column grid and turns a cell tap or a camera result into
 * a finished pick. onCreateView builds the RecyclerView and its adapter over the shared images
 * list. loadImages then reads the media store on a worker thread and posts the rows back to the
 * main thread, where images is replaced and the adapter refreshed. The adapter is given this
 * fragment, so it can reach the click listener and the image loader through the two getters. Every
 * finished pick goes through complete, which hands a copy of the list to the picker and closes the
 * activity.
 */
package com.renredex.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pelvonor.chat.R;
import com.pelvonor.common.log.Log;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.ImagePresenter;
import com.renredex.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid of the device's pictures, newest first, read from the media store off the main thread. A
 * tap on a picture picks it (single mode, cropped in crop mode) or ticks its box (multi mode); the
 * camera cell's photo is picked as soon as it is taken.
 */
public class ImagesGridFragment extends Fragment {

    private static final String TAG = "ImagesGridFragment";
    /**
     * Only results with this request code are handled in onActivityResult; all others are ignored.
     */
    private static final int REQUEST_CAMERA = 1431;
    private static final int COLUMNS = 3;

    private final AndroidImagePicker picker = AndroidImagePicker.getInstance();
    private final ImagePresenter imgLoader = new ImagePresenter();
    /**
     * Touched only on the main thread: the loader thread fills its own list and hands it over by
     * posting.
     */
    private final List<ImageItem> images = new ArrayList<>();
    private RecyclerView recyclerView;
    private ImageRecyclerAdapter adapter;

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Adapter positions count the leading camera and private-photo cells, so they are
            // subtracted to reach the picture. With both cells shown, position 5 is images index
            // 3, and a tap on a leading cell gives a negative index and is ignored here.
            int index = position - leadingCells();
            if (index < 0 || index >= images.size()) {
                return;
            }
            if (picker.getSelectMode() == AndroidImagePicker.SELECT_MODE_MULTI) {
                // A tap on the picture is a tap on its box, limit check included.
                RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
                // The holder is null when the cell is not laid out; the tap then does nothing.
                if (vh instanceof ImageRecyclerAdapter.ViewHolderOther) {
                    ((ImageRecyclerAdapter.ViewHolderOther) vh).cbSelected.performClick();
                }
            } else {
                complete(Collections.singletonList(images.get(index)));
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v_imagepicker_grid, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.v_picker_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        adapter = new ImageRecyclerAdapter(this, images);
        recyclerView.setAdapter(adapter);
        loadImages();
        return view;
    }

    public AdapterView.OnItemClickListener getmOnItemClickListener() {
        return mOnItemClickListener;
    }

    public ImagePresenter getImgLoader() {
        return imgLoader;
    }

    private int leadingCells() {
        return (picker.isShouldShowCamera() ? 1 : 0) + (picker.isShouldShowPrivatePhoto() ? 1 : 0);
    }

    private void loadImages() {
        // The application context is used so the worker thread does not hold on to the activity.
        final android.content.Context context = getContext().getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageItem> list = new ArrayList<>();
                String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
                try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                    // query may return null; the loop then ends at once and an empty list is still
                    // posted.
                    while (c != null && c.moveToNext()) {
                        String path = c.getString(0);
                        if (path != null) {
                            list.add(new ImageItem(path, c.getString(1), c.getLong(2)));
                        }
                    }
                } catch (RuntimeException e) {
                    // No storage permission, or no media store: the grid stays empty.
                    Log.e(TAG, "cannot read pictures: " + e);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // adapter is null once the view is destroyed, so a late result is dropped
                        // instead of reaching a dead view.
                        if (adapter != null) {
                            images.clear();
                            images.addAll(list);
                            adapter.refreshData(images);
                        }
                    }
                });
            }
        }, "image-picker-load").start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        String path = picker.getCurrentPhotoPath();
        // A cancelled capture or a lost path goes to discardCurrentPhoto and picks nothing.
        if (resultCode != Activity.RESULT_OK || path == null) {
            picker.discardCurrentPhoto(getContext());
            return;
        }
        // Adds the new photo to the media store; the pick goes ahead without waiting for the scan.
        MediaScannerConnection.scanFile(getContext(), new String[]{path}, null, null);
        File file = new File(path);
        // lastModified is in milliseconds and is divided down to seconds to match DATE_ADDED, so
        // 2500 ms gives 2. A missing file gives 0.
        complete(Collections.singletonList(new ImageItem(path, file.getName(), file.lastModified() / 1000)));
    }

    private void complete(List<ImageItem> items) {
        // Copied into an ArrayList because singletonList cannot be changed. The null second
        // argument means no private photo ids.
        picker.notifyImagePickComplete(new ArrayList<>(items), null);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view goes so that pending loader posts skip the refresh; the images
        // list itself is kept.
        adapter = null;
        super.onDestroyView();
    }
}
