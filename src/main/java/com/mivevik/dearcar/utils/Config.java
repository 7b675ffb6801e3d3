/*
 * Holds app-wide constants and switches the language used for resource lookup.
 */
package com.mivevik.dearcar.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class Config {
    public final static String GOOGLE_SENDER_ID = "YOUR_GOOGLE_SENDER_ID";

    public final static int PROFILE_IMAGE_TARGET_SIZE = 300;
    // set resource language depends on passed lang param
    public static void setResLanguage(String lang, Context context) {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        // Changes the locale on the resources' own configuration; the null metrics argument leaves
        // display metrics unchanged.
        conf.locale = new Locale(lang);
        res.updateConfiguration(conf, null);
    }
}
