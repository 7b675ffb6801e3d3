/*
 * Server error reply in which a general message may sit beside per-field message lists; getError
 * joins all of them into one string.
 */
package com.mivevik.dearcar.model;

/**
 * Can contain errors on different fields
 */
public class ErrorModel {
    public String error = "";
    public String[] email;
    public String[] plate;
    public String[] to_plate;
    public String[] password;
    public String[] message;
    public String[] location;
    public String[] register_id;
    public String[] photo = null;
    public String[] phone;
    public String[] to_value;

    /**
     * Starts from error, then appends each field's messages in this fixed order, one per line.
     * Example: error "" with password {"too short"} gives "too short\n". A non-null photo adds a
     * fixed text whatever it contains.
     */
    public String getError() {
        String result = error;

        result += getErrors(email);
        result += getErrors(plate);
        result += getErrors(to_plate);
        result += getErrors(password);
        result += getErrors(message);
        result += getErrors(location);
        result += getErrors(register_id);
        result += getErrors(phone);
        result += getErrors(to_value);

        if (photo != null) result += "Fail to sent picture";

        return result;
    }


    /**
     * A null array gives ""; each entry is followed by a newline, including the last.
     */
    private String getErrors(String[] errors) {
        String err = "";
        if (errors != null) {
            for (String s : errors) {
                err += s + "\n";
            }
        }
        return err;
    }

}
