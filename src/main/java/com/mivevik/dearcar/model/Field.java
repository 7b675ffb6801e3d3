/*
 * Enum of username field types, each with a fixed numeric id from 1 to 5 and a display string that
 * starts empty. The display string can be changed at run time and is shared wherever the constant
 * is used.
 */
package com.mivevik.dearcar.model;

import android.support.annotation.Nullable;

public enum Field {
    FIELD_LICENSE_PLACE(1, ""),
    FIELD_USER(2, ""),
    FIELD_NAME(3, ""),
    FIELD_EMAI(4, ""),
    FIELD_PHONE(5, "");

    String value;
    long id;

    Field(long id, String v) {
        this.id = id;
        setValue(v);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getId() {
        return id;
    }

    /**
     * Assigns vals in declaration order, so vals[0] goes to FIELD_LICENSE_PLACE and vals[4] goes
     * to FIELD_PHONE. vals needs at least five entries, or an ArrayIndexOutOfBoundsException is
     * thrown.
     */
    public static void initStringValues(String[] vals) {
        int i = 0;
        Field[] fields = Field.values();
        for (Field f : fields) {
            f.setValue(vals[i]);
            i++;
        }
    }

    @Nullable
    public static Field getFieldById(long id) {
        Field[] fields = Field.values();
        for (Field f : fields) {
            if (f.getId() == id) return f;
        }
        return null;
    }
    
}
