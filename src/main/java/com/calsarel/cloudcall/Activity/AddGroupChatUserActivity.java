/*
 * Builds a checkable list for inviting or removing group members and sends the ticked user ids to
 * the server in one request. initView fills mList from the intent's members in removal mode, or
 * from the cached contacts in Constants.lxrList minus anyone already in the group in invite mode.
 * save() then reads the checkbox flag that each entry carries through the adapter. Only a reply
 * with state 1 posts the EventBus event and closes the screen.
 */
package com.calsarel.cloudcall.Activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Event.AddGroupChatUser;
import com.calsarel.cloudcall.Model.ContactListModel;
import com.calsarel.cloudcall.Model.GetChatRoomUsersInfoModel;
import com.calsarel.cloudcall.Model.JSONModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.adapter.CreateChatGroupAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

/**
 * Opened from the group settings' add (type -1) and remove (type -2) tiles with the shown members as
 * "data" and the room id: pick contacts not yet in the group to invite, or members to remove; on
 * success it posts AddGroupChatUser and closes.
 */
public class AddGroupChatUserActivity extends BaseActivity {

    private List<ContactListModel.DataBean.Data> mList = new ArrayList<>();
    private int type;
    private String roomid;

    @Override
    protected void initView() {
        setBack();
        // An intent without "type" falls back to -1, the invite mode; only -2 selects removal, and
        // the title and the endpoint both split on this value.
        type = getIntent().getIntExtra("type", -1);
        roomid = getIntent().getStringExtra("roomid");
        setTtitle(type == -1 ? "邀请成员" : "移除成员");
        setRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // The member list is required: the loop below reads it in both modes.
        List<GetChatRoomUsersInfoModel.DataBean.MemberBean> data =
                (List<GetChatRoomUsersInfoModel.DataBean.MemberBean>) getIntent().getSerializableExtra("data");
        // Every shown member's id goes into ids, whichever the mode, so the invite branch can skip
        // people already in the room.
        Set<String> ids = new HashSet<>();
        for (GetChatRoomUsersInfoModel.DataBean.MemberBean m : data) {
            ids.add(m.getId());
            // In removal mode, ids starting with "-" and the current user's own id are left out,
            // so only other members can be ticked. Each kept member is rebuilt as a contact entry
            // through a JsonObject and Gson, filling only userid, name and photo, so one adapter
            // serves both lists.
            if (type == -2 && !m.getId().startsWith("-") && !m.getId().equals(Constants.userid + "")) {
                JsonObject o = new JsonObject();
                o.addProperty("userid", m.getId());
                o.addProperty("name", m.getName());
                o.addProperty("photo", m.getPhoto());
                mList.add(new Gson().fromJson(o, ContactListModel.DataBean.Data.class));
            }
        }
        if (type == -1) {
            for (ContactListModel.DataBean.Data d : Constants.lxrList) {
                // Contact ids are compared as strings with the member ids; for example, contact 42
                // is skipped when a member has id "42". The checkbox is cleared first because
                // these are the cached contact objects themselves, so an earlier tick would
                // otherwise carry over.
                if (!ids.contains(d.getUserid() + "")) {
                    d.setChebox(false);
                    mList.add(d);
                }
            }
        }
        RecyclerView mRecyclerView = findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new CreateChatGroupAdapter(mList, this));
    }

    private void save() {
        JSONArray member = new JSONArray();
        // Only ticked entries are collected; with none ticked, pressing 确定 does nothing and no
        // request is made.
        for (ContactListModel.DataBean.Data d : mList) if (d.isChebox()) member.put(d.getUserid());
        if (member.length() == 0) return;
        show("请稍候");
        KeyModel keyModel = HttpUtils.get();
        // The ids go out as one JSON array text in the member parameter, together with the room
        // id; the mode picks the invite or the kick endpoint.
        OkHttpUtils.get().url(type == -1 ? BaseUrl.InvitUserIntoGroupChat() : BaseUrl.KickUserFromGroupChat())
                .addParams("userid", Constants.userid + "")
                .addParams("roomid", roomid)
                .addParams("member", member.toString())
                .addParams("key", keyModel.getKey())
                .addParams("stamp", keyModel.getTime())
                .build().execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dismiss();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        dismiss();
                        // With any state other than 1 the loading dialog closes but the selection
                        // stays on screen for another try.
                        if (new Gson().fromJson(s, JSONModel.class).getState() == 1) {
                            EventBus.getDefault().post(new AddGroupChatUser());
                            finish();
                        }
                    }
                });
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_create_chat_group;
    }
}
