/*
 * Adds checked department users to one duty group and saves the whole group set to the server. The
 * caller passes three extras: the ids already in that group ("mData"), the group's index ("pos"),
 * and the full group set as a JSON array string ("groups"). getData lists department users not in
 * the id set. save appends the checked ids to the member string of the group at pos and sends
 * every group with Constants.bumenid. On state 1 it posts the updated array through
 * EventGroupManage and closes the screen.
 */
package com.calsarel.cloudcall.Activity.Department;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Event.EventGroupManage;
import com.calsarel.cloudcall.Model.ContactListModel;
import com.calsarel.cloudcall.Model.JSONModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.adapter.ADDMemberAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.calsarel.cloudcall.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddUserGroupManagementActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private List<ContactListModel.DataBean.Data> mlist = new ArrayList<>();
    private ADDMemberAdapter adapter;
    /**
     * Ids already in the target group. Users with these ids are not listed.
     */
    private List<Integer> data = new ArrayList<>();
    /**
     * The group set as parsed JSON. save parses it again from the intent and edits the entry at
     * pos before sending it.
     */
    private JSONArray groups;
    /**
     * Index into groups of the group being edited, or -1 when the caller gave no "pos".
     */
    private int pos;

    @Override
    protected int layoutId() {
        return R.layout.activity_add_user_group_management;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setBack();
        setTtitle("添加成员");
        data = (List<Integer>) getIntent().getSerializableExtra("mData");
        pos = getIntent().getIntExtra("pos", -1);

        String groups_data = getIntent().getStringExtra("groups");
        // If the string fails to parse, groups becomes an empty array and the screen still opens.
        // save parses the extra again and would hit the same exception, which its catch absorbs
        // without sending anything.
        try {
            groups = new JSONArray(groups_data);
        } catch (JSONException e) {
            groups = new JSONArray();
        }
        Log.e("datadatadata","data:"+data.toString());
        findViewById(R.id.tvAdd).setOnClickListener(this);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        adapter = new ADDMemberAdapter(mlist, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.layout_null_data);
        getData();

    }
    /**
     * 获取数据
     */
    private void getData() {
        KeyModel model = HttpUtils.get();
        // Same department-user query as the duty-member screen, keyed by Constants.bumenid.
        OkHttpUtils.get().url(BaseUrl.GetBumenUserList())
                .addParams("userid", "" + Constants.userid)
                .addParams("bumenid", "" + Constants.bumenid)
                .addParams("key", model.getKey())
                .addParams("stamp", model.getTime())
                .build().execute(new BaseCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                ContactListModel gson_models = new Gson().fromJson(response, ContactListModel.class);
                if (gson_models.getState() == 1) {
                    List<ContactListModel.DataBean.Data> mlist = gson_models.getData().getData();
                    Map<Integer, ContactListModel.DataBean.Data> htUser = new LinkedHashMap<>();
                    for (int i = 0; i < mlist.size(); i++) {
                        htUser.put(mlist.get(i).getUserid(), mlist.get(i));
                    }
                    AddUserGroupManagementActivity.this.mlist.clear();
                    for (ContactListModel.DataBean.Data dd : mlist) {
                        boolean contains = data.contains(dd.getUserid());
                        Log.e("datadatadata","getUserid:"+dd.getUserid());
                        Log.e("datadatadata","contains:"+contains);
                        // Only the id check filters rows. For example, with mData [2] and users 1,
                        // 2, 3, rows 1 and 3 are shown.
                        if (!contains) {
                            AddUserGroupManagementActivity.this.mlist.add(dd);
                        }
                    }
                    Constants.UserMap = htUser;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void save() {
        String member_add = "";
        // Builds a comma-separated id string with a trailing comma. For checked users 7 and 9,
        // member_add becomes "7,9,".
        for (int i = 0; i < mlist.size(); i++) {
            if (mlist.get(i).isChebox()) {
                member_add += mlist.get(i).getUserid() + ",";
            }
        }
        // An empty string means no row was checked, so the method returns before any JSON work or
        // dialog.
        if(member_add.equals(""))
        {
            UIUtils.showToast("未选择联系人");
            return;
        }
        try {
            // Each try starts from the groups this screen was given, so a retry after a failed
            // save does not add the ids twice.
            groups = new JSONArray(getIntent().getStringExtra("groups"));
            Log.e("AdduserGroup","groups:"+groups.toString());
            Log.e("AdduserGroup","pos:"+pos);
            // getJSONObject and getString throw JSONException when pos is out of range (such as
            // -1) or the entry has no member key. The catch below then logs it and no request is
            // made.
            String member = groups.getJSONObject(pos).getString("member");
            Log.e("AdduserGroup","member:"+member);
            // This is plain concatenation. An existing member of "3,5," plus "7,9," gives
            // "3,5,7,9,".
            String memberall=member+member_add;
            Log.e("AdduserGroup","member2:"+memberall);
            // The edit is made inside the array that goes into the request, so the sent groups and
            // the later event both carry it.
            groups.getJSONObject(pos).put("member",memberall);
            Log.e("AdduserGroup","groups:"+groups.toString());
            show("添加中");
            KeyModel model = HttpUtils.get();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", Constants.userid);
            jsonObject.put("key", model.getKey());
            jsonObject.put("stamp", model.getTime());
            jsonObject.put("bumenid", Constants.bumenid);
            // The whole array is sent, not only the edited group, so every other group goes back
            // to the server unchanged.
            jsonObject.put("groups", groups);
            Log.e("groupsgroups", "jsonObject:" + jsonObject.toString());

            OkHttpUtils.postString().url(BaseUrl.SaveDutyGroupSet())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(new BaseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The dialog closes and the screen stays open, so tapping again starts
                            // from the intent's groups.
                            dismiss();
                            Log.e("groupsgroups", "Exception:" + e.toString());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            dismiss();
                            Gson gson = new Gson();
                            JSONModel jsonModel = gson.fromJson(response, JSONModel.class);
                            if (jsonModel.getState() == 1) {
                                UIUtils.showToast("添加成功");
                                // groups here is the array edited above, so subscribers receive
                                // the full set with the new member string.
                                EventBus.getDefault().post(new EventGroupManage(1,groups.toString()));
                                finish();
                            }
                        }
                    });
        }catch (JSONException e)
        {
            e.printStackTrace();
            Log.e("JSONException","JSONException:"+e.toString());
        }
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvAdd) {//添加
            save();
        }
    }
}
