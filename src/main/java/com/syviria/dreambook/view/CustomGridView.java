/*
 * Shows a grid that never scrolls or takes touches: it measures itself to the height of all its
 * rows, so an outer scroll container does the scrolling, and draws a line bitmap under each row
 * using a fixed row height from resources. The line bitmap is decoded once in the constructor that
 * the other two call.
 */
package com.syviria.dreambook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import com.syviria.dreambook.R;

public class CustomGridView extends GridView {

    /****************************************************
     * 成员变量
     ****************************************************/
    private Bitmap mLine = null;

    /****************************************************
     * 构造函数
     ****************************************************/
    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        mLine = BitmapFactory.decodeResource(this.getResources(), R.drawable.line);
    }

    public CustomGridView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public CustomGridView(Context context) {

        this(context, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Never consumes touches, so the grid's own touch handling does not run and events go back
        // to the parent.
        return false;
    }

    /****************************************************
     * 重写父类函数
     ****************************************************/
    /**
     * 按全部内容高度测量，不滚动
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Integer.MAX_VALUE >> 2 is the largest size that fits MeasureSpec's size bits; with
        // AT_MOST the grid takes the full height of its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * 在每行下方绘制分隔线
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Lines assume each row is exactly this tall; rows of another height put the lines out of
        // step.
        float iHeight = this.getResources().getDimension(R.dimen.login_register_135);
        int iWidth = this.getWidth();
        int iListHeight = this.getHeight();
        float minusSpace = this.getResources().getDimensionPixelSize(R.dimen.login_register_10);
        float lineOffSet = this.getResources().getDimensionPixelSize(R.dimen.login_register_8);
        // Starts one row down, so no line is drawn above the first row. With a 135 px row, 8 px
        // offset and 400 px grid, lines land at 143 and 278; 405 ends the loop.
        for (float i = iHeight; i < iListHeight; i += iHeight) {
            // Each line is 1 px high and stops minusSpace short of the right edge.
            RectF rect = new RectF(0, i + lineOffSet, iWidth - minusSpace, i + lineOffSet + 1);

            canvas.drawBitmap(mLine, null, rect, null);
        }
        // The children are drawn after the lines, so items cover them where they overlap.
        super.dispatchDraw(canvas);
    }
}
