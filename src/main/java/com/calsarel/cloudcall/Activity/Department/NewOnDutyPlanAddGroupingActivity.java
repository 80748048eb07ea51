/*
 * Lists the department's saved duty groups and opens a member-editing screen for the tapped group.
 * Each time the screen resumes, it reloads the department users into userList and userMap. Only if
 * that succeeds does it reload the groups, turning each group's member ids into a name list.
 * Tapping a row passes AddDutyMemberActivity the group JSON, the user list, the row position and
 * the current groups. Because the reload runs in onResume, the list shows changes made on that
 * screen when the user comes back.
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
import com.calsarel.cloudcall.adapter.NewOnDutyPlanAddGroupingAdapter;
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

public class NewOnDutyPlanAddGroupingActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private NewOnDutyPlanAddGroupingAdapter adapter;
    /**
     * Groups shown in the list; initData clears and refills it, so it stays the list object given
     * to the adapter.
     */
    private List<GetDutyGroupSetModel.DataBean.Data> mList=new ArrayList<>();
    /**
     * Department users by id, used by initData to name group members. Across reloads, entries are
     * overwritten per id rather than cleared.
     */
    private Map<Integer,GetBumenUserListModel.DataBean.Data> userMap=new LinkedHashMap<>();
    private List<GetBumenUserListModel.DataBean.Data> userList=new ArrayList<>();
    /**
     * One {name, member} object per group, rebuilt by each successful initData and passed on as
     * the "groups" extra.
     */
    private JSONArray jsonArray;

    @Override
    protected int layoutId() {
        return R.layout.activity_new_on_duty_plan_add_grouping;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setBack();
    
        mRecyclerView           =findViewById(R.id.mRecyclerView);
        adapter                 = new NewOnDutyPlanAddGroupingAdapter(mList,this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
       mRecyclerView.setAdapter(adapter);
        adapter.addChildClickViewIds(R.id.tvDelete);
        adapter.setEmptyView(R.layout.layout_null_data);
        findViewById(R.id.tvSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    
        // Tapping a row's linItem view opens member editing for that row's position.
        adapter.addChildClickViewIds(R.id.linItem);
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            //设置成员
            Intent intent=new Intent(NewOnDutyPlanAddGroupingActivity.this, AddDutyMemberActivity.class);
            // The extras carry the group JSON as a string and the two ArrayLists cast to
            // Serializable; jsonArray holds a value only once initData has succeeded.
            intent.putExtra("groups",jsonArray.toString());
            intent.putExtra("data",  (Serializable) userList);
            intent.putExtra("pos", position);
            intent.putExtra("mList", (Serializable) mList);
            startActivity(intent);
        });
       
    }
    /**
     * Runs when the screen first shows and on every return to it, so users and groups are fetched
     * again after members are edited.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getUserInfo();
    }
    //获取部门成员
    private void getUserInfo() {
        // Same fetch chain as on the plan screen: groups are requested only after the user fetch
        // returns state 1. Otherwise the list keeps its previous contents.
        KeyModel keyModel= HttpUtils.get();
        OkHttpUtils.get()
                .url(BaseUrl.GetBumenUserList())
                .addParams("userid",""+ Constants.userid)
                .addParams("bumenid",""+ Constants.bumenid)
                .addParams("key",keyModel.getKey())
                .addParams("stamp",keyModel.getTime())
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("GetBumenUserList","onError:"+e.toString());
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        GetBumenUserListModel newModel=new Gson().fromJson(response,GetBumenUserListModel.class);
                        if(newModel.getState()==1){
                            List<GetBumenUserListModel.DataBean.Data> list=newModel.getData().getData();
                            userList.clear();
                            userList.addAll(list);
                            for(GetBumenUserListModel.DataBean.Data data:list){
                                userMap.put(data.getUserid(),data);
                            }
                            initData();
                        }
                    }
                });
    }
    /**
     * Fetches the groups and rebuilds jsonArray. Each group gets its joined member names from
     * userMap, then the groups replace mList and the adapter refreshes.
     */
    private void initData(){
        KeyModel keyModel= HttpUtils.get();
        OkHttpUtils.get()
                .url(BaseUrl.GetDutyGroupSet())
                .addParams("userid",""+Constants.userid)
                .addParams("bumenid",""+ Constants.bumenid)
                .addParams("key",keyModel.getKey())
                .addParams("stamp",keyModel.getTime())
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("GetDutyGroupSet","UserMap:"+userMap.toString());
                    }
    
                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("GetBumenUserList","onError:"+userMap.toString());
                        GetDutyGroupSetModel newModel=new Gson().fromJson(response,GetDutyGroupSetModel.class);
                        // A state other than 1 keeps the previous groups and jsonArray.
                        if(newModel.getState()==1){
                            List<GetDutyGroupSetModel.DataBean.Data> list=newModel.getData().getData();
                            jsonArray =new JSONArray();
                            for(GetDutyGroupSetModel.DataBean.Data data:list){
                                String member=data.getMember();
                                JSONObject jsonObject;
                                try {
                                    jsonObject=new JSONObject();
                                    jsonObject.put("name",data.getName());
                                    jsonObject.put("member",member);
                                    jsonArray.put(jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // member is a comma-separated list of user ids; a group with no
                                // members has none.
                                String[] userIdsStr=member.isEmpty()?new String[0]:member.split(",");
                                String userNameList="";
                                // Unknown ids are logged and skipped, so the name list holds only
                                // resolved names, each followed by a comma. E.g. "3,7" with only 3
                                // known yields one name and a trailing comma.
                                for(String user:userIdsStr){
                                    int userId=Integer.parseInt(user);
                                    if(userMap.get(userId)==null){
                                        Log.e("GetBumenUserList","null"+"---"+"userID:"+userId);
                                    }
                                    GetBumenUserListModel.DataBean.Data userData=userMap.get(userId);
                                    if(userData!=null){
                                        userNameList += userData.getName()+",";
                                    }
                                }
                                data.setUserNameList(userNameList);
                            }
                            mList.clear();
                            mList.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
