/*
 * Shows the current department's members, passed in by the caller, and lets the user remove them
 * one at a time. initView fills a list from the "data" intent extra and routes taps on each row's
 * delete view to save. save sends a GET request naming the department and the target user. The row
 * is dropped from the local list and the view refreshed only after the server answers with state
 * 1. Removing the current user is refused before any request is made.
 */
package com.calsarel.cloudcall.Activity.Department;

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
import com.calsarel.cloudcall.adapter.DeleteMemberAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.calsarel.cloudcall.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * @description 类描述:删除成员
 **/
public class DeleteMemberActivityActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private DeleteMemberAdapter adapter;
    /**
     * Replaced in initView by the list from the intent; that same object is handed to the adapter
     * and later shrunk by save.
     */
    private List<GetBumenUserListModel.DataBean.Data>mList=new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override
    protected void initView() {
        setBack();
        setTtitle("部门成员管理");
        mList= (List<GetBumenUserListModel.DataBean.Data>) getIntent().getSerializableExtra("data");
        mRecyclerView=findViewById(R.id.mRecyclerView);
        adapter=new DeleteMemberAdapter(mList,this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(adapter);
        adapter.addChildClickViewIds(R.id.tvDelete);
        // Shown by the adapter when the list has no rows.
        adapter.setEmptyView(R.layout.layout_null_data);
        // The tapped position is captured here and reused inside the network callback to pick the
        // row to remove.
        adapter.setOnItemChildClickListener((adapter, view, position) -> save(position));
        adapter.notifyDataSetChanged();
    }

    private void save(int position) {
        // Compared with Constants.userid, which is also sent as the caller's userid, so a user
        // cannot remove their own row.
        int userid = mList.get(position).getUserid();
        if (userid==Constants.userid){
            UIUtils.showToast("不能删除自己");
            return;
        }
        show("删除中");
        // A fresh key/stamp pair is taken for each request and sent as the key and stamp
        // parameters.
        KeyModel model = HttpUtils.get();
        OkHttpUtils.get()
                .url(BaseUrl.DelUsersFromBumen())
                .addParams("userid", Constants.userid+"")
                .addParams("bumenid", Constants.bumenid+"")
                .addParams("targetid", userid+"")
                .addParams("key", model.getKey())
                .addParams("stamp", model.getTime())
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("GetBumenUserList","onError:"+e.toString());
                        dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismiss();
                        GetBumenUserListModel json=new Gson().fromJson(response,GetBumenUserListModel.class);
                        // Any other state leaves the list unchanged and shows no message; a
                        // network error only hides the progress dialog.
                        if (json.getState()==1){
                            mList.remove(position);
                            adapter.notifyDataSetChanged();
                            UIUtils.showToast("删除成功");
                        }

                    }
                });



    }


    @Override
    protected int layoutId() {
        return R.layout.activity_delete_member_activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }
    }

}
