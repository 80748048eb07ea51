/*
 * The shifts sit at getData().getData(), going through DataBeanX and then DataBean. Each shift and
 * each of its members is Serializable, so a shift can be handed to another screen in an Intent
 * extra. Only members have setters, so a member list can be edited locally, while a shift's id and
 * times come only from parsing.
 */
package com.calsarel.cloudcall.Model;

import java.io.Serializable;
import java.util.List;

/**
 * The duty plan answer: data.data holds the shifts, each with its start and end (epoch seconds)
 * and its members in order.
 */
public class GetDutyListModel {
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

        public static class DataBean implements Serializable {
            private int dutyid;
            /**
             * Epoch seconds in an int, like end. Convert with 1000L: a start of 1600000000 gives
             * 1600000000000 ms, whereas multiplying by 1000 in int arithmetic overflows.
             */
            private int start;
            private int end;
            private List<MemberBean> member;

            public int getDutyid() {
                return dutyid;
            }

            public int getStart() {
                return start;
            }

            public int getEnd() {
                return end;
            }

            public List<MemberBean> getMember() {
                return member;
            }

            public static class MemberBean implements Serializable {
                private int userid;
                private String name;
                /**
                 * A long, so a leading zero of a phone number is dropped.
                 */
                private long phone;
                private String photo;

                public int getUserid() {
                    return userid;
                }

                public void setUserid(int userid) {
                    this.userid = userid;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public long getPhone() {
                    return phone;
                }

                public void setPhone(long phone) {
                    this.phone = phone;
                }

                public String getPhoto() {
                    return photo;
                }

                public void setPhoto(String photo) {
                    this.photo = photo;
                }
            }
        }
    }
}
