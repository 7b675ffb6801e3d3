/*
 * Tests the cache for POST replies in two ways. End to end, ProfilePicController asks for a
 * profile photo twice around a change on the server, then once more after a new message. In
 * isolation, an OkHttpClient's last interceptor answers in place of the network and counts each
 * call, so networkCalls counts cache misses. A subclass of HttpCacheStorage also reaches
 * createOrUpdate to check how it inserts, updates and rejects column/value pairs.
 */
package com.mivevik.dearcar;

import android.content.Context;
import android.database.Cursor;

import com.mivevik.dearcar.apis.ApiManager;
import com.mivevik.dearcar.apis.Consts;
import com.mivevik.dearcar.apis.cache.HttpCacheStorage;
import com.mivevik.dearcar.apis.cache.PostCacheInterceptor;
import com.mivevik.dearcar.engine.ProfilePicController;
import com.mivevik.dearcar.interfaces.DownloadFileInterface;
import com.mivevik.dearcar.model.MessagePojo;
import com.mivevik.dearcar.model.RegisterPojo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class CacheTest extends AppTestBase {

    private final String[] reply = new String[1];

    /**
     * Requests the photo for the given register id, then runs the main looper until the listener
     * delivers a non-null URL.
     */
    private String profilePhoto(String registerId) throws Exception {
        reply[0] = null;
        new ProfilePicController().loadPreviewImage(new ProfilePicController.LoadImageListener() {
            @Override
            public void onFinish(int position, String resultImg) {
                reply[0] = resultImg;
            }
        }, registerId, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply[0] != null;
            }
        });
        return reply[0];
    }

    /**
     * Changes the signed-in user's photo through the settings action, sending nickname, plate and
     * email along with it.
     */
    private void setPhoto(String nickname, String plate, String base64) {
        RegisterPojo pojo = new RegisterPojo();
        pojo.nickname = nickname;
        pojo.plate = plate;
        pojo.email = nickname + "@mail.test";
        pojo.photo = base64;
        call(pojo, Consts.ACTION_SETTINGS);
    }

    @Test
    public void repeatedProfilePhotoComesFromCacheUntilNewMessage() throws Exception {
        signUp("ana", "A11ANA");
        start();
        setPhoto("ana", "A11ANA", "AQID");
        String first = profilePhoto("token-ana");
        setPhoto("ana", "A11ANA", "BAUG");
        // The new photo is already on the server, so an equal answer shows the second request was
        // served from the cache.
        assertEquals(first, profilePhoto("token-ana"));

        MessagePojo msg = new MessagePojo();
        msg.to_field = "plate";
        msg.to_value = "B22BOB";
        msg.message = "hi";
        reply[0] = null;
        // Sends a message through the app's asynchronous request path and waits for its raw reply
        // before asking for the photo again.
        ApiManager.getInstance().sendRequest(msg, new DownloadFileInterface() {
            @Override
            public void downloadComplete(String data) {
                reply[0] = data;
            }
        }, Consts.ACTION_NEW_MSG);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply[0] != null;
            }
        });
        String third = profilePhoto("token-ana");
        // The expected URL is the server's own URL with the API path swapped for the photo path.
        assertEquals(server.apiUrl().replace("/api/v2/", "/photos/2.jpg"), third);
    }

    // ---- PostCacheInterceptor + HttpCacheStorage, with a terminal interceptor standing for the network

    private int networkCalls;
    /**
     * Status and Cache-Control for the next network reply. They are read at each call, so tests
     * can change them between requests.
     */
    private int code = 200;
    private String cacheControl = "max-age=60";

    private OkHttpClient client() {
        return new OkHttpClient.Builder()
                .addInterceptor(new PostCacheInterceptor(new HttpCacheStorage(RuntimeEnvironment.getApplication())))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) {
                        networkCalls++;
                        return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                                .code(code).message("x").header("Cache-Control", cacheControl)
                                .body(ResponseBody.create(MediaType.parse("application/json"), "n" + networkCalls)).build();
                    }
                }).build();
    }

    private static Response post(OkHttpClient client, String body) throws IOException {
        return client.newCall(new Request.Builder().url("http://127.0.0.1:1/action")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute();
    }

    @Test
    public void cacheHitsPerBodyAndNeverForGet() throws Exception {
        OkHttpClient client = client();
        assertEquals("n1", post(client, "a").body().string());
        // Same body as the first request: answered from the cache with n1 and marked X-Cached,
        // without a network call.
        Response again = post(client, "a");
        assertEquals("n1", again.body().string());
        assertEquals("true", again.header("X-Cached"));
        // A different body is a different key, so it misses: two calls after three posts.
        assertEquals("n2", post(client, "b").body().string());
        assertEquals(2, networkCalls);
        Request get = new Request.Builder().url("http://127.0.0.1:1/action").build();
        // GETs are never cached, so both reach the network, taking the count from 2 to 4, and
        // key() gives no key for them.
        client.newCall(get).execute().close();
        client.newCall(get).execute().close();
        assertEquals(4, networkCalls);
        assertEquals(null, PostCacheInterceptor.key(get));
    }

    @Test
    public void uncacheableRepliesAreNotStored() throws Exception {
        // Each case is a status and Cache-Control pair that must not be stored: no-store,
        // no-cache, private, or a 500.
        String[][] cases = {{"200", "no-store, max-age=60"}, {"200", "no-cache, max-age=60"}, {"200", "private"}, {"500", "max-age=60"}};
        OkHttpClient client = client();
        for (String[] c : cases) {
            code = Integer.parseInt(c[0]);
            cacheControl = c[1];
            int before = networkCalls;
            // The body is built from the case itself, so an entry from an earlier case can never
            // answer it. Two posts must make two calls.
            post(client, c[1] + c[0]).close();
            post(client, c[1] + c[0]).close();
            assertEquals(c[1] + " " + c[0], before + 2, networkCalls);
        }
    }

    @Test
    public void expiredEntryGoesBackToNetwork() throws Exception {
        cacheControl = "max-age=1";
        OkHttpClient client = client();
        post(client, "a").close();
        // Within the one-second max-age the second post is a hit, so there is still one call.
        post(client, "a").close();
        assertEquals(1, networkCalls);
        // Sleeping just past a second lets the entry expire, so the next post goes out and gets
        // n2.
        Thread.sleep(1100);
        assertEquals("n2", post(client, "a").body().string());
        // A month-long max-age does not overflow into an expiry in the past.
        cacheControl = "max-age=2592000";
        // 2,592,000 s is 2,592,000,000 ms, above the int limit of 2,147,483,647. The two posts of
        // b must cost one call, making 3 in all.
        post(client, "b").close();
        post(client, "b").close();
        assertEquals(3, networkCalls);
    }

    // ---- AbstractSQLiteStorage.createOrUpdate through a real subclass

    private static class Probe extends HttpCacheStorage {
        Probe(Context context) {
            super(context);
        }

        /**
         * Takes alternating column names and values; every write targets the row whose cache_key
         * is k.
         */
        void write(Object... pairs) {
            createOrUpdate("cache_key=?", new String[]{"k"}, pairs);
        }

        /**
         * Dumps each row as key=expires; so a test sees both the row count and the stored value.
         */
        String rows() {
            Cursor c = getReadableDatabase().rawQuery("SELECT cache_key, expires FROM http_cache", null);
            StringBuilder sb = new StringBuilder();
            while (c.moveToNext()) sb.append(c.getString(0)).append('=').append(c.getLong(1)).append(';');
            c.close();
            return sb.toString();
        }
    }

    @Test
    public void createOrUpdateInsertsThenUpdatesAndChecksPairs() {
        Probe probe = new Probe(RuntimeEnvironment.getApplication());
        probe.write("cache_key", "k", "expires", 5L);
        // Same key, so the row is updated, not duplicated: an Integer 7 replaces the Long 5.
        probe.write("cache_key", "k", "expires", 7);
        // A null value leaves the stored 7 in place, as the assertion below shows.
        probe.write("cache_key", "k", "expires", null);
        assertEquals("k=7;", probe.rows());
        // Rejected pair lists: none, a name with no value, a non-string name, and a value of a
        // type the storage refuses. The table must stay unchanged after each.
        Object[][] bad = {{}, {"cache_key"}, {1, "k"}, {"expires", new Object()}};
        for (Object[] pairs : bad) {
            try {
                probe.write(pairs);
                fail("accepted " + pairs.length + " items");
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
        assertEquals("k=7;", probe.rows());
    }
}
