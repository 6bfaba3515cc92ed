/*
 * Draws a horizontal step selector: a track line through evenly spaced dots, a text label under
 * each dot and a thumb drawable on the selected step, and reports the chosen index when the finger
 * lifts. Styled attributes read in init set the colors, widths, dot radius, text size, label gap
 * and thumb; onSizeChanged then lays out one dot center per label, and onDraw and the touch
 * handlers read those centers. A touch that starts on the current dot drags the thumb and snaps to
 * a nearby dot on release, while a short tap selects a dot within 30 pixels. Layout must run
 * before drawing or touch handling, since both index into the computed centers.
 */
package com.syviria.dreambook.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syviria.dreambook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * step selector with labeled points
 */
public class SetTextSizeView extends View {
	/**
	 * track line color
	 */
	private int trackColor = Color.GRAY;

	/**
	 * default width
	 */
	private int trackWidth = 2;

	/**
	 * line at left of current position
	 */
	private int progressColor = Color.GRAY;

	/**
	 * line width 
	 */
	private int progressWidth = 20;

	/**
	 * default color
	 */
	private int inactiveDotColor = Color.GRAY;

	/**
	 * select color for circle before current position
	 */
	private int activeDotColor = Color.GRAY;

	/**
	 * circle radius
	 */
	private int dotRadius;

	/**
	 * path paint
	 */
	private Paint trackPaint;

	/**
	 * progress paint
	 */
	private Paint progressPaint;

	/**
	 * dot paint
	 */
	private Paint dotPaint;

	/**
	 * text paint
	 */
	private TextPaint textPaint;

	/**
	 * current position
	 */
	private int currentPosition = 0;

	/**
	 * circle centers
	 */
	private List<Point> points = new ArrayList<Point>();

	/**
	 * padding from circle to label
	 */
	private int labelGap;

	/**
	 * drawable
	 */
	private Drawable thumb;

	/**
	 * scale
	 */
	private List<String> labels = new ArrayList<String>();

	/**
	 * text size
	 */
	private int textSize;

	/**
	 * text color
	 */
	private int textColor;

	/**
	 * label baseline Y
	 */
	private int labelY;

	/**
	 * space between circle center
	 */
	private int pointSpacing;

	/**
	 * last circle position X
	 */
	private int lastX;

	/**
	 * X of the first dot center; together with lastX it bounds the track line and decides which
	 * part of it is drawn as progress.
	 */
	private int firstX;

	/**
	 * default center Y
	 */
	private float centerY;

	/**
	 * thumbX
	 */
	private float thumbX;

	/**
	 * touch X
	 */
	float downX = 0;

	/**
	 * view width
	 */
	private int viewWidth;

	/**
	 * dragging
	 */
	private boolean dragging = false;

	/**
	 * drag X
	 */
	private float dragX = 0;

	/**
	 * touch listener
	 */
	private OnPointResultListener pointListener;

	public SetTextSizeView(Context context) {
		this(context, null);
	}

