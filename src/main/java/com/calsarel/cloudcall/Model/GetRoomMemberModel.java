/*
 * The same five fields describe both kinds of user, but only reporters (DsrUsersBean) have a
 * constructor, so the app can add a reporter it built itself; app users come only from parsing.
 * limit holds ids as strings, so checking an app user means comparing against
 * String.valueOf(getId()), e.g. id 12 against "12".
 */
package com.calsarel.cloudcall.Model;

import java.util.List;

/**
 * A call room's people (GetRoomMember): the app users who were in it, the reporters (dsrUsers) and
 * the ids of the limited members.
 */
public class GetRoomMemberModel {
    private int state;
    private DataBean data;

    public int getState() {
        return state;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<AppUsersBean> appUsers;
        private List<DsrUsersBean> dsrUsers;
        /**
         * With Gson, a key absent from the JSON leaves this list null rather than empty, so check
         * it before iterating.
         */
        private List<String> limit;

        public List<AppUsersBean> getAppUsers() {
            return appUsers;
        }

        public List<DsrUsersBean> getDsrUsers() {
            return dsrUsers;
        }

        public List<String> getLimit() {
            return limit;
        }

        public static class AppUsersBean {
            private int id;
            /**
             * The phone is text here, unlike the long used in the contact types, so leading zeros
             * survive.
             */
            private String phone;
            private String name;
            private String bumenjc;
            /**
             * The department id is a long, wider than the int ids used elsewhere.
             */
            private long bumenid;

            public int getId() {
                return id;
            }

            public String getPhone() {
                return phone;
            }

            public String getName() {
                return name;
            }

            public String getBumenjc() {
                return bumenjc;
            }

            public long getBumenid() {
                return bumenid;
            }
        }

        public static class DsrUsersBean {
            private int id;
            private String phone;
            private String name;
            private String bumenjc;
            private long bumenid;

            /**
             * Takes every field, so a reporter built here is complete; no setters exist to change
             * it later.
             */
            public DsrUsersBean(int id, String phone, String name, String bumenjc, long bumenid) {
                this.id = id;
                this.phone = phone;
                this.name = name;
                this.bumenjc = bumenjc;
                this.bumenid = bumenid;
            }

            public int getId() {
                return id;
            }

            public String getPhone() {
                return phone;
            }

            public String getName() {
                return name;
            }

            public String getBumenjc() {
                return bumenjc;
            }

            public long getBumenid() {
                return bumenid;
            }
        }
    }
}
