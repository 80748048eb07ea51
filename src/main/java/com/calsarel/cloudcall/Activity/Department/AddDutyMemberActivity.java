/*
 * Lets the user pick users from the current department's list and hands the picked ones back
 * through EventBus, rather than saving them here. initView reads the ids to exclude from the
 * "mData" extra and starts getData. getData lists every department user not in that set and
 * replaces Constants.UserMap with the department's users. Tapping tvAdd runs save, which posts an
 * AddUserEvent with the checked rows and finishes the screen.
 */
package com.calsarel.cloudcall.Activity.Department;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Event.AddUserEvent;
import com.calsarel.cloudcall.Model.ContactListModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.adapter.ADDMemberAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;
import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class AddDutyMemberActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private List<ContactListModel.DataBean.Data> mlist = new ArrayList<>();
    private ADDMemberAdapter adapter;
    /**
     * Ids to leave out of the list, read from the "mData" extra. The caller must supply a
     * Serializable list of Integer.
     */
    private List<Integer> data = new ArrayList<>();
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
        // Queries only the users of Constants.bumenid, so rows come from the current department,
        // not the whole contact list.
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
                    // Keyed by userid in response order. The map covers every user in the
                    // response, including those hidden from the list.
                    Map<Integer, ContactListModel.DataBean.Data> htUser = new LinkedHashMap<>();
                    for (int i = 0; i < mlist.size(); i++) {
                        htUser.put(mlist.get(i).getUserid(), mlist.get(i));
                    }
                    AddDutyMemberActivity.this.mlist.clear();
                    for (ContactListModel.DataBean.Data dd : mlist) {
                        boolean contains = data.contains(dd.getUserid());
                        Log.e("datadatadata","getUserid:"+dd.getUserid());
                        Log.e("datadatadata","contains:"+contains);
                        // Only the id check filters rows here; there is no department-name test.
                        // For example, with mData [2, 3] and users 1, 2, 3, only user 1 is shown.
                        if (!contains) {
                            AddDutyMemberActivity.this.mlist.add(dd);
                        }
                    }
                    Constants.UserMap = htUser;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void save() {
        Log.e("AddUserEvent","save:"+mlist.toString());
        // The chosen rows are collected as the data objects themselves, not their ids, so the
        // receiver gets each user's full record.
        List<ContactListModel.DataBean.Data> list = new ArrayList<>();
        for (int i = 0; i < mlist.size(); i++) {
            if (mlist.get(i).isChebox()) {
                list.add(mlist.get(i));
            }
        }
        if(list.size()==0)
        {
            // When nothing is checked, an error dialog is shown and the screen stays open.
            ShowDialog("错误","未选择成员",SweetAlertDialog.ERROR_TYPE);
            return;
        }
        // The event is posted before finish, so subscribers on the default bus receive the list as
        // this screen closes. Nothing is sent to the server here.
        EventBus.getDefault().post(new AddUserEvent(1,list));
        finish();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvAdd) {//添加
            save();
        }
    }
}
