package com.mivevik.dearcar.utils;

import java.util.regex.Pattern;

/**
 * Turns a long[] into delimited text and back, e.g. "1:2:3:4:5" with ":".
 */
public class SerializeUtils {

    public static String serializeLongArrayWithDelimiter(long[] array, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0)
                sb.append(delimiter);
            sb.append(array[i]);
        }
        return sb.toString();
    }

    /**
     * Empty parts are skipped, so "" gives an empty array.
     */
    public static long[] deserializeLongArrayWithDelimiter(String text, String delimiter) {
        String[] parts = text.split(Pattern.quote(delimiter));
        long[] values = new long[parts.length];
        int count = 0;
        for (String part : parts) {
            if (part.trim().length() > 0)
                values[count++] = Long.parseLong(part.trim());
        }
        long[] result = new long[count];
        System.arraycopy(values, 0, result, 0, count);
        return result;
    }
}
