/*
 * An empty public class declaring no fields, constructors or methods.
 */
package com.mivevik.dearcar.apis;

public class BaseRequest {
}
