/*
 * Stores and loads bitmaps in a size-bounded LRU cache on disk, kept in the app's internal cache
 * directory and backed by DiskLruCache with one value per entry. The constructor opens the cache
 * with the caller's size limit, format and quality. put compresses a bitmap into entry value 0 and
 * then commits or aborts, and getBitmap decodes that same value back. containsKey only checks
 * whether a snapshot opens. If opening fails, the error is printed and mDiskCache stays null.
 */
package com.mivevik.dearcar.engine.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskCache {
    private static final String TAG = "DiskLruImageCache";

    /**
     * DiskLruCache records this number in its journal, and a different number on open makes it
     * discard the existing entries.
     */
    private static final int APP_VERSION = 1;

    /**
     * Each entry holds a single value, which is why every read and write uses index 0.
     */
    private static final int VALUE_COUNT = 1;

    public static final int IO_BUFFER_SIZE = 8 * 1024;

    public static final int DISK_CACHE_SIZE = 10 * 1024 * 1024;//10MB

    private DiskLruCache mDiskCache;

    /**
     * These defaults remain only if open throws, because the constructor assigns the caller's
     * format and quality after open succeeds.
     */
    private CompressFormat mCompressFormat = CompressFormat.PNG;

    /**
     * Quality is on Bitmap.compress's 0–100 scale, and lossless PNG ignores it.
     */
    private int mCompressQuality = 70;

    public DiskCache(Context context, int cacheMaxSize, CompressFormat compressFormat,
                     int quality) {
        try {
            mDiskCache = DiskLruCache.open(getDiskCacheDir(context), APP_VERSION, VALUE_COUNT, cacheMaxSize);
            mCompressFormat = compressFormat;
            mCompressQuality = quality;
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses the bitmap into the editor's single value stream and returns compress's result,
     * or false for a null bitmap without opening any stream. The stream is closed in finally even
     * when compress throws, so the caller only has to commit or abort.
     */
    private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor)
            throws IOException, FileNotFoundException {
        OutputStream out = null;
        try {
            if (bitmap == null) {
                return false;
            }
            out = new BufferedOutputStream(editor.newOutputStream(0), DiskCache.IO_BUFFER_SIZE);
            return bitmap.compress(mCompressFormat, mCompressQuality, out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Get the internal cache directory.
     *
     * @param context The context to use
     * @return The cache dir
     */
    private File getDiskCacheDir(Context context) {
        return context.getCacheDir();
    }


    /**
     * Writes or replaces the entry for key. It silently does nothing when edit returns null
     * because the entry is already being edited, and it swallows IOExceptions after aborting, so
     * callers never learn whether the write happened.
     */
    public void put(String key, Bitmap data) {
        DiskLruCache.Editor editor;
        editor = null;
        try {
            editor = mDiskCache.edit(key);
            if (editor == null) {
                return;
            }
            if (writeBitmapToFile(data, editor)) {
                mDiskCache.flush();
                editor.commit();
            } else {
                // Aborting drops the partly written value, so the key keeps whatever it held
                // before, if anything.
                editor.abort();
            }
        } catch (IOException e) {
            try {
                if (editor != null) editor.abort();
            } catch (IOException ignored) {
            }
        }

    }

    /**
     * Returns null when the key is absent, when reading throws, or when BitmapFactory cannot
     * decode the stored bytes.
     */
    public Bitmap getBitmap(String key) {
        Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshot = null;
        if(mDiskCache == null){
            Log.e("disk cache","cache is null");
        }
        try {
            snapshot = mDiskCache.get(key);
            if (snapshot == null) {
                return null;
            }
            final InputStream in = snapshot.getInputStream(0);
            if (in != null) {
                final BufferedInputStream buffIn =
                        new BufferedInputStream(in, IO_BUFFER_SIZE);
                bitmap = BitmapFactory.decodeStream(buffIn);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The snapshot is closed only after decodeStream has finished, because closing it also
            // closes the input stream being decoded.
            if (snapshot != null) {
                snapshot.close();
            }
        }

        return bitmap;
    }

    /**
     * An IOException is reported as "not contained". Like getBitmap, this uses get, so the check
     * also counts as an access in the LRU order.
     */
    public boolean containsKey(String key) {

        boolean contained = false;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = mDiskCache.get(key);
            contained = snapshot != null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }

        return contained;

    }



    /**
     * Clears the disk cache associated with this DiskCache object. Note that
     * this includes disk access so this should not be executed on the main/UI
     * thread.
     */
    public void clearCache() {
        try {
            // DiskLruCache.delete closes the cache as well as removing its files, so this instance
            // cannot be used afterwards.
            mDiskCache.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the directory passed to open, which is the context's internal cache directory.
     */
    public File getCacheFolder() {
        return mDiskCache.getDirectory();
    }
}
