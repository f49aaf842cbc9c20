/*
 * Hosts a photo-list fragment in fragment_container and passes it the intent's "type" extra. The
 * screen has an owner mode and a viewer mode. When the intent's "uid" matches the logged-in user,
 * the top-right upload button is shown on the window-background colour; otherwise the button is
 * hidden and the background is black. Tapping upload opens the fragment's upload menu. If
 * MyApplication.SpeedDatingState is non-zero, it first ends the speed date through
 * SpeedDatingConstants.endDating and opens the menu in that callback.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.renredex.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingCallBack;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;

public class PhotoListActivity extends BaseActivity implements View.OnClickListener {
    private PhotoListFragment fragment;
    private AndroidImagePicker.OnImagePickCompleteListener listener;
    private int uid;


    /**
     * A fresh fragment is built with every activity instance; onCreate replaces it if the fragment
     * manager already holds one after recreation.
     */
    public PhotoListActivity() {
        fragment = new PhotoListFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_photo_list_activity);
        uid = getIntent().getIntExtra("uid", 0);

        FragmentManager fragmentManager = getSupportFragmentManager();
        PhotoListFragment restored = (PhotoListFragment) fragmentManager.findFragmentById(R.id.fragment_container);
        // A restored fragment is reused instead of adding a second one, but it still gets the
        // current "type" extra.
        if (restored != null) {
            fragment = restored;
            fragment.setType(getIntent().getStringExtra("type"));
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, fragment.setType(getIntent().getStringExtra("type")));
            // Allowing state loss keeps the commit from throwing if state has already been saved.
            transaction.commitAllowingStateLoss();
        }

        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("私照");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        // uid defaults to 0 when the extra is absent, so the button is then shown only if the
        // stored user id is also 0.
        findViewById(R.id.topBarRightBtn).setVisibility(uid == PreferenceManager.getInstance().getUserId() ? View.VISIBLE : View.GONE);

        findViewById(R.id.layout).setBackgroundColor(getResources().getColor(uid == PreferenceManager.getInstance().getUserId() ? R.color.windowBackground : R.color.black));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.topBarRightBtn:
                if (MyApplication.SpeedDatingState == 0) {
                    fragment.showUploadMenu();
                } else {
                    SpeedDatingConstants.endDating(PhotoListActivity.this, new SpeedDatingCallBack() {
                        @Override
                        public void endDatingSuccess() {
                            fragment.showUploadMenu();
                        }
                    });
                }
                break;
        }
    }
}
