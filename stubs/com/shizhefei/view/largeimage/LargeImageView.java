// Small replacement for LargeImageView: shows an image of any size (decoded at a size the screen can hold), fitted to the view's width, with pinch zoom between the hook's min and max scale, drag and tap.
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.shizhefei.view.largeimage.factory.BitmapDecoderFactory;

public class LargeImageView extends ImageView {
    /** The largest side a decoded image may have. */
    private static final int MAX_SIDE = 2048;

    public interface CriticalScaleValueHook {
        /** The largest zoom, as a multiple of the width-fitting scale. */
        float getMaxScale(LargeImageView view, int imageWidth, int imageHeight, float suggestMaxScale);

        /** The smallest zoom, as a multiple of the width-fitting scale. */
        float getMinScale(LargeImageView view, int imageWidth, int imageHeight, float suggestMinScale);
    }

    private final Matrix matrix = new Matrix();
    private CriticalScaleValueHook hook;
    private int imageWidth;
    private int imageHeight;
    private float zoom = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LargeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                matrix.postTranslate(-dx, -dy);
                keepInView();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    public void setCriticalScaleValueHook(CriticalScaleValueHook hook) {
        this.hook = hook;
    }

    /** Shows the factory's image; a bigger one is decoded at a reduced size. */
    public void setImage(BitmapDecoderFactory factory) {
        int[] info = factory.getImageInfo();
        if (info == null) {
            setImageBitmap(null);
            return;
        }
        imageWidth = info[0];
        imageHeight = info[1];
        int sample = 1;
        while (Math.max(imageWidth, imageHeight) / sample > MAX_SIDE) sample *= 2;
        // A 6000x4000 image gives sample 4 (6000/2 = 3000 is still over 2048, 6000/4 = 1500 is
        // not), so one 1500x1000 bitmap is decoded whole, on the calling thread. The library
        // instead decodes regions of the image in the background as they come into view, so
        // zooming in there shows detail that it cannot show here.
        Bitmap bitmap = factory.decode(sample);
        setImageBitmap(bitmap);
        zoom = 1f;
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private float fitScale() {
        if (getDrawable() == null || getWidth() == 0) return 1f;
        return getWidth() / (float) getDrawable().getIntrinsicWidth();
    }

    private void fit() {
        if (getDrawable() == null) return;
        matrix.reset();
        float scale = fitScale() * zoom;
        matrix.postScale(scale, scale);
        keepInView();
    }

    private void zoomBy(float factor, float fx, float fy) {
        float min = hook != null ? hook.getMinScale(this, imageWidth, imageHeight, 1f) : 1f;
        float max = hook != null ? hook.getMaxScale(this, imageWidth, imageHeight, 4f) : 4f;
        float next = Math.max(min, Math.min(max, zoom * factor));
        float applied = next / zoom;
        zoom = next;
        matrix.postScale(applied, applied, fx, fy);
        keepInView();
    }

    /** Centres an image smaller than the view and stops a bigger one from leaving an empty edge. */
    private void keepInView() {
        if (getDrawable() == null) return;
        RectF r = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        matrix.mapRect(r);
        float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
                : (r.left > 0 ? -r.left : (r.right < getWidth() ? getWidth() - r.right : 0));
        float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
                : (r.top > 0 ? -r.top : (r.bottom < getHeight() ? getHeight() - r.bottom : 0));
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getDrawable() == null) return super.onTouchEvent(event);
        boolean scaled = scaleDetector.onTouchEvent(event);
        boolean gestured = gestureDetector.onTouchEvent(event);
        return scaled || gestured;
    }
}
