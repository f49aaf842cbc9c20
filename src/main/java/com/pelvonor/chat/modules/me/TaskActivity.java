/*
 * Hosts TaskFragment in a container under a title bar whose back button finishes the activity.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.modules.me.fragment.TaskFragment;

/**
 * Today's tasks: TaskFragment (the task list and the VIP gift) under a title bar.
 */
public class TaskActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_fragment);
        ((TextView) findViewById(R.id.title)).setText("今日任务");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        // After re-creation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.s_fragment_container, new TaskFragment()).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            finish();
        }
    }
}
