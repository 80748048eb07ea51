package com.calsarel.cloudcall.Model;

import java.io.Serializable;

/**
 * The hub's answer to an invite (AppInviteResult); state -1 is a failure explained by msg.
 */
public class AppInviteResultModel implements Serializable {
    private int state;
    private String msg;

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }
}
