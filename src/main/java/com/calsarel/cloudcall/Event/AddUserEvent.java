/*
 * Carries an int type and a list of contact entries together, both fixed at construction and only
 * read back through getters.
 */
package com.calsarel.cloudcall.Event;

import com.calsarel.cloudcall.Model.ContactListModel;

import java.util.List;

public class AddUserEvent {
    private int type;
    private List<ContactListModel.DataBean.Data> messgae;

    public AddUserEvent(int type, List<ContactListModel.DataBean.Data> messgae) {
        this.type = type;
        this.messgae = messgae;
    }

    public int getType() {
        return type;
    }

    public List<ContactListModel.DataBean.Data> getMessgae() {
        return messgae;
    }
}
