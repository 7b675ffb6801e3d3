/*
 * Request parameters for a message list, naming the other party, with limit/offset paging.
 */
package com.mivevik.dearcar.model;

public class MessagesPojo {
    public String other_field;
    public String other_value;
    public int limit;
    public int offset;
}
