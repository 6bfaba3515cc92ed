/*
 * Draws a radar chart configured from XML attributes or setters; each setter stores its value and
 * invalidates, and onDraw recomputes everything from the current fields. onDraw centres the chart
 * inside the padding and derives the axis count from the labels and the data. It then draws the
 * web, the data shapes, the vertex labels and icons, and the centre text, each drawn over the ones
 * before. Every position comes from point, which applies the shared rotation, so a drag in
 * onTouchEvent turns web, data and labels together. One Paint, one text Paint and one Path are
 * reused by every drawing step.
 */
package com.syviria.radarviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Radar (spider) chart: one axis per vertex text, "layer" concentric rings (polygons or circles,
 * web mode 1 or 2) filled with the layer colours from the outside in, the data sets as filled
 * shapes, each vertex's text and icon outside the web, and the empty hint when there is no data.
 * animeValue grows the data from the centre; with rotation enabled a drag turns the chart.
 */
public class RadarView extends View {

    /**
     * Values for webMode; ring draws any value other than WEB_MODE_CIRCLE as a polygon.
     */
    public static final int WEB_MODE_POLYGON = 1;
    public static final int WEB_MODE_CIRCLE = 2;

    /**
     * Values for vertexIconPosition; drawVertex places the icon above the label both for TOP and
     * for any unknown value.
     */
    public static final int VERTEX_ICON_POSITION_LEFT = 1;
    public static final int VERTEX_ICON_POSITION_RIGHT = 2;
    public static final int VERTEX_ICON_POSITION_TOP = 3;
    public static final int VERTEX_ICON_POSITION_BOTTOM = 4;
    public static final int VERTEX_ICON_POSITION_CENTER = 5;

    /**
     * Number of rings; drawWeb divides the radius by it, so 5 rings sit at 100, 80, 60, 40 and 20
     * percent of the radius. Zero or less draws no rings.
     */
    private int layer = 5;
    private List<Integer> layerColor = new ArrayList<>();
    private int layerLineColor = 0xFFD0D6DC;
    private float layerLineWidth;
    private int vertexLineColor = 0xFFD0D6DC;
    private float vertexLineWidth;
    private boolean radarLineEnable = true;
    /**
     * 0 means no fixed outline colour: drawData then outlines each data set in its own colour.
     */
    private int radarLineColor = 0;
    private float radarLineWidth;
    private int webMode = WEB_MODE_POLYGON;
    /**
     * Zero or less lets max() take the largest data value; a positive value fixes the outer ring's
     * value and caps larger data there.
     */
    private float maxValue = 0;
    private boolean rotationEnable = true;

    /**
     * One label per axis; vertexCount uses its size as a floor, so labels alone can set the axis
     * count.
     */
    private List<String> vertexText = new ArrayList<>();
    private int vertexTextColor = 0xFF616161;
    private float vertexTextSize;
    private float vertexTextOffset;
    private List<Integer> vertexIconResid = new ArrayList<>();
    private float vertexIconSize;
    private float vertexIconMargin;
    private int vertexIconPosition = VERTEX_ICON_POSITION_TOP;

    private String centerText;
    private int centerTextColor = 0xFF616161;
    private float centerTextSize;
    /**
     * Drawn in place of the chart when there is no data or there are fewer than three axes; null
     * is drawn as an empty string.
     */
    private String emptyHint = "no data";

    private final List<RadarData> dataList = new ArrayList<>();
    /** 0..1: how far the data are grown out of the centre. */
    private float animProgress = 1f;
    /** Rotation of the whole chart in degrees. */
    private float rotation = 0;
    /**
     * Angle in degrees of the previous touch point around the view centre, so each move rotates by
     * the change since the last event.
     */
    private float lastTouchAngle;

