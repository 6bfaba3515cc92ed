/*
 * Runs a countdown of countdownTime seconds as a shrinking ring with the remaining seconds drawn
 * in its centre. start drives a linear ValueAnimator from 0 to 100; each update turns that value
 * into progressAngle and surplusTime, reports the seconds to the listener and redraws. onDraw
 * reads progressAngle and arcBounds, and onLayout computes arcBounds. cancel, stop and release
 * detach the listeners.
 */
package com.syviria.dreambook.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.syviria.dreambook.R;

/**
 * 圆形进度倒计时
 */
public class CountDownView extends View {

    private CountDownListener countDownListener;

    /**
     * Length of the countdown in whole seconds; it sets the animator duration and is the value the
     * remaining time counts down from.
     */
    private int countdownTime;
    private Paint paint;
    private RectF arcBounds;
    private int backgroundColor;
    /**
     * Elapsed part of the ring in whole degrees, 0 to 360, written by the update listener and read
     * by onDraw.
     */
    private float progressAngle;
    //圆环进度起始位置为正上方，且默认为逆时针
    private float strokeWidth;
    private int progressColor;
    private int textColor;
    private int textSize;
    private Drawable backgroundDrawable = getResources().getDrawable(R.drawable.count_down_bg);
    private int viewHeight;
    private int viewWidth;
    /**
     * Stays -1 until the first animator update writes a remaining time.
     */
    private int surplusTime = -1;

    public interface CountDownListener {
        void onTick(int surplusTime);
        void onFinish();
    }

    /**
     * Animated value runs 0 to 100 regardless of duration; release sets this to null, after which
     * start, cancel and stop do nothing.
     */
    ValueAnimator animator = ValueAnimator.ofFloat(0f, 100f);

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CountDownView);

        // Attributes are read by position in the styleable array; defaults are white colours, a 40
        // px stroke, 30 px text and 60 seconds.
        backgroundColor = typedArray.getColor(0, context.getResources().getColor(R.color.white));
        progressColor = typedArray.getColor(1, context.getResources().getColor(R.color.white));
        strokeWidth = typedArray.getDimensionPixelSize(3, 40);
        textSize = typedArray.getDimensionPixelSize(2, 30);
        textColor = typedArray.getColor(4, context.getResources().getColor(R.color.white));
        countdownTime = typedArray.getInteger(5, 60);

        typedArray.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        setWillNotDraw(false);
    }

    public void start() {
        startAnimation();
    }

    /**
     * 倒数计时
     */
    public void startAnimation() {
        if (animator != null) {
            // Seconds become milliseconds in int arithmetic.
            animator.setDuration(countdownTime * 1000);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(0);
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.start();

            // These listeners are added on every call; earlier ones are removed just above.
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // The animated value is a Float and is parsed back from its string form.
                    float progress = Float.valueOf(String.valueOf(animator.getAnimatedValue()));

                    // The int cast truncates to whole degrees, so surplusTime changes in steps;
                    // for 60 seconds, progress 25 gives 90 degrees.
                    progressAngle = (int) (progress / 100 * 360);
                    // With 90 degrees and 60 seconds: 60 - (int)(0.25 * 60) = 45 seconds left; at
                    // 0 degrees it is the full time and at 360 it is 0.
                    surplusTime = countdownTime - (int) (progressAngle / 360 * countdownTime);
                    if (countDownListener != null) {
                        countDownListener.onTick(surplusTime);
                    }
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    if (countDownListener != null) {
                        countDownListener.onFinish();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    /**
     * Unlike stop, this cancels while the listeners are still attached, so a running animation
     * still gets onAnimationEnd and onFinish is reported.
     */
    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
        }
    }

    /** Halts the countdown where it is; onFinish is not reported. */
    public void stop() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    public void release() {
        if (animator != null) {
            stop();
            animator = null;
        }
    }

    public int getSurplusTime() {
        return surplusTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // Starts at the top (-90) with a negative sweep, so it draws counterclockwise; at 90
        // degrees elapsed the sweep is -270, leaving three quarters of the ring.
        canvas.drawArc(arcBounds, -90, progressAngle - 360, false, paint);

        //绘制数字
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Same formula as surplusTime, recomputed from progressAngle, so a number is shown even
        // before the first tick.
        String text = (countdownTime - (int) (progressAngle / 360 * countdownTime)) + "";

        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);

        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Centres the text vertically: the baseline is the box's vertical centre minus half of
        // (top + bottom) from the font metrics, where top is negative.
        int baseline = (int) ((arcBounds.bottom + arcBounds.top - fontMetrics.bottom - fontMetrics.top) / 2);
        canvas.drawText(text, arcBounds.centerX(), baseline, textPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int padding = getResources().getDimensionPixelSize(R.dimen.login_register_2);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Insets by half the stroke plus the padding so the stroke stays inside the view.
        arcBounds = new RectF(0 + strokeWidth / 2 + padding, 0 + strokeWidth / 2 + padding, viewWidth - strokeWidth / 2 - padding, viewHeight - strokeWidth / 2 - padding);
    }

    public void setAddCountDownListener(CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    /**
     * Resets the ring to full and the number to the new time; the new duration only applies when
     * start is next called.
     */
    public void setCountdownTime(int countdownTime) {
        this.countdownTime = countdownTime;
        this.progressAngle = 0;
        invalidate();
    }
}
