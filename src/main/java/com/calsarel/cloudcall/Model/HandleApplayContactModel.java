package com.calsarel.cloudcall.Model;

/**
 * The answer to accepting or refusing a contact request: on acceptance, the two users' one-to-one room.
 */
public class HandleApplayContactModel {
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
