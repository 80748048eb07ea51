package com.calsarel.cloudcall.Model;

import java.io.Serializable;

/**
 * A message sent in a room (ReceiveRoomMessage); sender 0 is the system.
 */
public class RoomMsgModel implements Serializable {
    private String roomid;
    private int sender;
    private String name;
    private String msg;

    public int getSender() {
        return sender;
    }

    public String getName() {
        return name;
    }

    public String getMsg() {
        return msg;
    }
}