	public SetTextSizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * find location near
	 */
	private Point findPointNear(float x) {

		// Scans the centers in order and returns the first one within 30 px of x, storing its
		// index as currentPosition; with centers 30, 210, 390, 570, a tap at 220 selects index 1,
		// and null leaves the selection unchanged.
		for (int i = 0; i < points.size(); i++) {
			Point point = points.get(i);
			float center = point.x;

			if (Math.abs(center - x) < 30) {
				currentPosition = i;

				return point;
			}
		}

		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int scale = points.size();

		// drag datas
		if (dragging) {
			// While dragging, the thumb follows the finger but is clamped to [dotRadius, viewWidth
			// - dotRadius]; with width 600 and radius 20, a finger at x 5 draws the thumb at 20.
			if (dragX < dotRadius) {
				dragX = dotRadius;
			}

			if (dragX > viewWidth - dotRadius) {
				dragX = viewWidth - dotRadius;
			}

			thumbX = dragX;
		} else {
			// When not dragging, the thumb sits exactly on the selected center.
			thumbX = points.get(currentPosition).x;
		}

		// draw track
		if (thumbX <= firstX) {
			// Thumb at or before the first dot: the whole track uses the unfilled track paint.
			canvas.drawLine(firstX, centerY, lastX, centerY, trackPaint);
		} else if (thumbX >= lastX) {
			// Thumb at or past the last dot: the whole track uses the progress paint.
			canvas.drawLine(firstX, centerY, lastX, centerY, progressPaint);
		} else {
			// Otherwise the line is split at the thumb, progress on the left and track on the
			// right.
			canvas.drawLine(firstX, centerY, thumbX, centerY, progressPaint);
			canvas.drawLine(thumbX, centerY, lastX, centerY, trackPaint);
		}

		// draw point
		for (int i = 0; i < scale; i++) {
			final Point point = points.get(i);
			// The comparison is strict, so when not dragging the selected dot itself keeps the
			// inactive color and only the dots to its left are active.
			dotPaint.setColor(thumbX > point.x ? activeDotColor
					: inactiveDotColor);
			canvas.drawCircle(point.x, point.y, dotRadius, dotPaint);
			// Index i reads both points and labels, so the two lists must be the same length;
			// labels are centered on the dot because the text paint aligns to center.
			canvas.drawText(labels.get(i).toString(), point.x, labelY,
					textPaint);
		}

		// The thumb is centered horizontally on thumbX, with its top at the top padding and its
		// intrinsic size.
		thumb.setBounds((int) (thumbX - thumb.getIntrinsicWidth() / 2),
				getPaddingTop() + 0,
				(int) (thumbX + thumb.getIntrinsicWidth() / 2), getPaddingTop()
						+ thumb.getIntrinsicHeight());
		thumb.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int height;
		// Unless the height is exact, it is the thumb plus one text line plus labelGap, plus
		// padding.
		if (heightMode != MeasureSpec.EXACTLY) {
			height = (int) (thumb.getIntrinsicHeight()
					+ textPaint.getFontMetrics().descent
					- textPaint.getFontMetrics().ascent + labelGap)
					+ getPaddingBottom() + getPaddingTop();
		} else {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}

		// The width always takes the spec size, whatever the mode.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		viewWidth = w;

		// Running the track through half the thumb height makes the line pass through the middle
		// of the thumb.
		centerY = getPaddingTop() + thumb.getIntrinsicHeight() / 2;

		final int scale = labels.size();
		final int endX;
		final int startX;

		// The end margins use the larger of the dot radius and half the thumb width, so neither is
		// clipped at the edges.
		final int maxDotRadius = Math.max(dotRadius, thumb.getIntrinsicWidth() / 2);

		// compute start x
		{
			// Each end is inset by the larger of that radius and half its own label width, plus
			// padding; for example, w 600, no padding, radius 20 and labels 60 px wide give startX
			// 30, endX 570.
			startX = Math.max(maxDotRadius, (int)textPaint.measureText(labels.get(0), 0, labels.get(0).length()) / 2) + getPaddingLeft();
		}
	
		// compute end x
		{
			endX = w - Math.max(maxDotRadius, (int)textPaint.measureText(labels.get(scale - 1), 0, labels.get(scale - 1).length()) / 2) - getPaddingRight();
		}
		
		/*compute step length*/
		pointSpacing = (w - startX - (w - endX)) / (scale - 1);
        
		/*compute line*/
		points.clear();
		// Centers are startX + pointSpacing * i, where pointSpacing is (endX - startX) / (scale -
		// 1); with the numbers above, the spacing is 540 / 3 = 180 and the centers fall at 30,
		// 210, 390 and 570.
		for (int i = 0; i < scale; i++) {
			final int x = startX + pointSpacing * i;

			if (i == 0) {
				firstX = x;
			}
			else if (i == scale - 1) {
				lastX = x;
			}

			points.add(new Point(x, (int) centerY));
		}

		// Font ascent is negative, so subtracting it lowers the baseline by the text height above
		// it, putting the top of the labels labelGap below the thumb.
		labelY = (int) (thumb.getIntrinsicHeight() + getPaddingTop()
				+ labelGap - textPaint.getFontMetrics().ascent);
	}

	public interface OnPointResultListener {
		/**
		 * position(index)
		 */
		void onPointSelected(int position);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			// A drag starts only when the press lands within dotRadius of the current center; any
			// other press is treated as a possible tap.
			dragging = isNearCurrent(downX);
			break;

		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				dragX = event.getX();
				invalidate();
			}
			break;

		case MotionEvent.ACTION_UP:
			dragX = 0;

			final float x = event.getX();

			if (dragging) {
				// Releasing a drag snaps to a center closer than half the spacing; with spacing
				// 180, a release at 290 selects center 210, but a release at exactly 300 matches
				// neither neighbor and keeps the old selection.
				if (findPointAt(x) != null) {
					invalidate();
				}
			} else {
				// A tap counts only if the finger moved less than 30 px between down and up.
				if (Math.abs(downX - x) < 30) {
					if (findPointNear(x) != null) {
						invalidate();
					}
				}
			}
			
