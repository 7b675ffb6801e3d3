/*
 * Request body carrying a new registration token under new_register_id.
 */
package com.mivevik.dearcar.model;

public class RefreshTokenPojo {
    public String new_register_id;
}
