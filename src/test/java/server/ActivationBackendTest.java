package server;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 4 (legacy login/register with activation, .asmx). Book activation (.asmx ActivateBook / CheckBookActivatedState as ServerActivationManager calls
 * them, version 2): only a stored code of that book activates it, on no more devices than the code
 * allows, and the check reports the code that did.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivationBackendTest {
    private static final String SERVICE = "/service.asmx";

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
    public void storedCodeActivatesItsBookOnLimitedDevices() throws Exception {
        String guid = server.getStore().books().get(2).guid;
        String other = server.getStore().books().get(0).guid;
        server.getStore().addActivationCode(guid, "CARD-7731", 1);
        String device = server.getStore().newDevice("2", "a").id;
        String secondDevice = server.getStore().newDevice("2", "b").id;

        assertEquals(201000, JSON.parseObject(Backend.soap(SERVICE, "CheckBookActivatedState", 2, "0", device, guid)).getIntValue("HResult"));

        // a made-up code and a code of another book do not activate
        assertEquals(201001, activate(device, guid + ",CARD-0000;"));
        assertEquals(201001, activate(device, other + ",CARD-7731;"));
        assertEquals(201000, JSON.parseObject(Backend.soap(SERVICE, "CheckBookActivatedState", 2, "0", device, guid)).getIntValue("HResult"));

        assertEquals(0, activate(device, guid + ",CARD-7731;"));
        JSONObject state = JSON.parseObject(Backend.soap(SERVICE, "CheckBookActivatedState", 2, "0", device, guid));
        assertEquals(0, state.getIntValue("HResult"));
        assertEquals("CARD-7731", state.getJSONArray("ResultData").getJSONObject(0).getString("activationCode"));

        // the code is good for one device: the same device again, but no second one
        assertEquals(0, activate(device, guid + ",CARD-7731;"));
        assertEquals(201004, activate(secondDevice, guid + ",CARD-7731;"));
        assertEquals(201000, JSON.parseObject(Backend.soap(SERVICE, "CheckBookActivatedState", 2, "0", secondDevice, guid)).getIntValue("HResult"));
    }

    @Test
    public void legacyAccountRegistersOnceAndLogsInWithItsPassword() throws Exception {
        // LoginOrRegisterActivity: account, password, sex, birthday, nick name
        JSONObject registered = JSON.parseObject(Backend.soap(SERVICE, "RegisteredUser", 2, "mum@example.org", "pw", "1", "2010-01-01", "Ann"));
        assertEquals(0, registered.getIntValue("HResult"));
        int userId = registered.getJSONArray("ResultData").getJSONObject(0).getIntValue("userID");
        assertEquals(208008, JSON.parseObject(Backend.soap(SERVICE, "RegisteredUser", 2, "mum@example.org", "x", "1", "2010-01-01", "B")).getIntValue("HResult"));

        assertEquals(208002, JSON.parseObject(Backend.soap(SERVICE, "UserLogin", 1, "mum@example.org", "wrong")).getIntValue("HResult"));
        JSONObject login = JSON.parseObject(Backend.soap(SERVICE, "UserLogin", 1, "mum@example.org", "pw"));
        assertEquals(0, login.getIntValue("HResult"));
        assertEquals(userId, login.getJSONArray("ResultData").getJSONObject(0).getIntValue("userID"));
        assertEquals("Ann", login.getJSONArray("ResultData").getJSONObject(0).getString("userNickName"));
    }

    /** The book's HResult in ActivateBook's ResultData. */
    private static int activate(String device, String pairs) throws Exception {
        JSONObject result = JSON.parseObject(Backend.soap(SERVICE, "ActivateBook", 2, "0", device, pairs));
        assertEquals(0, result.getIntValue("HResult"));
        return result.getJSONArray("ResultData").getJSONObject(0).getIntValue("HResult");
    }
}
