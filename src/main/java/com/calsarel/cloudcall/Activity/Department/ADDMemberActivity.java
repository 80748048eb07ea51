/*
 * Shows the signed-in user's contacts that can be added to the current department, and sends the
 * checked ones to the server. initView reads the ids already in the department from the "data"
 * extra, wires the list and button, then calls getData. The response fills mlist with contacts
 * that are not in that id list and whose department name is empty, and it also refreshes the
 * shared Constants.lxrList and Constants.UserMap. Tapping tvAdd runs save, which posts the checked
 * user ids with Constants.bumenid and closes the screen once the server reports state 1.
 */
package com.calsarel.cloudcall.Activity.Department;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADDMemberActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    /**
     * Rows on screen. The same object is given to the adapter in initView, and getData clears and
     * refills it in place.
     */
    private List<ContactListModel.DataBean.Data> mlist = new ArrayList<>();
    private ADDMemberAdapter adapter;
    /**
     * User ids already in the department, taken from the intent. Any contact whose id is in here
     * is left out of the list.
     */
    private List<Integer> data = new ArrayList<>();

    @Override
    protected int layoutId() {
        return R.layout.activity_addmember;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setTtitle("添加部门成员");
        setBack();
        // The unchecked cast needs the caller to put a Serializable list of Integer under "data".
        // contains() later compares by Integer equality.
        data = (List<Integer>) getIntent().getSerializableExtra("data");

        Log.e("datadatadata", "data:" + data.toString());
        findViewById(R.id.tvAdd).setOnClickListener(this);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        adapter = new ADDMemberAdapter(mlist, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.layout_null_data);
        // Loading starts only after the adapter is attached, so the notifyDataSetChanged in the
        // response redraws a list that is already bound.
        getData();
    }


    /**
     * 获取数据
     */
    private void getData() {
        KeyModel model = HttpUtils.get();
        OkHttpUtils.get().url(BaseUrl.GetContactList())
                .addParams("userid", "" + Constants.userid)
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
                    // This local list holds the full contact response and shadows the field, which
                    // is reached through ADDMemberActivity.this.mlist below.
                    List<ContactListModel.DataBean.Data> mlist = gson_models.getData().getData();
                    Constants.lxrList.clear();
                    Constants.lxrList.addAll(mlist);
                    // LinkedHashMap keeps response order, keyed by userid. If two entries share an
                    // id, the later one replaces the value while the key keeps its first position.
                    Map<Integer, ContactListModel.DataBean.Data> htUser = new LinkedHashMap<>();
                    for (int i = 0; i < mlist.size(); i++) {
                        htUser.put(mlist.get(i).getUserid(), mlist.get(i));
                    }
                    ADDMemberActivity.this.mlist.clear();
                    for (ContactListModel.DataBean.Data dd : mlist) {
                        boolean contains = data.contains(dd.getUserid());
                        Log.e("datadatadata", "getUserid:" + dd.getUserid());
                        Log.e("datadatadata", "contains:" + contains);
                        // A contact is kept only when its id is not in data and getBumenmc() is
                        // exactly the empty string. A null name also fails, because
                        // "".equals(null) is false. For example, with data [4], users 4, 5 (name
                        // "") and 6 (name "Sales") leave only user 5.
                        if (!contains && "".equals(dd.getBumenmc())) {
                            ADDMemberActivity.this.mlist.add(dd);
                        }
                    }
                    // The global map is replaced, not merged, so it then holds every contact from
                    // this response, including the filtered-out ones.
                    Constants.UserMap = htUser;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    private void save() {
        try {
            JSONArray jsonArray = new JSONArray();

            // Ids go into the array in list order, one for each row whose isChebox flag is true.
            for (int i = 0; i < mlist.size(); i++) {
                if (mlist.get(i).isChebox()) {
                    jsonArray.put(mlist.get(i).getUserid());
                }
            }
            // With nothing checked the method returns before the loading dialog appears, so there
            // is nothing to dismiss.
            if (jsonArray.length() == 0) {
                UIUtils.showToast("未选择联系人");
                return;
            }
            show("添加中");
            KeyModel model = HttpUtils.get();
            JSONObject jsonObject = new JSONObject();
            // userid is stored as a string here, while bumenid is put as its own type.
            jsonObject.put("userid", String.valueOf(Constants.userid));
            jsonObject.put("key", model.getKey());
            jsonObject.put("stamp", model.getTime());
            jsonObject.put("bumenid", Constants.bumenid);
            jsonObject.put("member", jsonArray);
            OkHttpUtils.postString().url(BaseUrl.AddUsersJoinBumen())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(new BaseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The dialog closes on failure too, and the screen stays open so the
                            // user can tap again.
                            dismiss();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            dismiss();
                            Gson gson = new Gson();
                            JSONModel jsonModel = gson.fromJson(response, JSONModel.class);
                            // Any state other than 1 leaves the screen open with no message shown.
                            if (jsonModel.getState() == 1) {
                                UIUtils.showToast("添加成功");
                                finish();
                            }
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvAdd) {//添加
            save();
        }
    }
}
