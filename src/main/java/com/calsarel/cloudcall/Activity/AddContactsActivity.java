/*
 * Searches for a user by the typed phone number and, when the server finds one, opens that user's
 * profile screen with their id. The search button and MainActivity's scan handler both go through
 * the static openProfile. It takes the calling screen so it can show and hide that screen's
 * loading dialog and error dialog. Each request is signed with the key and stamp from
 * HttpUtils.get() beside the current user id.
 */
package com.calsarel.cloudcall.Activity;

import android.content.Intent;
import android.widget.EditText;

import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Model.GetAppInfoByUserIDModel;
import com.calsarel.cloudcall.Model.JSONModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 添加联系人: finds a user by phone and opens their profile (SingleChatDataActivity), where the
 * contact request is sent.
 */
public class AddContactsActivity extends BaseActivity {
    private EditText edPhone;

    @Override
    protected int layoutId() {
        return R.layout.activity_add_contacts;
    }

    @Override
    protected void initView() {
        setBack();
        setTtitle("添加联系人");
        edPhone = findViewById(R.id.ed_Phone);
        // The text is trimmed before the lookup, so spaces typed or pasted around the number do
        // not change the query; an empty field is still sent.
        findViewById(R.id.tvSearch).setOnClickListener(v -> openProfile(this, edPhone.getText().toString().trim()));
    }

    /** Looks the phone up (GetAppInfoByPhone) and opens that user's profile; an unknown phone shows the server's error. */
    public static void openProfile(BaseActivity from, String phone) {
        // show() first closes any loading dialog the calling screen already has, so repeated taps
        // leave one spinner, which both callbacks close.
        from.show("查找中");
        // A fresh key/stamp pair is taken for each lookup and both values go out with this one
        // request.
        KeyModel km = HttpUtils.get();
        OkHttpUtils.get().url(BaseUrl.GetAppInfoByPhone())
                .addParams("userid", "" + Constants.userid)
                .addParams("key", km.getKey())
                .addParams("stamp", km.getTime())
                .addParams("phone", phone)
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        from.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        from.dismiss();
                        GetAppInfoByUserIDModel model = new Gson().fromJson(response, GetAppInfoByUserIDModel.class);
                        // State 1 means a match: the profile opens on the calling screen with the
                        // found user's id under "toUserid". Any other state parses the same
                        // response again as JSONModel to read the error text for the dialog.
                        if (model.getState() == 1) {
                            Intent intent = new Intent(from, SingleChatDataActivity.class);
                            intent.putExtra("toUserid", model.getData().getUserid());
                            from.startActivity(intent);
                        } else {
                            from.ShowDialog("提示", new Gson().fromJson(response, JSONModel.class).getError(), SweetAlertDialog.ERROR_TYPE);
                        }
                    }
                });
    }
}
