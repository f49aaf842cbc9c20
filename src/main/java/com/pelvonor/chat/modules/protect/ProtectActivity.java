/*
 * Hosts the guard web page for another user or room. The "user_id" and "type" intent extras go to
 * a ProtectOpenWebViewFragment built with from "other", which is placed in the shared
 * single-fragment layout, and onDestroy calls destroy on it to release its web page.
 */
package com.pelvonor.chat.modules.protect;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;

/**
 * The guard page of someone else: the "user_id" extra is the user (type "chat") or the room
 * (type "room") to guard.
 */
public class ProtectActivity extends BaseActivity implements View.OnClickListener {
    private ProtectOpenWebViewFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_fragment);
        ((TextView) findViewById(R.id.title)).setText(R.string.pay_shouhu);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        fragment = ProtectOpenWebViewFragment.newInstance(getIntent().getStringExtra("user_id"), getIntent().getStringExtra("type"), "other");
        // replace runs on every create, including after recreation, so a restored fragment in the
        // container is swapped for this new one instead of being stacked with it.
        getSupportFragmentManager().beginTransaction().replace(R.id.s_fragment_container, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The field is null only if onCreate did not get as far as building the fragment.
        if (fragment != null) {
            fragment.destroy();
        }
        super.onDestroy();
    }
}
