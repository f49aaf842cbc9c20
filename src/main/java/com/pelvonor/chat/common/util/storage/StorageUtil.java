package com.pelvonor.chat.common.util.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.pelvonor.chat.utils.ToastUtils;

/**
 * Checks on the free space of the storage the app writes to.
 */
public class StorageUtil {

    /** Free space needed to record a video: 200 MB. */
    static final long THRESHOLD_MIN_SPCAE_VIDEO = 200L * 1024 * 1024;

    /**
     * True when the external storage (or, without one, the app's own storage) has at least the
     * space the type needs; otherwise false, with a toast when tip is set.
     */
    public static boolean hasEnoughSpaceForWrite(Context context, StorageType fileType, boolean tip) {
        String path;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory().getPath();
        } else {
            path = context.getFilesDir().getPath();
        }
        long available;
        try {
            available = new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            available = 0;
        }
        if (available < fileType.getStorageMinSize()) {
            if (tip) {
                ToastUtils.getInstance().showToast(context, "存储空间不足", Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }
}
