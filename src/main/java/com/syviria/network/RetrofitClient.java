/*
 * Builds one shared Retrofit instance over a configured OkHttpClient and hands out service
 * implementations from it. get() creates the instance lazily, the constructor runs initNetwork,
 * and create delegates to the Retrofit built there. Every service therefore shares the same
 * client, interceptors, DNS rule, converter and call adapter. Requests pass the application
 * interceptors first and then the network interceptor, which adds the User-Agent and mxr-key
 * headers.
 */
package com.syviria.network;

import android.os.Build;
import android.util.Log;

import com.syviria.common.manages.UserCacheManage;
import com.syviria.network.utils.retrofitUtils.CacheRxJavaAdapterFactory;
import com.syviria.network.utils.retrofitUtils.DecryptionConverterFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class RetrofitClient {
    private static RetrofitClient mService;
    private Retrofit retrofit;
    private OkHttpClient okHttpClient;

    /**
     * The instance is created on the first call, and later calls return that same instance.
     */
    public static RetrofitClient get() {
        if (mService == null) {
            mService = new RetrofitClient();
        }
        return mService;
    }

    private RetrofitClient() {
        initNetwork();
    }

    private void initNetwork() {
        HttpLoggingInterceptor headerInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.d("HTTP3", message);
            }
        });
        // HEADERS level logs request and response lines and headers, but not bodies.
        headerInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);

        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(headerInterceptor)
                .readTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .dns(new Dns() {
            final Dns dns = SYSTEM;
            final String regex = "\\d+\\.\\d+\\.\\d+\\.\\d+";

            // Prefer IPv4 addresses; fall back to all addresses if none match
            @Override
            public List<InetAddress> lookup(String host) throws UnknownHostException {
                List<InetAddress> data = new ArrayList<>();
                List<InetAddress> addresses = dns.lookup(host);
                final int size = addresses.size();
                // Walks the system list from last to first, so the kept addresses come out in
                // reverse resolver order; for example, [v6, a, b] gives [b, a].
                for (int i = size - 1; i >= 0; i--) {
                    InetAddress address = addresses.get(i);
                    String addressStr = address.getHostAddress();
                    // The dotted-quad pattern matches only textual IPv4 forms, so IPv6 addresses
                    // are dropped whenever at least one IPv4 address exists.
                    if (addressStr.matches(regex)) {
                        data.add(address);
                    }
                }
                // If nothing matched, as for an IPv6-only host, the full system result is returned
                // unchanged.
                if (data.size() != 0) return data;
                return addresses;
            }
        }).
                        addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // Application interceptors run before network interceptors, so this log
                        // shows the headers without the User-Agent and mxr-key added below.
                        Log.d("HTTP3-HEADER-2", request.headers().toString());
                        return chain.proceed(request);
                    }
                }).
                        addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // header replaces any existing User-Agent, while addHeader appends mxr-key
                        // even if one is already present; the key is read from UserCacheManage on
                        // every request.
                        Request requestNew = request.newBuilder()
                                .header("User-Agent", Build.SERIAL + ":" + new Date().toString())
                                .addHeader("mxr-key", UserCacheManage.get().getHeaderKey())
                                .build();
                        // Logs the original request's headers, not those of requestNew.
                        Log.d("HTTP3-HEADER-1", request.headers().toString());
                        Log.d("HTTP3-Header", "UserId:" + UserCacheManage.get().getUserId());
                        return chain.proceed(requestNew);
                    }
                })
                        .build();
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(DecryptionConverterFactory.create())
                .addCallAdapterFactory(CacheRxJavaAdapterFactory.create())
                .baseUrl(BuildConfig.BaseUrl)
                .build();
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
