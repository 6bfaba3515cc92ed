/*
 * Checks CustomViewSwitcher using the offline_content page layout as its factory and small blank
 * bitmaps, which are compared by identity with assertSame. setBitmap fills the current page view
 * and tags its image with the file path. setImages then shows a new picture, with the blurred copy
 * as the page view's background. Passing a null blur leaves no background, even after one was set.
 */
package com.syviria.oldapp.dreambook.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.syviria.oldapp.dreambook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Reading a book offline: turning the page shows the new page picture (over its blurred copy)
 * in the page view that was hidden, and remembers the picture's file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomViewSwitcherTest {

    @Test
    public void turningThePageShowsItsPictureOverItsBackground() {
        final Application app = RuntimeEnvironment.getApplication();
        CustomViewSwitcher switcher = new CustomViewSwitcher(app);
        // ViewSwitcher builds its two child views through this factory; each inflated page has an
        // iv_page_image.
        switcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return LayoutInflater.from(app).inflate(R.layout.offline_content, null);
            }
        });
        // Blank 4x4 bitmaps: only their identity matters, so their pixels are never drawn or read.
        Bitmap first = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap blurred = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

        switcher.setBitmap("/book/markers/1.jpg", first);
        ImageView page = (ImageView) switcher.getCurrentView().findViewById(R.id.iv_page_image);
        // The image's tag holds the path passed to setBitmap.
        assertEquals("/book/markers/1.jpg", page.getTag());
        assertSame(first, ((BitmapDrawable) page.getDrawable()).getBitmap());

        switcher.setImages(second, blurred);
        // Re-read after setImages, because the current view may now be the other child.
        View current = switcher.getCurrentView();
        page = (ImageView) current.findViewById(R.id.iv_page_image);
        assertSame(second, ((BitmapDrawable) page.getDrawable()).getBitmap());
        assertTrue(current.getBackground() instanceof BitmapDrawable);
        // The blurred copy is the background of the whole page view, not of the image inside it.
        assertSame(blurred, ((BitmapDrawable) current.getBackground()).getBitmap());

        // A null blur clears the background, even though a blurred one was set on the previous
        // turn.
        switcher.setImages(first, null);
        assertNull(switcher.getCurrentView().getBackground());
    }
}
