/*
 * Carries the sign-in answer: state and error at the top level, and the signed-in user's record
 * two levels down, reached as getData().getData(). Every field is read through a getter, and name
 * alone also has a setter, so it is the one value callers can change on the parsed object.
 */
package com.calsarel.cloudcall.Model;

/**
 * The sign-in answer: data.data holds the signed-in user.
 */
public class LoginModule {
    private int state;
    private String error;
    private DataBeanX data;

    public int getState() {
        return state;
    }

    public String getError() {
        return error;
    }

    public DataBeanX getData() {
        return data;
    }

    /**
     * Wraps the user record one level down, matching the nested data.data shape of the answer.
     */
    public static class DataBeanX {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private String token;
            private int userid;
            private String name;
            /**
             * Phone is held as a long, so it carries no leading zeros or separators and is digits
             * only when turned back into text.
             */
            private long phone;
            private String photo;
            private long bumenid;
            private String bumenmc;
            private String userSig;
            private boolean ismanager;

            public String getToken() {
                return token;
            }

            public int getUserid() {
                return userid;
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

            public String getPhoto() {
                return photo;
            }

            public long getBumenid() {
                return bumenid;
            }

            public String getBumenmc() {
                return bumenmc;
            }

            public String getUserSig() {
                return userSig;
            }

            public boolean isIsmanager() {
                return ismanager;
            }
        }
    }
}
