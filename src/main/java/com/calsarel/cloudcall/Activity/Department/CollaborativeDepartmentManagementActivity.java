/*
 * Menu screen for department collaboration: each of the three rows opens another screen, and the
 * third opens ViewQrCodeActivity in its type-2 mode. The static applyCooperation is called from
 * MainActivity when a scanned text carries the department-code prefix. It sends the current user's
 * department and the scanned department id to the server, signed with a fresh key and stamp. Only
 * a reply with state 1 shows a success dialog on the calling screen.
 */
package com.calsarel.cloudcall.Activity.Department;

import android.content.Intent;
import android.view.View;

import com.calsarel.cloudcall.Activity.ViewQrCodeActivity;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Model.JSONModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;
import okhttp3.Call;

/**
 * Collaborating departments (the department tab's fourth entry): the requests to this department,
 * the collaborating departments (with removal) and the department's QR code that others scan to ask.
 */
public class CollaborativeDepartmentManagementActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected int layoutId() {
        return R.layout.activity_collaborative_department_management;
    }

    @Override
    protected void initView() {
        setBack();
        setTtitle("协作部门管理");
        findViewById(R.id.item1).setOnClickListener(this);
        findViewById(R.id.item2).setOnClickListener(this);
        findViewById(R.id.item3).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item1:
                startActivity(new Intent(this, CollaborationRequestActivity.class));
                break;
            case R.id.item2:
                startActivity(new Intent(this, ListOfCollaboratingDepartmentsActivity.class));
                break;
            case R.id.item3:
                startActivity(new Intent(this, ViewQrCodeActivity.class).putExtra("type", 2));
                break;
        }
    }

    /** Asks the department of a scanned code (bumenid:name:userid) to collaborate with this user's department. */
    public static void applyCooperation(BaseActivity from, String code) {
        // No loading dialog is shown for this request; a failure or any state other than 1 leaves
        // the screen as it is.
        KeyModel km = HttpUtils.get();
        OkHttpUtils.get().url(BaseUrl.ApplayCooperation())
                .addParams("userid", "" + Constants.userid)
                .addParams("key", km.getKey())
                .addParams("stamp", km.getTime())
                .addParams("bumenid", "" + Constants.bumenid)
                .addParams("targetbumenid", code.split(":")[0])
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (new Gson().fromJson(response, JSONModel.class).getState() == 1) {
                            from.ShowDialog("成功", "已发送协作请求", SweetAlertDialog.SUCCESS_TYPE);
                        }
                    }
                });
    }
}
