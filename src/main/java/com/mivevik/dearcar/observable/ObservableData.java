package com.mivevik.dearcar.observable;

/**
 * Notice sent to observers: what happened (e.g. "ADDED", "REMOVED", "MODIFIED") and its data,
 * such as the position of the row.
 */
public class ObservableData {
    private final String type;
    private final Object data;

    public ObservableData(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
