/*
 * Holds an int type and a message string for read-only use through getters.
 */
package com.calsarel.cloudcall.Event;

/**
 * 协同部门事件
 */
public class DepartmentOfCollaborationEvent {

    private int type;
    private String messgae;

    /**
     * The no-argument form leaves type at 0 and the message null.
     */
    public DepartmentOfCollaborationEvent() {
    }

    public DepartmentOfCollaborationEvent(int type, String messgae) {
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
