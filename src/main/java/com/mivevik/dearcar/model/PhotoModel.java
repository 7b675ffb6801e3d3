package com.mivevik.dearcar.model;

/**
 * {
 *      "error": "string", (Optional)
 *      "result": "string"
 * }
 *
 * Or (if error is present):
 * {
 *      "error": {
 *          "password": ["string1", "string2"],
 *          "email": ["string1", "string2"]
 *      }
 * }
 */
public class PhotoModel extends BaseModel{
    /**
     * The result payload string. Errors are read through BaseModel.getError().
     */
    public String result;
}
