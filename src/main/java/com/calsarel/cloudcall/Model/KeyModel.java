package com.calsarel.cloudcall.Model;

/**
 * The key and stamp pair that authenticates a request.
 */
public class KeyModel {
    private final String key;
    private final String time;

    public KeyModel(String key, String time) {
        this.key = key;
        this.time = time;
    }

    public String getKey() {
        return key;
    }

    public String getTime() {
        return time;
    }
}
