package com.pelvonor.chat.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * Layer for room likes: each addFavor sends one coloured heart up from the bottom centre along a
 * random curve, growing in and fading out, and removes it at the top. The start height is the
 * bottom edge, or the top of the gift picker while that is open (setGiftLayoutHeght).
 */
public class HeartLayout extends RelativeLayout {

    private static final int[] COLORS = {
            Color.parseColor("#FF5D8C"), Color.parseColor("#FF9A3C"), Color.parseColor("#FFD24A"),
            Color.parseColor("#5FD16A"), Color.parseColor("#4FB4FF"), Color.parseColor("#B57CFF")};
    private static final long DURATION = 3000;

    private final Random random = new Random();
    private int heartSize;
    private int bottomOffset;

    public HeartLayout(Context context) {
        this(context, null);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        heartSize = (int) (30 * getResources().getDisplayMetrics().density);
    }

    /**
     * Hearts start above a panel of this height (px) standing at the bottom.
     */
    public void setGiftLayoutHeght(int height) {
        bottomOffset = Math.max(0, height);
    }

    /**
     * Hearts start from the bottom edge again.
     */
    public void setFavourtHeight() {
        bottomOffset = 0;
    }

    public void addFavor() {
        final int width = getWidth();
        final int height = getHeight() - bottomOffset;
        if (width <= 0 || height <= heartSize) {
            return;
        }
        final ImageView heart = new ImageView(getContext());
        heart.setImageDrawable(new HeartDrawable(COLORS[random.nextInt(COLORS.length)]));
        addView(heart, new LayoutParams(heartSize, heartSize));

        final PointF start = new PointF((width - heartSize) / 2f, height - heartSize);
        final PointF end = new PointF(random.nextInt(Math.max(1, width - heartSize)), 0);
        final PointF c1 = new PointF(random.nextInt(Math.max(1, width - heartSize)), height * 0.66f);
        final PointF c2 = new PointF(random.nextInt(Math.max(1, width - heartSize)), height * 0.33f);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                float u = 1 - t;
                // Cubic Bezier from start through the two random control points to end.
                float x = u * u * u * start.x + 3 * u * u * t * c1.x + 3 * u * t * t * c2.x + t * t * t * end.x;
                float y = u * u * u * start.y + 3 * u * u * t * c1.y + 3 * u * t * t * c2.y + t * t * t * end.y;
                heart.setX(x);
                heart.setY(y);
                // Grows to full size in the first tenth, then fades out on the way up.
                float scale = Math.min(1f, 0.3f + t * 7f);
                heart.setScaleX(scale);
                heart.setScaleY(scale);
                heart.setAlpha(1f - t);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(heart);
            }
        });
        animator.start();
    }

    /**
     * A filled heart in one colour, drawn to fill its bounds.
     */
    private static class HeartDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        HeartDrawable(int color) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            float w = bounds.width();
            float h = bounds.height();
            float l = bounds.left;
            float t = bounds.top;
            path.reset();
            path.moveTo(l + w / 2, t + h * 0.95f);
            path.cubicTo(l - w * 0.25f, t + h * 0.5f, l + w * 0.1f, t - h * 0.1f, l + w / 2, t + h * 0.28f);
            path.cubicTo(l + w * 0.9f, t - h * 0.1f, l + w * 1.25f, t + h * 0.5f, l + w / 2, t + h * 0.95f);
            path.close();
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
