/*
 * Models one chat message with read-write fields for room, type, sender id, content, send time,
 * sender name and photo, plus two extra arguments. toString serializes the object with Gson, so
 * the text it returns is the message's JSON rather than a readable summary.
 */
package com.calsarel.cloudcall.Model;

import com.google.gson.Gson;

/**
 * A chat message as it is sent and as the hub's ReceiveChatMessage brings it: toString() gives its
 * JSON. The local file path stays on this device.
 */
public class MsglistModel {
    private String roomid;
    private int type;
    private int sender;
    private String content;
    private String sendtime;
    private String sendername;
    private String senderphoto;
    private String arg1;
    private String arg2;
    /**
     * Gson skips transient fields, so a local path set here never reaches the JSON from toString;
     * it has only a setter, so this class never reads it back.
     */
    private transient String path;

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSender() {
        return sender;
    }

    public void setSender(int sender) {
        this.sender = sender;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public String getSenderphoto() {
        return senderphoto;
    }

    public void setSenderphoto(String senderphoto) {
        this.senderphoto = senderphoto;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        // A new Gson is built on each call, and by default Gson leaves out null fields, so an
        // unset string is absent from the JSON rather than written as null.
        return new Gson().toJson(this);
    }
}
