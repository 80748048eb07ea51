package com.calsarel.cloudcall.Model;

import java.io.Serializable;
import java.util.List;

/**
 * A room as the hub's EnterRoom tells it: its id, its hosts, its users and the user shown full screen.
 */
public class CallSettingModel implements Serializable {
    private String roomid;
    private List<Integer> hosts;
    private List<UsersBean> users;
    private Integer screen;

    public String getRoomid() {
        return roomid;
    }

    public List<Integer> getHosts() {
        return hosts;
    }

    public List<UsersBean> getUsers() {
        return users;
    }

    public Integer getScreen() {
        return screen;
    }

    public static class UsersBean implements Serializable {
        private int userid;
        private String name;

        public int getUserid() {
            return userid;
        }

        public String getName() {
            return name;
        }
    }
}
