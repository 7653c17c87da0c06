/*
 * Stand-in for SwitchIconView, which no registry here serves. It is written from this app's callers
 * and holds only what they call.
 */
package com.github.zagum.switchicon;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon with two states: enabled shows it in its colour; disabled shows it dimmed with a slash
 * across.
 */
public class SwitchIconView extends ImageView {

    private static final float DISABLED_ALPHA = 0.4f;

    private final Paint slashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 1 when enabled, 0 when disabled, and between the two while fading. */
    private float fraction = 1f;
    private ValueAnimator animator;

    public SwitchIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slashPaint.setColor(Color.DKGRAY);
        slashPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        slashPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setIconEnabled(boolean enabled) {
        setIconEnabled(enabled, false);
    }

    /** With animate, fades from the current state to the new one. */
    public void setIconEnabled(boolean enabled, boolean animate) {
        float target = enabled ? 1f : 0f;
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            setFraction(target);
            return;
        }
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setFraction((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setFraction(float value) {
        fraction = value;
        setImageAlpha(Math.round(255 * (DISABLED_ALPHA + (1 - DISABLED_ALPHA) * value)));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fraction < 1f) {
            float inset = slashPaint.getStrokeWidth();
            slashPaint.setAlpha(Math.round(255 * (1 - fraction)));
            canvas.drawLine(inset, inset, getWidth() - inset, getHeight() - inset, slashPaint);
        }
    }
}
