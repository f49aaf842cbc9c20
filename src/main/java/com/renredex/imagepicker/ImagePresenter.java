package com.renredex.imagepicker;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Puts a local picture or video frame into a grid cell, scaled and cropped to the cell.
 */
public class ImagePresenter {

    /**
     * @param size the edge to load at in px, or 0 for the view's own size
     */
    public void onPresentImage(ImageView imageView, String path, int size) {
        if (imageView == null || path == null) {
            return;
        }
        if (size > 0) {
            Glide.with(imageView.getContext()).load(Uri.fromFile(new File(path))).override(size, size).centerCrop().into(imageView);
        } else {
            Glide.with(imageView.getContext()).load(Uri.fromFile(new File(path))).centerCrop().into(imageView);
        }
    }
}
