/*
 * Shows the members of the current department and hands them to the add and delete screens. The
 * list is reloaded from the server on every resume, so changes made on those screens show up on
 * return. Adding passes only the current members' user ids, while deleting passes the full member
 * records.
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
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.adapter.MemberManagementAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

//部门成员管理
public class MemberManagementActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private MemberManagementAdapter adapter;
    /**
     * Shared with the adapter, so it is cleared and refilled in place and never replaced.
     */
    private List<GetBumenUserListModel.DataBean.Data> mList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setBack();
        setTtitle("部门成员管理");
        mRecyclerView = findViewById(R.id.mRecyclerView);
        findViewById(R.id.tvAdd).setOnClickListener(this);
        findViewById(R.id.tvDelete).setOnClickListener(this);
        adapter = new MemberManagementAdapter(mList, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.layout_null_data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the list is fetched after initView has
        // built the adapter.
        initData();
    }

    private void initData() {
        KeyModel keyModel = HttpUtils.get();
        OkHttpUtils.get().url(BaseUrl.GetBumenUserList())
                .addParams("userid", "" + Constants.userid)
                .addParams("bumenid", "" + Constants.bumenid)
                .addParams("key", keyModel.getKey())
                .addParams("stamp", keyModel.getTime())
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failure is only logged, and the previous rows stay.
                        Log.e("GetBumenUserList", "onError:" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        GetBumenUserListModel getBumenUserListModel = new Gson().fromJson(response, GetBumenUserListModel.class);
                        if (getBumenUserListModel.getState() == 1) {
                            List<GetBumenUserListModel.DataBean.Data> data = getBumenUserListModel.getData().getData();
                            mList.clear();
                            mList.addAll(data);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAdd: {
                Intent intent = new Intent(this, ADDMemberActivity.class);
                // Built from the rows of the last successful load. Before any load succeeds it is
                // empty.
                List<Integer> userid = new ArrayList<>();
                for (GetBumenUserListModel.DataBean.Data temp: mList) {
                    userid.add(temp.getUserid());
                }
                // An ArrayList of Integer, so the Serializable cast holds.
                intent.putExtra("data", (Serializable) userid);
                startActivity(intent);
            }
            break;
            case R.id.tvDelete: {
                Intent intent = new Intent(this, DeleteMemberActivityActivity.class);
                // mList is the ArrayList shared with the adapter, and it goes to the delete screen
                // as the full member records.
                intent.putExtra("data", (Serializable) mList);
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_member_management;
    }
}
