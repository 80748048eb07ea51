/*
 * One profile object at getData(), with the same fields as a contact apart from the check mark.
 * Unlike a contact, it is not Serializable.
 */
package com.calsarel.cloudcall.Model;

/**
 * One user's profile, found by id (GetAppInfoByUserID) or by phone (GetAppInfoByPhone).
 */
public class GetAppInfoByUserIDModel {
    private int state;
    private DataBean data;

    public int getState() {
        return state;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int userid;
        private String name;
        /**
         * Stored as a long, so any leading zeros of a phone number are lost.
         */
        private long phone;
        private String bumenmc;
        private String photo;

        public int getUserid() {
            return userid;
        }

        public String getName() {
            return name;
        }

        public long getPhone() {
            return phone;
        }

        public String getBumenmc() {
            return bumenmc;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
