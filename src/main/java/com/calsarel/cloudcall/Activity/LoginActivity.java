/*
 * Runs the phone-number login screen: the user asks for an SMS code, types it, and logs in. It
 * also shows a one-time consent panel and link-styled agreement text, and starts the third-party
 * SDKs once the agreement box is ticked. Sending a code starts a 60-second countdown kept in
 * `countingDown` and `timer`, then issues a GET signed with a key and stamp from HttpUtils. Login
 * posts JSON that carries the push token chosen by device brand. On success the server data goes
 * to startMain, either straight away or after uploadUserName sets the phone number as the user
 * name.
 */
package com.calsarel.cloudcall.Activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Base.MyApp;
import com.calsarel.cloudcall.Model.JSONModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.Model.LoginModule;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.listener.PermissionListener;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.calsarel.cloudcall.utils.PhoneUtils;
import com.calsarel.cloudcall.utils.SPUtils;
import com.calsarel.cloudcall.utils.UIUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.vivo.push.PushClient;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zhy.http.okhttp.OkHttpUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks through onClick; the layout comes from layoutId.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText edPhone, ed_VCode;
    private TextView tvSend, tvYS;
    private CheckBox smoothCheckBox;
    /**
     * Set to true in sendVCode just before the timer starts and cleared only in the timer's
     * onFinish, so a second send is refused while a countdown runs.
     */
    private boolean countingDown = false;
    /**
     * Starts as the four-letter text "null" rather than a null reference; initView replaces it
     * with the registration id from PushClient.
     */
    private String regId = "null";
    private  RelativeLayout relTips;
    /**
     * Lowercased Build.BRAND, written by initSDK and AppLogin; AppLogin turns any brand outside
     * the four known ones into "huawei".
     */
    private String maker = "";
    /**
     * A new timer is made for each send; getData's error path and onDestroy cancel it.
     */
    private CountDownTimer timer;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 浅色状态栏
        Window window=getWindow();
        // The light-status-bar flag draws the status bar icons dark, for a light background.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

    }
    //判断APP是否有通知权限   及如果没有则弹窗访问设置权限页面。
    private void checkNotifySetting() {
        // When notifications are on, this only logs device details; otherwise a confirm popup
        // appears and only its confirm button opens the settings page, since the cancel listener
        // is null.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            String str_message = "通知权限:通知权限已经被打开\n手机型号:" + Build.MODEL + "\n" +
                    "SDK版本:" + Build.VERSION.SDK + "\n" +
                    "系统版本:" + Build.VERSION.RELEASE + "\n" +
                    "软件包名:" + getPackageName();
            Log.e("通知权限", str_message);
        } else {
            new XPopup.Builder(this)
                    .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                    .isTouchThrough(true)
                    .asConfirm("提示", "还没有开启通知权限，点击去开启。", "取消", "去开启",
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    openNotificationSettings();
                                }
                            }, null, false)
                    .show();
        }
    }

    //访问    设置通知  页面
    private void openNotificationSettings() {
        try {
            // The extras carry both the newer package key and the older "app_package"/"app_uid"
            // keys, so settings screens that read either form open on this app.
            Intent mIntent = new Intent();
            mIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            mIntent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            mIntent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);
            mIntent.putExtra("app_package", getPackageName());
            mIntent.putExtra("app_uid", getApplicationInfo().uid);
            startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // 出现异常则跳转到应用设置界面
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        }
    }



    /*
     *@Description 全局初始化小米推送需要的第三方库；
     **/
    private void initXiaomi() {
        // 注册push服务
        boolean shouldInit = shouldInit();
        Log.e("小米", "shouldInit:" + shouldInit);
        // Registration runs only in the main process, so a second process of the app does not
        // register the push client again.
        if (shouldInit) {
            MiPushClient.registerPush(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        }
        //打开Log
        Logger.setLogger(this, new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.e("小米log", content, t);
            }

            @Override
            public void log(String content) {
                Log.e("小米log", content);
            }
        });
    }


    /*
     * @Description   判断当前是否运行在应用主进程中；
     **/
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        // Returns true only when the running-process entry with this pid also has the app's main
        // process name; a process with a suffixed name gets false.
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getApplicationInfo().processName;
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    public void copyContentToClipboard(String contents, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        ClipData data = ClipData.newPlainText("Label", contents);
        cm.setPrimaryClip(data);
        UIUtils.showToast("复制成功");
    }

    public void quanxian() {
        // Xiaomi push is registered only from onGranted; the denied list is ignored, so nothing
        // runs on denial.
        requestRuntimePermission(new String[]{Manifest.permission.CALL_PHONE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
            @Override
            public void onGranted() {
                initXiaomi();
            }

            @Override
            public void onDenied(List<String> deniedPermission) {

            }
        });


    }

    @Override
    protected void initView() {
        // The top image opens the MainActivity4 test-address screen.
        findViewById(R.id.imgTop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, MainActivity4.class));
            }
        });
        findViewById(R.id.tvYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relTips.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.tvNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        smoothCheckBox = findViewById(R.id.scb);
        tvYS = findViewById(R.id.tvYS);
        relTips = findViewById(R.id.relTips);


        // The flag is written as soon as the panel is shown, so the consent panel appears on first
        // launch only, even if the user leaves without tapping yes or no.
        boolean isapp = SPUtils.getBoolean("isapp", false);
        if (!isapp) {
            relTips.setVisibility(View.VISIBLE);
            SPUtils.putBoolean("isapp", true);
        } else {
            relTips.setVisibility(View.GONE);
        }

        SpannableString spannableString = new SpannableString(tvYS.getText().toString());
        // Offsets 21–27 and 28–34 are character ranges in the text tvYS gets from the layout; if
        // that text is shorter than 34 characters setSpan throws, so the ranges must move with any
        // edit to it.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.AppBack)), 21, 27, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.AppBack)), 28, 34, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Same range as the first colour span; this opens WebViewActivity with type 1, the same
        // target as TvXY1.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, WebViewActivity.class).putExtra("type", 1));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 21, 27, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Second range, opening WebViewActivity with type 2, the same target as TvXY2.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, WebViewActivity.class).putExtra("type", 2));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 28, 34, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        //变色 和 点击事件结束
        tvYS.setMovementMethod(LinkMovementMethod.getInstance());
        tvYS.setText(spannableString);

        // Unticking does not undo anything; the static MyApp.isinitSDK flag means initSDK runs at
        // most once per process, even if the box is ticked again or the activity is recreated.
        smoothCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (!MyApp.isinitSDK) {
                        MyApp.isinitSDK = true;
                        // 在主线程初始化第三方library的代码
                        initSDK();
                    }
                }

            }
        });
        //验证验证码
        edPhone = findViewById(R.id.ed_Phone);
        ed_VCode = findViewById(R.id.ed_VCode);
        tvSend = findViewById(R.id.tvSend);
        tvSend.setOnClickListener(this);
        findViewById(R.id.tvLogin).setOnClickListener(this);

        findViewById(R.id.TvXY1).setOnClickListener(this);
        findViewById(R.id.TvXY2).setOnClickListener(this);

        // Reads the vivo PushClient registration id into regId.
        regId = PushClient.getInstance(LoginActivity.this).getRegId();
        Log.e("MODEL", "MODEL=" + Build.MODEL);
        Log.e("MODEL", "BRAND=" + Build.BRAND);

        //请求忽略电池优化
        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // Only on Android 12 (API S) and later; each time initView runs while the app is not
        // exempt, the system's ignore-battery-optimisation request opens again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }
    }

    private void getData(String phone) {
        Log.e("GetYzm", "GetYzm:" + BaseUrl.GetYzm + "/" + phone);
        // HttpUtils.get(phone) supplies the key and timestamp that go with the phone as the key
        // and stamp query parameters.
        KeyModel keyModel = HttpUtils.get(phone);
        OkHttpUtils
                .get()
                .url(BaseUrl.GetYzm())
                .addParams("phone", phone)
                .addParams("key", keyModel.getKey())
                .addParams("stamp", keyModel.getTime())

                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("GetYzm", "onError:" + e.toString());
                        // No code was sent: the countdown ends so that it can be asked again.
                        timer.cancel();
                        timer.onFinish();
                        ShowDialog("错误", "请稍后再试", SweetAlertDialog.ERROR_TYPE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The response body is only logged, so a reply from the server leaves the
                        // countdown running.
                        Log.e("GetYzm", "response:" + response);
                    }
                });
    }

    private void sendVCode() {
        // Guard against resending during the 60-second countdown.
        if (countingDown) {
            ShowDialog("错误", "请稍后再试",
                    SweetAlertDialog.ERROR_TYPE);
            return;
        }
        String phone = edPhone.getText().toString();
        Log.e("tvSend", "tvSend:" + phone);
        // The emptiness check comes first, so PhoneUtils.isPhoneLegal only sees non-empty text.
        if (TextUtils.isEmpty(phone) || !PhoneUtils.isPhoneLegal(phone)) {
            ShowDialog("错误", "请输入正确手机号",
                    SweetAlertDialog.ERROR_TYPE);
            return;
        }
        countingDown = true;
        // 60000 ms total with 1000 ms ticks; the label uses integer division, so 58999 ms left
        // shows as 58 and the first tick shows about 60.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSend.setText("重新发送（" + millisUntilFinished / 1000 + "）");
            }

            @Override
            public void onFinish() {
                countingDown = false;
                tvSend.setText("发送验证码");
            }
        }.start();
        // The request goes out after the timer exists, because getData's onError calls
        // timer.cancel() and would fail on a null timer.
        getData(phone);
    }


    public void initSDK() {
        //推送
        maker = Build.BRAND.toLowerCase();
        if (maker.equals("huawei")) {
            MyApp.initHuaWei();
        } else if (maker.equals("vivo")) {
            MyApp.initVivo();
        } else if (maker.equals("oppo")) {
            MyApp.initOppo();
        } else if (maker.equals("xiaomi")) {
            MyApp.initXiaomi();
        } else {
            MyApp.initHuaWei();
        }

        // Bugly and the Baidu location SDK are started whatever the brand.
        MyApp.initBugly();

        // 初始化定位sdk
        MyApp.initBaidu();

    }

    private void AppLogin() {

        // Login is blocked until the agreement box is ticked, which is also what starts the SDKs.
        if (!smoothCheckBox.isChecked()) {
            UIUtils.showToast("请先同意用户协议和隐私政策");
            return;
        }
        String phone = edPhone.getText().toString();
        String yzm = ed_VCode.getText().toString();
        Log.e("tvSend", "tvSend:" + phone);
        // Only the phone number is checked here; the code in ed_VCode is sent as typed, even when
        // empty.
        if (TextUtils.isEmpty(phone) || !PhoneUtils.isPhoneLegal(phone)) {
            ShowDialog("错误", "请输入正确手机号",
                    SweetAlertDialog.ERROR_TYPE);
            return;
        }
        String url = BaseUrl.mydemo;

        url = BaseUrl.AppHttpLogin();

        Log.e("BaseUrl.AppHttpLogin()", "BaseUrl.AppHttpLogin():" + BaseUrl.AppHttpLogin());
        // The progress dialog is dismissed in both callbacks before any result handling.
        show("登陆中");
        try {
            maker = Build.BRAND.toLowerCase();

            JSONObject jsonObject = new JSONObject();
            // The phone goes into the JSON as a number, not a string; it has already passed
            // isPhoneLegal above.
            jsonObject.put("phone", Long.parseLong(edPhone.getText().toString()));
            jsonObject.put("yzm", ed_VCode.getText().toString());

            String HWtoken = "";
            // The token follows the same brand choice as initSDK, so a device falling back to
            // Huawei push reports maker "huawei" and the Huawei token.
            if (maker.equals("huawei")) {
                HWtoken = Constants.HWPushToken;
            } else if (maker.equals("vivo")) {
                HWtoken = Constants.VivoPushToken;
            } else if (maker.equals("oppo")) {
                HWtoken = Constants.oppoPushToken;
            } else if (maker.equals("xiaomi")) {
                HWtoken = Constants.xiaomiPushToken;
            } else {
                maker = "huawei";
                HWtoken = Constants.HWPushToken;
            }
            jsonObject.put("maker", maker);
            jsonObject.put("name", "");
            // versioncode is sent as a JSON number via Double.
            jsonObject.put("versioncode", Double.valueOf(UIUtils.getAppVersionCode(this)));
            jsonObject.put("regid", HWtoken);
            Log.e("applogin", "json:" + jsonObject.toString() + "");
            OkHttpUtils
                    .postString()
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .url(url)
                    .content(jsonObject.toString())
                    .build()
                    .execute(new BaseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("login", "Exception:" + e.toString());
                            dismiss();

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // 响应中含有token等凭据，不写入日志
                            Log.e("login", "loginResponse received");
                            dismiss();
                            Gson gson = new Gson();
                            LoginModule modules = gson.fromJson(response, LoginModule.class);

                            // State 1 means success; any other value shows the server's error text
                            // and stops.
                            if (1 != modules.getState()) {
                                //操作失败
                                ShowDialog("错误", modules.getError(),
                                        SweetAlertDialog.ERROR_TYPE);
                                return;
                            }
                            LoginModule.DataBeanX.DataBean mdata = modules.getData().getData();
                            //登陆成功
                            String name = mdata.getName();
                            // An empty server name triggers setName, which uploads a name first;
                            // otherwise startMain runs with type 1 and keeps the server name.
                            if ("".equals(name)) {
                                setName(mdata);
                            } else {
                                startMain(mdata, 1, "");
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Type 2 overwrites the server name with the one just uploaded, so the stored name matches the
     * server.
     */
    private void startMain(LoginModule.DataBeanX.DataBean mdata, int type, String newname) {
        // type为2时使用新上传的用户名
        if (type == 2)
            mdata.setName(newname);

        // Each field is copied both to the static Constants, for use in this process, and to
        // SPUtils, so it stays across restarts.
        Constants.token = mdata.getToken();
        Constants.bumenid = mdata.getBumenid();
        Constants.name = mdata.getName();
        Constants.phone = mdata.getPhone();
        Constants.userid = mdata.getUserid();
        Constants.userSig = mdata.getUserSig();
        Constants.photo = mdata.getPhoto();
        Constants.bumenmc = mdata.getBumenmc();
        Constants.ismanager = mdata.isIsmanager();
        SPUtils.putBoolean(Constants.SPismanager, mdata.isIsmanager());
        SPUtils.putString(Constants.SPphoto, mdata.getPhoto());
        SPUtils.putString(Constants.SPbumenmc, mdata.getBumenmc());
        SPUtils.putString("token", mdata.getToken());
        SPUtils.putLong("departmentID", mdata.getBumenid());
        SPUtils.putString("myUserName", mdata.getName());
        SPUtils.putLong("myPhone", mdata.getPhone());
        SPUtils.putLong("userID", mdata.getUserid());
        SPUtils.putString("SPuserSig", mdata.getUserSig());

        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        // finish() removes the login screen, so Back from MainActivity does not return here.
        finish();
    }

    private void setName(LoginModule.DataBeanX.DataBean mdata) {
        // The phone number becomes the new name as a string, for example phone 123 gives "123".
        uploadUserName(mdata.getPhone() + "", mdata.getUserid(), mdata);
    }


    private void uploadUserName(String newname, int userid, LoginModule.DataBeanX.DataBean mData) {
        show("修改中");
        Log.e("uploadUserName", "uploadUserName:" + BaseUrl.AppUpdateName());
        try {
            // The key and stamp come from the login token just received, because Constants.token
            // is only set later in startMain.
            KeyModel keyModel = HttpUtils.getstr(mData.getToken());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", String.valueOf(userid));
            jsonObject.put("key", keyModel.getKey());
            jsonObject.put("stamp", keyModel.getTime());
            jsonObject.put("newname", newname);

            Log.e("uploadUserName", "uploadUserName:" + jsonObject.toString());
            OkHttpUtils.postString()
                    .url(BaseUrl.AppUpdateName())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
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
                            Gson gson = new Gson();
                            JSONModel modules = gson.fromJson(response, JSONModel.class);
                            // Success passes type 2 so startMain stores the uploaded name; on
                            // failure the user stays on the login screen.
                            if (modules.getState() == 1) {
                                startMain(mData, 2, newname);
                            } else {
                                ShowDialog("错误", modules.getError(), SweetAlertDialog.ERROR_TYPE);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onClick(View v) {
        // Routes the send, login and both agreement views; the agreement views open the same
        // WebViewActivity targets as the spans in tvYS.
        switch (v.getId()) {
            case R.id.tvSend:
                sendVCode();
                break;
            case R.id.tvLogin:
                AppLogin();
                break;
            case R.id.TvXY1:
                startActivity(new Intent(LoginActivity.this, WebViewActivity.class).putExtra("type", 1));
                break;
            case R.id.TvXY2:
                startActivity(new Intent(LoginActivity.this, WebViewActivity.class).putExtra("type", 2));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls from writing to tvSend after the
        // activity is gone.
        if (timer != null) timer.cancel();
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_login;
    }
}
