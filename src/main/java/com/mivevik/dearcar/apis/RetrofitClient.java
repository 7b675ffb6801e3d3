/*
 * Holds the one Retrofit service for the app and the OkHttp client behind it. Each request first
 * passes the SQLite-backed POST cache, which can answer without touching the network. It then gets
 * an Authorization header and goes out, and responses come back as raw strings. The cache must be
 * handed in through setCache before getInstance first runs, because the constructor captures it.
 */
package com.mivevik.dearcar.apis;

import android.util.Base64;

import com.mivevik.dearcar.apis.cache.HttpCacheStorage;
import com.mivevik.dearcar.apis.cache.PostCacheInterceptor;
import com.mivevik.dearcar.engine.SavePref;
import com.mivevik.dearcar.interfaces.DownloadFileInterface;
import com.mivevik.dearcar.utils.Utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClient {

    private static RetrofitClient instance;
    private static HttpCacheStorage cache;
    private final ApiService mApiService;

    /**
     * Redirects are not followed, so a 3xx response reaches the caller as it is. Interceptors run
     * in the order they are added, so a cache hit returns before the header interceptor or the
     * network is reached.
     */
    private RetrofitClient() {
        OkHttpClient client = new OkHttpClient.Builder()
                .followRedirects(false)
                .followSslRedirects(false)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new PostCacheInterceptor(cache))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request original = chain.request();
                        Request.Builder requestBuilder = original.newBuilder();
                        try {
                            // The header value is URL-safe Base64, without line breaks, of
                            // "<Utils.hmacMd5 of the full URL>:<auth token>". The token part is
                            // empty while SavePref.isAdded() is false. Any exception leaves the
                            // header off, and the request still proceeds.
                            requestBuilder.addHeader("Authorization",
                                    Base64.encodeToString(String.format("%s:%s", Utils.hmacMd5(original.url().toString()), SavePref.getInstance().isAdded() ? SavePref.getInstance().getAuthToken() : "").getBytes(), Base64.NO_WRAP | Base64.URL_SAFE).trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return chain.proceed(requestBuilder.build());
                    }
                })
                .addInterceptor(new HttpLoggingInterceptor()
                        .setLevel(HttpLoggingInterceptor.Level.NONE)).build();

        // The scalars converter is registered first, so Call<String> yields the raw body text. The
        // BasePojo body is not a scalar, so it falls through to Gson for JSON serialization.
        mApiService = new Retrofit.Builder()
                .baseUrl(Utils.apiUrl())
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Has no effect once the client exists, since its interceptor already holds the earlier cache
     * value.
     */
    public static void setCache(HttpCacheStorage cache) {
        if (instance == null) {
            RetrofitClient.cache = cache;
        }
    }

    /**
     * Does nothing until a cache has been set.
     */
    public static void clearCache() {
        if (cache != null) {
            cache.evictAll();
        }
    }

    public static synchronized RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    Call<String> action(Object obj) {
        return mApiService.action(obj);
    }

    /**
     * Adapts Retrofit's callback to DownloadFileInterface, so every outcome, success or transport
     * failure, arrives as a string.
     */
    static class StringCallback implements Callback<String> {

        private final DownloadFileInterface listener;

        StringCallback(DownloadFileInterface listener) {
            this.listener = listener;
        }

        @Override
        public final void onResponse(Call<String> call, retrofit2.Response<String> response) {
            // For non-2xx codes Retrofit leaves body() null, so the listener can receive null.
            if (listener != null) listener.downloadComplete(response.body());
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A transport failure becomes a synthetic error JSON that processResponse reports as
            // an error.
            if (listener != null) listener.downloadComplete("{\"error\" : \"Error\"}");
        }
    }
}
