// Stand-in for master.flame.danmaku.ui.widget.DanmakuView (DanmakuFlameMaster, not served here): a
// layer that flies the bullet comments it is handed from its right edge to its left, each in the
// row (lane) that has been free the longest, and drops them when they have left the screen.
package master.flame.danmaku.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DanmakuView extends FrameLayout {
    /** Flying speed, in dp per second. */
    private static final float SPEED_DP = 120f;

    /** For each lane, the time its last comment has fully entered the screen. */
    private final List<Long> laneFreeAt = new ArrayList<>();
    private final List<Animator> running = new ArrayList<>();

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(true);
    }

    /** Flies one comment (a view drawn by the caller) across, in the lane free the longest. */
    public void addDanmaku(final View item) {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int itemWidth = item.getMeasuredWidth();
        int itemHeight = Math.max(1, item.getMeasuredHeight());
        int lanes = Math.max(1, getHeight() / itemHeight);
        while (laneFreeAt.size() < lanes) {
            laneFreeAt.add(0L);
        }
        int lane = 0;
        for (int i = 1; i < lanes; i++) {
            if (laneFreeAt.get(i) < laneFreeAt.get(lane)) {
                lane = i;
            }
        }
        float pxPerMs = SPEED_DP * getResources().getDisplayMetrics().density / 1000f;
        long now = System.currentTimeMillis();
        long delay = Math.max(0, laneFreeAt.get(lane) - now);
        laneFreeAt.set(lane, now + delay + (long) (itemWidth / pxPerMs));

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = lane * itemHeight;
        item.setTranslationX(width);
        addView(item, lp);
        final ObjectAnimator fly = ObjectAnimator.ofFloat(item, "translationX", width, -itemWidth);
        fly.setInterpolator(new LinearInterpolator());
        fly.setDuration((long) ((width + itemWidth) / pxPerMs));
        fly.setStartDelay(delay);
        fly.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running.remove(fly);
                removeView(item);
            }
        });
        running.add(fly);
        fly.start();
    }

    /** Takes every comment off the screen, flying or waiting. */
    public void clearDanmakusOnScreen() {
        for (Animator animator : new ArrayList<>(running)) {
            animator.cancel();
        }
        running.clear();
        laneFreeAt.clear();
        removeAllViews();
    }
}
