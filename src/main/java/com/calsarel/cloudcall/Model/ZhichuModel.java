/*
 * Holds the pictures saved in a room's slots as a list of slot number and file name pairs under
 * data.data; unlike the other answers it has no state field, so this class offers no success
 * check.
 */
package com.calsarel.cloudcall.Model;

import java.util.List;

/**
 * The pictures saved in a room's slots (GetRoomPicRecords): data.data[] of {sn, filename}.
 */
public class ZhichuModel {
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private int sn;
            private String filename;

            public int getSn() {
                return sn;
            }

            public String getFilename() {
                return filename;
            }
        }
    }
}
