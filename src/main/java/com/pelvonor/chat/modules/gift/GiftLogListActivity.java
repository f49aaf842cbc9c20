package com.pelvonor.chat.modules.gift;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;

/**
 * The gift log of the user given by the "uid" extra: the gifts a man (gender 1) sent, or the
 * gifts anyone else received. GiftLogListFragment reads uid and gender from this screen's intent.
 */
public class GiftLogListActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_fragment);
        String nickname = getIntent().getStringExtra("nickname");
        boolean sent = getIntent().getIntExtra("gender", 0) == 1;
        ((TextView) findViewById(R.id.title)).setText((nickname != null ? nickname : "") + (sent ? "送出的礼物" : "收到的礼物"));
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        if (savedInstanceState == null) {
            GiftLogListFragment fragment = new GiftLogListFragment();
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
