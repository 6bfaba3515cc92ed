/*
 * A square Android view that draws either a progress arc over a full background circle or one of
 * several state bitmaps, chosen by the hosting activity and a state code. The constructors read
 * styled attributes into a CircleAttribute holder of paints and rectangles. onSizeChanged sizes
 * its rectangles through autoFix, and onDraw sweeps by the fraction mMainCurProgress /
 * mMaxProgress. Progress comes from setMainProgress or setProgress, or from CartoomEngine, which
 * posts timer ticks to a Handler and swaps mMaxProgress for a tick count while it runs. Icons are
 * decoded once at construction, with one set for MainManageActivity and another for any other
 * context.
 */
package com.syviria.dreambook.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.BookDetailActivity;
import com.syviria.dreambook.activity.ScanActivity;
import com.syviria.dreambook.activity.MainManageActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Draws a ring or pie progress, or a state icon chosen by setStateType. A ScanActivity context
 * always gets the ring and ignores the state.
 */
public class CircleProgress extends View {

	private static final int DEFAULT_BG_COLOR = Color.WHITE;
	/**
	 * Fully opaque ARGB colour for the progress arc when the attribute gives none.
	 */
	private static final int DEFAULT_PAINT_COLOR = 0xFFFFCC00;
	private static final boolean DEFAULT_FILL_MODE = true;
	/**
	 * Passed to getDimension as its fallback, so it is taken as pixels.
	 */
	private static final int DEFAULT_PAINT_WIDTH = 10;
	private static final int DEFAULT_MAX_VALUE = 100;
	private static final int DEFAULT_INSIDE_VALUE = 0;

	private Context mContext = null;
	private CircleAttribute mCircleAttribute;
	private Drawable mBackgroundPicture;
	private CartoomEngine mCartoomEngine;
	private Bitmap mBitmapDownload = null, mBitmapDownloading = null,
			mBitmapWait = null, mBitmapPause = null, mBitmapGoRead = null;
	private RectF mRectF = null;
	/**
	 * Kept as a float so setProgress can store fractional values; onDraw divides it by
	 * mMaxProgress.
	 */
	private float mMainCurProgress;
	private int mSubCurProgress;
	private int mMaxProgress;
	/**
	 * Still 0 when defaultParam builds CircleAttribute, so both stroke widths start at 0 until
	 * setPaintWidth runs.
	 */
	private int mPaintWidth = 0;
	private int mTextSize;
	private int mTextColor;
	/**
	 * -1 and -2 show the download icon, 0 wait, 1 pause, 2 progress and 3 go-read; any other value
	 * draws nothing outside ScanActivity.
	 */
	private int mStateType = -1;
	
	public CircleProgress(Context ctx) {
		super(ctx);
		defaultParam(ctx);
	}

	public CircleProgress(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		defaultParam(ctx);
		// Attributes are read by position in the CircleProgressBar styleable, so these indices
		// must follow the order declared there.
		TypedArray ta = ctx.obtainStyledAttributes(attrs,
				R.styleable.CircleProgressBar);
		mMaxProgress = ta.getInteger(0, DEFAULT_MAX_VALUE);
		boolean bFill = ta.getBoolean(1, DEFAULT_FILL_MODE);
		mPaintWidth = (int) ta.getDimension(2, DEFAULT_PAINT_WIDTH);
		// Setting fill mode picks FILL or STROKE for both the arc paint and the background paint.
		mCircleAttribute.setFill(bFill);
		// Text size and colour must be read before setPaintWidth and setPaintColor, which copy
		// them into mSubPaint.
		mTextSize = (int) ta.getDimension(5, 18);
		mTextColor = ta.getColor(6,
				ctx.getResources().getColor(R.color.white));

		// Width and text size are applied only in stroke mode, since setPaintWidth is also what
		// sets the text size.
		if (!bFill) {
			mCircleAttribute.setPaintWidth(mPaintWidth);
		}
		int bgColor = ta.getColor(3, DEFAULT_BG_COLOR);
		mCircleAttribute.setBGPaintColor(bgColor);

		int paintColor = ta.getColor(4, DEFAULT_PAINT_COLOR);
		// This also gives the text paint mTextColor.
		mCircleAttribute.setPaintColor(paintColor);
		// A nonzero interval makes autoFix inset from the edges by this amount instead of by the
		// padding.
		mCircleAttribute.mSidePaintInterval = ta.getDimension(7, 0);
		ta.recycle();
	}

