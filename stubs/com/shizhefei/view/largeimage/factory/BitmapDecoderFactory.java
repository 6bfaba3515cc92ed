// Small replacement for LargeImageView's BitmapDecoderFactory: where an image's pixels come from.
package com.shizhefei.view.largeimage.factory;

import android.graphics.Bitmap;

public interface BitmapDecoderFactory {
    /** {width, height} of the whole image, or null when it cannot be read. */
    int[] getImageInfo();

    /** The image, scaled down by {@code inSampleSize} (1, 2, 4, ...). */
    Bitmap decode(int inSampleSize);
}
