/*
 * The setters only store a value and call invalidateSelf. All layout is worked out in draw from
 * the current bounds, so the cover scales to any size it is given. Sizes are fractions of the
 * bounds width: corner radius 1/12, padding 1/10, name text 1/9. The picture is fitted, keeping
 * its aspect ratio, inside the padded box that ends at 60% of the height. The intrinsic size,
 * 120x170 dp by default, matters only when a view sizes itself from the drawable.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;

/**
 * A made-up book cover: the book's picture (a local file) in the upper part, then the book's
 * name and the author's name, on a light card with rounded corners unless turned off.
 */
public class BookCoverDrawable extends Drawable {

    private static final int DEFAULT_WIDTH_DP = 120;
    private static final int DEFAULT_HEIGHT_DP = 170;

    private final Context mContext;
    private final int mIntrinsicWidth;
    private final int mIntrinsicHeight;
    private final Paint mCardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Filters the bitmap when drawBitmap scales it into the picture box.
     */
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private String mBookName;
    private String mAuthorName;
    private String mIconPath;
    private Bitmap mIcon;
    /**
     * Also decides what getOpacity reports.
     */
    private boolean mRoundCorner = true;

    public BookCoverDrawable(Context context) {
        this(context, DEFAULT_WIDTH_DP, DEFAULT_HEIGHT_DP);
    }

    /**
     * @param widthDp  the cover's own width, in dp
     * @param heightDp the cover's own height, in dp
     */
    public BookCoverDrawable(Context context, int widthDp, int heightDp) {
        mContext = context;
        // Converted once with the context's display metrics; at density 2.0, for example, 120 dp
        // becomes 240 px.
        mIntrinsicWidth = dp(widthDp);
        mIntrinsicHeight = dp(heightDp);
        mCardPaint.setColor(Color.parseColor("#FFF5F0E1"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The int cast truncates rather than rounds: 170 dp at density 0.75 gives 127.5, which becomes
     * 127.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }

    public void setBookName(String bookName) {
        mBookName = bookName;
        invalidateSelf();
    }

    public void setAuthorName(String authorName) {
        mAuthorName = authorName;
        invalidateSelf();
    }

    /**
     * The picture's file; null or a missing file shows the cover without a picture. The same
     * path as before keeps the picture already read.
     */
    public void setIconPath(String iconPath) {
        // Skips the reread only when the path is unchanged and a bitmap is held. After a failed
        // read mIcon is null, so the same path is tried again.
        if (TextUtils.equals(iconPath, mIconPath) && mIcon != null) {
            return;
        }
        changeIconPath(iconPath);
    }

    /**
     * Reads the picture again, also when the file at the same path was rewritten (a new photo).
     */
    public void changeIconPath(String iconPath) {
        mIconPath = iconPath;
        // decodeFile returns null for a file that cannot be read or decoded, and draw treats null
        // as no picture. The bitmap is decoded at full size on the calling thread.
        mIcon = TextUtils.isEmpty(iconPath) ? null : BitmapFactory.decodeFile(iconPath);
        invalidateSelf();
    }

    public void setRoundCorner(boolean roundCorner) {
        mRoundCorner = roundCorner;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Empty bounds, with zero width or height, draw nothing.
        if (bounds.isEmpty()) {
            return;
        }
        RectF card = new RectF(bounds);
        // A 120 px wide cover gets a 10 px corner radius and 12 px padding.
        float radius = mRoundCorner ? bounds.width() / 12f : 0f;
        canvas.drawRoundRect(card, radius, radius, mCardPaint);

        float pad = bounds.width() / 10f;
        // picture: the upper 60%
        RectF picture = new RectF(bounds.left + pad, bounds.top + pad, bounds.right - pad,
                bounds.top + bounds.height() * 0.6f);
        if (mIcon != null) {
            // The smaller ratio is taken so the whole picture fits. A 200x100 bitmap in the 96x90
            // box of a 120x170 cover scales by min(0.48, 0.9) = 0.48, becomes 96x48 and is centred
            // vertically. A small bitmap is enlarged the same way.
            float scale = Math.min(picture.width() / mIcon.getWidth(), picture.height() / mIcon.getHeight());
            float w = mIcon.getWidth() * scale;
            float h = mIcon.getHeight() * scale;
            RectF dst = new RectF(picture.centerX() - w / 2, picture.centerY() - h / 2,
                    picture.centerX() + w / 2, picture.centerY() + h / 2);
            canvas.drawBitmap(mIcon, null, dst, mBitmapPaint);
        }

        float x = bounds.exactCenterX();
        float nameSize = bounds.width() / 9f;
        mTextPaint.setColor(Color.parseColor("#FF333333"));
        mTextPaint.setTextSize(nameSize);
        if (!TextUtils.isEmpty(mBookName)) {
            // The name baseline sits one pad plus one text size below the picture. On a 120x170
            // cover that is 102 + 12 + 13.3 ≈ 127.3.
            canvas.drawText(fit(mBookName, bounds.width() - 2 * pad), x, picture.bottom + pad + nameSize, mTextPaint);
        }
        if (!TextUtils.isEmpty(mAuthorName)) {
            // Colour and size are set again here and for the name on each draw, because both lines
            // share one paint.
            mTextPaint.setColor(Color.parseColor("#FF777777"));
            mTextPaint.setTextSize(nameSize * 0.8f);
            // The author baseline is two pads plus 1.8 name sizes below the picture: 102 + 24 + 24
            // = 150 on the same cover.
            canvas.drawText(fit(mAuthorName, bounds.width() - 2 * pad), x,
                    picture.bottom + 2 * pad + nameSize * 1.8f, mTextPaint);
        }
    }

    /** The text, cut with "…" where it is wider than the cover. */
    private String fit(String text, float width) {
        // Text that fits is returned unchanged.
        if (mTextPaint.measureText(text) <= width) {
            return text;
        }
        // breakText counts the leading characters that fit in the width left beside the ellipsis.
        // If none fit, the result is the ellipsis alone.
        int n = mTextPaint.breakText(text, true, width - mTextPaint.measureText("…"), null);
        return text.substring(0, Math.max(0, n)) + "…";
    }

    @Override
    public int getIntrinsicWidth() {
        return mIntrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mIntrinsicHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        mCardPaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
        mBitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mCardPaint.setColorFilter(colorFilter);
        mTextPaint.setColorFilter(colorFilter);
        mBitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Rounded corners leave the corners of the bounds unpainted, so the drawable reports
        // itself translucent then.
        return mRoundCorner ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }
}
