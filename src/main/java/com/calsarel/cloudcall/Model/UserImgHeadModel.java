package com.calsarel.cloudcall.Model;

/**
 * The answer to an avatar upload: data.data is the stored file name under Head_Img().
 */
public class UserImgHeadModel {
    private Integer state;
    private DataBean data;

    public Integer getState() {
        return state;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String data;

        public String getData() {
            return data;
        }
    }
}
