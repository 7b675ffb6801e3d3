/*
 * Request parameters naming the other party by field and value, with limit/offset paging.
 */
package com.mivevik.dearcar.model;

public class ConversationPojo {
    public String other_field;
    public String other_value;
    public int limit;
    public int offset;
}
