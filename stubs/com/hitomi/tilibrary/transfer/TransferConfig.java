// Stand-in for com.hitomi.tilibrary.transfer.TransferConfig (Transferee library, not served here):
// what Transferee shows: the image URLs, the index to open at, the list whose rows hold the
// thumbnails (found by image view id), the indicators, whether only the opened image loads at once,
// and the long-press listener.
package com.hitomi.tilibrary.transfer;

import android.support.v7.widget.RecyclerView;

import com.hitomi.tilibrary.style.index.NumberIndexIndicator;
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator;

import java.util.ArrayList;
import java.util.List;

public class TransferConfig {
    private final List<String> sourceImageList;
    private final ProgressPieIndicator progressIndicator;
    private final NumberIndexIndicator indexIndicator;
    private final boolean justLoadHitImage;
    private final RecyclerView recyclerView;
    private final int imageId;
    private final Transferee.OnTransfereeLongClickListener longClickListener;
    private int nowThumbnailIndex;

    private TransferConfig(Builder builder) {
        sourceImageList = builder.sourceImageList;
        progressIndicator = builder.progressIndicator;
        indexIndicator = builder.indexIndicator;
        justLoadHitImage = builder.justLoadHitImage;
        recyclerView = builder.recyclerView;
        imageId = builder.imageId;
        longClickListener = builder.longClickListener;
    }

    public static Builder build() {
        return new Builder();
    }

    /** The image the viewer opens at. */
    public void setNowThumbnailIndex(int nowThumbnailIndex) {
        this.nowThumbnailIndex = nowThumbnailIndex;
    }

    int getNowThumbnailIndex() {
        return nowThumbnailIndex;
    }

    List<String> getSourceImageList() {
        return sourceImageList;
    }

    ProgressPieIndicator getProgressIndicator() {
        return progressIndicator;
    }

    NumberIndexIndicator getIndexIndicator() {
        return indexIndicator;
    }

    boolean isJustLoadHitImage() {
        return justLoadHitImage;
    }

    RecyclerView getRecyclerView() {
        return recyclerView;
    }

    int getImageId() {
        return imageId;
    }

    Transferee.OnTransfereeLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public static class Builder {
        private List<String> sourceImageList = new ArrayList<>();
        private ProgressPieIndicator progressIndicator;
        private NumberIndexIndicator indexIndicator;
        private boolean justLoadHitImage;
        private RecyclerView recyclerView;
        private int imageId;
        private Transferee.OnTransfereeLongClickListener longClickListener;

        public Builder setSourceImageList(List<String> sourceImageList) {
            this.sourceImageList = sourceImageList;
            return this;
        }

        public Builder setProgressIndicator(ProgressPieIndicator progressIndicator) {
            this.progressIndicator = progressIndicator;
            return this;
        }

        public Builder setIndexIndicator(NumberIndexIndicator indexIndicator) {
            this.indexIndicator = indexIndicator;
            return this;
        }

        /** With true, an image loads only when its page is shown; otherwise every page loads when made. */
        public Builder setJustLoadHitImage(boolean justLoadHitImage) {
            this.justLoadHitImage = justLoadHitImage;
            return this;
        }

        /** The list whose rows hold the thumbnails, shown while the full images load. */
        public Builder setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            return this;
        }

        /** The id of the thumbnail's ImageView inside each row. */
        public Builder setImageId(int imageId) {
            this.imageId = imageId;
            return this;
        }

        public Builder setOnLongClcikListener(Transferee.OnTransfereeLongClickListener listener) {
            this.longClickListener = listener;
            return this;
        }

        public TransferConfig create() {
            return new TransferConfig(this);
        }
    }
}
