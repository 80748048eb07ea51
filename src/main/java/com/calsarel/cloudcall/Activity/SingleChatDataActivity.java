/*
 * Shows another user's profile, given by the toUserid extra, with a button that adds or deletes
 * them as a contact. initView hides the button and calls getlxrData, which refreshes the shared
 * contact list and Constants.UserMap. Only on success does it chain to getData, which loads the
 * profile and labels the button by whether toUserid is in UserMap. A click picks the action from
 * that label. Delete posts two EventBus events and closes the screen. Add shows a success dialog
 * whose confirm closes the screen.
 */
package com.calsarel.cloudcall.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Event.ChatEvent;
import com.calsarel.cloudcall.Event.EventSaoma;
import com.calsarel.cloudcall.Model.ContactListModel;
import com.calsarel.cloudcall.Model.GetAppInfoByUserIDModel;
import com.calsarel.cloudcall.Model.JSONModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.calsarel.cloudcall.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class SingleChatDataActivity extends BaseActivity {
    private ImageView imgHead;
    private TextView tvName;
    private TextView tvBuMen;
    private TextView tvPhone;
    private TextView tvDelete;
    /**
     * Comes from the intent extra and is 0 when the extra is absent.
     */
    private int toUserid;
    private List<ContactListModel.DataBean.Data> cData = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Fetches the full contact list for the signed-in user. It replaces the shared list and map,
     * then loads the profile.
     */
    private void getlxrData() {
        KeyModel km = HttpUtils.get();
        OkHttpUtils.get().url(BaseUrl.GetContactList())
                .addParams("userid",""+Constants.userid)
                .addParams("key", km.getKey())
                .addParams("stamp", km.getTime())
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        ContactListModel model = new Gson().fromJson(response,ContactListModel.class);
                        if (model.getState()==1) {
                            List<ContactListModel.DataBean.Data> data = model.getData().getData();
                            // Clearing before addAll replaces the shared list's contents instead
                            // of appending duplicates on each visit.
                            Constants.lxrList.clear();
                            Constants.lxrList.addAll(data);
                            cData.clear();
                            cData.addAll(data);
                            // The map is keyed by userid. LinkedHashMap keeps list order, and if a
                            // userid appears twice, the later entry overwrites the earlier one.
                            Map<Integer,ContactListModel.DataBean.Data> map = new LinkedHashMap<>();
                            for (int i = 0; i < data.size(); i++) {
                                map.put(data.get(i).getUserid(), data.get(i));
                            }
                            // Swaps in a new map object rather than editing the old one in place.
                            Constants.UserMap = map;
                            // getData is chained only on state 1. With another state, or with the
                            // empty onError below, no profile loads and the button stays hidden.
                            getData();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                });

    }


    @Override
    protected void initView() {
        toUserid = getIntent().getIntExtra("toUserid", 0);
        imgHead = findViewById(R.id.imgHead);
        tvName = findViewById(R.id.tvName);
        tvBuMen = findViewById(R.id.tvBuMen);
        tvPhone = findViewById(R.id.tvPhone);
        tvDelete = findViewById(R.id.tvDelete);
        // Hidden until getData has set the label, because the click handler chooses its action by
        // that label.
        tvDelete.setVisibility(View.GONE);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Matches the exact text set in getData. If either label string is changed, both
                // places must be changed together, or every click will fall through to Add.
                if (tvDelete.getText().toString().equals("删除联系人")) {
                    deleteUser();
                }else {
                    Add();
                }
            }
        });

        setBack();
        setTtitle("用户资料");
        getlxrData();
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_single_chat_data;
    }

    /**
     * Sends a contact request from the signed-in user, with their name, to toUserid.
     */
    private void Add(){
        show("添加中");
        KeyModel km = HttpUtils.get();
        Map<String,String> map = new LinkedHashMap<>();
        map.put("userid", ""+Constants.userid);
        map.put("name",""+Constants.name);
        map.put("key", km.getKey());
        map.put("stamp", km.getTime());
        map.put("targetid",""+toUserid);
        OkHttpUtils.get().url(BaseUrl.ApplayContact())
                .params(map)
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("onError","onError:"+e.toString());
                        dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismiss();
                        JSONModel model = new Gson().fromJson(response, JSONModel.class);
                        // Only state 1 shows the dialog, and the screen closes only when its
                        // confirm button is pressed. Other states just close the loading dialog.
                        if (model.getState()==1){
                            new SweetAlertDialog(SingleChatDataActivity.this,SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText("成功")
                                    .setContentText("已发送好友请求")
                                    .setConfirmText("好的")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            finish();
                                        }
                                    })
                                    .show();

                        }
                    }
                });

    }

    /**
     * Removes toUserid from the signed-in user's contacts.
     */
    private void deleteUser(){
        show("加载中");
        KeyModel km = HttpUtils.get();
        OkHttpUtils.get().url(BaseUrl.DelContact())
                .addParams("userid", ""+Constants.userid)
                .addParams("key", km.getKey())
                .addParams("stamp", km.getTime())
                .addParams("targetid",""+toUserid)
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("onError","onError:"+e.toString());
                        dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismiss();
                        JSONModel model= new Gson().fromJson(response, JSONModel.class);
                        if (model.getState()==1) {
                            // Two events go to the default EventBus before finishing: a ChatEvent
                            // carrying the server's state and error, and an EventSaoma with "1".
                            EventBus.getDefault().post(new ChatEvent(model.getState(), model.getError()));
                            EventBus.getDefault().post(new EventSaoma("1"));
                            finish();
                        }else {
                            UIUtils.showToast("删除失败");
                        }
                    }
                });


    }


    /**
     * Loads toUserid's profile fields and sets the add/delete button once they arrive.
     */
    private void getData() {
        show("加载中");
        KeyModel km = HttpUtils.get();
        OkHttpUtils.get().url(BaseUrl.GetAppInfoByUserID())
                .addParams("userid",""+Constants.userid)
                .addParams("key", km.getKey())
                .addParams("stamp", km.getTime())
                .addParams("targetid",""+toUserid)
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("onError","onError:"+e.toString());
                        dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismiss();
                        GetAppInfoByUserIDModel model = new Gson().fromJson(response,GetAppInfoByUserIDModel.class);
                        if (model.getState()==1){
                            GetAppInfoByUserIDModel.DataBean data = model.getData();
                            // The image URL is Head_Img() followed by the photo value. The
                            // placeholder shows while it loads.
                            Glide.with(SingleChatDataActivity.this).load(BaseUrl.Head_Img()+data.getPhoto()).placeholder(R.mipmap.img_shibai_user_head).into(imgHead);
                            tvName.setText(data.getName());
                            tvBuMen.setText(data.getBumenmc());
                            tvPhone.setText(data.getPhone()+"");
                            // Boxes toUserid to an Integer to match the map's key type; for
                            // example, 42 looks up key 42. The lookup uses the UserMap that
                            // getlxrData just rebuilt.
                            ContactListModel.DataBean.Data contact = Constants.UserMap.get(Integer.valueOf(""+toUserid));
                            tvDelete.setVisibility(View.VISIBLE);
                            // A null result means the user is not a contact, so the button offers
                            // to add them.
                            if (contact==null){
                                tvDelete.setText("添加到联系人");
                                tvDelete.setTextColor(getColor(R.color.AppBack));
                            }else {
                                tvDelete.setText("删除联系人");
                                tvDelete.setTextColor(getColor(R.color.AppRed));
                            }
                        }
                    }
                });

    }

}
