/*
 * Holds a single int type, set at construction.
 */
package com.calsarel.cloudcall.Event;

public class EventUpload {
    private int type;

    public EventUpload(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
