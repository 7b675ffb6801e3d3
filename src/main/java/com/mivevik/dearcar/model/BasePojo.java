/*
 * Serializable request envelope holding a method name, untyped params and a register_id.
 */
package com.mivevik.dearcar.model;

import java.io.Serializable;

public class BasePojo implements Serializable{
    public String method;
    public Object params;
    public String register_id;
}
