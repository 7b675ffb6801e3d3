/*
 * Caches the default display's size in pixels and the density of the activity's resources in one
 * static instance. init must run before getInstance, which otherwise returns null. Each init
 * replaces the previous instance and its values.
 */
package com.mivevik.dearcar.engine;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

public class ScreenDetails {
    private int mScreenHeight;
    private int mScreenWidth;
    private float mDensity;
    private static ScreenDetails sInstance;


    private ScreenDetails() {
    }

    public static synchronized void init(Activity activity) {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);

        sInstance = new ScreenDetails();
        sInstance.mScreenHeight = displayMetrics.heightPixels;
        sInstance.mScreenWidth = displayMetrics.widthPixels;
        // Density scale factor; for example 2.0 means one dp is two pixels, which TabsController
        // uses to turn dp offsets into pixels.
        sInstance.mDensity = activity.getResources().getDisplayMetrics().density;
    }

    public static synchronized ScreenDetails getInstance() {
        return sInstance;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public float getDensity() {
        return mDensity;
    }
}
