// Stand-in for com.zhy.http.okhttp.callback.FileCallBack (okhttp-utils, not served here): saves the
// response body as the given file in the given folder (made when missing), reporting the progress
// through inProgress on the main thread; onResponse gets the saved file. A download that fails
// leaves no partial file behind.
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create folder " + dir);
        }
        File file = new File(dir, destFileName);
        // This stub writes to a ".part" file and renames it after the download; okhttp-utils
        // writes straight into the target file.
        File part = new File(dir, destFileName + ".part");
        final long total = response.body().contentLength();
        long sum = 0;
        int lastPercent = -1;
        byte[] buf = new byte[8192];
        try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(part)) {
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                if (total > 0) {
                    final int percent = (int) (sum * 100 / total);
                    // Progress is reported here only when the whole percent changes, and never for
                    // an unknown length; okhttp-utils reports after every buffer read.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        final float progress = sum * 1.0f / total;
                        OkHttpUtils.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                inProgress(progress, total, id);
                            }
                        });
                    }
                }
            }
            fos.flush();
        } catch (IOException e) {
            part.delete();
            throw e;
        }
        if (file.exists() && !file.delete()) {
            part.delete();
            throw new IOException("cannot replace " + file);
        }
        if (!part.renameTo(file)) {
            part.delete();
            throw new IOException("cannot move the download to " + file);
        }
        return file;
    }
}
