package com.renredex.imagepicker.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.ui.ImagesGridFragment;
import com.renredex.imagepicker.ui.VideoGridFragment;

/**
 * The picker's screen, opened by AndroidImagePicker: a top bar (cancel, title, and in multi-select
 * a done button with the count) over the picture or video grid. Done hands the ticked pictures to
 * the pick's listener; private photos picked through the private-photo cell (request 1698) come
 * back as remote photo ids. Leaving any other way picks nothing.
 */
public class ImagesGridActivity extends AppCompatActivity implements View.OnClickListener, AndroidImagePicker.OnSelectionChangedListener {

    /** The private-photo list started by the grid's private-photo cell answers with this code. */
    private static final int REQUEST_PRIVATE_PHOTO = 1698;

    private final AndroidImagePicker picker = AndroidImagePicker.getInstance();
    private TextView btnDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_imagepicker_activity);
        findViewById(R.id.v_picker_back).setOnClickListener(this);
        btnDone = (TextView) findViewById(R.id.v_picker_done);
        btnDone.setOnClickListener(this);
        ((TextView) findViewById(R.id.v_picker_title)).setText(picker.isVideoMode() ? "选择视频" : "选择图片");

        boolean multi = !picker.isVideoMode() && picker.getSelectMode() == AndroidImagePicker.SELECT_MODE_MULTI;
        btnDone.setVisibility(multi ? View.VISIBLE : View.GONE);
        picker.setOnSelectionChangedListener(this);
        onSelectionChanged(picker.getSelectImageCount(), picker.getSelectLimit());

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.v_picker_container, picker.isVideoMode() ? new VideoGridFragment() : new ImagesGridFragment())
                    .commit();
        }
    }

    @Override
    public void onSelectionChanged(int count, int limit) {
        btnDone.setText(count > 0 ? "完成(" + count + "/" + limit + ")" : "完成");
        btnDone.setEnabled(count > 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.v_picker_back) {
            finish();
        } else if (id == R.id.v_picker_done) {
            picker.notifyImagePickComplete(picker.getSelectedImages(), null);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PRIVATE_PHOTO && resultCode == RESULT_OK && data != null) {
            int[] ids = data.getIntArrayExtra("ids");
            if (ids != null && ids.length > 0) {
                picker.notifyImagePickComplete(null, ids);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        picker.setOnSelectionChangedListener(null);
        super.onDestroy();
    }
}
