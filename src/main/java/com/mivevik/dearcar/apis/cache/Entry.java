/*
 * Pairs a response with its absolute expiry time in epoch milliseconds; isExpired is true only
 * strictly after that instant.
 */
package com.mivevik.dearcar.apis.cache;

import java.util.Date;

import okhttp3.Response;

class Entry {

    private Response response;
    private long expiresAt;

    Entry(Response response, long expiresAt) {
        this.response = response;
        this.expiresAt = expiresAt;
    }

    boolean isExpired() {
        return new Date().getTime() > expiresAt;
    }

    Response getResponse() {
        return response;
    }

    long getExpiresAt() {
        return expiresAt;
    }
}
