package com.calsarel.cloudcall.Model;

import java.io.Serializable;
import java.util.List;

/**
 * The duty groups answer: data.data holds the groups in order, each a name and its member ids as
 * "id,id,"; userNum and userNameList are worked out by the screens.
 */
public class GetDutyGroupSetModel {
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
            private String name;
            private String member;
            private int userNum;
            private String userNameList;

            public String getName() {
                return name;
            }

            public String getMember() {
                return member;
            }

            public int getUserNum() {
                return userNum;
            }

            public void setUserNum(int userNum) {
                this.userNum = userNum;
            }

            public String getUserNameList() {
                return userNameList;
            }

            public void setUserNameList(String userNameList) {
                this.userNameList = userNameList;
            }
        }
    }
}
