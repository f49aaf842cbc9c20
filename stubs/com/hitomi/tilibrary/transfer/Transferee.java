// Stand-in for com.hitomi.tilibrary.transfer.Transferee (Transferee library, not served here): a
// full-screen viewer of a TransferConfig's image list, opened at its index: a Dialog with a ViewPager
// of zoomable image views. Each page shows its row's thumbnail while the full image loads through
// Universal Image Loader (with the progress pie), a tap closes the viewer and a long press goes to
// the config's long-click listener.
package com.hitomi.tilibrary.transfer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows a TransferConfig's URLs in a full-screen black Dialog that holds a ViewPager of
 * PhotoViews. apply must come before show, which otherwise throws, and getDefault returns a new
 * instance on each call. show initialises Universal Image Loader with its default configuration
 * when it is not yet set up. It clamps the start index into the list (7 with 5 URLs opens at 4, an
 * empty list at 0) and loads that page after the dialog is up. Each page starts with a copy of the
 * on-screen row's thumbnail, and its full image loads once: the loaded set blocks repeats and is
 * cleared for a page when that page is destroyed or its load fails. Without justLoadHitImage a
 * page loads as soon as it is made; otherwise it loads only when selected.
 */
public class Transferee {
    public interface OnTransfereeLongClickListener {
        void onLongClick(ImageView imageView, int position);
    }

    private final Context context;
    private TransferConfig config;
    private Dialog dialog;

    private Transferee(Context context) {
        this.context = context;
    }

    public static Transferee getDefault(Context context) {
        return new Transferee(context);
    }

    public Transferee apply(TransferConfig config) {
        this.config = config;
        return this;
    }

    /** Opens the viewer over the screen at the config's index; a viewer already open is closed first. */
    public void show() {
        if (config == null) {
            throw new IllegalStateException("Call apply(TransferConfig) before show()");
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        final TransferConfig shown = config;
        final List<String> urls = shown.getSourceImageList();
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        final ViewPager pager = new ViewPager(context);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final PageAdapter adapter = new PageAdapter(shown, urls);
        pager.setAdapter(adapter);
        int start = Math.max(0, Math.min(shown.getNowThumbnailIndex(), urls.size() - 1));
        pager.setCurrentItem(start, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adapter.load(position);
            }
        });
        if (shown.getIndexIndicator() != null) {
            shown.getIndexIndicator().attach(root, pager);
        }

        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        dialog.show();
        adapter.load(start);
    }

    private class PageAdapter extends PagerAdapter {
        private final TransferConfig shown;
        private final List<String> urls;
        private final PhotoView[] pages;
        private final Set<Integer> loaded = new HashSet<>();

        PageAdapter(TransferConfig shown, List<String> urls) {
            this.shown = shown;
            this.urls = urls;
            this.pages = new PhotoView[urls.size()];
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            FrameLayout page = new FrameLayout(context);
            final PhotoView image = new PhotoView(context);
            page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Drawable thumbnail = thumbnail(position);
            if (thumbnail != null) {
                image.setImageDrawable(thumbnail);
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (shown.getLongClickListener() != null) {
                        shown.getLongClickListener().onLongClick(image, position);
                    }
                    return true;
                }
            });
            if (shown.getProgressIndicator() != null) {
                shown.getProgressIndicator().attach(position, page);
            }
            container.addView(page);
            pages[position] = image;
            loaded.remove(position);
            if (!shown.isJustLoadHitImage()) {
                load(position);
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            pages[position] = null;
            loaded.remove(position);
        }

        /** Loads the full image of a page once it exists, showing its progress on the pie. */
        void load(final int position) {
            final PhotoView image = position >= 0 && position < pages.length ? pages[position] : null;
            if (image == null || !loaded.add(position)) {
                return;
            }
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(image.getDrawable())
                    .build();
            ImageLoader.getInstance().displayImage(urls.get(position), image, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (shown.getProgressIndicator() != null) {
                        shown.getProgressIndicator().onFinish(position);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    loaded.remove(position);
                    if (shown.getProgressIndicator() != null) {
                        shown.getProgressIndicator().onFinish(position);
                    }
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    if (shown.getProgressIndicator() != null && total > 0) {
                        shown.getProgressIndicator().onProgress(position, (int) (100L * current / total));
                    }
                }
            });
        }

        /** The picture of the thumbnail in the list row of that position, if the row is on screen. */
        private Drawable thumbnail(int position) {
            RecyclerView list = shown.getRecyclerView();
            if (list == null || list.getLayoutManager() == null) {
                return null;
            }
            View row = list.getLayoutManager().findViewByPosition(position);
            View thumb = row == null ? null : row.findViewById(shown.getImageId());
            if (thumb instanceof ImageView && ((ImageView) thumb).getDrawable() != null) {
                Drawable.ConstantState state = ((ImageView) thumb).getDrawable().getConstantState();
                return state != null ? state.newDrawable() : null;
            }
            return null;
        }
    }
}
