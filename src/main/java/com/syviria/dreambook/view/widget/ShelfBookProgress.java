/*
 * Draws a book's download status overlay: a dark translucent circle, a white arc whose sweep
 * follows the progress percentage, a status label and a status icon. setState chooses which label
 * and icon onDraw uses, and setProgress sets the arc length; neither method invalidates, so a
 * change shows only on the next redraw. drawProgressItem does the shared drawing for each state
 * except 4, which paints a fully transparent rounded rectangle over the whole view. Sizes come
 * from dimension resources read once in initPaints, and the arc rectangle is reused across draws.
 */
package com.syviria.dreambook.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.syviria.dreambook.R;

public class ShelfBookProgress extends View{
   
    private Path path;
    private Drawable icon;//图标
    private Paint backgroundPaint;
    private Paint circlePaint;//背景圆 
    private int circleSize;
    private int cornerRadius;//边角的圆角值
    private Paint textPaint;//提示文字
    /**
     * Fully transparent ARGB color, used only by the state 4 background.
     */
    private final String transparentColor = "#00000000";
    /**
     * The high alpha byte makes the circle a mostly opaque dark grey.
     */
    private final String circleColor = "#E6333333";
    private int lineWidth;//中央线的宽度
    private int spacing;
    private int pausePadding;
    private int waitLong;
    private int waitShort;
    private int pauseLong;
    private int pauseShort;
    private int pauseSpace;
    /**
     * A percentage that onDraw maps to degrees of arc; it starts at 70.
     */
    private float progress = 70;//进度
    private Paint ringPaint;//画弧笔
    private int ringInset;//画弧矩形与圆区的缩进
    private RectF arcRect;//画弧矩形
    
    /**
     * The default state 1 shows the pause label and icon until setState is called.
     */
    private int state = 1;
    private int subState = 0;
    
