/*
 * Shows a post's detail fragment under a title bar and forwards taps on the comment area to that
 * fragment's comment().
 */
package com.pelvonor.chat.modules.dynamic;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;

/**
 * 动态详情
 */
public class DynamicDetailActivity extends BaseActivity implements View.OnClickListener {

    private DynamicDetailFragment dynamicDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_detail_activity);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager may already hold the fragment. Looking it up first
        // prevents a second copy from being added to the container.
        dynamicDetailFragment = (DynamicDetailFragment) fragmentManager.findFragmentById(R.id.fragment_container);
        if (dynamicDetailFragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            dynamicDetailFragment = new DynamicDetailFragment();
            fragmentTransaction.add(R.id.fragment_container, dynamicDetailFragment);
            // Commits even if state has already been saved.
            fragmentTransaction.commitAllowingStateLoss();
        }
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("详情");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        findViewById(R.id.rl_comment).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.rl_comment:
                // The null check guards the call in case no fragment was found or created.
                if (dynamicDetailFragment != null) {
                    dynamicDetailFragment.comment();
                }
                break;
            default:
                break;
        }
    }
}
