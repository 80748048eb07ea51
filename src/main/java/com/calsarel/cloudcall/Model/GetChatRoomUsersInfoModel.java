/*
 * Member ids and the owner are both text, so finding the owner among the members is a String
 * comparison, e.g. owner "7" equals getId() "7". An int user id needs String.valueOf first,
 * because "7" never equals the Integer 7.
 */
package com.calsarel.cloudcall.Model;

import java.io.Serializable;
import java.util.List;

/**
 * A chat room's members and its owner (the member ids and the owner as text).
 */
public class GetChatRoomUsersInfoModel {
    private int state;
    private DataBean data;

    public int getState() {
        return state;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<MemberBean> member;
        private String owner;

        public List<MemberBean> getMember() {
            return member;
        }

        public String getOwner() {
            return owner;
        }

        public static class MemberBean implements Serializable {
            private String id;
            private String name;
            private String photo;

            /**
             * Sets only the id, leaving name and photo null, so a member built this way carries an
             * id alone.
             */
            public MemberBean(String id) {
                this.id = id;
            }

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getPhoto() {
                return photo;
            }
        }
    }
}
