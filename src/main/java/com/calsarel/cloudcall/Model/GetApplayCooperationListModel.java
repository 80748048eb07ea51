package com.calsarel.cloudcall.Model;

import java.util.List;

/**
 * The collaboration requests to a department: data.data holds the requesting departments, each with
 * the id of the manager who asked (glyid).
 */
public class GetApplayCooperationListModel {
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
            private int glyid;
            private String bumenmc;

            public int getBumenid() {
                return bumenid;
            }

            public int getGlyid() {
                return glyid;
            }

            public String getBumenmc() {
                return bumenmc;
            }
        }
    }
}
