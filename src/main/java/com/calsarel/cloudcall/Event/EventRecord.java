package com.calsarel.cloudcall.Event;

/**
 * The records' time filter: start and end as "yyyy-MM-dd HH:mm", or both empty.
 */
public class EventRecord {
    private String starTime;
    private String endTime;

    public EventRecord(String starTime, String endTime) {
        this.starTime = starTime;
        this.endTime = endTime;
    }

    public String getStarTime() {
        return starTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
