/*
 * Immutable pair of an int type and a message string, set once in the constructor and read through
 * getters.
 */
package com.calsarel.cloudcall.Event;

public class ChatEvent {
    private int type;
    private String messgae;

    public ChatEvent(int type, String messgae) {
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
