/*
 * Enum of the supported languages, each with a list position and a language code.
 */
package com.mivevik.dearcar.model;

import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * Supported languages
 */
public enum Languages implements Serializable {
    ROMANIAN(0, "ro"), ENGLISH(1, "en");
    private String mValue;
    private int mPos = 0;

    Languages(int pos, String value) {
        mPos = pos;
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    public int getPos() {
        return mPos;
    }

    /**
     * Returns null for any position other than 0 or 1.
     */
    @Nullable
    public static Languages getAtPos(int pos) {
        for (Languages lang : Languages.values()) {
            if (lang.getPos() == pos) {
                return lang;
            }
        }
        return null;
    }

    /**
     * The code match ignores case, so "EN" gives ENGLISH; a null or unknown code returns null.
     */
    @Nullable
    public static Languages getByVal(String v) {
        for (Languages lang : Languages.values()) {
            if (lang.getValue().equalsIgnoreCase(v)) {
                return lang;
            }
        }
        return null;
    }
}
