/*
 * Full-screen pager over the image URLs in the intent's "photo_list", opened at index "id", with
 * screen capture blocked. The title shows position/total and updates on each page change. Swiping
 * is turned off when viewing another user's photos, unless the flag is "dynamiclist". Taps from
 * PhotoViewFragment call setTopTitleVisiable, which toggles the top bar only for that flag. On
 * destroy the fragment's static instance is cleared.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoScrollViewPager;
import com.pelvonor.chat.modules.me.adapter.PhotoViewerAdapter;

import java.util.ArrayList;

public class PhotoViewerActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private int mPosition;
    private TextView mTitle;
    private NoScrollViewPager mViewPager;
    private PhotoViewerAdapter mAdapter;
    private ArrayList<String> mPhoto_list = new ArrayList<>();
    private int uid;
    private String mFlag;
    private RelativeLayout mTopFloat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, because the base class's onCreate runs inside that call.
        custom_status_bar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoviewer);
        forbiddenScreenCapture();
        mPosition = getIntent().getIntExtra("id", 0);
        // Required: if the extra is absent this is null and the size() calls below throw.
        mPhoto_list = getIntent().getStringArrayListExtra("photo_list");
        uid = getIntent().getIntExtra("uid", 0);
        mFlag = getIntent().getStringExtra("flag");
        initView();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_photoview_photo_location);
        mTopFloat = (RelativeLayout) findViewById(R.id.top_float);

        mViewPager = (NoScrollViewPager) findViewById(R.id.vp_photoviewer);
        // Paging is locked only when the uid differs from the logged-in user and the flag is not
        // "dynamiclist".
        mViewPager.setNoScroll(uid != PreferenceManager.getInstance().getUserId() && !TextUtils.equals("dynamiclist", mFlag));

        mAdapter = new PhotoViewerAdapter(getSupportFragmentManager(), mPhoto_list);
        mViewPager.setAdapter(mAdapter);
        // The index is 0-based, so position 0 of 5 photos shows "1/5".
        mTitle.setText((mPosition + 1) + "/" + mPhoto_list.size());
        // The listener is added after this call, so onPageSelected does not run for the initial
        // position; the title is set on the line above instead.
        mViewPager.setCurrentItem(mPosition);
        mViewPager.addOnPageChangeListener(this);

        findViewById(R.id.iv_photoviewer_back).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_photoviewer_back:
                finish();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mTitle.setText((position + 1) + "/" + mPhoto_list.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setTopTitleVisiable() {
        // Other flags leave the bar unchanged. Each call flips visibility and plays the matching
        // slide-out or slide-in animation.
        if (TextUtils.equals("dynamiclist", mFlag)) {
            if (mTopFloat.getVisibility() == View.VISIBLE) {
                mTopFloat.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_out));
                mTopFloat.setVisibility(View.GONE);
            } else {
                mTopFloat.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_in));
                mTopFloat.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears PhotoViewFragment's static instance so it no longer points at a fragment from
        // this closed viewer.
        PhotoViewFragment.reset();
    }
}
