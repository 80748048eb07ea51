package com.calsarel.cloudcall.Event;

import java.util.Map;

/**
 * The room's six picture slots (1 to 6, "" for an empty one), posted when one changes.
 */
public class VideoUploadImageEvent {
    private final Map<Integer, String> map;

    public VideoUploadImageEvent(Map<Integer, String> map) {
        this.map = map;
    }

    public Map<Integer, String> getMap() {
        return map;
    }
}
