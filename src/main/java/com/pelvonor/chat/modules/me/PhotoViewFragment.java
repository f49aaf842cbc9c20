/*
 * Shows one image by URL with a looping loading animation until the load completes. The loader
 * always fills the PhotoView. If the URL contains ".gif" or "gif_" and the file is in the
 * Universal Image Loader disk cache, the cached file is decoded into a GifDrawable and shown in
 * the GifImageView instead. Tapping either view asks the host PhotoViewerActivity to toggle its
 * top bar. newInstance also records the latest instance and its arguments in static fields, which
 * the viewer clears through reset.
 */
package com.pelvonor.chat.modules.me;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.ImageLoader;
import com.pelvonor.common.image.ImageLoaderUtil;
import com.pelvonor.common.image.LoadImgListener;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class PhotoViewFragment extends BaseFragment implements View.OnClickListener {

    private String mImageUrl;

    private PhotoView mIv;
    private GifImageView iv_GifImageView;
    private ImageView loading_img;
    private LinearLayout loading_layout;

    /**
     * Each newInstance call overwrites both fields, so they refer only to the most recently
     * created fragment until reset sets the instance to null.
     */
    private static Bundle sBundle;
    private static PhotoViewFragment sPhotoViewFragment;


    public static PhotoViewFragment newInstance(String ImageUrl) {
        sPhotoViewFragment = new PhotoViewFragment();
        sBundle = new Bundle();
        sBundle.putString("ImageUrl", ImageUrl);
        sPhotoViewFragment.setArguments(sBundle);
        return sPhotoViewFragment;
    }

    public static void reset() {
        sPhotoViewFragment = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Left null when the fragment was created without arguments.
        mImageUrl = getArguments() != null ? getArguments().getString("ImageUrl") : null;
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and reused on later onCreateView calls. It must be detached
        // from any previous parent before returning, because adding a view that already has a
        // parent throws IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_photo_view, container, false);
            mIv = (PhotoView) rootView.findViewById(R.id.iv_photoview);
            iv_GifImageView = (GifImageView) rootView.findViewById(R.id.iv_GifImageView);
            loading_img = (ImageView) rootView.findViewById(R.id.loading_img);
            loading_layout = (LinearLayout) rootView.findViewById(R.id.loading);
            mIv.setOnClickListener(this);
            iv_GifImageView.setOnClickListener(this);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every view creation, so each time the view returns the animation restarts and
        // the image loads again.
        loading_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.loading_img_anim));
        ((AnimationDrawable) loading_img.getDrawable()).start();

        loading_layout.setVisibility(View.VISIBLE);
        mIv.setVisibility(View.GONE);
        iv_GifImageView.setVisibility(View.GONE);

        // imgView(mIv) makes the loader fill the PhotoView; the GIF path below only swaps which
        // view is visible.
        ImageLoader imageLoader = new ImageLoader.Builder().url(OtherUtils.getFileUrl(mImageUrl)).
                loadImgListener(new LoadImgListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        try {
                            // The cache lookup can return null or a missing file; either case
                            // falls back to the static PhotoView.
                            File file = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().get(imageUri);

                            if ((imageUri.contains(".gif") || imageUri.contains("gif_")) && file != null && file.exists()) {
                                // Decoding reads the whole cached file; a decode failure raises
                                // IOException, handled below.
                                GifDrawable gifDrawable = new GifDrawable(file);
                                iv_GifImageView.setImageDrawable(gifDrawable);
                                gifDrawable.start();

                                mIv.setVisibility(View.GONE);
                                iv_GifImageView.setVisibility(View.VISIBLE);
                            } else {
                                mIv.setVisibility(View.VISIBLE);
                                iv_GifImageView.setVisibility(View.GONE);
                            }

                            ((AnimationDrawable) loading_img.getDrawable()).stop();
                            loading_layout.setVisibility(View.GONE);
                        } catch (IOException e) {
                            e.printStackTrace();
                            mIv.setVisibility(View.VISIBLE);
                            iv_GifImageView.setVisibility(View.GONE);
                            ((AnimationDrawable) loading_img.getDrawable()).stop();
                            loading_layout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                }).imgView(mIv).build();
        ImageLoaderUtil.getInstance().loadImage(getContext(), imageLoader);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_photoview:
            case R.id.iv_GifImageView:
                ((PhotoViewerActivity) getActivity()).setTopTitleVisiable();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
