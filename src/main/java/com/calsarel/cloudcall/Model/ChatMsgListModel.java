package com.calsarel.cloudcall.Model;

/**
 * The answer naming the one-to-one chat room of two users: data.roomid.
 */
public class ChatMsgListModel {
    private int state;
    private DataBean data;

    public int getState() {
        return state;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String roomid;

        public String getRoomid() {
            return roomid;
        }
    }
}
