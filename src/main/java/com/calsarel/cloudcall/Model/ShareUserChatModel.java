package com.calsarel.cloudcall.Model;

/**
 * One entry of the room's invite list: a contact (type 1) or a department (type 2).
 */
public class ShareUserChatModel {
    private final int id;
    private final int type;
    private final String name;

    public ShareUserChatModel(int id, int type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
