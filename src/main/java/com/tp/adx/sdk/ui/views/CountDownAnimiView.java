/*
 * Draws a white ring that shrinks over a countdown and prints the whole seconds left in its
 * centre. startCountDown runs a linear animator from 0 to 100 over countdownSeconds seconds and
 * turns each value into sweepAngle. Each frame then calls invalidate, so onDraw repaints from that
 * angle. The listener must be a CountDownHolder, through which each frame reaches a shared
 * CountDownState to report the seconds left, show the close view and, at the end, finish.
 * setCountdownTime must come before startCountDown, and onLayout must run before onDraw because it
 * builds arcBounds.
 */
package com.tp.adx.sdk.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.tp.adx.open.TPInnerAdListener;
import com.tp.adx.sdk.util.PxUtils;

import listeners.CloseClickListener;

public class CountDownAnimiView extends View {

    private static final int TEXT_SIZE = 13;
    public RectF arcBounds;
    public Context context;
    public final Paint paint;
    /**
     * Stroke width in raw pixels, not dp; half of it insets the arc bounds.
     */
    public final float strokeWidth = 4;
    /**
     * Elapsed progress in degrees, from 0 to 360, written only by the animator.
     */
    public int sweepAngle = 0;
    public int viewWidth;
    public int viewHeight;
    public final int textSize;
    /**
     * Total length in seconds; it sets both the animation duration and the digits shown.
     */
    public int countdownSeconds;
    public CountDownListener countDownListener;

    public CountDownAnimiView(Context context) {
        this(context, null);
        this.context = context;
    }

    public CountDownAnimiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public CountDownAnimiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        // The 13 dp text size is converted to pixels once, at construction.
        this.textSize = PxUtils.dpToPx(context, TEXT_SIZE);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        setWillNotDraw(false);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(context.getResources().getColor(android.R.color.white));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // A negative sweep draws counter-clockwise from the top, so only the unused part shows: at
        // sweepAngle 90 the arc is -270 degrees, and at 360 nothing is drawn.
        int arcLength = -360 + sweepAngle;
        // arcBounds is only set in onLayout, so this relies on layout having happened first.
        canvas.drawArc(arcBounds, -90F, arcLength, false, paint);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // Seconds left, rounded up by truncating the elapsed share: with 5 seconds and sweepAngle
        // 180, 5 - (int) 2.5 gives 3, and at 360 it gives 0.
        String progress = countdownSeconds - (int) (sweepAngle / 360f * countdownSeconds) + "";
        paint.setTextSize(textSize);
        paint.setColor(context.getResources().getColor(android.R.color.white));
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // (arcBounds.top + arcBounds.bottom) / 2 是绘制区域的垂直中心线，
        // fontMetricsInt.bottom 和 fontMetricsInt.top 是文字在竖直方向最底端和最顶端的坐标，
        // 它们的差值代表了文字的实际高度
        int baseline = (int) ((arcBounds.bottom + arcBounds.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2f);
        //设置baseline基线并计算x坐标，使全部文字居中
        canvas.drawText(progress, arcBounds.centerX(), baseline, paint);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        this.viewWidth = getMeasuredWidth();
        this.viewHeight = getMeasuredHeight();
        // Insetting by half the stroke keeps the ring's outer edge inside the view instead of
        // clipped.
        float inset = strokeWidth / 2;
        arcBounds = new RectF(0f + inset, 0f + inset, viewWidth - inset, viewHeight - inset);
    }

    public void setAddCountDownListener(CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    public void setCountdownTime(int second) {
        this.countdownSeconds = second;
    }

    public final void startCountDown() {
        // Clicks stay off for the whole countdown and are turned back on when the animation ends.
        this.setClickable(false);
        long duration = countdownSeconds * 1000;
        // Progress runs from 0 to 100 and is scaled to degrees in the update listener.
        ValueAnimator va = ValueAnimator.ofFloat(0F, 100F);
        va.setDuration(duration);
        va.setInterpolator(new LinearInterpolator());
        va.setRepeatCount(0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // For example, an animated value of 25 becomes 25 / 100 * 360 = 90 degrees.
                sweepAngle = (int) (value / 100 * 360);
                if (countDownListener != null) {
                    // Same formula as onDraw, so the reported number matches the drawn digits.
                    int remaining = countdownSeconds - (int) (sweepAngle / 360f * countdownSeconds);
                    // Any other CountDownListener implementation would throw ClassCastException
                    // here.
                    CountDownHolder holder = (CountDownHolder) countDownListener;
                    CountDownState state = holder.owner;
                    // lastRemaining is kept on the shared state so onCountDown fires once per new
                    // value, not on every frame.
                    if (remaining != state.lastRemaining) {
                        state.lastRemaining = remaining;
                        TPInnerAdListener adListener = state.listener;
                        if (adListener != null) {
                            adListener.onCountDown(remaining);
                        }
                    }
                    // While showCloseButton is set, every frame shows the close view again and
                    // installs a new click listener.
                    if (holder.owner.showCloseButton) {
                        holder.owner.closeView.setVisibility(View.VISIBLE);
                        holder.owner.closeButton.setOnClickListener(new CloseClickListener(holder));
                    }
                }
                invalidate();
            }
        });
        va.start();
        // The end listener is added after start, but the animation only ends later, on the same
        // thread, so it still gets the callback.
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (countDownListener != null) {
                    ((CountDownHolder) countDownListener).owner.onCountDownFinished();
                }
                setClickable(true);
            }
        });
    }

    /**
     * A marker with no methods; the view casts it to CountDownHolder to reach its state.
     */
    public interface CountDownListener {
    }
}
