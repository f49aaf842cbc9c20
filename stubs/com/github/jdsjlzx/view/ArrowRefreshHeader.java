// Stand-in for com.github.jdsjlzx.view.ArrowRefreshHeader (LRecyclerView library, not served here):
// the pull-to-refresh row at the top of an LRecyclerView. It grows as the list is pulled down, turns
// its arrow when a release would refresh, shows a spinner while refreshing and folds away when done.
package com.github.jdsjlzx.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ArrowRefreshHeader extends LinearLayout {
    private static final int STATE_NORMAL = 0;
    private static final int STATE_RELEASE_TO_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_DONE = 3;

    private static final int HEIGHT_DP = 60;

    private final ImageView arrow;
    private final ProgressBar progressBar;
    private final TextView status;
    private final int refreshHeight;
    private int state = STATE_NORMAL;
    private ValueAnimator animator;

    public ArrowRefreshHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);
        refreshHeight = (int) (HEIGHT_DP * context.getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        arrow = new ImageView(context);
        arrow.setImageResource(android.R.drawable.arrow_down_float);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        status = new TextView(context);
        status.setPadding(refreshHeight / 6, 0, 0, 0);
        content.addView(arrow);
        content.addView(progressBar);
        content.addView(status);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, refreshHeight));

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setState(STATE_NORMAL);
    }

    /**
     * Picks the spinner kind shown while refreshing. Only the platform's small spinner exists here,
     * so every style (the code passes -1, the system spinner) shows that one.
     */
    public void setProgressStyle(int style) {
    }

    public int getVisibleHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        return lp == null ? 0 : lp.height;
    }

    public void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        lp.height = Math.max(0, height);
        setLayoutParams(lp);
    }

    /** Follows a pull of delta pixels; past the full height a release will refresh. */
    public void onMove(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight(getVisibleHeight() + (int) delta);
            if (state <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > refreshHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    /** On release: starts refreshing (and returns true) when pulled past the full height, else folds away. */
    public boolean releaseAction() {
        boolean refresh = false;
        if (getVisibleHeight() > refreshHeight && state < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            refresh = true;
        }
        animateTo(state == STATE_REFRESHING ? refreshHeight : 0);
        return refresh;
    }

    public void refreshComplete() {
        setState(STATE_DONE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTo(0);
                setState(STATE_NORMAL);
            }
        }, 200);
    }

    private void setState(int newState) {
        state = newState;
        arrow.setVisibility(newState == STATE_NORMAL || newState == STATE_RELEASE_TO_REFRESH ? VISIBLE : GONE);
        arrow.setRotation(newState == STATE_RELEASE_TO_REFRESH ? 180 : 0);
        progressBar.setVisibility(newState == STATE_REFRESHING ? VISIBLE : GONE);
        switch (newState) {
            case STATE_RELEASE_TO_REFRESH:
                status.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                status.setText("正在刷新...");
                break;
            case STATE_DONE:
                status.setText("刷新完成");
                break;
            default:
                status.setText("下拉刷新");
                break;
        }
    }

    private void animateTo(int height) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getVisibleHeight(), height);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
