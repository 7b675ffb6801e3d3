/*
 * Persists cached response bodies in a SQLite table through the AbstractSQLiteStorage base. Each
 * row holds one cache key, the body bytes and an expiry in epoch milliseconds.
 * PostCacheInterceptor writes rows with put after a cacheable network response and reads them back
 * with getAsEntry, which rebuilds a synthetic response and deletes expired rows. evictAll empties
 * the table.
 */
package com.mivevik.dearcar.apis.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivevik.dearcar.providers.AbstractSQLiteStorage;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public class HttpCacheStorage extends AbstractSQLiteStorage {

    private static final int VERSION = 1;
    private static final String DATABASE_NAME = "HttpCache.db";
    private static final String TABLE_NAME = "http_cache";
    private static final String COL_KEY = "cache_key";
    private static final String COL_VALUE = "cache_value";
    private static final String COL_EXPIRES = "expires";

    public HttpCacheStorage(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    protected String getDeleteSQL() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    @Override
    protected String getCreateSQL() {
        // The UNIQUE constraint on the key allows at most one row per request hash.
        return "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY," + COL_KEY + " TEXT," + COL_VALUE + " BLOB," + COL_EXPIRES + " INTEGER, CONSTRAINT key_idx UNIQUE (" + COL_KEY + "))";
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Failures are printed and swallowed, so a response that cannot be stored simply stays
     * uncached.
     */
    public void put(String key, Entry entry) {
        try {
            ResponseBody body = entry.getResponse().body();
            if (body != null) {
                try {
                    BufferedSource source = body.source();
                    // Buffers the whole body, then reads a clone of the buffer, so the original
                    // bytes stay unread and the caller can still consume the live response body.
                    source.request(Long.MAX_VALUE);
                    addRow(COL_KEY, key, COL_VALUE, source.buffer().clone().readByteArray(), COL_EXPIRES, entry.getExpiresAt());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove(String key) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, COL_KEY + " = ?", new String[]{key});
        db.close();
    }

    /**
     * Recomputes the key from the request. It returns null on a miss, on an expired row or on any
     * error, and the interceptor treats all of these as a miss.
     */
    Entry getAsEntry(Request request) {
        Entry en = null;
        String key = null;

        try {
            key = PostCacheInterceptor.key(request);
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = null;
            try {
                c = db.rawQuery("SELECT * FROM " + getTableName() + " WHERE " + COL_KEY + " = ?", new String[]{key});
                if (!c.isClosed() && c.moveToFirst()) {
                    // The stored bytes are decoded with the platform default charset.
                    String value = new String(c.getBlob(c.getColumnIndex(COL_VALUE)));
                    long expires = c.getLong(c.getColumnIndex(COL_EXPIRES));
                    // Rebuilds a synthetic 200 OK response with an X-Cached header. The original
                    // status line and headers are not stored, and the body is always labelled
                    // application/json.
                    Response response = new Response.Builder()
                            .request(request)
                            .protocol(Protocol.HTTP_1_1)
                            .code(200)
                            .message("OK")
                            .addHeader("X-Cached", "true")
                            .body(ResponseBody.create(MediaType.parse("application/json"), value))
                            .build();
                    en = new Entry(response, expires);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // Expired rows are deleted when read, so later lookups for the same key miss.
            if (en != null && en.isExpired()) {
                remove(key);
                en = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return en;
    }

    /**
     * VACUUM after the delete shrinks the database file to give back the freed space.
     */
    public void evictAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_NAME);
        db.execSQL("VACUUM");
    }
}
