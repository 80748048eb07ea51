/*
 * Holds the pending contact requests: a state code at the top and the applicants under data.data,
 * each with id, name, phone, bumenmc, photo and request time. Only the applicant entries are
 * Serializable, so a single entry can go through Java serialization while the wrappers cannot.
 */
package com.calsarel.cloudcall.Model;

import java.io.Serializable;
import java.util.List;

/**
 * The pending contact requests to the user: data.data holds the applicants, sqsj is the request's
 * time in epoch seconds.
 */
public class NewFriendListModel {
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
            private long phone;
            private String bumenmc;
            private String photo;
            /**
             * Request time in epoch seconds; multiply by 1000 before building a java.util.Date
             * from it.
             */
            private long sqsj;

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

            public long getSqsj() {
                return sqsj;
            }
        }
    }
}
