package server;

import com.syviria.common.base.BaseApplication;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.Cryption;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.concurrent.Callable;

/**
 * The stand-in server for a test: started on the port of constant.URLS' address (URLS is read once
 * per test JVM, and other tests serve that port too, so each test starts and stops its own).
 */
public final class Backend {

    private Backend() {
    }

    public static BackendServer start() {
        BaseApplication.INSTANCE = RuntimeEnvironment.getApplication();
        UserCacheManage.get().setHeaderKey("");
        return BackendServer.start(URI.create(URLS.BASE_ADDRESS).getPort());
    }

    /** Signs the Retrofit requests in as the user, as LaunchActivity stores RequestHelper.getHeaderKey(). */
    public static void signIn(int userId, String deviceId) {
        UserCacheManage.get().setHeaderKey(Cryption.encryptionToStr(
                "{\"userId\":" + userId + ",\"deviceId\":\"" + deviceId + "\",\"osType\":2}", true));
    }

    /** Runs the main looper until done reports true (at most about 20 s). */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            android.os.SystemClock.sleep(50);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /** A web page as a browser (or a web view) asks for it: GET, or POST of the form's fields when given. */
    public static String web(String url, String form) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        if (form != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes("UTF-8"));
        }
        java.util.Scanner in = new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        return in.hasNext() ? in.next() : "";
    }

    /**
     * A .asmx call as ARUtil.connServer4 makes it (para = ARUtil.getArgsValue(args)), the result
     * decrypted as NewBookServer/BaseServer do.
     */
    static String soap(String service, String method, int version, String... args) throws Exception {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < args.length; i++) {
            json.append("\"Para").append(i + 1).append("\":\"").append(args[i]).append("\",");
        }
        json.setCharAt(json.length() - 1, '}');
        SoapObject call = new SoapObject("http://tempuri.org/", method);
        call.addProperty("version", version);
        call.addProperty("dataType", "json");
        call.addProperty("para", Cryption.encryptionToStr(json.toString(), true));
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
        envelope.dotNet = false;
        envelope.setOutputSoapObject(call);
        envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
        new HttpTransportSE(URLS.BASIC_URL + service, 10000).call("http://tempuri.org/" + method, envelope);
        return Cryption.decryption(String.valueOf(((SoapObject) envelope.bodyIn).getProperty(method + "Result")));
    }
}
