/*
 * Shows the department's duty plans in a list loaded from the duty-list endpoint, sending the user
 * id, the department id and a key/stamp pair from HttpUtils.get(). onResume resets both paging
 * counters and reloads, so returning from the new-plan screen or the member editor rebuilds the
 * list. A tap on an item's linItem view opens UpdateDutyMemberActivity with that plan as the
 * "data" extra. The response handler either replaces or appends rows (type 1) or puts them ahead
 * of the current rows (any other type), always changing mList in place because the adapter holds
 * that same list.
 */
package com.calsarel.cloudcall.Activity.Department;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Model.GetDutyListModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.adapter.OnDutyPlanAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 值班计划表
 */
public class OnDutyPlanActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private OnDutyPlanAdapter adapter;
    /**
     * The same list object is given to the adapter, so it is only changed in place with clear and
     * addAll, and notifyDataSetChanged makes the changes visible.
     */
    private List<GetDutyListModel.DataBeanX.DataBean> mList = new ArrayList<>();
    /**
     * Counts loads that put rows ahead of the current ones: each such load lowers it by one, and
     * onResume sets it back to -1.
     */
    private int toppage = -1;
    /**
     * The next page for type-1 loads; while it is 1, the next type-1 response clears mList before
     * adding its rows.
     */
    private int pagenum = 1;
    private TextView tvStartTime;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setBack();
        setTtitle("值班计划表");
        // The new plan shows up because onResume reloads the list when the user comes back from
        // NewOnDutyPlanActivity.
        setRightText("新建", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OnDutyPlanActivity.this,NewOnDutyPlanActivity.class));
            }
        });

        mRecyclerView = findViewById(R.id.mRecyclerView);
        adapter = new OnDutyPlanAdapter(mList, this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(adapter);
        // Only taps on the linItem child view are reported, and the listener gets the adapter
        // position.
        adapter.addChildClickViewIds(R.id.linItem);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {

                Intent intent =new Intent(OnDutyPlanActivity.this,UpdateDutyMemberActivity.class);
                // The position indexes mList directly, which works because the adapter shows this
                // same list; UpdateDutyMemberActivity reads the plan back with
                // getSerializableExtra.
                intent.putExtra("data",mList.get(i));
                startActivity(intent);

            }
        });
        // The empty layout is shown while mList has no rows, for example before the first response
        // or when no plans come back.
        adapter.setEmptyView(R.layout.layout_null_data);




    }






    @Override
    protected int layoutId() {
        return R.layout.activity_on_duty_plan;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resetting both counters makes the coming type-1 response clear mList, so each return to
        // this screen rebuilds the list instead of adding to it.
        pagenum = 1;
        toppage = -1;
        getdata(1,1);
    }

    /**
     * Neither type nor pagenum is sent with the request; the handler reads the field through
     * OnDutyPlanActivity.this.pagenum, which this parameter shadows.
     */
    private void getdata(final int type, final int pagenum) {
        KeyModel keyModel = HttpUtils.get();

        OkHttpUtils.get()
                .url(BaseUrl.GetDutyList())
                .addParams("userid", "" + Constants.userid)
                .addParams("bumenid", "" + Constants.bumenid)
                .addParams("key", keyModel.getKey())
                .addParams("stamp", keyModel.getTime())
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("GetDutyList", "onError:" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("GetDutyList", "onError:" + response.toString());
                        GetDutyListModel gsonModel = new Gson().fromJson(response, GetDutyListModel.class);
                        // Only state 1 changes the list; any other state, and onError, leave the
                        // rows as they were.
                        if (gsonModel.getState() == 1) {

                            List<GetDutyListModel.DataBeanX.DataBean> list = gsonModel.getData().getData();
                            if (type == 1) {
                                // Trace after onResume: the field is 1, so mList is cleared, the
                                // rows are added and the field becomes 2; a later type-1 response
                                // would then append.
                                if (OnDutyPlanActivity.this.pagenum == 1) {
                                    mList.clear();
                                }
                                mList.addAll(list);
                                OnDutyPlanActivity.this.pagenum++;
                                // An empty page ends load-more; the list may have just been
                                // cleared, so the rows are refreshed too.
                                if (list.size() == 0) {
                                    adapter.notifyDataSetChanged();
                                    adapter.getLoadMoreModule().loadMoreEnd();
                                    return;
                                }
                                // A page with rows marks load-more as complete, and the code goes
                                // on to the shared notifyDataSetChanged below.
                                adapter.getLoadMoreModule().loadMoreComplete();
                            } else {
                                // Fetched rows go ahead of the current ones: with mList [C, D] and
                                // a response [A, B], the result is [A, B, C, D].
                                toppage--;
                                List<GetDutyListModel.DataBeanX.DataBean> tempList = new ArrayList<GetDutyListModel.DataBeanX.DataBean>();
                                tempList.addAll(list);
                                tempList.addAll(mList);
                                mList.clear();
                                mList.addAll(tempList);
                            }

                            adapter.notifyDataSetChanged();



                        }

                    }
                });

    }





    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }
}
