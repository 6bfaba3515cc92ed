package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syviria.dreambook.util.Cryption;
import com.syviria.network.RetrofitClient;
import com.syviria.oldapp.dreambook.webapi.TemporaryIdApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 1 (launch): the tag guides LaunchActivity asks for come through RetrofitClient, and a new
 * device gets an id that can be bound to a user only when both are known.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LaunchBackendTest {
    private BackendServer server;

    @Before
    public void startServer() {
        server = Backend.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launchGetsTagGuidesAndANewDeviceId() throws Exception {
        String guides = Cryption.decryption(RetrofitClient.get().create(TemporaryIdApi.class).getTagGuides().blockingFirst());
        assertEquals(server.getStore().tags().size(), JSON.parseArray(guides).size());
        assertTrue(guides.contains("\"tagName\""));

        JSONObject first = JSON.parseObject(Backend.soap("/baseservice/default.asmx", "GetDeviceID", 1, "2", "robolectric"));
        JSONObject second = JSON.parseObject(Backend.soap("/baseservice/default.asmx", "GetDeviceID", 1, "2", "robolectric"));
        assertEquals(0, first.getIntValue("HResult"));
        String deviceId = first.getJSONArray("ResultData").getJSONObject(0).getString("deviceID");
        assertFalse(deviceId.equals(second.getJSONArray("ResultData").getJSONObject(0).getString("deviceID")));

        // LinkUserToDevice: refused for a user the server does not know, done for a registered one
        JSONObject unknown = JSON.parseObject(Backend.soap("/baseservice/default.asmx", "LinkUserToDevice", 1, "424242", deviceId));
        assertTrue(unknown.getIntValue("HResult") != 0);
        int userId = server.getStore().register("13800000001", "secret", "kid").id;
        JSONObject linked = JSON.parseObject(Backend.soap("/baseservice/default.asmx", "LinkUserToDevice", 1, String.valueOf(userId), deviceId));
        assertEquals(0, linked.getIntValue("HResult"));
        assertEquals(userId, server.getStore().device(deviceId).userId);
    }
}
