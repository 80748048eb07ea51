/*
 * Shows the department's duty plans as a read-only list, loaded once from the same duty-list
 * endpoint that OnDutyPlanActivity uses, with the user id, the department id and a key/stamp pair
 * from HttpUtils.get(). The response rows go into mList, which the adapter shares, and the list is
 * then redrawn.
 */
package com.calsarel.cloudcall.Activity.Department;

import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Model.GetDutyListModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.adapter.UserGetsPersonaDutyScheduleAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class UserGetsPersonaDutyScheduleActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private UserGetsPersonaDutyScheduleAdapter adapter;
    /**
     * The adapter holds this same list, so it is only changed in place.
     */
    private List<GetDutyListModel.DataBeanX.DataBean> mList = new ArrayList<>();
    private int pagenum = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setTtitle("值班计划表");
        setBack();
        mRecyclerView = findViewById(R.id.mRecyclerView);
        adapter=new UserGetsPersonaDutyScheduleAdapter(mList,this);
        LinearLayoutManager manager=new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(adapter);

        // The empty layout stays on screen until a response with state 1 brings rows.
        adapter.setEmptyView(R.layout.layout_null_data);
        // The only fetch runs here in initView, and this screen has no onResume reload, so the
        // list shows the plans as they were when it opened.
        getdata();
    }

    private void getdata() {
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
                        // Only state 1 changes the list; other states and onError leave it as it
                        // was, so the empty view stays.
                        if (gsonModel.getState() == 1) {

                            List<GetDutyListModel.DataBeanX.DataBean> list = gsonModel.getData().getData();
                            // Fetched rows go ahead of any rows already held; on the first fetch
                            // mList is empty, so a response [A, B] gives exactly [A, B].
                            List<GetDutyListModel.DataBeanX.DataBean> tempList = new ArrayList<GetDutyListModel.DataBeanX.DataBean>();
                            tempList.addAll(list);
                            tempList.addAll(mList);
                            mList.clear();
                            // The list is refilled in place rather than replaced, so the adapter's
                            // reference stays valid for notifyDataSetChanged.
                            mList.addAll(tempList);

                            adapter.notifyDataSetChanged();

                        }

                    }
                });
    }


    @Override
    protected int layoutId() {
        return R.layout.activity_user_gets_persona_duty_schedule;
    }
}
