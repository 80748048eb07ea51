/*
 * Lists the departments that cooperate with the current department and lets the user remove one.
 * The list is requested once, when the view is built. A tap on a row's delete view sends a delete
 * request for that department. Only a success response removes the row locally, so the shown list
 * follows the server without a reload. The type extra is only forwarded to the adapter.
 */
package com.calsarel.cloudcall.Activity.Department;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Model.GetCooperationListModel;
import com.calsarel.cloudcall.Model.JSONModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.adapter.ListOfCollaboratingDepartmentsAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * @describle 协作部门列表
 */
public class ListOfCollaboratingDepartmentsActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private ListOfCollaboratingDepartmentsAdapter adapter;
    /**
     * Shared with the adapter, so every change is made in place and followed by
     * notifyDataSetChanged.
     */
    private List<GetCooperationListModel.DataBean.Data> mList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setTtitle("协作部门");
        setBack();
        // Defaults to 0 when the starting screen sets no type.
        int type = getIntent().getIntExtra("type", 0);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        adapter = new ListOfCollaboratingDepartmentsAdapter(mList, this, type);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.layout_null_data);
        adapter.addChildClickViewIds(R.id.tvDelete);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (view.getId() == R.id.tvDelete) {
                    // The row's department id is read now, and the position is captured for the
                    // response handler, which removes that index later.
                    DelCooperation(mList.get(position).getBumenid() + "", position);
                }
            }
        });
        // Loaded only here and not in onResume, so the list is not refreshed on returning to this
        // screen.
        GetCooperationList();
    }

    //删除协作部门数据
    private void DelCooperation(String targetbumenid, int position) {
        // The progress dialog is closed in both callbacks, whether the request succeeds or fails.
        show("删除中");
        KeyModel keyModel = HttpUtils.get();
        OkHttpUtils.get().url(BaseUrl.DelCooperation())
                .addParams("userid", Constants.userid + "")
                .addParams("key", keyModel.getKey())
                .addParams("stamp", keyModel.getTime())
                .addParams("bumenid", Constants.bumenid + "")
                .addParams("targetbumenid", targetbumenid)
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("GetCooperationList", "e:" + e.toString());
                        // After a failed request the row stays in the list.
                        dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("GetCooperationList", "onResponse:" + response);
                        dismiss();
                        JSONModel jsonModel = new Gson().fromJson(response, JSONModel.class);
                        if (jsonModel.getState() == 1) {
                            // Removes by the captured index, not by department id, once the server
                            // has answered with state 1. Any other state leaves the list
                            // unchanged.
                            mList.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    //根据团队id查询协作部门列表
    private void GetCooperationList() {
        KeyModel keyModel = HttpUtils.get();
        OkHttpUtils.get().url(BaseUrl.GetCooperationList())
                .addParams("userid", Constants.userid + "")
                .addParams("key", keyModel.getKey())
                .addParams("stamp", keyModel.getTime())
                .addParams("bumenid", Constants.bumenid + "")
                .build()
                .execute(new BaseCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("GetCooperationList", "e:" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("GetCooperationList", "onResponse:" + response);
                        GetCooperationListModel getCooperationListModel = new Gson().fromJson(response, GetCooperationListModel.class);
                        // Any state other than 1 leaves the current rows as they are.
                        if (getCooperationListModel.getState() == 1) {
                            List<GetCooperationListModel.DataBean.Data> data = getCooperationListModel.getData().getData();
                            mList.clear();
                            mList.addAll(data);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_list_of_collaborating_departments;
    }
}