	private void defaultParam(Context cxt) {
		mContext = cxt;
		mCircleAttribute = new CircleAttribute();
		mCartoomEngine = new CartoomEngine();
		mMaxProgress = DEFAULT_MAX_VALUE;
		// Bitmaps are decoded once per view and kept for every later draw.
		if (mContext instanceof MainManageActivity) {
			mBitmapDownload = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_download);
			mBitmapDownloading = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_downloading);
			mBitmapPause = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_pause);
			mBitmapWait = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_wait);
			
			mBitmapGoRead = BitmapFactory.decodeResource(getResources(), R.drawable.icon_go_read);
		} else {
			mBitmapDownload = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_download_blue);
			mBitmapDownloading = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_downloading_blue);
			mBitmapPause = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_pause_blue);
			mBitmapWait = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_wait_blue);
			mBitmapGoRead = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_go_read_blue);
		}
	}

	public CircleAttribute getCircleAttribute() {
		return mCircleAttribute;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		@SuppressWarnings("unused") int sizeHeight = MeasureSpec
				.getSize(heightMeasureSpec);

		// Cached for onDraw, where a non-null background selects the arc-plus-percentage path, so
		// drawing depends on measure having run.
		mBackgroundPicture = getBackground();
		if (mBackgroundPicture != null) {
			// With a background, its minimum width replaces the width from the measure spec.
			sizeWidth = mBackgroundPicture.getMinimumWidth();
			sizeHeight = mBackgroundPicture.getMinimumHeight();
		}

		// the view is kept square, using the width for both sides
		int resolveWidth = resolveSize(sizeWidth, widthMeasureSpec);
		int resolveHeight = resolveSize(sizeWidth, heightMeasureSpec);

		setMeasuredDimension(resolveWidth, resolveHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Lays out mRoundOval and creates mRectF; onDraw needs both, and mRectF is null before
		// this runs.
		mCircleAttribute.autoFix(w, h);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint subPaint = mCircleAttribute.mSubPaint;
		subPaint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = subPaint.getFontMetrics();
		float textHeight = fm.bottom - fm.top;
		float height = getHeight();

		// Centres the text vertically. For example, height 100, top -20 and bottom 5 give a text
		// height of 25 and a baseline of 100 - 37.5 - 5 = 57.5.
		float baseY = height - (height - textHeight) / 2 - fm.bottom;

		// For example, 30 of 100 gives 0.3, which sweeps 108 degrees.
		float fluidszie = (mMainCurProgress / (float) mMaxProgress);
		if (mContext instanceof ScanActivity) {
			// A full background circle first, then the arc from mDrawPos on top of it.
			canvas.drawArc(mCircleAttribute.mRoundOval, 0, 360,
					mCircleAttribute.mBRoundPaintsFill,
					mCircleAttribute.mBottomPaint);
			canvas.drawArc(mCircleAttribute.mRoundOval,
					mCircleAttribute.mDrawPos, 360 * fluidszie,
					mCircleAttribute.mBRoundPaintsFill,
					mCircleAttribute.mMainPaints);
		} else if (mStateType == 2) {
			// downloading
			if ((mContext instanceof MainManageActivity || mContext instanceof BookDetailActivity)
					&& mBackgroundPicture != null) {
				canvas.drawArc(mCircleAttribute.mRoundOval, 0, 360,
						mCircleAttribute.mBRoundPaintsFill,
						mCircleAttribute.mBottomPaint);

				if (mContext instanceof MainManageActivity) {

					// For example, 0.456 shows "45.6%", and a complete 1.0 shows "100%".
					if (fluidszie < 1.0f) {
						// one decimal place until complete
						String text = String.format("%.1f%%", 100f * fluidszie);
						canvas.drawText(text, getWidth() / 2f, baseY, subPaint);
					} else {
						canvas.drawText((int) (100 * fluidszie) + "%",
								getWidth() / 2f, baseY, subPaint);
					}
				} else {
					// Truncates to a whole number, so 0.456 shows "45%".
					canvas.drawText((int) (100 * fluidszie) + "%",
							getWidth() / 2f, baseY, subPaint);
				}

				// Drawn after the text, so the arc lies over it.
				canvas.drawArc(mCircleAttribute.mRoundOval,
						mCircleAttribute.mDrawPos, 360 * fluidszie,
						mCircleAttribute.mBRoundPaintsFill,
						mCircleAttribute.mMainPaints);
			} else {
				// A background in any other activity draws nothing here. Without one, the icon
				// fills mRoundOval and the arc uses mRectF, which is inset by a full paint width
				// rather than half.
				if (mBackgroundPicture == null) {
					canvas.drawBitmap(mBitmapDownloading, null,
							mCircleAttribute.mRoundOval,
							mCircleAttribute.mBottomPaint);
					canvas.drawArc(mRectF, mCircleAttribute.mDrawPos,
							360 * fluidszie, mCircleAttribute.mBRoundPaintsFill,
							mCircleAttribute.mMainPaints);
				}
			}

		} else if (mStateType == 1) {
			// paused
			canvas.drawBitmap(mBitmapPause, null, mCircleAttribute.mRoundOval,
					mCircleAttribute.mMainPaints);
		} else if (mStateType == -1 || mStateType == -2) {
			canvas.drawBitmap(mBitmapDownload, null, mCircleAttribute.mRoundOval,
					mCircleAttribute.mMainPaints);
		} else if (mStateType == 3) {
			// ready to read
			canvas.drawBitmap(mBitmapGoRead, null, mCircleAttribute.mRoundOval,
					mCircleAttribute.mMainPaints);
		} else if (mStateType == 0) {
			// waiting
			canvas.drawBitmap(mBitmapWait, null, mCircleAttribute.mRoundOval,
					mCircleAttribute.mMainPaints);
		}
	}

	/**
	 * Clamps to 0..mMaxProgress, so 150 with a max of 100 is stored as 100. CartoomEngine calls
	 * this through its Handler while it holds a tick count as the max.
	 */
	public synchronized void setMainProgress(int progress) {
		this.mMainCurProgress = progress;
		if (this.mMainCurProgress < 0) {
			this.mMainCurProgress = 0;
		}
		if (this.mMainCurProgress > this.mMaxProgress) {
			this.mMainCurProgress = this.mMaxProgress;
		}
		invalidate();
	}

	public synchronized float getMainProgress() {
		return this.mMainCurProgress;
	}

	/**
	 * Clamped the same way as the main progress.
	 */
	public synchronized void setSubProgress(int progress) {
		this.mSubCurProgress = progress;
		if (this.mSubCurProgress < 0) {
			this.mSubCurProgress = 0;
		}
		if (this.mSubCurProgress > this.mMaxProgress) {
			this.mSubCurProgress = this.mMaxProgress;
		}
		invalidate();
	}

	public synchronized int getSubProgress() {
		return this.mSubCurProgress;
	}

	/**
	 * The duration is in seconds: ticks are 50 ms apart, so each unit of nTime adds 20 ticks.
	 */
	public void startCartoom(int nTime) {
		mCartoomEngine.startCartoom(nTime);
	}

	public void stopCartoom() {
		mCartoomEngine.stopCartoom();
	}

	public void setPaintColor(int paintColor) {
		mCircleAttribute.setPaintColor(paintColor);
	}

	/**
	 * Inner rather than static because it reads mPaintWidth, mTextSize, mTextColor and mRectF of
	 * the enclosing view.
	 */
	public class CircleAttribute {

		public RectF mRoundOval;
		public Paint mMainPaints;
		public Paint mSubPaint;
		public Paint mBottomPaint;
		public boolean mBRoundPaintsFill;
		public float mSidePaintInterval;
		public int mPaintColor;
		/**
		 * Canvas angles run clockwise from three o'clock, so -90 starts the arc at the top.
		 */
		public int mDrawPos;

		public CircleAttribute() {
			mRoundOval = new RectF();
			mBRoundPaintsFill = true;
			mSidePaintInterval = 0;
			mPaintColor = DEFAULT_PAINT_COLOR;
			mDrawPos = -90;

			mMainPaints = new Paint();
			mMainPaints.setAntiAlias(true);
			mMainPaints.setStyle(Paint.Style.FILL);
			// This uses mPaintWidth as it stands at construction time, which is 0 when called from
			// defaultParam.
			mMainPaints.setStrokeWidth(mPaintWidth);
			mMainPaints.setColor(mPaintColor);

			mSubPaint = new Paint();
			mSubPaint.setAntiAlias(true);
			mSubPaint.setStyle(Paint.Style.FILL);

			mBottomPaint = new Paint();
			mBottomPaint.setAntiAlias(true);
			mBottomPaint.setStyle(Paint.Style.FILL);
			mBottomPaint.setStrokeWidth(mPaintWidth);
			mBottomPaint.setColor(Color.argb(150, 222, 219, 219));

		}

		public void setBGPaintColor(int color) {
			mBottomPaint.setColor(color);
		}

		public void setPaintWidth(float paintWidth) {
			mMainPaints.setStrokeWidth(paintWidth);
			mSubPaint.setTextSize(mTextSize);
			mBottomPaint.setStrokeWidth(paintWidth);
		}

		public void setPaintColor(int paintColor) {
			mMainPaints.setColor(paintColor);
			mSubPaint.setColor(mTextColor);
		}

		public void setFill(boolean bFill) {
			mBRoundPaintsFill = bFill;
			if (bFill) {
				mMainPaints.setStyle(Paint.Style.FILL);
				mBottomPaint.setStyle(Paint.Style.FILL);
			} else {
				mMainPaints.setStyle(Paint.Style.STROKE);
				mBottomPaint.setStyle(Paint.Style.STROKE);
			}
		}

		/**
		 * The oval is inset by half the paint width so a stroke centred on it stays inside the
		 * view, and mRectF by the full width. For example, w 100, width 10 and interval 4 give the
		 * oval 9..91 and mRectF 14..86; mPaintWidth / 2 is integer division.
		 */
		public void autoFix(int w, int h) {
			if (mSidePaintInterval != 0) {
				mRoundOval.set(mPaintWidth / 2 + mSidePaintInterval, mPaintWidth
						/ 2 + mSidePaintInterval, w - mPaintWidth / 2
						- mSidePaintInterval, h - mPaintWidth / 2
						- mSidePaintInterval);
				mRectF = new RectF(getLeft(), getTop(), getRight(), getBottom());
				mRectF.set(mPaintWidth + mSidePaintInterval, mPaintWidth
						+ mSidePaintInterval, w - mPaintWidth
						- mSidePaintInterval, h - mPaintWidth
						- mSidePaintInterval);

			} else {
				int sl = getPaddingLeft();
				int sr = getPaddingRight();
				int st = getPaddingTop();
				int sb = getPaddingBottom();
				mRoundOval.set(mPaintWidth / 2 + sl, mPaintWidth / 2 + st, w
						- sr - mPaintWidth / 2, h - sb - mPaintWidth / 2);

				// mRectF is reused on later resizes in the padding path.
				if (mRectF == null) {
					mRectF = new RectF();
				}
				mRectF.set(mPaintWidth + sl, mPaintWidth + st, w - sr
						- mPaintWidth, h - sb - mPaintWidth);
			}

		}
	}

	class CartoomEngine {

		/**
		 * The what code that marks a message as an animation tick.
		 */
		private static final int TIMER_ID = 0x10;
		public MyTimerTask mTimerTask;

		/**
		 * Created on the view's thread, so ticks posted from the Timer thread run there, where
		 * setMainProgress and invalidate are called.
		 */
		public Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case CartoomEngine.TIMER_ID:
					// Ticks that were already queued when stopCartoom ran are dropped by this
					// flag.
					if (mBCartoom) {
						// One step per tick. Because max was replaced by the tick count, progress
						// reaches it after nTime seconds.
						mCurFloatProcess += 1;
						setMainProgress((int) mCurFloatProcess);
						if (mCurFloatProcess >= mMaxProgress) {
							stopCartoom();
						}
					}
					break;
				default:
					break;

				}
			}

		};
		public boolean mBCartoom;
		public Timer mTimer;
		public int mSaveMax;
		public int mTimerInterval;
		public float mCurFloatProcess;

		public CartoomEngine() {
			mBCartoom = false;
			// Each view owns one Timer; stopCartoom cancels only the task, so the timer can be
			// reused.
			mTimer = new Timer();
			mSaveMax = 0;
			mTimerInterval = 50;
			mCurFloatProcess = 0;

		}

		public synchronized void startCartoom(int nTime) {
			// A nonpositive duration, or a call while an animation is running, is ignored.
			if (nTime <= 0 || mBCartoom == true) {
				return;
			}
			mBCartoom = true;
			mSaveMax = mMaxProgress;
			// For example, nTime 3 gives (1000 / 50) * 3 = 60 ticks.
			mMaxProgress = (1000 / mTimerInterval) * nTime;
			mCurFloatProcess = 0;
			mTimerTask = new MyTimerTask();
			// The first tick comes after one interval and then repeats every 50 ms.
			mTimer.schedule(mTimerTask, mTimerInterval, mTimerInterval);
		}

		public synchronized void stopCartoom() {
			if (mBCartoom == false) {
				return;
			}
			mBCartoom = false;
			// Restore max before setMainProgress so the clamp uses the real max, scaling the tick
			// count to it. For example, tick 60 of 60 with saved max 100 becomes 100.
			int ticks = mMaxProgress;
			mMaxProgress = mSaveMax;
			setMainProgress((int) (mCurFloatProcess * mSaveMax / ticks));
			if (mTimerTask != null) {
				mTimerTask.cancel();
				mTimerTask = null;
			}
		}

		class MyTimerTask extends TimerTask {

			@Override
			public void run() {
				// Runs on the Timer thread and only posts the tick to the Handler.
				Message m = mHandler.obtainMessage(CartoomEngine.TIMER_ID);
				m.sendToTarget();
			}
		}
	}

	/**
	 * Only repaints. The state is read in onDraw, except under ScanActivity.
	 */
	public synchronized void setStateType(int nStateType) {
		mStateType = nStateType;
		invalidate();
	}
	
	/**
	 * Stores the value as given and switches to state 2, so the arc and percentage are drawn.
	 */
	public synchronized void setProgress(float fProgress) {
		mStateType = 2;
		mMainCurProgress = fProgress;
		invalidate();
	}
}
