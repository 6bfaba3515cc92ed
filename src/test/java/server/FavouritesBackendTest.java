package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.syviria.dreambook.util.Cryption;
import com.syviria.network.RetrofitClient;
import com.syviria.network.ServerException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The collection (收藏): CollectUtils' add and cancel bodies change what COLLECT_LIST (as
 * CollectionManager asks it, ids encrypted) returns for that user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavouritesBackendTest {

    interface Collect {
        @POST("core/collect/add")
        Observable<String> add(@Body String json);

        @POST("core/collect/cancel")
        Observable<String> cancel(@Body String json);

        @GET("core/collect/list")
        Observable<List<Collected>> list(@Query("userId") String userId, @Query("deviceId") String deviceId);
    }

    static class Collected {
        String bookGUID;
    }

    private static final String BEAR = "4C2E3A10-0001-4B8E-9A51-6D2C1F0A0001";
    private static final String DINO = "4C2E3A10-0002-4B8E-9A51-6D2C1F0A0002";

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
    public void addedBooksAreListedUntilCancelled() {
        Collect api = RetrofitClient.get().create(Collect.class);
        int userId = server.getStore().register("13600000007", "pw", "Ann").id;
        String user = "{\"userId\":" + userId + ",\"deviceId\":\"d-7\",";
        String userKey = Cryption.encryptionToStr(String.valueOf(userId), true);
        String deviceKey = Cryption.encryptionToStr("d-7", true);

        api.add(user + "\"bookGuid\":\"" + DINO + "\"}").blockingFirst();
        api.add(user + "\"bookGuid\":\"" + BEAR + "\"}").blockingFirst();
        api.add(user + "\"bookGuid\":\"" + DINO + "\"}").blockingFirst();
        expectError(404, api.add(user + "\"bookGuid\":\"no-such-book\"}"));
        List<Collected> listed = api.list(userKey, deviceKey).blockingFirst();
        assertEquals(2, listed.size());
        assertEquals(DINO, listed.get(0).bookGUID);
        assertEquals(BEAR, listed.get(1).bookGUID);

        api.cancel(user + "\"bookGuids\":[\"" + DINO + "\"]}").blockingFirst();
        listed = api.list(userKey, deviceKey).blockingFirst();
        assertEquals(1, listed.size());
        assertEquals(BEAR, listed.get(0).bookGUID);
        // another user's collection is apart
        int other = server.getStore().register("13600000008", "pw", "Ben").id;
        assertEquals(0, api.list(Cryption.encryptionToStr(String.valueOf(other), true), deviceKey).blockingFirst().size());
    }

    private static void expectError(int errCode, Observable<?> call) {
        try {
            call.blockingFirst();
            fail("expected ErrCode " + errCode);
        } catch (ServerException e) {
            assertEquals(errCode, e.getErrorCode());
        }
    }
}
