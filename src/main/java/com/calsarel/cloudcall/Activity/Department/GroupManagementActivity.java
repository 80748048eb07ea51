/*
 * Shows the department's duty groups, each with its member count and member names, and opens the
 * screens that create a group or show one. Every resume runs two requests in sequence. The
 * department user list is fetched first and indexed by id in userMap. Only when that succeeds is
 * the group list fetched, so member ids can be turned into names. The group response also rebuilds
 * jsonArray, a name/member copy of all groups, which is handed as a string to the new-group and
 * detail screens along with the user list.
 */
package com.calsarel.cloudcall.Activity.Department;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Model.GetBumenUserListModel;
import com.calsarel.cloudcall.Model.GetDutyGroupSetModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.adapter.GroupManagementAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describle 分组管理
 */
public class GroupManagementActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private GroupManagementAdapter adapter;
    /**
     * Rows shown by the adapter. The adapter holds this same list object, so it is cleared and
     * refilled in place and never replaced.
     */
    private List<GetDutyGroupSetModel.DataBean.Data> mList = new ArrayList<>();
    /**
     * Maps user id to user record so the comma-separated member ids of each group can be turned
     * into names. It is refilled on each refresh.
     */
    private Map<Integer, GetBumenUserListModel.DataBean.Data> userMap = new LinkedHashMap<>();
    /**
     * The same users as userMap, in server order. The whole list is passed to the create and
     * detail screens.
     */
    private List<GetBumenUserListModel.DataBean.Data> userList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setBack();
        setTtitle("分组管理");
        setRightText("新建", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No groups yet (not loaded, or the load failed): a new group would replace them all.
                if (jsonArray == null) return;
                Intent intent = new Intent(GroupManagementActivity.this, NewGroupingActivity.class);
                // userList is an ArrayList, so the Serializable cast holds. The new-group screen
                // lists these users for picking members.
                intent.putExtra("data", (Serializable) userList);
                // The whole current group set goes along because the save request on that screen
                // sends every group, old ones plus the new one.
                intent.putExtra("groups", jsonArray.toString());
                startActivity(intent);
            }
        });
        mRecyclerView = findViewById(R.id.mRecyclerView);
        adapter = new GroupManagementAdapter(mList, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(adapter);
        adapter.addChildClickViewIds(R.id.tvDelete);
        adapter.setEmptyView(R.layout.layout_null_data);
        adapter.addChildClickViewIds(R.id.linItem);
        // Both registered child views, tvDelete and linItem, reach this listener. In either case
        // it opens the detail screen for the tapped position, passing the group set, the users and
        // the rows so that screen can find the group at pos in mList.
        adapter.setOnItemChildClickListener(((adapter1, view, position) -> {
            Intent intent = new Intent(this, GroupManagemenDetailstActivity.class);
            intent.putExtra("groups", jsonArray.toString());
            intent.putExtra("data", (Serializable) userList);
            intent.putExtra("pos", position);
            intent.putExtra("mList", (Serializable) mList);
            startActivity(intent);
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes groups saved or changed on the other screens appear on
        // return.
        getUserInfo();
    }

    private void getUserInfo() {
        KeyModel keyModel = HttpUtils.get();
        OkHttpUtils.get().url(BaseUrl.GetBumenUserList())
                .addParams("userid", Constants.userid + "")
                .addParams("bumenid", Constants.bumenid + "")
                .addParams("key", keyModel.getKey())
                .addParams("stamp", keyModel.getTime())
                .build()
                .execute(new BaseCallback() {

                    // On failure nothing is reloaded: the group request is not sent, and the
                    // previous rows and jsonArray stay.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("GetBumenUserList", "getUserInfo:" + response);
                        GetBumenUserListModel getBumenUserListModel = new Gson().fromJson(response, GetBumenUserListModel.class);
                        if (getBumenUserListModel.getState() == 1) {
                            List<GetBumenUserListModel.DataBean.Data> data = getBumenUserListModel.getData().getData();
                            userList.clear();
                            userList.addAll(data);
                            // Cleared before the refill so users who left the department stop
                            // resolving to names. If a user id appears twice, the later record
                            // wins.
                            userMap.clear();
                            for (GetBumenUserListModel.DataBean.Data model : data) {
                                userMap.put(model.getUserid(), model);
                            }
                            // The group request starts only here, after userMap is filled, because
                            // its handler looks up member names in it.
                            initData();
                        }
                    }
                });
    }

    /**
     * Null until the first successful group load, then replaced by a fresh array on each load. It
     * holds each group's name and raw member string in server order, and the create button checks
     * it for null.
     */
    private JSONArray jsonArray;

    //查询团队分组
    private void initData() {
        KeyModel keyModel = HttpUtils.get();
        OkHttpUtils.get().url(BaseUrl.GetDutyGroupSet())
                .addParams("userid", Constants.userid + "")
                .addParams("bumenid", Constants.bumenid + "")
                .addParams("key", keyModel.getKey())
                .addParams("stamp", keyModel.getTime())
                .build()
                .execute(new BaseCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("GetDutyGroupSet", "UserMap:" + userMap.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("GetBumenUserList", "onError:" + userMap.toString());
                        GetDutyGroupSetModel getDutyGroupSetModel = new Gson().fromJson(response, GetDutyGroupSetModel.class);
                        if (getDutyGroupSetModel.getState() == 1) {
                            List<GetDutyGroupSetModel.DataBean.Data> data = getDutyGroupSetModel.getData().getData();
                            // A new array for each response, so groups removed on the server do
                            // not linger in what is passed on.
                            jsonArray = new JSONArray();
                            for (GetDutyGroupSetModel.DataBean.Data group : data) {
                                String member = group.getMember();

                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("name", group.getName());
                                    // The raw member string is kept as received, trailing comma
                                    // included, which is the same format NewGroupingActivity
                                    // builds.
                                    jsonObject.put("member", member);
                                    jsonArray.put(jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // member is a comma-separated id list, for example "3,7,".
                                // String.split drops trailing empty strings, so this gives
                                // ["3","7"] and a count of 2; a group with no members gives none.
                                String[] split = member.isEmpty() ? new String[0] : member.split(",");
                                String userNameTemp = "";
                                for (String memberId : split) {
                                    int userID = Integer.parseInt(memberId);
                                    // An id with no user in userMap is logged here and left out of
                                    // the names below.
                                    if (userMap.get(userID) == null) {
                                        Log.e("GetBumenUserList", "null---userID:" + userID);
                                    }
                                    GetBumenUserListModel.DataBean.Data user = userMap.get(userID);
                                    if (user != null) {
                                        // Each found name is followed by a comma, so ids 3 and 7
                                        // with names A and B give "A,B,".
                                        userNameTemp = userNameTemp + user.getName() + ",";
                                    }
                                }
                                // The count is the number of ids, not the number of names found.
                                // For "3,7," with user 7 missing, userNum is 2 while the name list
                                // holds only user 3's name.
                                group.setUserNum(split.length);
                                group.setUserNameList(userNameTemp);
                            }
                            // Refilled in place so the adapter, which holds this same list, sees
                            // the new rows.
                            mList.clear();
                            mList.addAll(data);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_group_management;
    }
}
