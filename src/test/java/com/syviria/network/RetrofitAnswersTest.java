package com.syviria.network;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.Cryption;
import com.syviria.network.utils.retrofitUtils.BaseModel;
import com.syviria.network.utils.retrofitUtils.CacheRxJavaAdapterFactory;
import com.syviria.network.utils.retrofitUtils.DecryptionConverterFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The Retrofit services of the modules read the servers' {"Header","Body"} answers through
 * RetrofitClient's converter and call adapter, against the base address of constant.URLS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetrofitAnswersTest {

    interface Api {
        @GET("core/items")
        Observable<List<Item>> items();

        @POST("core/buy")
        Observable<BaseModel> buy(@Body String json);
    }

    static class Item {
        String name;
    }

    /** What the fake server answers next; null makes the call fail as with no network. */
    private final AtomicReference<String> answer = new AtomicReference<>();
    private final AtomicReference<String> sentBody = new AtomicReference<>();

    private Api api() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                if (chain.request().body() != null) {
                    Buffer buffer = new Buffer();
                    chain.request().body().writeTo(buffer);
                    sentBody.set(buffer.readUtf8());
                }
                String text = answer.get();
                if (text == null) {
                    throw new IOException("no network");
                }
                return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                        .code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"), text)).build();
            }
        }).build();
        return new Retrofit.Builder().client(client).baseUrl(BuildConfig.BaseUrl)
                .addConverterFactory(DecryptionConverterFactory.create())
                .addCallAdapterFactory(CacheRxJavaAdapterFactory.create())
                .build().create(Api.class);
    }

    private static String ok(String body) {
        return "{\"Header\":{\"ErrCode\":0},\"Body\":\"" + Cryption.encryptionToStr(body, true) + "\"}";
    }

    @Test
    public void servicesUseTheBaseAddressOfUrls() {
        assertEquals(URLS.BASE_ADDRESS, BuildConfig.BaseUrl);
    }

    @Test
    public void bodyIsDecryptedIntoTheDeclaredTypeAndTheLastResultServesAFailedCall() {
        Api api = api();
        answer.set(ok("[{\"name\":\"a\"},{\"name\":\"b\"}]"));
        List<Item> items = api.items().blockingFirst();
        assertEquals(2, items.size());
        assertEquals("b", items.get(1).name);

        // No network: the result received before for the same address is delivered.
        answer.set(null);
        assertEquals("a", api.items().blockingFirst().get(0).name);
    }

    @Test
    public void errCodeBecomesServerExceptionAndRequestBodiesAreSentEncrypted() {
        Api api = api();
        answer.set("{\"Header\":{\"ErrCode\":100051,\"ErrMsg\":\"written off\"},\"Body\":\"\"}");
        try {
            api.buy("{\"id\":7}").blockingFirst();
            fail("expected ServerException");
        } catch (ServerException e) {
            assertEquals(100051, e.getErrorCode());
            assertEquals("written off", e.getMessage());
        }
        assertEquals("{\"id\":7}", Cryption.decryption(sentBody.get()));

        // An empty Body still gives a result to the observer.
        answer.set(ok(""));
        assertNotNull(api.buy("{}").blockingFirst());
    }

    @Test
    public void failedCallWithoutEarlierResultOrOfAPurchaseReportsTheError() {
        Api api = api();
        answer.set(null);
        try {
            api.items().blockingFirst();
            fail("expected the network error");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
        // A purchase that went through once is not taken as done when the next one fails.
        answer.set(ok(""));
        api.buy("{\"id\":1}").blockingFirst();
        answer.set(null);
        try {
            api.buy("{\"id\":1}").blockingFirst();
            fail("expected the network error");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
    }
}
