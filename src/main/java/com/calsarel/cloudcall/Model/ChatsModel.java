/*
 * Two levels of plain beans: the page (state and data) and each entry, which wraps one MsgBean and
 * adds path and successful. Those two are set through setters, unlike the page's fields.
 */
package com.calsarel.cloudcall.Model;

import java.util.List;

/**
 * A page of a chat room's messages, newest first: each has its time (epoch seconds) and the message
 * as it was sent. Messages from the server count as sent; a local copy keeps its file path.
 */
public class ChatsModel {
    private int state;
    private List<DataBean> data;

    public int getState() {
        return state;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Epoch seconds in an int go up to 2147483647. Convert with 1000L, not 1000, to get
         * milliseconds: 1600000000 * 1000L = 1600000000000.
         */
        private int time;
        private MsgBean msg;
        private String path;
        /**
         * The initializer gives true to an entry made with new DataBean(). It also gives true to
         * one parsed by Gson when the JSON has no successful key, since Gson then uses the
         * no-argument constructor. setSuccessful(false) marks the entry as not sent.
         */
        private boolean successful = true;

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public MsgBean getMsg() {
            return msg;
        }

        public void setMsg(MsgBean msg) {
            this.msg = msg;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isSuccessful() {
            return successful;
        }

        public void setSuccessful(boolean successful) {
            this.successful = successful;
        }

        /**
         * Every field has a setter, so a message can be built locally field by field. sendername,
         * senderphoto and roomid have setters but no getters in this class.
         */
        public static class MsgBean {
            private String arg1;
            private String arg2;
            private int sender;
            private String sendername;
            private String content;
            private String senderphoto;
            private String roomid;
            private int type;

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

            public int getSender() {
                return sender;
            }

            public void setSender(int sender) {
                this.sender = sender;
            }

            public void setSendername(String sendername) {
                this.sendername = sendername;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setSenderphoto(String senderphoto) {
                this.senderphoto = senderphoto;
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
        }
    }
}
