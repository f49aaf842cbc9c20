package com.tencent.qcloud.timchat.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.utils.FileUtil;

import java.io.File;

/**
 * A chat picture full screen. The "filename" extra names the picture: the copy in the cache
 * folder when there is one, else the file on the server.
 */
public class ImageViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_image_view);
        // Private pictures are kept out of screenshots.
        forbiddenScreenCapture();
        ImageView imageView = (ImageView) findViewById(R.id.s_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String fileName = getIntent().getStringExtra("filename");
        if (fileName == null || fileName.isEmpty()) {
            finish();
            return;
        }
        File cached = new File(FileUtil.getCacheFilePath(fileName));
        Bitmap bitmap = cached.isFile() ? BitmapFactory.decodeFile(cached.getAbsolutePath()) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            OtherUtils.displayImage(this, fileName, imageView);
        }
    }
}
