package com.pelvonor.chat.modules.dynamic;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;

/**
 * One's own dynamics: DynamicFragment, which inside this screen shows the signed-in user's feed
 * without its nav, and keeps its button for adding a dynamic.
 */
public class DynamicActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_fragment);
        ((TextView) findViewById(R.id.title)).setText("我的动态");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.s_fragment_container, new DynamicFragment()).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            finish();
        }
    }
}
