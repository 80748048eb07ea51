/*
 * Pairs an int type with a message string, both set in the constructor and only read afterwards.
 */
package com.calsarel.cloudcall.Event;

public class Event {
    private int type;
    private String messgae;

    public Event(int type, String messgae) {
        this.type = type;
        this.messgae = messgae;
    }

    public int getType() {
        return type;
    }

    public String getMessgae() {
        return messgae;
    }
}
