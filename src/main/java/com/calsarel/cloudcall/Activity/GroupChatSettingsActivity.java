/*
 * Shows and manages one group chat whose roomid, title and owner come from the launching intent.
 * The member list is reloaded from the server in every onResume, so it refreshes after returning
 * from another screen. Each load also recomputes whether the current user is the owner, which sets
 * the bottom button's text and whether a second placeholder cell appears. Tapping a placeholder
 * opens AddGroupChatUserActivity, and tapping another member opens their profile. The bottom
 * button dissolves the chat for the owner or leaves it otherwise; either one, on success, posts
 * ChatEvent and EventSaoma and closes.
 */
package com.calsarel.cloudcall.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Event.AddGroupChatUser;
import com.calsarel.cloudcall.Event.ChatEvent;
import com.calsarel.cloudcall.Event.EventSaoma;
import com.calsarel.cloudcall.Model.GetChatRoomUsersInfoModel;
import com.calsarel.cloudcall.Model.JSONModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.adapter.GroupChatSettingsAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupChatSettingsActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private GroupChatSettingsAdapter groupChatSettingsAdapter;
    /**
     * Recomputed from every member-list response. Until the first response arrives it follows the
     * owner the chat screen passed in.
     */
    private boolean isQunzhu = false;
    /**
     * Starts from the intent's owner extra, defaulting to 0, and is replaced by the owner parsed
     * from each successful member-list response.
     */
    private int owner = 0;
    private TextView tvQName;
    private RelativeLayout relMoreMembers;
    private TextView tvBtView;//解散群聊或者退出群聊

    /**
     * Grid contents: at most 18 real members followed by one or two placeholder entries with ids
     * -1 and -2. The adapter was built with this list, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<GetChatRoomUsersInfoModel.DataBean.MemberBean> mUserInfoList = new ArrayList<>();
    /**
     * Full member list from the last successful response, kept apart from the subset shown in the
     * grid.
     */
    private List<GetChatRoomUsersInfoModel.DataBean.MemberBean> userData = new ArrayList<>();

    /**
     * Title shown in tvQName; it changes only after a rename succeeds.
     */
    private String QName = "";
    private String roomid;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so AddGroupChatUser events reach this
        // screen for its whole life, including while it is in the background.
        EventBus.getDefault().register(this);
    }

    /**
     * Any AddGroupChatUser event closes this screen, whatever it carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddGroupChatUser addGroupChatUser) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        setBack();
        setTtitle("群聊设置");
        getLayoutInflater().inflate(R.layout.layout_group_chat_setting_recy_head, null);

        QName = getIntent().getStringExtra("QName");
        roomid = getIntent().getStringExtra("roomid");
        owner = getIntent().getIntExtra("owner", 0);
        // First owner check, used if the bottom button is tapped before the first member list
        // arrives.
        isQunzhu = owner == Constants.userid;
        relMoreMembers = findViewById(R.id.relMoreMembers);
        tvBtView = findViewById(R.id.tvBtView);
        tvBtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBtView();
            }
        });
        groupChatSettingsAdapter = new GroupChatSettingsAdapter(mUserInfoList, this);
        tvQName = findViewById(R.id.tvQName);
        tvQName.setText(QName);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(groupChatSettingsAdapter);
        findViewById(R.id.tvEdQname).setOnClickListener(v -> {
            setEdView();
        });

        // Only the avatar view inside a cell reports clicks, through the child click listener
        // below.
        groupChatSettingsAdapter.addChildClickViewIds(R.id.imgHead);
        groupChatSettingsAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Ids arrive as strings. The placeholders were created with "-1" and "-2", so they
                // parse to those numbers and are told apart from real members here.
                int memberId = Integer.parseInt(mUserInfoList.get(position).getId());
                if (memberId == -1||memberId == -2) {
                    Intent intent = new Intent(GroupChatSettingsActivity.this, AddGroupChatUserActivity.class);
                    // Passes the whole shown list, placeholders included, and the tapped
                    // placeholder's id as type.
                    intent.putExtra("data", (Serializable) mUserInfoList);
                    intent.putExtra("type", memberId);
                    intent.putExtra("roomid", roomid);
                    startActivity(intent);
                } else {
                    // Tapping one's own avatar does nothing.
                    if (memberId == Constants.userid) {
                        return;
                    }
                    Intent intent = new Intent(GroupChatSettingsActivity.this, SingleChatDataActivity.class);
                    intent.putExtra("toUserid", memberId);
                    startActivity(intent);
                }
            }
        });
    }

    private void setEdView(){
        // The input dialog opens filled with the current title. An empty entry is ignored and
        // sends no request.
        String vname = QName;
        new XPopup.Builder(this)
                .hasStatusBarShadow(false)
                .isDestroyOnDismiss(true)
                .autoOpenSoftInput(true)
                .isDarkTheme(false)
                .isViewMode(true)
                .asInputConfirm("修改群名称", null, vname, "请输入群名称",
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                if (!TextUtils.isEmpty(text))
                                    RenameGroupChat(text);
                            }
                        }).show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in initView lets the grid catch up after returning from
        // AddGroupChatUserActivity or a member profile.
        getUserInfoList();
    }

    private void RenameGroupChat(String title) {
        // The progress dialog is dismissed in both callbacks. A failed request or a state other
        // than 1 keeps the old title and shows no message.
        show("正在修改");
        KeyModel keyModel = HttpUtils.get();
        OkHttpUtils
                .get()
                .url(BaseUrl.RenameGroupChat())
                .addParams("userid", Constants.userid + "")
                .addParams("roomid", roomid)
                .addParams("key", keyModel.getKey())
                .addParams("stamp", keyModel.getTime())
                .addParams("newtitle", title)
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dismiss();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        dismiss();
                        JSONModel jsonModel = new Gson().fromJson(s, JSONModel.class);
                        if (jsonModel.getState() == 1) {
                            QName = title;
                            tvQName.setText(QName);
                        }
                    }
                });
    }


    /**
     * 解散群聊
     */
    private void DisGroupChat() {
        show("正在解散群聊");
        KeyModel keyModel = HttpUtils.get();
        OkHttpUtils
                .get()
                .url(BaseUrl.DisGroupChat())
                .addParams("userid", Constants.userid + "")
                .addParams("roomid", roomid)
                .addParams("key", keyModel.getKey())
                .addParams("stamp", keyModel.getTime())
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dismiss();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        dismiss();
                        JSONModel jsonModel = new Gson().fromJson(s, JSONModel.class);
                        // Only state 1 acts: it notifies listeners through ChatEvent and
                        // EventSaoma("1") and closes the screen. Any other state just hides the
                        // progress dialog, and the screen stays open.
                        if (jsonModel.getState() == 1) {
                            EventBus.getDefault().post(new ChatEvent(jsonModel.getState(), jsonModel.getError()));
                            EventBus.getDefault().post(new EventSaoma("1"));
                            finish();
                        }
                    }
                });
    }

    /**
     * 退出群聊
     */
    private void ExitGroupChat() {
        show("正在退出群聊");
        KeyModel keyModel = HttpUtils.get();
        OkHttpUtils
                .get()
                .url(BaseUrl.ExitGroupChat())
                .addParams("userid", Constants.userid + "")
                .addParams("roomid", roomid)
                .addParams("key", keyModel.getKey())
                .addParams("stamp", keyModel.getTime())
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dismiss();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        dismiss();
                        JSONModel jsonModel = new Gson().fromJson(s, JSONModel.class);
                        // Handled like dissolving: state 1 broadcasts and closes, and anything
                        // else leaves the screen open without a message.
                        if (jsonModel.getState() == 1) {
                            EventBus.getDefault().post(new ChatEvent(jsonModel.getState(), jsonModel.getError()));
                            EventBus.getDefault().post(new EventSaoma("1"));
                            finish();
                        }
                    }
                });
    }

    private void onClickBtView() {
        // This choice depends on isQunzhu, which comes from the intent until getUserInfoList
        // has returned.
        if (isQunzhu) {
            DisGroupChat();
        } else {
            ExitGroupChat();
        }
    }


    /**
     * 获取群成员列表
     */
    private void getUserInfoList() {
        // A progress dialog appears on every call, which means on every resume.
        show("加载中");
        KeyModel keyModel = HttpUtils.get();
        OkHttpUtils
                .get()
                .url(BaseUrl.GetChatRoomUsersInfo())
                .addParams("userid", Constants.userid + "")
                .addParams("roomid", roomid)
                .addParams("key", keyModel.getKey())
                .addParams("stamp", keyModel.getTime())
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dismiss();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        dismiss();
                        GetChatRoomUsersInfoModel userInfoModel = new Gson().fromJson(s, GetChatRoomUsersInfoModel.class);
                        if (userInfoModel.getState() == 1) {
                            // Both lists are emptied only once a state-1 response arrives, so a
                            // failed reload leaves the previous grid on screen.
                            mUserInfoList.clear();
                            userData.clear();
                            List<GetChatRoomUsersInfoModel.DataBean.MemberBean> memberBeanList = userInfoModel.getData()
                                    .getMember();
                            userData.addAll(memberBeanList);
                            // Caps the grid at 18 members. With 25 members, the first 18 are shown
                            // and relMoreMembers appears; with 18 or fewer, all are shown and it
                            // is hidden.
                            if (userData.size()>18) {
                                mUserInfoList.addAll(userData.subList(0,18));
                                relMoreMembers.setVisibility(View.VISIBLE);
                            } else {
                                mUserInfoList.addAll(userData);
                                relMoreMembers.setVisibility(View.GONE);
                            }
                            // The owner comes back as text and is parsed before it is compared
                            // with Constants.userid. From here on, isQunzhu follows the server,
                            // not the intent.
                            owner = Integer.parseInt(userInfoModel.getData().getOwner());
                            isQunzhu = owner == Constants.userid;
                            Log.e("ownerowner", "owner:setting:" + owner);
                            Log.e("mUserInfoList", "mUserInfoList:" + mUserInfoList.size());
                            tvBtView.setText(isQunzhu ? "解散群聊" : "退出群聊");
                            // The placeholders go after the members, so they sit at the end of the
                            // 5-column grid: -1 for every user and -2 only for the owner. With 18
                            // members shown, an owner sees 20 cells, which is four full rows.
                            mUserInfoList.add(new GetChatRoomUsersInfoModel.DataBean.MemberBean("-1"));
                            if (isQunzhu) {
                                mUserInfoList.add(new GetChatRoomUsersInfoModel.DataBean.MemberBean("-2"));
                            }
                            groupChatSettingsAdapter.notifyDataSetChanged();
                        }
                    }
                });

    }


    @Override
    protected int layoutId() {
        return R.layout.activity_group_chat_settings;
    }
}
