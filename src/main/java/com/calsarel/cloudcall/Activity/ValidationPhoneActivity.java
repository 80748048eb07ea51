/*
 * Checks a verification code for the phone number before opening SettingNewPhonrActivity. Tapping
 * send starts a 60-second CountDownTimer and a GET request. The countingDown flag and cdt are
 * shared by sendVCode, the error path in getData, and onDestroy. Tapping save posts the code in
 * JSON with a key and stamp. On state 1 it hands the old phone and code to the next screen and
 * closes this one.
 */
package com.calsarel.cloudcall.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Model.JSONModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.calsarel.cloudcall.utils.PhoneUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidationPhoneActivity extends BaseActivity implements View.OnClickListener {

    private TextView edPhone, tvSend;
    private EditText tvYZM;


    @Override
    protected int layoutId() {
        return R.layout.activity_validation_phone;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvSend = findViewById(R.id.tvSend);
        tvSend.setOnClickListener(this);


        edPhone = findViewById(R.id.ed_Phone);
        tvYZM = findViewById(R.id.tvYZM);

        // Prefilled with the stored number. Both the code request and the check use whatever this
        // field holds at the moment of each tap.
        edPhone.setText("" + Constants.phone);
        findViewById(R.id.tvmSave).setOnClickListener(this);
    }

    @Override
    protected void initView() {
        setBack();
        setTtitle("验证手机号");

    }


    /**
     * Requests the code by GET with the mobile number as a path segment. The response is only
     * logged; a failed request shows an error and ends the countdown.
     */
    private void getData(String mobile) {
        JSONArray mJSONArray = new JSONArray();
        mJSONArray.put(mobile);

        Log.e("GetYzm", "GetYzm:" + BaseUrl.GetYzm + "/" + mobile);
        OkHttpUtils  //注意是OkHttpUtils
                .get()
                .url(BaseUrl.GetYzm() + "/" + mobile)
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("GetYzm", "onError:" + e.toString());
                        // cancel stops the ticks but does not call onFinish. So onFinish is called
                        // directly to clear countingDown and restore the button text, letting the
                        // user ask again at once. cdt is non-null here because sendVCode creates
                        // it before calling getData.
                        cdt.cancel();
                        cdt.onFinish();
                        ShowDialog("错误", "请稍后再试", SweetAlertDialog.ERROR_TYPE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("GetYzm", "response:" + response);
                    }
                });
    }

    /**
     * True from a send until the timer finishes or the request fails. While it is set, further
     * send taps only show an error.
     */
    private boolean countingDown = false;
    private CountDownTimer cdt;


    /**
     * Rejects taps during a countdown, and numbers that are empty or fail PhoneUtils.isPhoneLegal,
     * before any timer or request starts.
     */
    private void sendVCode() {
        if (countingDown) {
            ShowDialog("错误", "请稍后再试", SweetAlertDialog.ERROR_TYPE);
            return;
        }

        String mobile = edPhone.getText().toString();
        Log.e("tvSend", "tvSend:" + mobile);
        if (TextUtils.isEmpty(mobile) || !PhoneUtils.isPhoneLegal(mobile)) {
            ShowDialog("错误", "请输入正确手机号", SweetAlertDialog.ERROR_TYPE);
            return;
        }
        // Set before the request goes out, so a second tap during the countdown is rejected; a
        // failed request ends the countdown.
        countingDown = true;

        // Runs for 60 seconds with a tick each second. Each tick rewrites the button text, and
        // onFinish resets it.
        cdt = new CountDownTimer(60 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates to whole seconds: 42,700 ms remaining shows as 42.
                tvSend.setText("重新发送（" + (millisUntilFinished / 1000) + "）");
            }

            @Override
            public void onFinish() {
                countingDown = false;
                tvSend.setText("发送验证码");
            }
        };
        cdt.start();
        getData(mobile);
    }

    /**
     * Requires a non-empty code of exactly 6 characters before any request, so a 5-character code
     * such as 12345 is rejected without contacting the server. The post sends userid as a string,
     * key, stamp, the phone field parsed to a long, and the code.
     */
    private void AppCheckYzm() {
        String strYZMCode = tvYZM.getText().toString();
        if (TextUtils.isEmpty(strYZMCode)) {
            ShowDialog("错误", "请输入验证码", SweetAlertDialog.ERROR_TYPE);
            return;
        }
        if (strYZMCode.length() != 6) {
            ShowDialog("错误", "验证码错误", SweetAlertDialog.ERROR_TYPE);
            return;
        }

        show("验证中");
        try {
            KeyModel mStamp = HttpUtils.get();
            JSONObject mJSONObjectPhone = new JSONObject();
            mJSONObjectPhone.put("userid", String.valueOf(Constants.userid));
            mJSONObjectPhone.put("key", mStamp.getKey());
            mJSONObjectPhone.put("stamp", mStamp.getTime());
            mJSONObjectPhone.put("phone", Long.parseLong(edPhone.getText().toString()));
            mJSONObjectPhone.put("yzm", tvYZM.getText().toString());

            OkHttpUtils.postString()
                    .url(BaseUrl.AppCheckYzm())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(mJSONObjectPhone.toString())
                    .build()
                    .execute(new BaseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("onError", "onError:" + e.toString());
                            dismiss();
                            ShowDialog("错误", "请稍后再试", SweetAlertDialog.ERROR_TYPE);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("onResponse", "response:" + response.toString());
                            dismiss();
                            JSONModel model = new Gson().fromJson(response, JSONModel.class);
                            Integer state = model.getState();
                            // On state 1 the next screen gets the old phone and code as extras,
                            // and finish removes this screen so back does not return to it. Any
                            // other state only closes the progress dialog, with no message.
                            if (state == 1) {
                                Intent mintent = new Intent(ValidationPhoneActivity.this, SettingNewPhonrActivity.class);
                                mintent.putExtra("oldPhone", edPhone.getText().toString());
                                mintent.putExtra("oldCode", tvYZM.getText().toString());
                                startActivity(mintent);
                                ValidationPhoneActivity.this.finish();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick touches the views after the activity is gone. cdt is
        // still null if no code was ever sent, hence the check.
        if (cdt != null) cdt.cancel();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tvSend:
                sendVCode();
                break;
            case R.id.tvmSave:
                Log.e("onClick", "tvSave");
                AppCheckYzm();
                break;
        }
    }
}
