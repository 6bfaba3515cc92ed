/*
 * Robolectric tests of the older statistics paths, each against a fresh Backend server. Each test
 * finds its upload among the store's collected entries by the fixed GUID.
 */
package com.syviria.collection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.JSONBuild;
import com.syviria.oldapp.dreambook.util.DataCollection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.Backend;
import server.BackendServer;

/**
 * Background data collection, the old statistics: when the main screen closes, the hot-point
 * clicks kept in dataCollection.json go to the server (service.asmx DataCollection) and the file is
 * dropped once the server took them; the downloads and buys that DataCollection keeps reach the server
 * at start-up with the fields it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class OldStatisticsJobTest {
    /**
     * A fixed GUID lets sent() and the assertions pick out this test's data among the collected
     * entries.
     */
    private static final String GUID = "4C2E3A10-0001-4B8E-9A51-6D2C1F0A0001";
    private BackendServer server;

    @Before
    public void startServer() {
        server = Backend.start();
        // Gives Settings.Secure.ANDROID_ID a fixed value before the code under test runs.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Requires both the "DataCollection " prefix and the GUID, so other collected entries do not
     * count.
     */
    private boolean sent() {
        for (String data : server.getStore().collected()) {
            if (data.startsWith("DataCollection ") && data.contains(GUID)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void mainScreenSendsTheKeptClicksWhenItCloses() throws Exception {
        final File kept = new File(MXRConstant.APP_ROOT_PATH + "dataCollection.json");
        // The DataStatistics instance is created with the application before the click is added.
        DataStatistics.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(JSONBuild.getInstance().addHotPointClick(GUID, "3", "2", true, "0", "device-1"));

        // Drives the screen through pause, stop and destroy, which is the closing that triggers
        // the send.
        Robolectric.buildActivity(MainManageActivity.class).setup().pause().stop().destroy();
        // Waits for both conditions, because the file is only removed after the server has taken
        // the clicks.
        Backend.waitUntil(() -> sent() && !kept.exists());
        assertTrue(server.getStore().collected().toString(), sent());
        assertFalse("the file was kept", kept.exists());
    }

    @Test
    public void keptDownloadsAndBuysReachTheServerAtStart() throws Exception {
        DataCollection.getInstance().addBookCollection(RuntimeEnvironment.getApplication(), GUID);
        DataCollection.getInstance().saveClickBuy(4, 7, RuntimeEnvironment.getApplication());
        // as StartUpApplicationService runs it, off the main thread
        new Thread(() -> DataCollection.getInstance().readLocal(RuntimeEnvironment.getApplication())).start();
        // The store starts empty for each test, so any entry here comes from the readLocal thread.
        Backend.waitUntil(() -> !server.getStore().collected().isEmpty());
        String sent = server.getStore().collected().toString();
        // Checks exact JSON fragments: the download list names the GUID, and the buy carries
        // button type 4 and page 7 as strings.
        assertTrue(sent, sent.contains("\"download\":[{\"BOOKGUID\":\"" + GUID + "\""));
        assertTrue(sent, sent.contains("\"BUTTONTYPE\":\"4\""));
        assertTrue(sent, sent.contains("\"PAGE\":\"7\""));
    }
}
