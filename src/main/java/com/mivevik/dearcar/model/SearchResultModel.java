/*
 * Search response whose result starts as an empty array rather than null.
 */
package com.mivevik.dearcar.model;

public class SearchResultModel {
    public String[] result = new String[0];
}
