package com.calsarel.cloudcall.Event;

/**
 * Tells the group details screen that members were added: type 1 carries the saved groups as JSON.
 */
public class EventGroupManage {
    private int type;
    private String groups;

    public EventGroupManage(int type, String groups) {
        this.type = type;
        this.groups = groups;
    }

    public int getType() {
        return type;
    }

    public String getGroups() {
        return groups;
    }
}
