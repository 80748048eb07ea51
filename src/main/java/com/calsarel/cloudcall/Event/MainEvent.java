/*
 * Carries an int type and a message string, fixed by the constructor and exposed only through
 * getters.
 */
package com.calsarel.cloudcall.Event;

public class MainEvent {
    private int type;
    private String messgae;

    public MainEvent(int type, String messgae) {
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
