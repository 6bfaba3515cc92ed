/*
 * Walks the course detail flow against a local backend and checks the intent each tap starts.
 * open() navigates by route and builds the started ClassInfoActivity. tapRow() waits for a row
 * with the given text, climbs to the list's direct child and clicks it; tap() then takes whichever
 * intent the screen or the application started. The tests cover free, locked and later unlocked
 * units with an AR download in between, the removal of the extended-reading adapter from the
 * download manager once the screen is destroyed, and the OSS-style Authorization header sent for a
 * resource's shader file.
 */
package com.syviria.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.classroom.activity.ClassInfoActivity;
import com.syviria.classroom.activity.UnitDetailActivity;
import com.syviria.classroom.adapter.UnitBookAdapter;
import com.syviria.classroom.util.DownloadArManager;
import com.syviria.dreambook.activity.ModelViewActivity;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.ResFile;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.activity.SelectRechargeActivity;
import com.syviria.oldapp.dreambook.util.alioss.BucketModel;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;

import server.Backend;
import server.BackendServer;
import server.Store;

/**
 * Course detail and units: the course opened by its route lists its units from the server; a free unit opens
 * its detail, where its AR resource downloads and then opens, a locked one (course not owned) goes to payment, and
 * once the course is activated every unit opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassInfoJobTest {
    private BackendServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Depth-first search for a TextView whose text equals the argument exactly; the first match in
     * child order wins, and null means none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of the unit list that shows the text; the screen the tap opens. */
    private static Intent tapUnit(Activity screen, String name) throws Exception {
        return tap(screen, R.id.unit_recycler_view, name);
    }

    /** Taps the row of the list that shows the text; the screen the tap opens. */
    private static Intent tap(Activity screen, int listId, String name) throws Exception {
        tapRow(screen, listId, name);
        // payment opens from the screen, a unit by its route from the application
        Application app = RuntimeEnvironment.getApplication();
        // peek does not consume the intent, so the get calls below still return it; the screen's
        // queue is checked before the application's.
        Backend.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null || shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next != null ? next : shadowOf(app).getNextStartedActivity();
    }

    /** Taps the row of the list that shows the text, once the list shows it. */
    private static void tapRow(Activity screen, int listId, String name) throws Exception {
        // the unit list's fragment comes once the course's detail has arrived
        Backend.waitUntil(() -> find(screen.findViewById(listId), name) != null);
        View list = screen.findViewById(listId);
        View row = find(list, name);
        assertNotNull(name, row);
        // Climbs from the matching text to the list's direct child, the item view whose click
        // listener handles the row.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // Moves the test clock forward so this tap is not dropped as a repeat of the previous one.
        SystemClock.sleep(1000);
        row.performClick();
    }

    private ClassInfoActivity open(int courseId) throws Exception {
        ARouter.getInstance().build("/classroom/ClassInfoActivity").withInt("courseId", courseId).navigation();
        // The route starts the screen from the application context, so its intent lands in the
        // application's queue.
        Backend.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ClassInfoActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the routed intent so the courseId extra reaches the screen.
        return Robolectric.buildActivity(ClassInfoActivity.class, intent).setup().get();
    }

    @Test
    public void freeUnitOpensLockedUnitNeedsTheCourse() throws Exception {
        server = Backend.start();
        Store store = server.getStore();
        Store.Course course = store.addCourse(8, "科学AR课", 1, 30, 20);
        // Unit 81 is free and holds resource 811; unit 82 is not free, and the code SCIENCE-08 can
        // unlock course 8 later.
        store.addResource(store.addUnit(course, 81, "第一单元 光", true), 811, "光的折射");
        store.addUnit(course, 82, "第二单元 电", false);
        store.addCourseCode("SCIENCE-08", 8, 0);
        Store.User player = store.register("13800000048", "secret", "小明");
        Backend.signIn(player.id, "device-46");
        User user = new User();
        user.setUserID(player.id);
        user.setName("小明");
        user.setLogin(true);
        // The user is also saved as logged in to the local database, alongside the server session
        // opened above.
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);

        ClassInfoActivity info = open(8);
        Intent free = tapUnit(info, "第一单元 光");
        assertEquals(UnitDetailActivity.class.getName(), free.getComponent().getClassName());
        // The detail screen gets the unit by its unitId extra.
        assertEquals(81, free.getIntExtra("unitId", 0));
        // its AR resource downloads from the courses' bucket (with the server's token); once there it opens
        UnitDetailActivity unit = Robolectric.buildActivity(UnitDetailActivity.class, free).setup().get();
        // The first tap on the resource starts its download; the row offers to open only once the
        // file is on disk.
        tapRow(unit, R.id.rv_unit_resources, "光的折射");
        File model = new File(MXRConstant.PREVIEW_MODEL_PATH + "811/model.txt");
        Backend.waitUntil(() -> model.exists() && find(unit.findViewById(R.id.rv_unit_resources), unit.getString(R.string.classroom_resource_open)) != null);
        assertTrue("the resource did not download", model.exists());
        Intent viewer = tap(unit, R.id.rv_unit_resources, "光的折射");
        assertEquals(ModelViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the resource's folder, not the model file inside it.
        assertEquals(MXRConstant.PREVIEW_MODEL_PATH + "811", viewer.getStringExtra("modelPath"));
        Intent locked = tapUnit(info, "第二单元 电");
        assertEquals(SelectRechargeActivity.class.getName(), locked.getComponent().getClassName());
        // Without ownership the locked unit leads to payment for its course.
        assertEquals(8, locked.getIntExtra("courseId", 0));

        // activated by its code, the course's locked unit opens too
        assertEquals(8, store.activateCourse(player.id, "SCIENCE-08"));
        ClassInfoActivity again = open(8);
        Intent unlocked = tapUnit(again, "第二单元 电");
        assertEquals(UnitDetailActivity.class.getName(), unlocked.getComponent().getClassName());
        assertEquals(82, unlocked.getIntExtra("unitId", 0));
    }

    /** The extended reading tab lists each unit's books; once the course screen closes, no list of it stays with the download manager. */
    @Test
    public void closedExtendedReadingLeavesTheDownloadManager() throws Exception {
        server = Backend.start();
        Store store = server.getStore();
        Store.Course course = store.addCourse(9, "自然AR课", 1, 30, 20);
        store.addUnit(course, 91, "第一单元 动物", true).bookGuids.add("4C2E3A10-0001-4B8E-9A51-6D2C1F0A0001");
        // Opened by an explicit intent rather than the route, keeping the controller so the screen
        // can be taken through destroy later.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassInfoActivity.class).putExtra("courseId", 9);
        ActivityController<ClassInfoActivity> controller = Robolectric.buildActivity(ClassInfoActivity.class, intent).setup();
        ClassInfoActivity info = controller.get();
        // the tabs come once the course's detail has arrived
        Backend.waitUntil(() -> find(info.findViewById(R.id.unit_recycler_view), "第一单元 动物") != null);
        info.findViewById(R.id.btnExtend).performClick();
        Backend.waitUntil(() -> find(info.findViewById(R.id.rv_extend_read), "小熊的第一天") != null);
        // While the tab shows, the book list is registered with the download manager.
        assertTrue("no unit book adapter listens", hasUnitBookAdapter());

        // Runs the screen through onDestroy; afterwards the test expects no adapter left in the
        // manager.
        controller.pause().stop().destroy();
        assertFalse("the closed screen's book list still listens", hasUnitBookAdapter());
    }

    private static boolean hasUnitBookAdapter() {
        // Looks at every book-delete listener the shared manager holds; an adapter from any screen
        // counts.
        for (Object listener : MXRDownloadManager.getInstance(RuntimeEnvironment.getApplication()).getBookDeleteListeners().values()) {
            if (listener instanceof UnitBookAdapter) {
                return true;
            }
        }
        return false;
    }

    /** A resource of the courses' bucket with a shader: the shader's request is signed for its own object. */
    @Test
    public void shaderRequestIsSignedForTheShadersObject() throws Exception {
        server = Backend.start();
        Map<String, String[]> got = new ConcurrentHashMap<>();
        // Port 0 takes a free port; the handler records each path's Date and Authorization headers
        // and answers 404 with no body, and the test reads only the recorded headers.
        HttpServer cdn = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cdn.createContext("/", exchange -> {
            got.put(exchange.getRequestURI().getPath(), new String[] {exchange.getRequestHeaders().getFirst("Date"),
                    exchange.getRequestHeaders().getFirst("Authorization")});
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        cdn.start();
        try {
            String address = "http://127.0.0.1:" + cdn.getAddress().getPort() + "/cdn";
            // The bucket named courses is served from this local address; the zip's object key and
            // URL are set to match it.
            BucketModel bucket = BucketModel.parseList(new JSONArray("[{\"bucketName\":\"courses\",\"cdn\":\""
                    + address + "\"}]")).get(0);
            bucket.setUrl(address + "/preview/812.zip");
            bucket.setObjKey("preview/812.zip");
            ResFile resFile = new ResFile();
            resFile.setResourceId("812");
            resFile.setUrl(bucket.getUrl());
            // The test expects signed requests for a file marked this way with temporary
            // credentials and a security token.
            resFile.setAli(true);
            resFile.setTempAk("STS.ak");
            resFile.setTempSk("secret");
            resFile.setSecurityToken("token");
            resFile.setShaderUrl(address + "/shader/812.shader");
            DownloadArManager.get().start(resFile, bucket);
            Backend.waitUntil(() -> got.containsKey("/cdn/shader/812.shader"));
            String[] shader = got.get("/cdn/shader/812.shader");
            assertNotNull("no shader request", shader);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec("secret".getBytes("UTF-8"), "HmacSHA1"));
            // The expected string to sign: method, empty Content-MD5 and Content-Type lines, the
            // Date the request sent, the security-token header, then the resource as
            // /bucket/object of the shader itself rather than of the zip.
            String signed = "GET\n\n\n" + shader[0] + "\nx-oss-security-token:token\n/courses/shader/812.shader";
            // The header is "OSS <access key>:<Base64 of the HMAC-SHA1 of that string keyed with
            // the secret>".
            assertEquals("OSS STS.ak:" + Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes("UTF-8"))), shader[1]);
        } finally {
            // Stopped even when an assertion fails, so the port is released.
            cdn.stop(0);
        }
    }
}
