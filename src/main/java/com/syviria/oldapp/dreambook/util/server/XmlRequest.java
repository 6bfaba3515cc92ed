/*
 * Builds a Volley request whose reply body is read as XML text, using the charset from the
 * response headers (UTF-8 when none is given), and wrapped in a pull parser. Parsing runs in
 * parseNetworkResponse, and Volley hands the parser to deliverResponse afterwards. On the way out,
 * two optional additions apply: a raw body string sent as UTF-8, and an "isliCode" header once
 * setIsliCode has been called.
 */
package com.syviria.oldapp.dreambook.util.server;

import android.util.Xml;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request whose answer is XML, handed to the listener as a pull parser set at its start.
 * A form POST gives its fields through getParams(); requestBody, when given, is sent instead.
 */
public class XmlRequest extends Request<XmlPullParser> {
    /**
     * May be null; then deliverResponse drops the parsed result.
     */
    private final Response.Listener<XmlPullParser> mListener;
    private final String mRequestBody;
    /**
     * Stays null until setIsliCode, and while null the base headers go out unchanged.
     */
    private String mIsliCode;

    public XmlRequest(int method, String url, String requestBody, Response.Listener<XmlPullParser> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mRequestBody = requestBody;
    }

    /**
     * The ISLI code that the request resolves; it goes with the request as the "isliCode" header.
     */
    public void setIsliCode(String isliCode) {
        mIsliCode = isliCode;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (mIsliCode == null) {
            return super.getHeaders();
        }
        // Copied into a HashMap before the put, because Volley's base Request returns an empty
        // immutable map here.
        Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
        headers.put("isliCode", mIsliCode);
        return headers;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (mRequestBody == null) {
            // Without a raw body, Volley's base encodes getParams() and returns null when there
            // are none.
            return super.getBody();
        }
        try {
            return mRequestBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this is not expected to
            // happen.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Response<XmlPullParser> parseNetworkResponse(NetworkResponse response) {
        try {
            // For "Content-Type: text/xml; charset=GBK" the bytes decode as GBK; with no charset
            // they decode as UTF-8. A charset name Java does not know throws here and becomes a
            // ParseError.
            String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // The parser sits before its first event, so the listener must call next() itself; the
            // cache entry follows the server's caching headers.
            return Response.success(parser, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (XmlPullParserException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(XmlPullParser response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
