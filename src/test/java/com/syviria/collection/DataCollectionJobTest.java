/*
 * Robolectric tests that drive reading-time and hot-spot records through DataCollectService
 * against a local BackendServer. Each check reads the server's request log, the store's collected
 * uploads, or the rows left in the ActiveAndroid tables. A single static server is started on the
 * port of URLS.BASE_ADDRESS, so the app's own requests reach it. Tests stop it to make an upload
 * fail, then start a new one in a finally block, so later tests and the class teardown always find
 * a running server.
 */
package com.syviria.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.activeandroid.query.Select;
import com.syviria.collection.model.BookHotRead;
import com.syviria.collection.model.BookReadTime;
import com.syviria.dreambook.constant.URLS;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.concurrent.Callable;

import server.Backend;
import server.BackendServer;

/**
 * Background data collection: the Application's start begins a session and looks up the
 * device's region on SDKURLS.MYIP; LaunchActivity's DataCollectService call fetches the rule and uploads
 * the reading time collected, and a failed upload keeps the records for the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCollectionJobTest {
    /**
     * Static because it is started in the class setup; it is reassigned on each restart, so
     * stopServer stops the latest instance.
     */
    private static BackendServer server;

    /**
     * Up before the Application is created: its onCreate starts the session and the region look-up.
     */
    @BeforeClass
    public static void startServer() {
        server = BackendServer.start(URI.create(URLS.BASE_ADDRESS).getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Matches on a prefix, so query values such as the ip parameter do not affect the result.
     */
    private static boolean served(String prefix) {
        for (String request : server.requests()) {
            if (request.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the guid anywhere in an uploaded payload, since one upload can carry several
     * records.
     */
    private static boolean uploaded(String guid) {
        for (String data : server.getStore().collected()) {
            if (data.contains(guid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the BookReadTime rows still kept locally; 0 after an upload means the records were
     * cleared.
     */
    private static int stored() {
        return new Select().from(BookReadTime.class).execute().size();
    }

    /**
     * A start followed by a stop for the same guid leaves one reading-time record.
     */
    private static void read(String guid) {
        MXRDataCollect.getInstance().readBookStart(guid, 3);
        MXRDataCollect.getInstance().readBookStop(guid);
    }

    @Test
    public void startLooksUpRegionAndLaunchUploadsReadingTime() throws Exception {
        // The look-up is started by the Application before the test runs, so it is polled for
        // rather than triggered.
        Backend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return served("/service/getIpInfo.php?ip=");
            }
        });
        assertTrue(server.requests().toString(), served("/service/getIpInfo.php?ip="));

        read("read-guid-1");
        // Exactly one row here makes the later count of 0 show that the upload removed it.
        assertEquals(1, stored());
        DataCollectService.startDataCollectionService(RuntimeEnvironment.getApplication(), DataCollectService.ACTION_GET_REGULATION);
        Backend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return uploaded("read-guid-1");
            }
        });
        assertTrue(served("/base/config/client"));
        assertTrue(server.getStore().collected().toString(), uploaded("read-guid-1"));
        assertEquals(0, stored());

        // an upload that cannot reach the server keeps the records for the next one
        server.stop();
        // The finally block restores the server even when the wait or assertion fails.
        try {
            read("read-guid-2");
            DataCollectService.startDataCollectionService(RuntimeEnvironment.getApplication(), DataCollectService.ACTION_UPLOAD);
            Backend.waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return stored() == 1;
                }
            });
            // With the server down the row is still there: 1 before the upload and 1 after it.
            assertEquals(1, stored());
        } finally {
            server = BackendServer.start(URI.create(URLS.BASE_ADDRESS).getPort());
        }
        // The same upload action, now with the server back, sends the record kept from the failed
        // attempt.
        DataCollectService.startDataCollectionService(RuntimeEnvironment.getApplication(), DataCollectService.ACTION_UPLOAD);
        Backend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return uploaded("read-guid-2");
            }
        });
        assertTrue(uploaded("read-guid-2"));
    }

    /** A hot spot's record that a failed upload keeps still names its book, source and kind. */
    @Test
    public void failedUploadKeepsTheHotSpotsBookAndKind() throws Exception {
        MXRDataCollect.getInstance().readHotStart("hot-1", "hot-guid-1", 1, 3);
        MXRDataCollect.getInstance().readHotStop(1, 3);
        server.stop();
        try {
            DataCollectService.startDataCollectionService(RuntimeEnvironment.getApplication(), DataCollectService.ACTION_UPLOAD);
            Backend.waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return new Select().from(BookHotRead.class).execute().size() == 1;
                }
            });
        } finally {
            server = BackendServer.start(URI.create(URLS.BASE_ADDRESS).getPort());
        }
        // get(0) is the single row the wait above required.
        BookHotRead kept = new Select().from(BookHotRead.class).execute().get(0);
        assertEquals("hot-1", kept.getHotId());
        assertEquals("hot-guid-1", kept.getGuid());
        assertEquals(1, kept.getIsOnline());
        assertEquals(3, kept.getHotType());
    }
}
