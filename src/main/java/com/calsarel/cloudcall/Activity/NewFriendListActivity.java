/*
 * Shows a list of entries fetched from the GetApplayContactList endpoint. initView builds a
 * RecyclerView over the shared data list, and each onResume shows a loading indicator and reloads
 * that list from the server. A successful response replaces the list's contents in place and
 * notifies the adapter, so the list object must never be reassigned. Tapping an item's linItem
 * view opens AddUserInfoDetailsActivity with that entry passed as the "data" extra.
 */
package com.calsarel.cloudcall.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.Model.NewFriendListModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.adapter.NewFriendListAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class NewFriendListActivity extends BaseActivity {

    private RecyclerView mRecyclerView;

    /**
     * The adapter is built over this same list instance, so the list is cleared and refilled
     * rather than replaced.
     */
    private List<NewFriendListModel.DataBean.Data>  data = new ArrayList<>();
    private NewFriendListAdapter newFriendListAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void getNewFriend()
    {
        Log.e("getNewFriend","getNewFriend");
        // The key and stamp parameters both come from one KeyModel, so they are sent as a matching
        // pair.
        KeyModel keyModel = HttpUtils.get();
        OkHttpUtils.get()
                .url(BaseUrl.GetApplayContactList())
                .addParams("userid", Constants.userid+"")
                .addParams("key", keyModel.getKey())

                .addParams("stamp", keyModel.getTime())
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("onError","onError:"+e.toString());
                        // This closes the indicator opened in onResume even when the request
                        // fails, so the screen is not left blocked.
                        dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismiss();
                        NewFriendListModel newFriendListModel = new Gson().fromJson(response, NewFriendListModel.class);
                        // Only state 1 updates the list; any other state leaves the previous
                        // entries on screen.
                        if(newFriendListModel.getState() == 1)
                        {
                            List<NewFriendListModel.DataBean.Data>  list = newFriendListModel.getData().getData();
                            // Clearing before addAll replaces the rows rather than appending: with
                            // 3 old entries and 2 new ones, 2 rows are shown, not 5.
                            data.clear();
                            data.addAll(list);
                            newFriendListAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }
    @Override
    protected void onResume() {
        super.onResume();
        show("加载中");
        // Reloading on every resume refreshes the list after the user returns from the details
        // screen.
        getNewFriend();
    }

    @Override
    protected void initView() {
        setBack();
        setTtitle("新朋友");
        mRecyclerView = findViewById(R.id.mRecyclerView);
        LinearLayoutManager person_manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(person_manager);
        newFriendListAdapter = new NewFriendListAdapter(data,this);
        mRecyclerView.setAdapter(newFriendListAdapter);
        newFriendListAdapter.addChildClickViewIds(R.id.linItem);
        // Setup item click listener
        newFriendListAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                switch (view.getId())
                {
                    case R.id.linItem:
                        Intent intent = new Intent(NewFriendListActivity.this,AddUserInfoDetailsActivity.class);
                        // Position indexes the same data list.
                        intent.putExtra("data",data.get(position));
                        startActivity(intent);
                        break;
                }
            }
        });
        // The empty layout appears whenever data has no entries, for example before the first
        // response arrives.
        newFriendListAdapter.setEmptyView(R.layout.layout_null_data);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_new_friend_list;
    }
}
