/*
 * Outgoing message request: recipient by field and value, the text, an optional location and
 * photo, and a reply flag that defaults to 0.
 */
package com.mivevik.dearcar.model;

import java.io.Serializable;

public class MessagePojo implements Serializable{
    public String to_field;
    public String to_value;
    public String message;
    public String location;
    public String photo;
    public int reply = 0;
}
