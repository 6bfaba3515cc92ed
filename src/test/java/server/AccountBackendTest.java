package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.syviria.network.RetrofitClient;
import com.syviria.network.ServerException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Jobs 3, 5 and 6 (log in, register, reset password) against the server, through RetrofitClient's
 * encrypted bodies and "mxr-key" header: the account is stored, the password checked, the
 * register gift counted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountBackendTest {

    /** USER_URL paths, with the bodies MobileQuickLoginActivity and RegistActivity send. */
    interface Accounts {
        @POST("user/register/mobile")
        Observable<Answer> register(@Body String json);

        @POST("user/check/mobile")
        Observable<Answer> check(@Body String json);

        @POST("user/login/mobile")
        Observable<Answer> login(@Body String json);

        @POST("user/update/pwd")
        Observable<String> updatePassword(@Body String json);

        @GET("user/mxb/all")
        Observable<Answer> coins();

        @GET("user/sms/send")
        Observable<String> sendCode(@Query("phone") String phone);

        @GET("user/sms/check")
        Observable<String> checkCode(@Query("phone") String phone, @Query("code") String code);

        @POST("user/login/tpos")
        Observable<Answer> loginThirdParty(@Body String json);

        @POST("user/bind/mobile")
        Observable<String> bindMobile(@Body String json);
    }

    static class Answer {
        int userId;
        int isExists;
        int userMxb;
        String userMobile;
    }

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
    public void registerLoginAndResetPassword() {
        Accounts api = RetrofitClient.get().create(Accounts.class);
        assertEquals(0, api.check("{\"mobile\":\"13900000002\"}").blockingFirst().isExists);
        int userId = api.register("{\"mobile\":\"13900000002\",\"password\":\"pw1\",\"nickName\":\"Lily\"}").blockingFirst().userId;
        assertEquals(1, api.check("{\"mobile\":\"13900000002\"}").blockingFirst().isExists);
        expectError(208009, api.register("{\"mobile\":\"13900000002\",\"password\":\"other\",\"nickName\":\"x\"}"));

        expectError(208002, api.login("{\"mobile\":\"13900000002\",\"pwd\":\"wrong\"}"));
        Answer login = api.login("{\"mobile\":\"13900000002\",\"pwd\":\"pw1\"}").blockingFirst();
        assertEquals(userId, login.userId);
        assertEquals(1, login.isExists);
        assertEquals("13900000002", login.userMobile);

        api.updatePassword("{\"mobile\":\"13900000002\",\"pwd\":\"pw2\"}").blockingFirst();
        expectError(208002, api.login("{\"mobile\":\"13900000002\",\"pwd\":\"pw1\"}"));
        assertEquals(userId, api.login("{\"mobile\":\"13900000002\",\"pwd\":\"pw2\"}").blockingFirst().userId);
        expectError(208004, api.updatePassword("{\"mobile\":\"13900000003\",\"pwd\":\"pw\"}"));

        // the coins are the signed-in user's: none without a user in the mxr-key header
        expectError(100002, api.coins());
        Backend.signIn(userId, "1");
        assertEquals(Store.GIFT_REGISTER, api.coins().blockingFirst().userMxb);
    }

    @Test
    public void smsCodeIsCheckedOnceAndThirdPartyAccountsAreKept() {
        Accounts api = RetrofitClient.get().create(Accounts.class);
        api.sendCode("13700000004").blockingFirst();
        String code = server.getStore().pendingSmsCode("13700000004");
        expectError(208010, api.checkCode("13700000004", code.equals("000000") ? "000001" : "000000"));
        api.checkCode("13700000004", code).blockingFirst();
        expectError(208010, api.checkCode("13700000004", code));

        String wechat = "{\"source\":\"WX\",\"unionId\":\"u-1\",\"userToken\":\"t-1\",\"nickName\":\"Tom\"}";
        Answer first = api.loginThirdParty(wechat).blockingFirst();
        assertEquals(0, first.isExists);
        Answer again = api.loginThirdParty(wechat).blockingFirst();
        assertEquals(1, again.isExists);
        assertEquals(first.userId, again.userId);

        // BindPhoneActivity: the number goes to that user, unless another user has it
        api.register("{\"mobile\":\"13700000005\",\"password\":\"pw\",\"nickName\":\"x\"}").blockingFirst();
        expectError(2, api.bindMobile("{\"LgName\":\"13700000005\",\"UserId\":" + first.userId + ",\"BindType\":\"Phone\"}"));
        api.bindMobile("{\"LgName\":\"13700000004\",\"UserId\":" + first.userId + ",\"BindType\":\"Phone\"}").blockingFirst();
        assertEquals(1, api.check("{\"mobile\":\"13700000004\"}").blockingFirst().isExists);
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
