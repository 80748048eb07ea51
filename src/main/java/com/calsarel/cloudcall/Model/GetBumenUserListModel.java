/*
 * The members sit at getData().getData(); each is a contact without a department name. Only the
 * member type is Serializable, so one member can be passed in an Intent extra.
 */
package com.calsarel.cloudcall.Model;

import java.io.Serializable;
import java.util.List;

/**
 * The department members answer: data.data holds the members; chebox is the screens' own check mark.
 */
public class GetBumenUserListModel {
    private int state;
    private DataBean data;

    public int getState() {
        return state;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<Data> data;

        public List<Data> getData() {
            return data;
        }

        public static class Data implements Serializable {
            private int userid;
            private String name;
            /**
             * A long, so a leading zero of a phone number is dropped.
             */
            private long phone;
            private String photo;
            /**
             * The only writable field: a screen ticks members here and reads the ticked ones back
             * with isChebox().
             */
            private boolean chebox;

            public int getUserid() {
                return userid;
            }

            public String getName() {
                return name;
            }

            public long getPhone() {
                return phone;
            }

            public String getPhoto() {
                return photo;
            }

            public boolean isChebox() {
                return chebox;
            }

            public void setChebox(boolean chebox) {
                this.chebox = chebox;
            }
        }
    }
}
