package com.mivevik.dearcar.model;

public class SearchPojo {
    /**
     * If not empty, will restrict results to its content.
     */
    public String text = "";
    public int limit;
    public int offset;

    /**
     * @param text string containing characters to match
     */
    public SearchPojo(String text) {
        // Passing null replaces the empty default with null. limit and offset stay at 0.
        this.text = text;
    }
}
