/*
 * Lists pending collaboration requests for the current department and lets the user answer each
 * one. initView wires the two per-row buttons and loads the list with GetApplayCooperationList,
 * which replaces mlist with the server's rows. A tap on tv1 or tv2 calls HandleApplayCooperation
 * with state 2 or 1, sending the request's glyid and bumenid. When the server reports state 1,
 * that row is removed locally rather than the list being reloaded.
 */
package com.calsarel.cloudcall.Activity.Department;

import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Model.GetApplayCooperationListModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.adapter.CollaborationRequestAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class CollaborationRequestActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private CollaborationRequestAdapter adapter;
    /**
     * Rows on screen, handed to the adapter once. Both requests change this list in place.
     */
    private List<GetApplayCooperationListModel.DataBean.Data> mlist = new ArrayList<>();

    @Override
    protected int layoutId() {
        return R.layout.activity_collaboration_request;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setTtitle("协作请求");
        setBack();
        mRecyclerView = findViewById(R.id.mRecyclerView);
        adapter = new CollaborationRequestAdapter(mlist, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.layout_null_data);
        // Registers tv1 and tv2 as the child views whose clicks reach the listener below.
        adapter.addChildClickViewIds(R.id.tv1);
        adapter.addChildClickViewIds(R.id.tv2);
        // The position comes from the click, and the row object is read from mlist at that moment,
        // before any request is sent.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.tv1:
                   HandleApplayCooperation(2,mlist.get(position),position);
                    break;
                case R.id.tv2:
                    HandleApplayCooperation(1,mlist.get(position),position);
                    break;
            }
        });
        GetApplayCooperationList();
    }

    /**
     * 处理协作请求，成功后从列表中移除该项
     */
    private void HandleApplayCooperation(int flag, GetApplayCooperationListModel.DataBean.Data request, int pos) {
        // flag goes to the server unchanged as state (2 from tv1, 1 from tv2). sqglyid and
        // sqbumenid identify the request by the row's glyid and bumenid.
        KeyModel model = HttpUtils.get();
        show("加载中");
        OkHttpUtils.get().url(BaseUrl.HandleApplayCooperation())
                .addParams("userid", "" + Constants.userid)
                .addParams("key", model.getKey())
                .addParams("stamp", model.getTime())
                .addParams("bumenid", "" + Constants.bumenid)
                .addParams("state", "" + flag)
                .addParams("sqglyid", "" + request.getGlyid())
                .addParams("sqbumenid", "" + request.getBumenid())
                .build().execute(new BaseCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("GetApplayCooperationList", "e:" + e.toString());
                dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("GetApplayCooperationList", "onResponse:" + response);
                // Only the state of the reply is read, although it is parsed with the list model.
                GetApplayCooperationListModel lg = new Gson().fromJson(response, GetApplayCooperationListModel.class);
                if (lg.getState() == 1) {
                    // The row is removed by the index captured at tap time. For example, answering
                    // position 2 of 5 rows leaves 4, and the former position 3 moves to 2.
                    mlist.remove(pos);
                    adapter.notifyDataSetChanged();
                }
                // dismiss runs after the removal on success and also on any other state. onError
                // closes the dialog on its own path.
                dismiss();
            }
        });
    }

    /**
     * 协作请求
     */
    private void GetApplayCooperationList() {
        KeyModel model = HttpUtils.get();
        OkHttpUtils.get().url(BaseUrl.GetApplayCooperationList())
                .addParams("userid", "" + Constants.userid)
                .addParams("key", model.getKey())
                .addParams("stamp", model.getTime())
                .addParams("bumenid", "" + Constants.bumenid)
                .build().execute(new BaseCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // No loading dialog is shown for the list request, so the failure path only logs.
                Log.e("GetApplayCooperationList", "e:" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("GetApplayCooperationList", "onResponse:" + response);
                GetApplayCooperationListModel lg = new Gson().fromJson(response, GetApplayCooperationListModel.class);
                if (lg.getState() == 1) {
                    List<GetApplayCooperationListModel.DataBean.Data> res = lg.getData().getData();
                    // The list is replaced rather than appended to, so calling this again does not
                    // duplicate rows.
                    mlist.clear();
                    mlist.addAll(res);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

}
