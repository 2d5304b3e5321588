/*
 * Stand-in for QMUI Android (com.qmuiteam.qmui, 1.x): the support-library line of QMUI is not
 * served, and the served 2.x needs AndroidX, which clashes with the support library this app is
 * written for. A spinner of twelve fading strokes that turns while it is attached to a window.
 */
package com.qmuiteam.qmui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class QMUILoadingView extends View {
    private static final int LINE_COUNT = 12;
    private static final int DEGREE_PER_LINE = 360 / LINE_COUNT;

    private int mSize;
    private int mAnimateValue = 0;
    private ValueAnimator mAnimator;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QMUILoadingView(Context context) {
        super(context);
        mSize = QMUIDisplayHelper.dp2px(context, 32);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setSize(int size) {
        mSize = size;
        requestLayout();
    }

    private void start() {
        if (mAnimator == null) {
            // One step of the animation moves the brightest stroke on by one place.
            mAnimator = ValueAnimator.ofInt(0, LINE_COUNT - 1);
            mAnimator.setDuration(600);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mAnimateValue = (Integer) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.start();
        }
    }

    private void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mSize, mSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        float center = mSize / 2f;
        float width = mSize / 12f;
        int color = mPaint.getColor();
        mPaint.setStrokeWidth(width);
        canvas.rotate(mAnimateValue * DEGREE_PER_LINE, center, center);
        for (int i = 0; i < LINE_COUNT; i++) {
            canvas.rotate(DEGREE_PER_LINE, center, center);
            mPaint.setAlpha(Color.alpha(color) * (i + 1) / LINE_COUNT);
            canvas.drawLine(center, width, center, mSize / 3f, mPaint);
        }
        mPaint.setColor(color);
        canvas.restoreToCount(saveCount);
    }
}
