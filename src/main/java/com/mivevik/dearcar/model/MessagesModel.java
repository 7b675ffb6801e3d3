/*
 * Response wrapper holding an array of messages in result.
 */
package com.mivevik.dearcar.model;

public class MessagesModel {
    public MessageModel[] result;
}
