package com.calsarel.cloudcall.Model;

/**
 * The common part of every server answer: state 1 is success, error says why not.
 */
public class JSONModel {
    private Integer state;
    private String error;

    public Integer getState() {
        return state;
    }

    public String getError() {
        return error;
    }
}