    public ShelfBookProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }
    
    public ShelfBookProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }
    
    public ShelfBookProgress(Context context) {
        super(context);
        initPaints();
    }
    /**
     * 初始化画笔
     */
    public void initPaints() {
        // Draws the view into a hardware layer.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        
        path = new Path();
        
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.parseColor(transparentColor));
        backgroundPaint.setStrokeWidth(1.0F);
        
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.parseColor(circleColor));
        circlePaint.setStrokeWidth(1.0F);
        
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(1.0F);
        textPaint.setTextSize(28.0F);
        textPaint.setTextAlign(Paint.Align.CENTER);
      
        
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(5.0F);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        
        arcRect = new RectF();
        
        // The circle diameter; lineWidth reads the same dimension.
        circleSize = (int)getResources().getDimension(R.dimen.progress_width);
        cornerRadius = (int)getResources().getDimension(R.dimen.login_register_2_5);
        lineWidth = (int)getResources().getDimension(R.dimen.progress_width);
        spacing = (int)getResources().getDimension(R.dimen.login_register_6);
        pausePadding =  (int)getResources().getDimension(R.dimen.progress_pause_padding);
        waitLong = (int)getResources().getDimension(R.dimen.progress_wait_long);
        waitShort = (int)getResources().getDimension(R.dimen.progress_wait_sort);
        pauseLong = (int)getResources().getDimension(R.dimen.progress_pause_long);
        pauseShort = (int)getResources().getDimension(R.dimen.progress_pause_sort);
        pauseSpace = (int)getResources().getDimension(R.dimen.progress_pause_space);
        // The arc inset reuses the pause-space dimension, and it also offsets the label and the
        // icon.
        ringInset =  (int)getResources().getDimension(R.dimen.progress_pause_space);
    }
    
    /**
     * @param state 状态
     * @param subState 子状态
     */
    public void setState(int state, int subState) {
        // Stores only; the caller must trigger a redraw to see the new state.
        this.state = state;
        this.subState = subState;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Geometry is rebuilt from the current view size on every draw; radius is half of
        // circleSize.
        DrawParams p = new DrawParams();
        p.width = getWidth();
        p.height = getHeight();
        p.centerX = getWidth() / 2;
        p.centerY = getHeight() / 2;
        p.radius = circleSize / 2;
        
        switch (this.state) {
            case 0://等待下载
                // Each state loads its drawable again on every draw and keeps it in the icon
                // field.
                icon = getResources().getDrawable(R.drawable.wait_down);
                drawProgressItem(canvas, p, getResources().getString(R.string.wait), icon);
                break;
            case 1://暂停下载
                icon = getResources().getDrawable(R.drawable.stop_down_book);
                drawProgressItem(canvas, p, getResources().getString(R.string.pause), icon);
                break;
            case 2://正在下载中
            	//下载和上传的进度view是同一个,根据不同的子状态进行判断显示
            	if(subState==2){//正在上传
            		 icon = getResources().getDrawable(R.drawable.icon_book_upload);
                     drawProgressItem(canvas, p, getResources().getString(R.string.state_uploading), icon);
            	}
            	else{//正常下载
            		icon = getResources().getDrawable(R.drawable.continue_down);
                    drawProgressItem(canvas, p, getResources().getString(R.string.state_downloading), icon);
            	}
                break;
            case -2://正在更新
                icon = getResources().getDrawable(R.drawable.icon_book_update);
                // The reset to 0 stays after this draw, so the ring remains empty in later states
                // until setProgress is called again.
                progress = 0;
             
                drawProgressItem(canvas, p, getResources().getString(R.string.update), icon);
                break;
            case -5://正在解压中
                icon = getResources().getDrawable(R.drawable.icon_book_zip);
                drawProgressItem(canvas, p, getResources().getString(R.string.zip_text), icon);
                break;
            case 4:
                // State 4 covers the whole view with a rounded rectangle in the transparent paint;
                // state 1 is handled above, and any value not listed draws nothing.
                arcRect.set(0, 0, p.width, p.height);
				canvas.drawRoundRect(arcRect, cornerRadius, cornerRadius, backgroundPaint);
                break;

            default:
                break;
        }
        
    }
    
    /**
     * 绘制主要项目
     * @param canvas 画笔
     * @param p 公共参数值
     * @param text 提示文字
     * @param icon 中间图标
     */
    private void drawProgressItem(Canvas canvas, DrawParams p, String text, Drawable icon) {
        canvas.save();
        
        canvas.drawCircle(p.centerX, p.centerY, p.radius, circlePaint);
        
        arcRect.set(p.centerX - p.radius + ringInset, 
                    p.centerY - p.radius + ringInset, 
                    p.centerX + p.radius - ringInset, 
                    p.centerY + p.radius - ringInset);
        
        // The arc starts at 12 o'clock (-90 degrees) and sweeps clockwise by 360 * progress / 100;
        // the default 70 gives 252 degrees.
        canvas.drawArc(arcRect, -90, 360 * progress / 100, false, ringPaint);
       
        // The label baseline sits half a radius plus two insets below the center; with radius 50
        // and inset 4, that is 33 px down.
        canvas.drawText(text, p.centerX, p.centerY + p.radius / 2 + ringInset * 2, textPaint);
        
        // The icon is one radius wide, spanning from half a radius plus three insets above the
        // center to three insets below it; radius 50 and inset 4 give left cx-25, top cy-37, right
        // cx+25, bottom cy+12.
        icon.setBounds(p.centerX - p.radius / 2, 
                     p.centerY - p.radius / 2 - ringInset * 3, 
                     p.centerX + p.radius / 2, 
                     p.centerY + ringInset * 3);
        icon.draw(canvas);

        canvas.restore();
    }
    
    /**
     * 绘制时需要的属性
     */
    class DrawParams {
        /**
         * Width and height are read only by state 4; the other states use the center and radius.
         */
        int width;
        int height;
        int centerX;
        int centerY;
        int radius;
    }
    
    /**
     * 设置进度
     * @param progress
     */
    public void setProgress(float progress) {
        // Stores only, with no redraw; 100 gives a full ring.
        this.progress = progress;
    }

}
