/*
 * Caches POST responses in HttpCacheStorage, keyed by a hash of the request body, following the
 * server's Cache-Control max-age. A stored, unexpired entry is returned without calling
 * chain.proceed. Otherwise the request goes on, and a qualifying response is stored on the way
 * back.
 */
package com.mivevik.dearcar.apis.cache;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.ByteString;

public final class PostCacheInterceptor implements Interceptor {

    private final HttpCacheStorage storage;

    public PostCacheInterceptor(HttpCacheStorage storage) {
        this.storage = storage;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String key = key(request);
        if (key != null) {
            Entry en = storage.getAsEntry(request);
            // OkHttp requires a cacheResponse to have no body, hence stripBody.
            if (en != null && !en.isExpired()) {
                Response cachedResponse = en.getResponse();
                return cachedResponse.newBuilder()
                        .cacheResponse(stripBody(cachedResponse))
                        .build();
            } else if (en != null && en.isExpired()) {
                storage.remove(key);
            }
        }
        Response networkResponse = chain.proceed(request);
        CacheControl cacheControl = CacheControl.parse(networkResponse.headers());

        // A response is stored only if it is 2xx, its request has a key, and it carries a positive
        // max-age without no-cache or no-store; maxAgeSeconds is -1 when the header is absent.
        // With max-age=60 the expiry is now plus 60000 ms.
        if (networkResponse.isSuccessful() &&
                key != null &&
                !cacheControl.noCache() &&
                !cacheControl.noStore() &&
                cacheControl.maxAgeSeconds() > 0) {
            Entry en = new Entry(networkResponse, new Date().getTime() + cacheControl.maxAgeSeconds() * 1000L);
            storage.put(key, en);
        }

        return networkResponse;
    }

    // Cache key for POST requests: MD5 hex of the request body; null otherwise.
    public static String key(Request request) {
        if ("POST".equals(request.method())) {
            RequestBody body = request.body();
            if (body != null) {
                Buffer buffer = new Buffer();
                try {
                    body.writeTo(buffer);
                    // Every call goes to the same path, so the key depends on the body alone,
                    // which carries register_id, method and params. An IOException gives null, and
                    // the request then bypasses the cache.
                    return ByteString.encodeUtf8(buffer.readString(Charset.forName("UTF-8"))).md5().hex();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static Response stripBody(Response response) {
        return response != null && response.body() != null ? response.newBuilder().body(null).build() : response;
    }
}
