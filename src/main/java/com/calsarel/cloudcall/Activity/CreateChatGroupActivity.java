/*
 * Lets the user pick contacts from the list cached in Constants.lxrList and create a group chat
 * with them. initView builds the list and calls getData, which fills mList from that cache with
 * every selection cleared. The isChebox flags on those shared items are what save() reads when the
 * confirm button in the title bar is tapped. save() posts the chosen user ids and a generated
 * title as JSON, with the key and stamp from HttpUtils.get(). On success it closes the screen and
 * broadcasts EventSaoma and EventUpload over EventBus.
 */
package com.calsarel.cloudcall.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Event.EventSaoma;
import com.calsarel.cloudcall.Event.EventUpload;
import com.calsarel.cloudcall.Model.ContactListModel;
import com.calsarel.cloudcall.Model.JSONModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.adapter.CreateChatGroupAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class CreateChatGroupActivity extends BaseActivity {

    /**
     * Holds the same Data objects as Constants.lxrList, so a flag set on an item here is set on
     * the cached item too.
     */
    List<ContactListModel.DataBean.Data> mList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private CreateChatGroupAdapter createChatGroupAdapter;
    /**
     * Rebuilt from scratch on each save() call, so ids from an earlier rejected or failed attempt
     * are not carried over.
     */
    private JSONArray userIdList = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setBack();
        setTtitle("创建群聊");
        setRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        mRecyclerView = findViewById(R.id.mRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter is given mList itself, so refills done in place show up after
        // notifyDataSetChanged.
        createChatGroupAdapter = new CreateChatGroupAdapter(mList, this);
        mRecyclerView.setAdapter(createChatGroupAdapter);
        getData();
    }

    private void save() {
        userIdList = new JSONArray();
        String name = Constants.name;
        //获取已选择的联系人选项
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isChebox()) {
                userIdList.put(mList.get(i).getUserid());
                // The title starts from Constants.name and appends each selected contact's name,
                // or the phone number when the name is empty, each followed by a comma; selecting
                // a contact named "X" and a nameless one with phone 42 gives Constants.name +
                // "X,42,".
                name = name + (mList.get(i).getName().equals("") ? String.valueOf(mList.get(i).getPhone())
                        : mList.get(i).getName()) + ",";
            }
        }
        // At least two contacts must be selected: a single pick gives length 1, stops here with
        // the error dialog, and sends nothing.
        if (userIdList.length() <= 1) {
            ShowDialog("错误", "最少选择两个联系人", SweetAlertDialog.ERROR_TYPE);
            return;
        }
        JSONObject parameters = new JSONObject();
        // A fresh key and stamp pair is taken for each request and sent in the body with the other
        // fields.
        KeyModel keyModel = HttpUtils.get();
        try {
            parameters.put("userid", Constants.userid);
            parameters.put("member", userIdList);
            parameters.put("title", name);
            parameters.put("key", keyModel.getKey());
            parameters.put("stamp", keyModel.getTime());
            // The body goes as a raw JSON string rather than as form fields, with member as a JSON
            // array of user ids.
            OkHttpUtils
                    .postString()
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .url(BaseUrl.CreatGroupChat())
                    .content(parameters.toString())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            Log.e("uploadImg", "onError:" + e.toString());
                            ShowDialog("错误", "请稍后再试", SweetAlertDialog.ERROR_TYPE);
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            Log.e("uploadImg", "response:" + s);
                            JSONModel jsonModel = new Gson().fromJson(s, JSONModel.class);
                            // Only state 1 closes the screen. Any other state, or a network error,
                            // leaves it open with an error dialog.
                            if (jsonModel.getState() == 1) {
                                dismiss();
                                finish();
                                // These posts run after finish() is called; finish() only
                                // schedules the close, so listening screens still learn that the
                                // group was created.
                                EventBus.getDefault().post(new EventSaoma("1"));
                                EventBus.getDefault().post(new EventUpload(1));
                            } else {
                                ShowDialog("错误", jsonModel.getError(), SweetAlertDialog.ERROR_TYPE);
                            }
                        }
                    });


        } catch (JSONException e) {
            // Only building the JSON can fail here, and that happens before the request is sent,
            // so the error is logged and no request or dialog follows.
            e.printStackTrace();
        }
    }

    /**
     * The list is cleared first so a reload doesn't duplicate rows. The copy is shallow: the Data
     * items are shared with Constants.lxrList, so their isChebox flags, which stay there after this
     * screen closes, are cleared first.
     */
    private void getData() {
        for (ContactListModel.DataBean.Data d : Constants.lxrList) d.setChebox(false);
        mList.clear();
        mList.addAll(Constants.lxrList);
        createChatGroupAdapter.notifyDataSetChanged();
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_create_chat_group;
    }

}
