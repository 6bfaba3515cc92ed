/*
 * Draws a ProgressBar with a state label centred on it, such as download, wait, pause, a
 * percentage or read. setStateType picks the label and setProgress stores the percentage, and
 * onDraw renders the current stateType. In the wait, pause and loading states, the text is drawn
 * once in textColor. A second copy is then drawn through an offscreen bitmap, where the part under
 * the filled width is recoloured in fillColor. onDraw and the setters synchronize on this view.
 */
package com.syviria.dreambook.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.syviria.dreambook.R;

/**
 * 带进度的进度条控件
 */
public class DownloadProgressBar extends ProgressBar {
    /**
     * Drawn as a snapshot only in stateType -1.
     */
    private View initialView;// 初始化View
    // 初始状态
    private String freeDownloadText = getResources().getString(R.string.free_download);
    // 完成状态
    private String enterReadText = getResources().getString(R.string.enter_read);
    // 暂停状态
    private String pauseText = getResources().getString(R.string.pause);
    // 等待状态
    private String waitText = getResources().getString(R.string.wait);
    // 升级状态
    private String updateText = getResources().getString(R.string.update);
    // 加载状态
    private String progressText = "0.00%";
    // 进度条文字
    private String currentText;
    // 画笔
    private Paint paint;
    // 绘制文字矩形
    private Rect textBounds;
    /**
     * Measured bounds of progressText, used to centre the percentage in the loading state.
     */
    private Rect percentBounds;
    //文字大小
    private int textSize;
    // 文本颜色
    private int textColor;
    // 进度按钮填充颜色
    private int fillColor;
    // 读取数据状态
    private int stateType = -1;
    // 填充宽度
    private float fillWidth;
    // 进度百分比
    private float progress;
    // 幕布色样式
    private PorterDuffXfermode xfermode;
    private Context context;


    public DownloadProgressBar(Context context) {
        super(context);
        this.context = context;
        textColor = ContextCompat.getColor(context, R.color.green_light);
        fillColor = ContextCompat.getColor(context, R.color.white);
        textSize = getDefaultContentSize();
        initPaint();
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DownloadProgressBar);
        textColor = a.getColor(0, ContextCompat.getColor(context, R.color.green_light));
        fillColor = a.getColor(1, ContextCompat.getColor(context, R.color.white));
        // A missing textSize attribute falls back to the default dimension resource.
        textSize = a.getDimensionPixelOffset(2, getDefaultContentSize());
        a.recycle();
        initPaint();
    }

    /**
     * 测量并布局View后返回其绘制缓存
     */
    private Bitmap captureView(View view) {
        // Measures at most this view's size, lays the view out at the origin and returns its
        // drawing cache as the bitmap.
        view.measure(
                MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    private void initPaint() {
        currentText = freeDownloadText;
        textBounds = new Rect();
        percentBounds = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextAlign(Paint.Align.LEFT);
        // SRC_IN keeps the source colour only where the destination already has pixels, so the
        // fill rectangle lands only on text drawn earlier.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);// 设置幕布色样式
    }

    private void drawProgress(Canvas canvas, int dx, int dy, String drawText, Bitmap bitmap, Canvas bitmapCanvas) {
        paint.setColor(textColor);
        canvas.drawText(drawText, dx, dy, paint);
        // The same text goes into the bitmap so SRC_IN has text pixels to colour.
        bitmapCanvas.drawText(drawText, dx, dy, paint);
        paint.setXfermode(xfermode);
        paint.setColor(fillColor);
        // Only text inside the first fillWidth pixels turns fillColor; the rest of the bitmap
        // stays transparent.
        bitmapCanvas.drawRect(new RectF(0, 0, fillWidth, getHeight()), paint);
        canvas.drawBitmap(bitmap, getPaddingLeft(), getPaddingTop(), null);
        // Clears the transfer mode so later drawing with this shared paint draws normally.
        paint.setXfermode(null);
        paint.setColor(textColor);
    }

    /**
     * 获得控件默认字体大小
     */
    private int getDefaultContentSize() {
        // Also writes the textSize field as a side effect.
        textSize = getResources().getDimensionPixelOffset(R.dimen.login_register_14);
        return textSize;
    }


    @Override
    synchronized protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a width of 200 and progress 37.5, fillWidth is 75 pixels.
        fillWidth = (getWidth() * progress) / 100;
        paint.getTextBounds(currentText, 0, currentText.length(), textBounds);
        paint.getTextBounds(progressText, 0, progressText.length(), percentBounds);
        // Centres the text: for a width of 200 and bounds 0 to 80, centerX is 40, so dx is 60; dy
        // does the same with the vertical centre to centre the glyphs.
        int dx = getWidth() / 2 - textBounds.centerX();
        int dy = getHeight() / 2 - textBounds.centerY();
        int percentDx = getWidth() / 2 - percentBounds.centerX();
        int percentDy = getHeight() / 2 - percentBounds.centerY();
        // A fresh full-size bitmap is made on every draw and passed to drawProgress.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        switch (stateType) {
            case -2:
                // 升级状态
                paint.setColor(textColor);
                canvas.drawText(currentText, dx, dy, paint);
                break;
            case -1:
                // 初始化View
                if (null != initialView) {
                    canvas.drawBitmap(captureView(initialView), 0, 0, null);
                }
                break;
            case 0:
                // 等待状态
                drawProgress(canvas, dx, dy, currentText, bitmap, bitmapCanvas);
                break;
            case 1:
                // 暂停状态
                drawProgress(canvas, dx, dy, currentText, bitmap, bitmapCanvas);
                break;
            case 2:
                // 加载状态
                drawProgress(canvas, percentDx, percentDy, progressText, bitmap, bitmapCanvas);
                break;
            case 3:
                // 进入阅读状态
                paint.setColor(fillColor);
                canvas.drawText(currentText, dx, dy, paint);
                break;
            default:
                paint.setColor(textColor);
                canvas.drawText(freeDownloadText, dx, dy, paint);
                break;
        }
    }

    /**
     * 初始化View
     */
    public void setInitialView(View value) {
        initialView = value;
        invalidate();
    }

    /**
     * 设置进度值
     */
    synchronized
    public void setProgress(float progress) {
        this.progress = progress;
        // One decimal place: 42.56 becomes "42.6%". The ProgressBar itself gets the truncated int
        // 42.
        progressText = String.format("%.1f%%", progress);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        super.setProgress((int) progress);
        invalidate();
    }

    /**
     * 设置进度值; a VIP book (isVip 1) offers itself as a VIP book while it is not downloaded.
     */
    synchronized
    public void setProgress(float progress, int isVip) {
        // Runs setStateType with the unchanged state so currentText takes up the new free-download
        // text in its default branch.
        freeDownloadText = getResources().getString(isVip == 1 ? R.string.vip_book_free : R.string.free_download);
        setStateType(stateType);
        setProgress(progress);
    }

    /**
     * 设置状态类型
     */
    synchronized
    public void setStateType(int stateType) {
        this.stateType = stateType;
        switch (this.stateType) {
            case -2:
                currentText = updateText;
                break;
            case 0:
                currentText = waitText;
                break;
            case 1:
                currentText = pauseText;
                break;
            case 2:
                // This copies the text as it is now; the loading branch in onDraw draws
                // progressText directly, so later setProgress calls still show up.
                currentText = progressText;
                break;
            case 3:
                currentText = enterReadText;
                break;
            default:
                currentText = freeDownloadText;
                break;
        }
    }
}
