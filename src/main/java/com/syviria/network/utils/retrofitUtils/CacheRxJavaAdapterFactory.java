package com.syviria.network.utils.retrofitUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Turns a service method returning Observable&lt;T&gt; into a call made when the Observable is
 * subscribed (on the subscriber's scheduler). The last result of each GET address is kept: when
 * the network fails (IOException) and a result of that address was received before, that result
 * is delivered instead of the error. Other requests (a purchase, a submit) are never answered
 * from the cache.
 */
public class CacheRxJavaAdapterFactory extends CallAdapter.Factory {

    private final Map<String, Object> cache = new ConcurrentHashMap<>();

    public static CacheRxJavaAdapterFactory create() {
        return new CacheRxJavaAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != Observable.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("Observable return type must be parameterized as Observable<Foo>");
        }
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        return new CallAdapter<Object, Observable<Object>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public Observable<Object> adapt(final Call<Object> call) {
                return Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                        Call<Object> c = call.clone();
                        boolean cacheable = "GET".equals(c.request().method());
                        String key = c.request().url().toString();
                        Object result;
                        try {
                            Response<Object> response = c.execute();
                            if (!response.isSuccessful()) {
                                throw new HttpException(response);
                            }
                            result = response.body();
                            if (result == null) {
                                throw new IOException("empty answer from " + key);
                            }
                            if (cacheable) {
                                cache.put(key, result);
                            }
                        } catch (IOException e) {
                            result = cacheable ? cache.get(key) : null;
                            if (result == null) {
                                throw e;
                            }
                        }
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                });
            }
        };
    }
}
