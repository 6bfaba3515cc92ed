/*
 * Supplies short-lived OSS credentials. The OSS SDK calls getFederationToken when it needs a
 * token, and the method asks the server synchronously over HttpURLConnection with the app's common
 * headers. It then decrypts the Body of the answer and builds the token from its four fields.
 * Every failure surfaces as a ClientException.
 */
package com.syviria.oldapp.dreambook.util.alioss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.server.RequestHelper;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Temporary object-store credentials for one bucket (by its CDN address), asked from the server
 * ("core/oss/token?url=...") whenever the OSS client needs a fresh token.
 */
public class STSGetter extends OSSFederationCredentialProvider {

    public static final String TOKEN_URL = URLS.BASIC_URL + "/core/oss/token";
    private static final int TIMEOUT = 15000;

    private final String mCdn;

    public STSGetter(String cdn) {
        mCdn = cdn;
    }

    @Override
    public OSSFederationToken getFederationToken() throws ClientException {
        HttpURLConnection connection = null;
        try {
            // The scheme is stripped from the CDN address and the rest is URL-encoded as the query
            // value. A null CDN sends the parameter with an empty value.
            String bucket = mCdn == null ? "" : mCdn.replace("http://", "");
            connection = (HttpURLConnection) new URL(TOKEN_URL + "?url=" + URLEncoder.encode(bucket, "UTF-8")).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            for (Map.Entry<String, String> header : RequestHelper.getHeader().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new ClientException("token request answered " + connection.getResponseCode());
            }
            // The whole body is read as one string through the \A delimiter. An empty body makes
            // next() throw, and the generic catch below wraps that exception.
            JSONObject response = new JSONObject(new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
            if (ResponseHelper.isErrorResponse(response)) {
                throw new ClientException("token request refused");
            }
            // Missing fields in the decrypted token become empty strings through optString rather
            // than null.
            JSONObject token = new JSONObject(Cryption.decryption(response.optString("Body")));
            return new OSSFederationToken(token.optString("accessKeyId"), token.optString("accessKeySecret"),
                    token.optString("securityToken"), token.optString("expiration"));
        } catch (ClientException e) {
            // Rethrown as it is, so the specific messages above are not wrapped a second time by
            // the generic catch.
            throw e;
        } catch (Exception e) {
            throw new ClientException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
