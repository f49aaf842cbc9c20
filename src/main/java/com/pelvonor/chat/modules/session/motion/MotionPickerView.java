/*
 * Provides the container view for the motion picker and hands the work of building the pages to a
 * fresh MotionView each time it is shown. The layout is inflated into this view when it is
 * constructed. The pager and the page-indicator row are looked up once inflation finishes. show()
 * reads the motion list from the dialog fragment, so setMotionDialogFragment must be called first.
 * Tapping the root area dismisses that fragment.
 */
package com.pelvonor.chat.modules.session.motion;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.MotionList;
import com.pelvonor.chat.modules.chatroom.fragment.MotionDialogFragment;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

/**
 * 动作，表情视图
 */

public class MotionPickerView extends LinearLayout implements View.OnClickListener {

    private LinearLayout pageNumberLayout;
    private ViewPager currentGiftPage;
    private Context context;
    private MotionView motionView;
    private MotionDialogFragment motionDialogFragment;
    private Activity activity;

    public MotionPickerView(Context context) {
        super(context);
        init(context);
    }

    public MotionPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MotionPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Resolves the hosting Activity from the context so that onClick can check whether it is
        // finishing before it dismisses the dialog.
        activity = OtherUtils.scanForActivity(context);
        LayoutInflater.from(context).inflate(R.layout.room_motion_picker_layout, this);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupMotionView();
    }

    private void setupMotionView() {
        findViewById(R.id.motionLayoutRoot).setOnClickListener(this);
        currentGiftPage = (ViewPager) findViewById(R.id.scrPlugin);
        pageNumberLayout = (LinearLayout) findViewById(R.id.layout_scr_bottom);
    }

    public void show() {
        setVisibility(VISIBLE);
        showMotionView();
    }

    private void showMotionView() {
        // A new MotionView is built on every show(); any state that must outlive it, such as the
        // throttle timing, lives on the dialog fragment.
        motionView = new MotionView(activity, currentGiftPage, pageNumberLayout, MotionPickerView.this);
        // If no fragment has been set, or reading the list fails, the exception is printed and the
        // pager is left without grids.
        try {
            List<MotionList.MotionItem> motionItemList = motionDialogFragment.getMotionItemList();
            motionView.showMotionGridView(motionItemList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MotionView getMotionView() {
        return motionView;
    }

    public void setMotionDialogFragment(MotionDialogFragment motionDialogFragment) {
        this.motionDialogFragment = motionDialogFragment;
    }

    public MotionDialogFragment getMotionDialogFragment() {
        return motionDialogFragment;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.motionLayoutRoot:
                // Dismissing is skipped while the activity is finishing or when the fragment is
                // not attached, since dismiss() needs an added fragment.
                if (activity != null && !activity.isFinishing()) {
                    if (motionDialogFragment != null && motionDialogFragment.isAdded()) {
                        motionDialogFragment.dismiss();
                    }
                }
                break;
        }
    }
}
