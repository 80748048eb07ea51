/*
 * Holds one call record's details: a state code and, under data.data, the record with its strings,
 * counts, coordinates and a list of photos. Every nested class is Serializable, so the record or
 * one photo entry can go through Java serialization, while the outer RoomInfoModel cannot.
 */
package com.calsarel.cloudcall.Model;

import java.io.Serializable;
import java.util.List;

/**
 * A call record's details (GetRoomRecordInfo): data.data holds the record, its photos and its
 * hosts (comma-separated user ids).
 */
public class RoomInfoModel {
    private int state;
    private DataBeanX data;

    public int getState() {
        return state;
    }

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX implements Serializable {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean implements Serializable {
            private String roomid;
            private String kssj;
            private int shichang;
            private String didian;
            private String bumenmc;
            private String hostname;
            /**
             * hosts is one string of comma-separated user ids, so a caller must split it before
             * comparing ids; for example "3,17" yields 3 and 17.
             */
            private String hosts;
            private String boanren;
            private int barid;
            private String videourl;
            /**
             * lat and lng are primitive doubles, so when nothing sets them they hold 0.0 rather
             * than null.
             */
            private double lat;
            private double lng;
            private List<PhotosBean> photos;

            public String getRoomid() {
                return roomid;
            }

            public String getKssj() {
                return kssj;
            }

            public int getShichang() {
                return shichang;
            }

            public String getDidian() {
                return didian;
            }

            public String getBumenmc() {
                return bumenmc;
            }

            public String getHostname() {
                return hostname;
            }

            public String getHosts() {
                return hosts;
            }

            public String getBoanren() {
                return boanren;
            }

            public int getBarid() {
                return barid;
            }

            public String getVideourl() {
                return videourl;
            }

            public double getLat() {
                return lat;
            }

            public double getLng() {
                return lng;
            }

            public List<PhotosBean> getPhotos() {
                return photos;
            }

            public static class PhotosBean implements Serializable {
                /**
                 * sn is the slot number and filename the stored file name of one photo of the
                 * record.
                 */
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
}
