package com.syviria.oldapp.dreambook.activity;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * WordLinkActivity and SignWebViewActivity hand AgentWeb a WebLayout and then cast the page's
 * WebView parent to TwinklingRefreshLayout to switch refreshing off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebLayoutTest {

    @Test
    public void theWebViewSitsStraightInTheRefreshLayoutAgentWebShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebLayout webLayout = new WebLayout(activity);
        assertTrue(webLayout.getWebView().getParent() instanceof TwinklingRefreshLayout);
        assertSame(webLayout.getLayout(), webLayout.getWebView().getParent());
    }
}
