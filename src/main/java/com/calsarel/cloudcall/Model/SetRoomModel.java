package com.calsarel.cloudcall.Model;

import java.io.Serializable;
import java.util.List;

/**
 * A room command relayed by the hub (SetRoom): its type, value and target user ids.
 */
public class SetRoomModel implements Serializable {
    private String roomid;
    private String type;
    private Integer value;
    private List<Integer> target;

    public String getType() {
        return type;
    }

    public Integer getValue() {
        return value;
    }

    public List<Integer> getTarget() {
        return target;
    }
}
