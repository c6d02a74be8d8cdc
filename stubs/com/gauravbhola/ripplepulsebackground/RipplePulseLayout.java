// Stand-in for the RipplePulseLayout library (com.gauravbhola.ripplepulsebackground): a
// RelativeLayout that, between startRippleAnimation() and stopRippleAnimation(), draws a circle
// behind its children that grows from half to the full size of the layout while fading out,
// over and over. Its colour is the layout's app:rippleColor.
package com.gauravbhola.ripplepulsebackground;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

public class RipplePulseLayout extends RelativeLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator;
    private final int rippleAlpha;

    public RipplePulseLayout(Context context) {
        this(context, null);
    }

    public RipplePulseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RipplePulseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray values = context.obtainStyledAttributes(attrs,
                new int[] {com.google.android.material.R.attr.rippleColor});
        paint.setColor(values.getColor(0, context.getColor(android.R.color.holo_blue_bright)));
        values.recycle();
        rippleAlpha = paint.getAlpha();

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
    }

    public void startRippleAnimation() {
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopRippleAnimation() {
        animator.cancel();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (animator.isStarted()) {
            float fraction = (float) animator.getAnimatedValue();
            float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
            paint.setAlpha((int) (rippleAlpha * (1f - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * (0.5f + 0.5f * fraction), paint);
        }
        super.dispatchDraw(canvas);
    }
}
