package com.syviria.oldapp.dreambook.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Book detail's recommendation strip: a store book whose type is known and is not a DIY book
 * ("200") has its detail fetched before the download; others start a download task at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StringKitTest {

    @Test
    public void onlyKnownStoreBookTypesAreFetchedFirst() {
        assertTrue(StringKit.isDownloadable("1"));
        assertFalse(StringKit.isDownloadable("200"));
        assertFalse(StringKit.isDownloadable(""));
        assertFalse(StringKit.isDownloadable(null));
    }
}
