package com.calsarel.cloudcall.Model;

import java.io.Serializable;

/**
 * A picture saved into one of a room's six slots (NotifyUploadRoomPic).
 */
public class NotifyUploadRoomPicModel implements Serializable {
    private String roomid;
    private int sn;
    private String filename;

    public String getRoomid() {
        return roomid;
    }

    public int getSn() {
        return sn;
    }

    public String getFilename() {
        return filename;
    }
}
