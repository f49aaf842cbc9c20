package com.pelvonor.chat.modules.fav;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;

/**
 * One's fans: FansFragment's "fans" list under a title bar.
 */
public class FansActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_fragment);
        ((TextView) findViewById(R.id.title)).setText("我的粉丝");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        if (savedInstanceState == null) {
            FansFragment fragment = new FansFragment().setType("fans");
            // The list loads once it is visible; alone on the screen it always is.
            fragment.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction().add(R.id.s_fragment_container, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            finish();
        }
    }
}
