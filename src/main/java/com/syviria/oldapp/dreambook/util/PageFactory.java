package com.syviria.oldapp.dreambook.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.syviria.oldapp.dreambook.view.widget.PageWidget;

/**
 * Draws the paper pages that PageWidget turns in the spine reader: the page being left and the one
 * uncovered underneath, each a sheet with the shade of the book's fold and its page number.
 */
public class PageFactory {

    private static PageFactory sInstance;

    private Context mContext;
    private PageWidget mPageWidget;
    /** The page shown now, counted from 0 */
    private int mPage;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PageFactory() {
    }

    public static synchronized PageFactory getInstance() {
        if (sInstance == null) {
            sInstance = new PageFactory();
        }
        return sInstance;
    }

    /** The factory bound to the given screen; a new screen starts from the first page. */
    public static synchronized PageFactory createPageFactory(Context context) {
        PageFactory factory = getInstance();
        factory.mContext = context;
        factory.mPageWidget = null;
        factory.mPage = 0;
        return factory;
    }

    public void setPageWidget(PageWidget pageWidget) {
        mPageWidget = pageWidget;
    }

    /** Draws the page shown now on both of the widget's pages. */
    public void openBook() {
        if (mPageWidget == null) {
            return;
        }
        drawPage(mPageWidget.getCurPage(), mPage);
        drawPage(mPageWidget.getNextPage(), mPage);
    }

    /** The page shown now is left for the one before it (the first page stays). */
    public void prePage() {
        turnTo(Math.max(0, mPage - 1));
    }

    public void nextPage() {
        turnTo(mPage + 1);
    }

    private void turnTo(int page) {
        if (mPageWidget == null) {
            return;
        }
        drawPage(mPageWidget.getCurPage(), mPage);
        mPage = page;
        drawPage(mPageWidget.getNextPage(), mPage);
    }

    private void drawPage(Bitmap bitmap, int page) {
        if (bitmap == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        canvas.drawColor(Color.rgb(250, 246, 234));
        // The fold: a shade along the inner edge (the left edge of right-hand, odd-numbered pages).
        int foldWidth = Math.max(1, width / 12);
        boolean foldOnLeft = page % 2 == 0;
        float foldStart = foldOnLeft ? 0 : width;
        float foldEnd = foldOnLeft ? foldWidth : width - foldWidth;
        mPaint.setShader(new LinearGradient(foldStart, 0, foldEnd, 0, 0x40000000, 0x00000000,
                Shader.TileMode.CLAMP));
        canvas.drawRect(foldOnLeft ? 0 : width - foldWidth, 0, foldOnLeft ? foldWidth : width, height, mPaint);
        mPaint.setShader(null);
        float density = mContext != null ? mContext.getResources().getDisplayMetrics().density : 1f;
        mPaint.setColor(Color.rgb(120, 110, 90));
        mPaint.setTextSize(14 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(page + 1), width / 2f, height - 16 * density, mPaint);
    }
}
