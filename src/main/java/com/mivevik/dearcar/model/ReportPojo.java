package com.mivevik.dearcar.model;

/**
 * Identifies the user to report by field type and value.
 */
public class ReportPojo {
    public String field; //Type of username to be reported
    public String value; //Username to be reported
}
