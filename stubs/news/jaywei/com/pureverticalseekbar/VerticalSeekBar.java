// Replacement for the pure-vertical-seekbar library's view (no registry serves it): a vertical slider.
package news.jaywei.com.pureverticalseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical slider: a rounded track in vertical_color (or the image_background drawable), and a
 * circle thumb (circle_color, circle_radius) that a drag moves when dragable. Progress runs from
 * 0 at the bottom to max at the top.
 */
public class VerticalSeekBar extends View {

    private int circleColor = 0xFFFFFFFF;
    private float circleRadius;
    private boolean dragable = true;
    private Drawable imageBackground;
    private int verticalColor = 0xFF4FC3F7;

    private int max = 100;
    private int progress = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        circleRadius = 10 * getResources().getDisplayMetrics().density;
        if (attrs != null) {
            // The first commit's R here holds attr ids that Debian's aapt cannot give (see
            // values/public.xml), so the attributes are read through the generated table.
            TypedArray a = context.obtainStyledAttributes(attrs, com.syviria.oldapp.dreambook.R.styleable.VerticalSeekBar);
            circleColor = a.getColor(com.syviria.oldapp.dreambook.R.styleable.VerticalSeekBar_circle_color, circleColor);
            circleRadius = a.getDimension(com.syviria.oldapp.dreambook.R.styleable.VerticalSeekBar_circle_radius, circleRadius);
            dragable = a.getBoolean(com.syviria.oldapp.dreambook.R.styleable.VerticalSeekBar_dragable, dragable);
            imageBackground = a.getDrawable(com.syviria.oldapp.dreambook.R.styleable.VerticalSeekBar_image_background);
            verticalColor = a.getColor(com.syviria.oldapp.dreambook.R.styleable.VerticalSeekBar_vertical_color, verticalColor);
            a.recycle();
        }
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        setProgress(progress);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    private float top() {
        return getPaddingTop() + circleRadius;
    }

    private float bottom() {
        return getHeight() - getPaddingBottom() - circleRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float trackWidth = circleRadius / 2;
        RectF track = new RectF(cx - trackWidth / 2, top(), cx + trackWidth / 2, bottom());
        if (imageBackground != null) {
            imageBackground.setBounds((int) track.left, (int) track.top, (int) track.right, (int) track.bottom);
            imageBackground.draw(canvas);
        } else {
            paint.setColor(verticalColor);
            canvas.drawRoundRect(track, trackWidth / 2, trackWidth / 2, paint);
        }
        float cy = bottom() - (bottom() - top()) * progress / max;
        paint.setColor(circleColor);
        canvas.drawCircle(cx, cy, circleRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragable || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float span = bottom() - top();
                if (span > 0) {
                    setProgress(Math.round((bottom() - event.getY()) / span * max));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