    /**
     * Shared by rings, spokes, fills and outlines; each step sets the style, width and colour it
     * needs because earlier steps leave theirs behind.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every ring and data shape; ring and drawData reset it before building.
     */
    private final Path path = new Path();

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // dp and sp call getResources, which Java allows only after the super constructor; any XML
        // attributes read below replace these defaults.
        layerLineWidth = dp(1);
        vertexLineWidth = dp(1);
        radarLineWidth = dp(1);
        vertexTextSize = sp(12);
        vertexTextOffset = dp(4);
        vertexIconSize = dp(20);
        vertexIconMargin = dp(4);
        centerTextSize = sp(16);
        if (attrs != null) {
            // The first commit's com.syviria.radarviewlib.R holds attr ids that Debian's aapt cannot
            // give (see values/public.xml), so the attributes are read through the generated table.
            TypedArray a = context.obtainStyledAttributes(attrs, com.syviria.oldapp.dreambook.R.styleable.RadarView);
            centerText = a.getString(com.syviria.oldapp.dreambook.R.styleable.RadarView_center_text);
            centerTextColor = a.getColor(com.syviria.oldapp.dreambook.R.styleable.RadarView_center_text_color, centerTextColor);
            centerTextSize = a.getDimension(com.syviria.oldapp.dreambook.R.styleable.RadarView_center_text_size, centerTextSize);
            layerLineColor = a.getColor(com.syviria.oldapp.dreambook.R.styleable.RadarView_layer_line_color, layerLineColor);
            layerLineWidth = a.getDimension(com.syviria.oldapp.dreambook.R.styleable.RadarView_layer_line_width, layerLineWidth);
            maxValue = a.getFloat(com.syviria.oldapp.dreambook.R.styleable.RadarView_max_value, maxValue);
            layer = a.getInteger(com.syviria.oldapp.dreambook.R.styleable.RadarView_radar_layer, layer);
            radarLineColor = a.getColor(com.syviria.oldapp.dreambook.R.styleable.RadarView_radar_line_color, radarLineColor);
            radarLineEnable = a.getBoolean(com.syviria.oldapp.dreambook.R.styleable.RadarView_radar_line_enable, radarLineEnable);
            radarLineWidth = a.getDimension(com.syviria.oldapp.dreambook.R.styleable.RadarView_radar_line_width, radarLineWidth);
            rotationEnable = a.getBoolean(com.syviria.oldapp.dreambook.R.styleable.RadarView_rotation_enable, rotationEnable);
            vertexIconMargin = a.getDimension(com.syviria.oldapp.dreambook.R.styleable.RadarView_vertex_icon_margin, vertexIconMargin);
            // Read as a raw int; drawVertex compares it with the VERTEX_ICON_POSITION constants.
            vertexIconPosition = a.getInt(com.syviria.oldapp.dreambook.R.styleable.RadarView_vertex_icon_position, vertexIconPosition);
            vertexIconSize = a.getDimension(com.syviria.oldapp.dreambook.R.styleable.RadarView_vertex_icon_size, vertexIconSize);
            vertexLineColor = a.getColor(com.syviria.oldapp.dreambook.R.styleable.RadarView_vertex_line_color, vertexLineColor);
            vertexLineWidth = a.getDimension(com.syviria.oldapp.dreambook.R.styleable.RadarView_vertex_line_width, vertexLineWidth);
            // A string array resource id; 0 means the attribute is absent and vertexText stays
            // empty.
            int textArray = a.getResourceId(com.syviria.oldapp.dreambook.R.styleable.RadarView_vertex_text, 0);
            if (textArray != 0) {
                for (CharSequence text : getResources().getTextArray(textArray)) {
                    vertexText.add(text.toString());
                }
            }
            vertexTextColor = a.getColor(com.syviria.oldapp.dreambook.R.styleable.RadarView_vertex_text_color, vertexTextColor);
            vertexTextOffset = a.getDimension(com.syviria.oldapp.dreambook.R.styleable.RadarView_vertex_text_offset, vertexTextOffset);
            vertexTextSize = a.getDimension(com.syviria.oldapp.dreambook.R.styleable.RadarView_vertex_text_size, vertexTextSize);
            // Read as a raw int; ring compares it with WEB_MODE_CIRCLE.
            webMode = a.getInt(com.syviria.oldapp.dreambook.R.styleable.RadarView_web_mode, webMode);
            // recycle returns the TypedArray for reuse, so no attribute can be read from it after
            // this.
            a.recycle();
        }
    }

    public void setEmptyHint(String emptyHint) {
        this.emptyHint = emptyHint;
        invalidate();
    }

    public void setLayer(int layer) {
        this.layer = layer;
        invalidate();
    }

    /** Ring colours from the outermost ring inwards; rings past the list's end are not filled. */
    public void setLayerColor(List<Integer> layerColor) {
        this.layerColor = layerColor;
        invalidate();
    }

    public void setLayerLineColor(int layerLineColor) {
        this.layerLineColor = layerLineColor;
        invalidate();
    }

    public void setVertexLineColor(int vertexLineColor) {
        this.vertexLineColor = vertexLineColor;
        invalidate();
    }

    public void setVertexTextColor(int vertexTextColor) {
        this.vertexTextColor = vertexTextColor;
        invalidate();
    }

    /** The value at the outer ring; 0 (the default) takes the largest value of the data. */
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setVertexText(List<String> vertexText) {
        this.vertexText = vertexText;
        invalidate();
    }

    public void setVertexIconResid(List<Integer> vertexIconResid) {
        this.vertexIconResid = vertexIconResid;
        invalidate();
    }

    public void setWebMode(int webMode) {
        this.webMode = webMode;
        invalidate();
    }

    public void setRotationEnable(boolean rotationEnable) {
        // No invalidate: the flag only changes how later touches are handled.
        this.rotationEnable = rotationEnable;
    }

    public void addData(RadarData data) {
        // Each added set is drawn over the earlier ones and counts in vertexCount and max().
        dataList.add(data);
        invalidate();
    }

    /**
     * Grows the data out of the centre in the given time (ms); 0 shows them at once.
     */
    public void animeValue(int duration) {
        // Zero or negative skips the animator and draws the data at full size at once.
        if (duration <= 0) {
            animProgress = 1f;
            invalidate();
            return;
        }
        // Progress runs from 0 to 1 and scales every data point's distance from the centre, so the
        // data start collapsed at the centre; each frame stores the value and redraws.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * The larger of the label count and the longest data set: with 5 labels and a set of 6 values
     * the chart has 6 axes, the sixth without a label.
     */
    private int vertexCount() {
        int count = vertexText.size();
        for (RadarData data : dataList) {
            count = Math.max(count, data.getValue().size());
        }
        return count;
    }

    /**
     * Without a fixed maxValue this is the largest value across all sets; null entries count as 0,
     * so all-null or all-negative data give 0, which drawData treats as every point at the centre.
     */
    private float max() {
        if (maxValue > 0) {
            return maxValue;
        }
        float max = 0;
        for (RadarData data : dataList) {
            for (Float v : data.getValue()) {
                max = Math.max(max, v == null ? 0 : v);
            }
        }
        return max;
    }

    private float radius() {
        // Room kept outside the web for a label and an icon: at density 1 and font scale 1 the
        // defaults give 12 + 4 + 20 + 4 = 40 px, so a 300 px square view without padding gets a
        // radius of 150 - 40 = 110.
        float outside = vertexTextSize + vertexTextOffset + vertexIconSize + vertexIconMargin;
        // Floored at 0, so a view smaller than the label room draws a web of radius 0.
        return Math.max(0, Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - outside);
    }

    /** Point at the given distance on vertex i's axis; vertex 0 points straight up. */
    private PointF point(int i, int count, float distance, float cx, float cy) {
        // Axes are spaced evenly clockwise on screen, where y grows downwards; the -90 degrees
        // puts vertex 0 at the top. With 4 axes and no rotation, vertex 1 lies at 0 degrees, to
        // the right.
        double angle = Math.toRadians(rotation - 90 + 360.0 * i / count);
        return new PointF(cx + (float) (distance * Math.cos(angle)), cy + (float) (distance * Math.sin(angle)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int count = vertexCount();
        // A shape needs at least three axes, so with fewer axes or no data sets only the empty
        // hint is drawn.
        if (count < 3 || dataList.isEmpty()) {
            textPaint.setColor(vertexTextColor);
            textPaint.setTextSize(centerTextSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Subtracting the mean of ascent (negative) and descent centres the text vertically on
            // cy.
            canvas.drawText(emptyHint == null ? "" : emptyHint, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            return;
        }
        float radius = radius();
        drawWeb(canvas, cx, cy, radius, count);
        drawData(canvas, cx, cy, radius, count);
        drawVertex(canvas, cx, cy, radius, count);
        if (centerText != null) {
            textPaint.setColor(centerTextColor);
            textPaint.setTextSize(centerTextSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(centerText, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    private void ring(float cx, float cy, float r, int count) {
        path.reset();
        if (webMode == WEB_MODE_CIRCLE) {
            path.addCircle(cx, cy, r, Path.Direction.CW);
            return;
        }
        for (int i = 0; i < count; i++) {
            PointF p = point(i, count, r, cx, cy);
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        path.close();
    }

    private void drawWeb(Canvas canvas, float cx, float cy, float radius, int count) {
        // Outer rings first, so each inner ring's fill lies over the outer one.
        for (int l = 0; l < layer; l++) {
            // Rings shrink linearly: with layer 5, l 0 gets the full radius and l 4 a fifth of it.
            float r = radius * (layer - l) / layer;
            ring(cx, cy, r, count);
            // A null layerColor leaves every ring unfilled.
            if (layerColor != null && l < layerColor.size()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(layerColor.get(l));
                canvas.drawPath(path, paint);
            }
            // Each outline is drawn after its ring's fill, so the ring's own colour does not cover
            // it.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(layerLineWidth);
            paint.setColor(layerLineColor);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(vertexLineWidth);
        paint.setColor(vertexLineColor);
        // Spokes run from the centre to the outer ring and are drawn after all rings, so they lie
        // on top.
        for (int i = 0; i < count; i++) {
            PointF p = point(i, count, radius, cx, cy);
            canvas.drawLine(cx, cy, p.x, p.y, paint);
        }
    }

    private void drawData(Canvas canvas, float cx, float cy, float radius, int count) {
        float max = max();
        for (RadarData data : dataList) {
            path.reset();
            for (int i = 0; i < count; i++) {
                // A missing or null value becomes 0 and puts that vertex at the centre; values
                // above max are drawn at the outer ring.
                Float v = i < data.getValue().size() ? data.getValue().get(i) : null;
                float value = v == null ? 0 : Math.min(v, max);
                // Example: radius 110, max 10, value 5, half-way through the animation gives 110 *
                // 5 / 10 * 0.5 = 27.5 px; a max of 0 puts every point at the centre instead of
                // dividing by zero.
                float distance = max > 0 ? radius * value / max * animProgress : 0;
                PointF p = point(i, count, distance, cx, cy);
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(data.getColor());
            // Half transparent so the web and overlapping sets show through; the setColor for the
            // outline below replaces this alpha with the outline colour's own.
            paint.setAlpha(0x80);
            canvas.drawPath(path, paint);
            if (radarLineEnable) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(radarLineWidth);
                paint.setColor(radarLineColor != 0 ? radarLineColor : data.getColor());
                canvas.drawPath(path, paint);
            }
        }
    }

    private void drawVertex(Canvas canvas, float cx, float cy, float radius, int count) {
        textPaint.setColor(vertexTextColor);
        textPaint.setTextSize(vertexTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            // The label centre sits vertexTextOffset plus half the text size beyond the outer
            // ring, along the axis.
            PointF p = point(i, count, radius + vertexTextOffset + vertexTextSize / 2, cx, cy);
            float textY = p.y - (textPaint.ascent() + textPaint.descent()) / 2;
            if (i < vertexText.size()) {
                canvas.drawText(vertexText.get(i), p.x, textY, textPaint);
            }
            if (vertexIconResid != null && i < vertexIconResid.size()) {
                Drawable icon = ContextCompat.getDrawable(getContext(), vertexIconResid.get(i));
                // A missing drawable skips only the icon; the label has already been drawn.
                if (icon == null) {
                    continue;
                }
                // Left and right placement steps past half the label width, so at a vertex without
                // a label the icon sits just the margin away from the label point.
                float textWidth = i < vertexText.size() ? textPaint.measureText(vertexText.get(i)) : 0;
                float ix = p.x;
                float iy = p.y;
                float half = vertexIconSize / 2;
                switch (vertexIconPosition) {
                    case VERTEX_ICON_POSITION_LEFT:
                        ix = p.x - textWidth / 2 - vertexIconMargin - half;
                        break;
                    case VERTEX_ICON_POSITION_RIGHT:
                        ix = p.x + textWidth / 2 + vertexIconMargin + half;
                        break;
                    case VERTEX_ICON_POSITION_BOTTOM:
                        iy = p.y + vertexTextSize / 2 + vertexIconMargin + half;
                        break;
                    case VERTEX_ICON_POSITION_CENTER:
                        break;
                    default:
                        // TOP and any unknown value: above the label by half the text size plus
                        // the margin.
                        iy = p.y - vertexTextSize / 2 - vertexIconMargin - half;
                        break;
                }
                // Square bounds of vertexIconSize centred on (ix, iy), truncated to whole pixels.
                icon.setBounds(new Rect((int) (ix - half), (int) (iy - half), (int) (ix + half), (int) (iy + half)));
                icon.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!rotationEnable) {
            return super.onTouchEvent(event);
        }
        // Rotation is measured around the view's own centre, from the touch point's angle as given
        // by atan2 in degrees.
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float angle = (float) Math.toDegrees(Math.atan2(event.getY() - cy, event.getX() - cx));
        // getAction keeps the pointer index bits, so secondary-pointer events fall through to
        // default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchAngle = angle;
                // Returning true on DOWN is what makes the view receive the following MOVE events.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Rotates by the angle swept since the last event, e.g. from 30 to 40 degrees adds
                // 10; Java's % keeps the stored rotation between -360 and 360.
                rotation = (rotation + angle - lastTouchAngle) % 360;
                lastTouchAngle = angle;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float dp(float value) {
        // Converts dp to pixels with the current display metrics; sp below also applies the user's
        // font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