			// position result
			if (pointListener != null) {
				// The listener fires on every release, even when the index did not change.
				pointListener.onPointSelected(currentPosition);
			}

			downX = 0;
			dragging = false;

			break;
		}

		// Consuming every event keeps the move and up events of the gesture coming to this view.
		return true;
	}
	
	private Point findPointAt(float x) {
		for (int i = 0; i < points.size(); i++) {
			Point point = points.get(i);
			float center = point.x;

			if (Math.abs(center - x) < pointSpacing / 2) {
				currentPosition = i;

				return point;
			}
		}

		return null;
	}

	private boolean isNearCurrent(float x) {
		// x location
		float center = points.get(currentPosition).x;
		return Math.abs(center - x) < dotRadius;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * touch listener
	 */
	public void setOnPointResultListener(OnPointResultListener listener) {
		pointListener = listener;
	}	
	
	/**
	 * select a position and redraw
	 * @param currentPosition
	 */
	public void setPosition(int currentPosition) {
		// Same-index and out-of-range values are ignored, and the listener is not called here.
		if (labels != null && currentPosition != this.currentPosition) {
			if (currentPosition >= 0 && currentPosition < labels.size()) {
				this.currentPosition = currentPosition;
				invalidate();
			}
		}
	}
	
	/**
	 * set labels from a duration in seconds
	 * @param scale
	 */
	public void setScale(int scale) {
		// The value is in seconds and split into 1x, 2x and 3x minute labels by integer division;
		// 600 gives 10min, 20min and 30min, while 90 gives 1min, 3min and 4min.
		labels.clear();
		labels.add(scale / 60 + "min");
		labels.add( scale * 2 / 60 + "min");
		labels.add( scale * 3 / 60 + "min");
		labels.add(getResources().getString(R.string.no_hint));
		invalidate();
	}	
	
	private void init(Context context, AttributeSet atts) {
		final TypedArray a = context.obtainStyledAttributes(atts, R.styleable.SetTextSizeView);
		final int count = a.getIndexCount();
		for (int i = 0; i < count; i++) {
			// Attributes are applied before the paints are built, because the paint setup below
			// reads the fields they fill.
			applyAttribute(a.getIndex(i), a);
		}
		a.recycle();
		// Four default labels give the layout its steps before setScale replaces them.
		labels.add("10min");
		labels.add("20min");
		labels.add("30min");
		labels.add(getResources().getString(R.string.no_hint));
		
		// trackPaint
		trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trackPaint.setColor(trackColor);
		trackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		trackPaint.setStrokeWidth(trackWidth);
		// progressPaint
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setColor(progressColor);
		progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		progressPaint.setStrokeWidth(progressWidth);
		// dotPaint
		dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dotPaint.setStyle(Paint.Style.FILL);
		
		// textPaint
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	private void applyAttribute(int index, TypedArray a) {
		// Only indices returned by getIndexCount reach this method, so an attribute absent from
		// the XML keeps its field initializer; for example, dotRadius and textSize stay 0.
		if (index == R.styleable.SetTextSizeView_track_color) {
			trackColor = a.getColor(index, Color.GRAY);
		} else if (index == R.styleable.SetTextSizeView_track_width) {
			trackWidth = a.getDimensionPixelSize(index, 2);
		} else if (index == R.styleable.SetTextSizeView_progress_color) {
			progressColor = a.getColor(index, Color.GRAY);
		} else if (index == R.styleable.SetTextSizeView_progress_width) {
			progressWidth = a.getDimensionPixelSize(index, 2);
		} else if (index == R.styleable.SetTextSizeView_circle_unselect_color) {
			inactiveDotColor = a.getColor(index, Color.GRAY);
		} else if (index == R.styleable.SetTextSizeView_circle_radius) {
			dotRadius = a.getDimensionPixelSize(index, 20);
		} else if (index == R.styleable.SetTextSizeView_circle_select_color) {
			activeDotColor = a.getColor(index, Color.GRAY);
		} else if (index == R.styleable.SetTextSizeView_text_color) {
			textColor = a.getColor(index, Color.GRAY);
		} else if (index == R.styleable.SetTextSizeView_text_size) {
			textSize = a.getDimensionPixelSize(index, 20);
		} else if (index == R.styleable.SetTextSizeView_thumb_drawable) {
			thumb = a.getDrawable(index);
		} else if (index == R.styleable.SetTextSizeView_text_paddingToCenter) {
			labelGap = a.getDimensionPixelSize(index, 0);
		}
	}
}
