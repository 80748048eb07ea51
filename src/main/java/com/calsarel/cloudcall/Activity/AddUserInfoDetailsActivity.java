/*
 * Shows the profile of a person who asked to become a contact and lets the current user accept or
 * refuse the request. initView reads the request from the intent, fills the head image, name,
 * department and phone, and wires both buttons to onClick, which calls getData with 1 or 2. After
 * an accepted request, sendMsg posts a greeting into the returned chat room. Whether that post
 * succeeds or fails, it then publishes EventSaoma("1") and closes the screen. The current user's
 * id, name and photo come from the static Constants fields.
 */
package com.calsarel.cloudcall.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Event.EventSaoma;
import com.calsarel.cloudcall.Model.HandleApplayContactModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.Model.MsglistModel;
import com.calsarel.cloudcall.Model.NewFriendListModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 用户信息展示
 */
public class AddUserInfoDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The request being answered, set once in initView. getData reads its userid as the
     * requester's id.
     */
    private NewFriendListModel.DataBean.Data data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_add_user_info_details;
    }


    @Override
    protected void initView() {
        setBack();
        setTtitle("用户信息");
        // The launching intent must carry this object under "data". If it is missing, data is null
        // and the next calls on it throw.
        data = (NewFriendListModel.DataBean.Data) getIntent().getSerializableExtra("data");

        ImageView imgHead = findViewById(R.id.imgHead);
        // The image URL is BaseUrl.Head_Img() followed by the photo path. The placeholder shows
        // while the image loads.
        Glide.with(AddUserInfoDetailsActivity.this).load(BaseUrl.Head_Img() + data.getPhoto()).placeholder(R.mipmap.img_shibai_user_head).into(imgHead);
        TextView tvName = findViewById(R.id.tvName);
        tvName.setText(data.getName());
        TextView tvBuMen = findViewById(R.id.tvBuMen);
        tvBuMen.setText(data.getBumenmc());
        TextView tvPhone = findViewById(R.id.tvPhone);
        // Appending "" hands setText a string whatever type getPhone returns.
        tvPhone.setText(data.getPhone() + "");

        findViewById(R.id.tvAdd).setOnClickListener(this);
        findViewById(R.id.tvRefused).setOnClickListener(this);
    }

    /**
     * Answers the contact request. Type 1 accepts (tvAdd) and 2 refuses (tvRefused); the value is
     * sent as "state". An acceptance answered with state 1 sends the greeting and closes the
     * screen; a refusal answered with state 1 refreshes the contacts and closes it. A network error
     * shows an error dialog; any other reply just dismisses the progress dialog and leaves the
     * activity open.
     */
    private void getData(int type) {
        show("发送中");
        // Each request carries its own key and stamp pair from HttpUtils.get(); sendMsg fetches a
        // fresh pair.
        KeyModel keyModel = HttpUtils.get();
        Map<String, String> param = new LinkedHashMap<>();
        param.put("key", keyModel.getKey());
        param.put("stamp", keyModel.getTime());
        // sqrid is the requester's id; userid is the signed-in user taken from Constants.
        param.put("sqrid", data.getUserid() + "");
        param.put("state", type + "");
        param.put("userid", Constants.userid + "");
        OkHttpUtils.get().url(BaseUrl.HandleApplayContact())
                .params(param)
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dismiss();
                        ShowDialog("错误", "请稍后再试", SweetAlertDialog.ERROR_TYPE);
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        dismiss();
                        HandleApplayContactModel contactModel = new Gson().fromJson(s, HandleApplayContactModel.class);
                        // Only state 1 counts as success. In the accept branch, closing the screen
                        // is left to sendMsg's callbacks.
                        if (contactModel.getState() == 1 && type == 1) {
                            // The room id from the reply addresses the greeting that sendMsg
                            // posts.
                            String roomid = contactModel.getData().getRoomid();
                            sendMsg("我们已经是好友了。", 1, "", roomid);
                        } else if (contactModel.getState() == 1) {
                            EventBus.getDefault().post(new EventSaoma("1"));
                            finish();
                        }
                    }
                });
    }


    /**
     * Builds a MsglistModel stamped with the current user and time and nests it as "chatmessage"
     * in a JSON body with userid, key and stamp. It then posts the body to SendChatMessage.
     */
    private void sendMsg(String content, int type, String arg1, String roomid) {
        JSONObject object = new JSONObject();
        KeyModel keyModel = HttpUtils.get();
        try {
            MsglistModel msglistModel = new MsglistModel();
            msglistModel.setRoomid(roomid);
            msglistModel.setType(type);
            // Converts Constants.userid to an int through its text form, so it throws
            // NumberFormatException unless that text is a plain integer.
            msglistModel.setSender(Integer.parseInt(String.valueOf(Constants.userid)));
            msglistModel.setContent(content);
            // Send time is in whole seconds: 1234567 ms becomes "1234".
            msglistModel.setSendtime(String.valueOf(new Date().getTime() / 1000));
            msglistModel.setSendername(Constants.name);
            msglistModel.setSenderphoto(Constants.photo);
            msglistModel.setArg1(arg1);

            object.put("userid", Constants.userid);
            // msglistModel.toString() must yield JSON text. Otherwise JSONException skips the
            // request, and the screen stays open with its progress dialog already dismissed.
            object.put("chatmessage", new JSONObject(msglistModel.toString()));
            object.put("key", keyModel.getKey());
            object.put("stamp", keyModel.getTime());
            Log.e("sendMsg", "sendMsgJSON:" + object.toString());
            OkHttpUtils.postString().mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .url(BaseUrl.SendChatMessage())
                    .content(object.toString())
                    .build()
                    .execute(new BaseCallback() {
                        // Both callbacks refresh and finish, so the screen closes even when the
                        // greeting fails to send.
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            EventBus.getDefault().post(new EventSaoma("1"));
                            finish();
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            EventBus.getDefault().post(new EventSaoma("1"));
                            finish();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAdd:
                getData(1);
                break;
            case R.id.tvRefused:
                getData(2);
                break;
        }
    }
}
