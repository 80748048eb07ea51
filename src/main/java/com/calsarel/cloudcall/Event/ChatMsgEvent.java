package com.calsarel.cloudcall.Event;

import com.calsarel.cloudcall.Model.MsglistModel;

import java.util.List;

/**
 * What the chat screen hears: type 1 a member kicked (uid), 2 a group dissolved (roomId), 3 a group
 * renamed (title), 5 a picked place to send (title, content, lat, log); any other type brings
 * received messages (list).
 */
public class ChatMsgEvent {
    private int type;
    private long uid;
    private String roomId;
    private String title;
    private String content;
    private double lat;
    private double log;
    private List<MsglistModel> list;

    public ChatMsgEvent(int type, String title, String content, double lat, double log) {
        this.type = type;
        this.title = title;
        this.content = content;
        this.lat = lat;
        this.log = log;
    }

    /** A member kicked from a group (type 1). */
    public ChatMsgEvent(int type, long uid) {
        this.type = type;
        this.uid = uid;
    }

    /** A group dissolved (type 2). */
    public ChatMsgEvent(int type, String roomId) {
        this.type = type;
        this.roomId = roomId;
    }

    /** Received messages (type 0). */
    public ChatMsgEvent(List<MsglistModel> list) {
        this.list = list;
    }

    public int getType() {
        return type;
    }

    public long getUid() {
        return uid;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public double getLat() {
        return lat;
    }

    public double getLog() {
        return log;
    }

    public List<MsglistModel> getList() {
        return list;
    }
}
