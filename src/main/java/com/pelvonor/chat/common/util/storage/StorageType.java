package com.pelvonor.chat.common.util.storage;

/**
 * Kinds of files the app writes, each with the free space it needs to write one.
 */
public enum StorageType {
    TYPE_VIDEO(StorageUtil.THRESHOLD_MIN_SPCAE_VIDEO);

    private final long storageMinSize;

    StorageType(long storageMinSize) {
        this.storageMinSize = storageMinSize;
    }

    public long getStorageMinSize() {
        return storageMinSize;
    }
}
