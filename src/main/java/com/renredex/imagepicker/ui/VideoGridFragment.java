/*
 * Shows the device's videos in a three-column grid and finishes the pick with the tapped one.
 * onCreateView sets up the RecyclerView and its adapter over the videos list. loadVideos queries
 * the media store on a worker thread, then posts the rows to the main thread to replace the list
 * and refresh the adapter. Rows are VideoItem objects held as ImageItem, so a video pick goes
 * through the same picker call as a picture.
 */
package com.renredex.imagepicker.ui;

import android.database.Cursor;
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
import com.renredex.imagepicker.bean.VideoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid of the device's videos, newest first, with their lengths, read from the media store off
 * the main thread. A tap picks that video.
 */
public class VideoGridFragment extends Fragment {

    private static final String TAG = "VideoGridFragment";
    private static final int COLUMNS = 3;

    private final AndroidImagePicker picker = AndroidImagePicker.getInstance();
    private final ImagePresenter imgLoader = new ImagePresenter();
    /**
     * Changed only on the main thread, inside the runnable posted by loadVideos.
     */
    private final List<ImageItem> videos = new ArrayList<>();
    private VideoRecyclerAdapter adapter;

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions map straight onto videos because there are no leading cells; out-of-range
            // positions are ignored.
            if (position < 0 || position >= videos.size()) {
                return;
            }
            // Copied into a mutable ArrayList; the activity then closes, because a single tap ends
            // the pick.
            picker.notifyImagePickComplete(new ArrayList<>(Collections.singletonList(videos.get(position))), null);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v_imagepicker_grid, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.v_picker_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        adapter = new VideoRecyclerAdapter(this, videos);
        recyclerView.setAdapter(adapter);
        loadVideos();
        return view;
    }

    public AdapterView.OnItemClickListener getmOnItemClickListener() {
        return mOnItemClickListener;
    }

    public ImagePresenter getImgLoader() {
        return imgLoader;
    }

    private void loadVideos() {
        // The application context keeps the worker thread from holding the activity.
        final android.content.Context context = getContext().getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageItem> list = new ArrayList<>();
                String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION};
                try (Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
                    // A null cursor ends the loop at once; try-with-resources closes the cursor
                    // otherwise.
                    while (c != null && c.moveToNext()) {
                        String path = c.getString(0);
                        if (path != null) {
                            // Columns are read in projection order: path, name, date added in
                            // seconds, and duration. Rows without a path are skipped.
                            list.add(new VideoItem(path, c.getString(1), c.getLong(2), c.getLong(3)));
                        }
                    }
                } catch (RuntimeException e) {
                    // With no permission or no media store, an empty list is still posted, so the
                    // grid stays empty.
                    Log.e(TAG, "cannot read videos: " + e);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null adapter means the view was destroyed before the query finished,
                        // so the rows are dropped.
                        if (adapter != null) {
                            videos.clear();
                            videos.addAll(list);
                            adapter.refreshData(videos);
                        }
                    }
                });
            }
        }, "video-picker-load").start();
    }

    @Override
    public void onDestroyView() {
        // Cleared so that a loader post arriving after this point skips the refresh.
        adapter = null;
        super.onDestroyView();
    }
}
