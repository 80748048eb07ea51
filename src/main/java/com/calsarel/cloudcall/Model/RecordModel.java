/*
 * Holds a list of call records: a state code and, under data.data, rows giving roomid, kssj,
 * didian, boanren, hostname and bumenmc. Every row field is a plain string as received, so no time
 * or number parsing happens here.
 */
package com.calsarel.cloudcall.Model;

import java.util.List;

/**
 * The call records of a time window (GetRoomRecords): data.data holds the records, newest first.
 */
public class RecordModel {
    private int state;
    private DataBeanX data;

    public int getState() {
        return state;
    }

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private String roomid;
            /**
             * kssj stays the raw string from the answer; any conversion to a date is left to the
             * caller.
             */
            private String kssj;
            private String didian;
            private String boanren;
            private String hostname;
            private String bumenmc;

            public String getRoomid() {
                return roomid;
            }

            public String getKssj() {
                return kssj;
            }

            public String getDidian() {
                return didian;
            }

            public String getBoanren() {
                return boanren;
            }

            public String getHostname() {
                return hostname;
            }

            public String getBumenmc() {
                return bumenmc;
            }
        }
    }
}
