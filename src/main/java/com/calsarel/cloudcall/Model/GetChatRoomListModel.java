package com.calsarel.cloudcall.Model;

import java.util.List;

/**
 * The user's chat rooms, latest message first: data.rooms. A room of type "1" is a one-to-one chat
 * with userid/userName; any other type is a group with its title, owner and members' photos. Each
 * has its last message, its time (epoch seconds) and whether the user has read it.
 */
public class GetChatRoomListModel {
    private int state;
    private DataBean data;

    public int getState() {
        return state;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<RoomsBean> rooms;

        public List<RoomsBean> getRooms() {
            return rooms;
        }

        public static class RoomsBean {
            private String roomid;
            private String type;
            private int userid;
            private String userName;
            private String title;
            private int owner;
            private List<MemmberBean> member;
            private boolean read;
            private long msgtime;
            private MsgBean msg;

            public String getRoomid() {
                return roomid;
            }

            public String getType() {
                return type;
            }

            public int getUserid() {
                return userid;
            }

            public String getUserName() {
                return userName;
            }

            public String getTitle() {
                return title;
            }

            public int getOwner() {
                return owner;
            }

            public List<MemmberBean> getMember() {
                return member;
            }

            public boolean isRead() {
                return read;
            }

            public long getMsgtime() {
                return msgtime;
            }

            public MsgBean getMsg() {
                return msg;
            }

            public static class MemmberBean {
                private String photo;

                public String getPhoto() {
                    return photo;
                }
            }

            public static class MsgBean {
                private int type;
                private String content;

                public int getType() {
                    return type;
                }

                public String getContent() {
                    return content;
                }
            }
        }
    }
}
