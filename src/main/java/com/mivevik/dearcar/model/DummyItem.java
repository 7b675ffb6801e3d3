/*
 * Empty class with no fields or methods.
 */
package com.mivevik.dearcar.model;

public class DummyItem {

}
