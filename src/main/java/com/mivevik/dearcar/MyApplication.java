package com.mivevik.dearcar;

import android.app.Application;

import com.mivevik.dearcar.apis.RetrofitClient;
import com.mivevik.dearcar.apis.cache.HttpCacheStorage;
import com.mivevik.dearcar.engine.SavePref;
import com.mivevik.dearcar.model.Field;

/**
 * Prepares the process-wide singletons and tracks whether MainActivity is on screen.
 */
public class MyApplication extends Application {

    private static boolean sActivityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        SavePref.initializeInstance(this);
        // Must come before the first request, because the client keeps the storage it is built with.
        RetrofitClient.setCache(new HttpCacheStorage(this));
        // The field names in the order of the Field enum.
        Field.initStringValues(getResources().getStringArray(R.array.fields));
    }

    /**
     * True between MainActivity's onResume and onPause.
     */
    public static boolean isActivityVisible() {
        return sActivityVisible;
    }

    public static void activityResumed() {
        sActivityVisible = true;
    }

    public static void activityPaused() {
        sActivityVisible = false;
    }
}
