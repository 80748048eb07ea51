/*
 * Lets the user replace the account's phone number with a new one, confirmed by a 6-digit code.
 * sendVCode checks the typed number, starts a 60-second countdown on the send button and asks the
 * server to send a code through getData. AppCheckYzm checks the code and number, then posts them
 * with userid, key and stamp. On state 1 it saves the new number to SPUtils and Constants.phone
 * and closes the screen. The countingDown flag and timer are shared by the send path, getData's
 * error callback and onDestroy.
 */
package com.calsarel.cloudcall.Activity;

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
import com.calsarel.cloudcall.utils.SPUtils;
import com.calsarel.cloudcall.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingNewPhonrActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvmSave;
    private EditText edPhone;
    private TextView tvMyPhone;
    private EditText tvYZM;
    private TextView tvyzmSave;
    private String oldPhone = "";
    private String oldCode = "";

    // true while the resend countdown is running
    private boolean countingDown = false;
    /**
     * Replaced by a new timer on each accepted send. getData's error callback and onDestroy both
     * cancel it.
     */
    private CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        setBack();
        setTtitle("新手机号");
        tvmSave = findViewById(R.id.tvmSave);
        tvmSave.setOnClickListener(this);
        edPhone = findViewById(R.id.ed_Phone);

        tvYZM = findViewById(R.id.tvYZM);
        tvMyPhone = findViewById(R.id.tvMyPhone);
        // Concatenating with "" turns the stored number into text, so the current number is shown
        // even if it is a numeric type.
        tvMyPhone.setText(Constants.phone + "");
        tvyzmSave = findViewById(R.id.tvyzmSave);
        tvyzmSave.setOnClickListener(this);

    }

    @Override
    protected int layoutId() {
        return R.layout.activity_setting_new_phonr;
    }

    /**
     * Requests a verification code for phone, with the key and stamp from HttpUtils.get(phone).
     * The response is only logged; a failed request shows an error and ends the countdown.
     */
    private void getData(String phone) {
        KeyModel model = HttpUtils.get(phone);
        OkHttpUtils.get()
                .url(BaseUrl.GetYzm())
                .addParams("phone",phone)
                .addParams("key",model.getKey())
                .addParams("stamp",model.getTime())
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("GetYzm","onError:"+e.toString());
                        // cancel only stops the ticks and does not run onFinish. Calling onFinish
                        // by hand clears countingDown and restores the button text, so the user
                        // can resend at once after a failed request.
                        timer.cancel();
                        timer.onFinish();
                        ShowDialog("错误","请稍后再试",SweetAlertDialog.ERROR_TYPE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("GetYzm","response:"+response);
                    }
                });

    }

    /**
     * While countingDown is true, the 60-second resend countdown blocks another send. An empty or invalid
     * number shows an error and starts no timer.
     */
    private void sendVCode() {
        if (countingDown){
            ShowDialog("错误","请稍后再试",SweetAlertDialog.ERROR_TYPE);
            return;
        }
        String phone = edPhone.getText().toString();
        Log.e("tvSend","tvSend:"+phone);
        if (!TextUtils.isEmpty(phone) && PhoneUtils.isPhoneLegal(phone)){
            // Set before the timer starts; only onFinish clears it, so there is exactly one
            // request per 60 s window, unless the request fails and ends the countdown.
            countingDown = true;
            // Runs for 60 000 ms in total and ticks every 1 000 ms.
            timer = new CountDownTimer(60 * 1000,1000) {
                @Override
                public void onTick(long l) {
                    // l is the remaining time in milliseconds, so integer division gives whole
                    // seconds. For example, 45 300 ms shows 45.
                    tvyzmSave.setText("重新发送（"+l/1000+"）");
                }

                @Override
                public void onFinish() {
                    countingDown = false;
                    tvyzmSave.setText("发送验证码");
                }
            };
            // The timer is assigned and started before the request goes out because getData's
            // onError calls timer.cancel(). If the request came first, a failure could find timer
            // still null.
            timer.start();
            getData(phone);
        }else {
            ShowDialog("错误","请输入正确手机号",SweetAlertDialog.ERROR_TYPE);
        }
    }


    /**
     * Submits the new number and code. The code must be non-empty and exactly 6 characters, and the
     * number read from edPhone at submit time a legal one, before any request is made.
     */
    private void AppCheckYzm(){
        String code = tvYZM.getText().toString();
        if (TextUtils.isEmpty(code)){
            ShowDialog("错误","请输入验证码",SweetAlertDialog.ERROR_TYPE);
            return;
        }
        if (code.length()!=6){
            ShowDialog("错误","验证码错误",SweetAlertDialog.ERROR_TYPE);
            return;
        }
        if (!PhoneUtils.isPhoneLegal(edPhone.getText().toString())){
            ShowDialog("错误","请输入正确手机号",SweetAlertDialog.ERROR_TYPE);
            return;
        }
        show("验证中");
        try {
            // Uses the no-argument HttpUtils.get(), unlike getData, which passes the phone number.
            KeyModel md = HttpUtils.get();
            JSONObject js = new JSONObject();
            js.put("userid",String.valueOf(Constants.userid));
            js.put("key",md.getKey());
            js.put("stamp",md.getTime());
            // The number is sent as a JSON number rather than a string. isPhoneLegal has already
            // passed for this same text before parseLong runs.
            js.put("newphone",Long.parseLong(edPhone.getText().toString()));
            js.put("newyzm",tvYZM.getText().toString());
            OkHttpUtils.postString().url(BaseUrl.AppUpdatePhone()).mediaType(MediaType.parse("application/json; charset=utf-8")).content(js.toString()).build().execute(new BaseCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.e("onError","onError:"+e.toString());
                    dismiss();
                    ShowDialog("错误","请稍后再试",SweetAlertDialog.ERROR_TYPE);
                }

                @Override
                public void onResponse(String response, int id) {
                    Log.e("onResponse","response:"+response.toString());
                    dismiss();
                    JSONModel model =  new Gson().fromJson(response,JSONModel.class);
                    // Only state 1 is acted on. Any other state just closes the loading dialog,
                    // and the screen stays open.
                    if (model.getState() == 1){
                        // Writes the new number both to persistent storage under "myPhone" and to
                        // the in-memory Constants.phone, so the two agree after the screen closes.
                        SPUtils.putLong("myPhone",Long.parseLong(edPhone.getText().toString()));
                        Constants.phone = Long.parseLong(edPhone.getText().toString());
                        UIUtils.showToast("修改成功");
                        finish();
                    }
                }
            });


        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further onTick calls, which would otherwise keep writing to the button after the
        // activity is gone.
        if (timer != null) timer.cancel();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvmSave://提交
                AppCheckYzm();
                break;

            case R.id.tvyzmSave:
                sendVCode();
                break;
        }
    }
}
