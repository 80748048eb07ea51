package com.calsarel.cloudcall.Model;

import java.util.List;

/**
 * A department's duty plan: its shifts (start and end in epoch seconds) and who is on each.
 */
public class GetDutyListModel {
    private Integer state;
    private DataBeanX data;

    public Integer getState() {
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
            private int start;
            private long end;
            private List<MemberBean> member;

            public int getStart() {
                return start;
            }

            public long getEnd() {
                return end;
            }

            public List<MemberBean> getMember() {
                return member;
            }

            public static class MemberBean {
                private String name;

                public String getName() {
                    return name;
                }
            }
        }
    }
}
