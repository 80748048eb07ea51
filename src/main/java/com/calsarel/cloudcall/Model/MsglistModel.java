package com.calsarel.cloudcall.Model;

import com.google.gson.Gson;

/**
 * A chat message as it is sent: toString() gives its JSON.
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

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSender(int sender) {
        this.sender = sender;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public void setSenderphoto(String senderphoto) {
        this.senderphoto = senderphoto;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
