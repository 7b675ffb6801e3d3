package com.mivevik.dearcar.model;

import java.io.Serializable;

/**
 * In this case, we are expecting either one or the other.
 */

public class BaseModel<T> implements Serializable{
    /**
     * Holds either a plain string or an ErrorModel.
     */
    public T error;
    public int test;

    /**
     * An error of any other type gives null, the same as no error.
     */
    public String getError(){
        if (error == null) return null;

        if (error instanceof ErrorModel) {
            ErrorModel em = (ErrorModel) error;
            return em.getError();
        } else if (error instanceof String) {
            return (String) error;
        }

        return null;
    }
}
