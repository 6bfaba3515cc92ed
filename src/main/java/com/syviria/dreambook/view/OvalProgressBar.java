/*
 * Draws a ring-shaped progress indicator: a full background circle, plus a clockwise arc starting
 * at the top that covers progress/max of the circle. Max, ring width and both colors come from XML
 * attributes. Progress is set in code, through invalidate on the UI thread or postInvalidate from
 * other threads.
 */
package com.syviria.dreambook.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syviria.dreambook.R;

/**
 * 圆形进度条
 */
public class OvalProgressBar extends View {
	/**
	 * 默认最大进度 
	 */
	private final int DEFAULT_MAX_VALUE = 100;
	
	/**
	 * 圆圈的默认粗细
	 */
	private final int CIRCLE_PAINT_WIDTH = 3;
	
	/**
	 * The progress arc is drawn only when 0 < progress <= max; any other value shows just the
	 * background ring.
	 */
	private int mMaxProgress = 100;
	private int mProgress = 0;
	
	/**
	 * 包边/圆圈的粗细
	 */
	private float mPaintWidth = 3;

	/**
	 * 包边的颜色
	 */
	private int mPaintBgColor = 0xffffffff;
	
	/**
	 * 进度条的颜色
	 */
	private int mPaintProgressColor = 0xff0000ff;

	RectF mOvalBG = new RectF();
	RectF mOvalProgress = new RectF();
	Paint mPaint = new Paint();

	public OvalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.OvalProgressBar);
		mMaxProgress = a.getInteger(R.styleable.OvalProgressBar_max, DEFAULT_MAX_VALUE);
		mPaintWidth = a.getDimension(R.styleable.OvalProgressBar_ringWidth, CIRCLE_PAINT_WIDTH);
		mPaintBgColor = a.getColor(R.styleable.OvalProgressBar_bgColor, 0xffffffff);
		mPaintProgressColor = a.getColor(R.styleable.OvalProgressBar_progressColor, 0xff0000ff);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int measureW = getWidth();
		int measureH = getHeight();
		
		canvas.drawColor(Color.TRANSPARENT);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);

		// Insetting by the full stroke width keeps the stroke, which is centered on the oval,
		// inside the view bounds.
		mOvalBG.left = mPaintWidth;
		mOvalBG.top = mPaintWidth;
		mOvalBG.right = measureW -  mPaintWidth;
		mOvalBG.bottom = measureH - mPaintWidth;
		
		//画边框
		mPaint.setColor(mPaintBgColor);
		mPaint.setStrokeWidth(mPaintWidth);
		// -90 degrees is the top of the oval, and a sweep of 360 draws the full background ring.
		canvas.drawArc(mOvalBG, -90.0f, 360f, false, mPaint);

		mPaint.setColor(mPaintProgressColor);
		mPaint.setStrokeWidth(mPaintWidth);
		
		// Example: progress 25 with max 100 gives 0.25 and a 90-degree sweep, a quarter of the
		// ring clockwise from the top.
		if(mProgress>0 && mMaxProgress>0 && mProgress<=mMaxProgress){
			float percent = mProgress/(float)mMaxProgress;
			float per = 360f * percent;
			//画进度条,默认顺时针
			canvas.drawArc(mOvalBG, -90.0f, per, false, mPaint);
		}
	}

	public int getmProgress() {
		return mProgress;
	}
	
	/**
	 * 主线程调用
	 * @param mProgress
	 */
	public void setmProgressInUiThread(int mProgress) {
		this.mProgress = mProgress;
		invalidate();
	}
	
	/**
	 * 非主线程调用
	 * @param progress
	 */
	public void setProgressNotInUiThread(int progress) {
		this.mProgress = progress;
		postInvalidate();
	}

	public int getmMaxProgress() {
		return mMaxProgress;
	}

	/**
	 * 设置最大limit
	 * @param mMaxProgress
	 */
	public void setmMaxProgress(int mMaxProgress) {
		// Triggers no redraw; the new max shows on the next invalidate.
		this.mMaxProgress = mMaxProgress;
	}
}
