/*
 * Converts the servers' JSON answer envelope into result objects, and encrypts request bodies, for
 * Retrofit. The response converter reads the whole text and throws ServerException on an error
 * header. Otherwise it decrypts Body and parses it with the shared Gson. ServerException is
 * unchecked, while malformed text raises IOException. CacheRxJavaAdapterFactory catches only
 * IOException, so only malformed text can be answered from its cache.
 */
package com.syviria.network.utils.retrofitUtils;

import com.google.gson.Gson;
import com.syviria.dreambook.util.Cryption;
import com.syviria.network.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * The servers answer {"Header":{"ErrCode":..,"ErrMsg":..},"Body":"<encrypted>"}. A non-zero ErrCode
 * becomes a ServerException; otherwise the Body is decrypted and read as the declared type (a
 * String result gets the Body as sent, which its callers decrypt). Request bodies are sent encrypted the same way (Base64 of
 * Cryption.encryption), a String as it is, anything else as its JSON.
 */
public class DecryptionConverterFactory extends Converter.Factory {

    private static final MediaType TEXT = MediaType.parse("text/plain; charset=UTF-8");

    private final Gson gson;

    private DecryptionConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static DecryptionConverterFactory create() {
        return new DecryptionConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                String text;
                try {
                    // The text is read in full and the body is closed in finally, so the response
                    // is released even when reading throws.
                    text = value.string();
                } finally {
                    value.close();
                }
                JSONObject json;
                try {
                    json = new JSONObject(text);
                } catch (JSONException e) {
                    throw new IOException("not a server answer: " + text, e);
                }
                JSONObject header = json.optJSONObject("Header");
                // A missing Header, or an ErrCode that is absent or 0, counts as success.
                if (header != null && header.optInt("ErrCode") != 0) {
                    throw new ServerException(header.optInt("ErrCode"), header.optString("ErrMsg"));
                }
                // String results skip decryption and empty-body handling. Callers get Body exactly
                // as sent, or "" if it is absent.
                if (type == String.class) {
                    return json.optString("Body");
                }
                String body = Cryption.decryption(json.optString("Body"));
                // An empty decrypted Body becomes an empty JSON value of the matching shape. A
                // List<Book> result is then an empty list, and an object result has default fields
                // instead of being null.
                if (body.length() == 0) {
                    body = isCollection(type) ? "[]" : "{}";
                }
                return gson.fromJson(body, type);
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) {
                // A String is sent unchanged rather than as a quoted JSON literal, so callers can
                // pass JSON they built themselves.
                String plain = value instanceof String ? (String) value : gson.toJson(value);
                return RequestBody.create(TEXT, Cryption.encryptionToStr(plain, true));
            }
        };
    }

    private static boolean isCollection(Type type) {
        Type raw = type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
        // Example: List<Book> has raw type List and counts, and Book[] counts as an array class. A
        // generic array type is not a Class and does not count.
        return raw instanceof Class && (Collection.class.isAssignableFrom((Class<?>) raw) || ((Class<?>) raw).isArray());
    }
}
