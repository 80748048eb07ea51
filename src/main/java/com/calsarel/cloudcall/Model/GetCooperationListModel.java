/*
 * The departments sit at getData().getData(), each an id and a name. Nothing here has a setter or
 * implements Serializable, so the values come only from parsing and cannot be changed afterwards.
 */
package com.calsarel.cloudcall.Model;

import java.util.List;

/**
 * The collaborating departments answer: data.data holds the departments.
 */
public class GetCooperationListModel {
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

        public static class Data {
            private int bumenid;
            private String bumenmc;

            public int getBumenid() {
                return bumenid;
            }

            public String getBumenmc() {
                return bumenmc;
            }
        }
    }
}
