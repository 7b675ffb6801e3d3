/*
 * Holds shared values: the API base URL, the DELIMITER_ARRAY separator and PAGINATION_LIMIT.
 */
package com.mivevik.dearcar.utils;

public class Constants {

    public static final String BASE_URL = "https://backend.example/api/v2/";
    public static final String DELIMITER_ARRAY = ":";

    public static final int PAGINATION_LIMIT = 12;

}
