// Small replacement for ksoap2's HttpTransportSE: posts a SOAP envelope to a URL over HTTP (okhttp3) and reads the answer into the envelope.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpTransportSE {
    private final String url;
    private final OkHttpClient client;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
    }

    /** Sends the envelope's bodyOut with the SOAPAction header and fills its bodyIn from the answer. */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        boolean soap12 = envelope.version == SoapSerializationEnvelope.VER12;
        MediaType type = MediaType.parse(soap12 ? "application/soap+xml; charset=utf-8" : "text/xml; charset=utf-8");
        Request.Builder request = new Request.Builder().url(url).post(RequestBody.create(type, envelope.write()));
        if (!soap12) request.header("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
        try (Response response = client.newCall(request.build()).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful() && !body.contains("Fault")) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            envelope.read(body);
        }
    }
}
