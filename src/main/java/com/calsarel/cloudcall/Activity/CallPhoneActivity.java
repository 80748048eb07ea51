/*
 * Shows a full-screen incoming call that wakes and unlocks the display, vibrates, plays a sound
 * and closes itself after 30 seconds. initView reads the caller details from intent extras, marks
 * a call as active in MyApp.istrtc and registers CallPhoneReceiver for "callPhoneReceiver"
 * broadcasts. Answering sends a "callReceiver" broadcast with mtype 1 and then waits for the
 * receiver, which either opens VideoCallingActivity for the given room (type 1) or closes the
 * screen (type 2). Rejecting sends mtype 2 and closes at once. onDestroy stops the sound, the
 * vibration and the pending close, and unregisters the receiver.
 */
package com.calsarel.cloudcall.Activity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Base.MyApp;
import com.calsarel.cloudcall.Model.CallSettingModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.MediaHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tencent.trtc.TRTCCloud;

/**
 * Description:呼叫界面
 */
public class CallPhoneActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTopTip, tvAddress, tvBumenName,tv_user_name;
    private ImageView img;
    private RoundedImageView img_head;
    private String url = "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fc-ssl.duitang.com%2Fuploads%2Fblog%2F202108%2F02%2F20210802192015_19b70.thumb.1000_0.jpg&refer=http%3A%2F%2Fc-ssl.duitang.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1647669184&t=f7ec534a8ac719c169f522b5c2c9f50c";
    private TRTCCloud mTRTCCloud;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    private CallPhoneReceiver callPhoneReceiver;
    private int callid;
    private int type;
    private Vibrator mVibrator;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // These window flags let the call screen appear over the lock screen, turn the display on,
        // and keep it on while the call rings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        super.onCreate(savedInstanceState);
        //延迟时间关闭
        Runnable task = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        mVibrator = (Vibrator) getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
        // With a repeat index of -1 the pattern plays once: it starts with no delay, vibrates for
        // 5000 ms, then stays still for 5000 ms.
        long [] pattern = {0,5000,5000}; // 停止 开启
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()

                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)

                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)

                    .build();
            // The overload that takes AudioAttributes needs API 21 (LOLLIPOP), so older devices
            // use the plain overload below.
            mVibrator.vibrate(pattern,-1 , audioAttributes);
        }else {
            mVibrator.vibrate(pattern, -1); //震动
        }
        MediaHelper.playSound();
        // Unless onDestroy removes it first, the task calls finish after 30000 ms, which ends an
        // unanswered call screen.
        handler.postDelayed(task,30000);
    }
    /**
     * Acquiring the lock with ACQUIRE_CAUSES_WAKEUP switches the screen on. Releasing it straight
     * away means it does not keep the screen on afterwards. Any exception is ignored.
     */
    public void turnOnScreen() {
        try {
            mPowerManager = (PowerManager)getSystemService(POWER_SERVICE);
            mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                    PowerManager.SCREEN_DIM_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP
                    , "bright");
            mWakeLock.acquire();
            mWakeLock.release();
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void initView() {
        callPhoneReceiver = new CallPhoneReceiver();
        // Marks a call as in progress. The reject button and a cancelled call set it back to false.
        MyApp.istrtc = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("callPhoneReceiver");
        // From Android 13 (TIRAMISU) a receiver registered this way must declare whether it is
        // exported. RECEIVER_NOT_EXPORTED limits it to this app's own broadcasts; before that, the
        // app's own signature permission does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(callPhoneReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(callPhoneReceiver, filter, Constants.receiverPermission, null);
        }
        // callid and type default to -1 when the extras are missing. Both are sent back unchanged
        // in the accept and reject broadcasts and passed on to VideoCallingActivity.
        callid = getIntent().getIntExtra("callid", -1);
        type = getIntent().getIntExtra("type", -1);
        String username = getIntent().getStringExtra("username");
        String address = getIntent().getStringExtra("address");
        String avatarurl = getIntent().getStringExtra("avatarurl");
        String bumenmc = getIntent().getStringExtra("bumenmc");
        tvTopTip = findViewById(R.id.tvTopTip);
        // A null or empty address selects the meeting-invite title. Any address selects the report
        // title.
        if (TextUtils.isEmpty(address)){
            tvTopTip.setText("邀请加入会议");
        }else{
            tvTopTip.setText("报案");
        }
        tvAddress = findViewById(R.id.tvAddress);
        tvBumenName = findViewById(R.id.tvBumenName);
        img = findViewById(R.id.img);
        tv_user_name = findViewById(R.id.tv_user_name);
        img_head = findViewById(R.id.img_head);
        findViewById(R.id.img_jieting).setOnClickListener(this);
        findViewById(R.id.img_jujue).setOnClickListener(this);
        tv_user_name.setText(username);
        // The department label is made visible only when a name is present. Otherwise it keeps the
        // visibility set in the layout.
        if (!TextUtils.isEmpty(bumenmc)){
            tvBumenName.setVisibility(View.VISIBLE);
            tvBumenName.setText(bumenmc);
        }
        tvAddress.setText(address);
        // Glide shows the placeholder image while the avatar URL loads.
        Glide.with(this).load(avatarurl).placeholder(R.mipmap.img_user_shibai_bai).into(img_head);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_call_phone;
    }

    //延迟关闭界面
    Handler handler = new Handler();

    private class CallPhoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "type" extra defaults to 2 and just closes the screen. This
            // local type shadows the field, which is why the intent below uses
            // CallPhoneActivity.this.type.
            int type = intent.getIntExtra("type",2);
            // Hides the loading indicator that answering shows, whichever outcome arrives.
            dismiss();
            if(type == 1){
                CallSettingModel data = (CallSettingModel) intent.getSerializableExtra("data");
                String room = intent.getStringExtra("roomid");
                Intent videoIntent= new Intent(CallPhoneActivity.this,VideoCallingActivity.class);
                videoIntent.putExtra("userid", String.valueOf(Constants.userid));
                videoIntent.putExtra("roomid", room);
                videoIntent.putExtra("callid", callid);
                videoIntent.putExtra("type", CallPhoneActivity.this.type);
                videoIntent.putExtra("data",data);
                videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);//设置启动模式
                startActivity(videoIntent);
                finish();
            }else if(type == 2){
                MyApp.istrtc = false;
                finish();
            }
        }
    }

    /**
     * Accepts the call. setPackage keeps the broadcast inside this app. The result comes back
     * later through CallPhoneReceiver.
     */
    public void enterRoom() {
        Intent intent = new Intent("callReceiver");
        intent.putExtra("data", "");
        intent.putExtra("callid", callid);
        intent.putExtra("type", type);
        intent.putExtra("mtype", 1);
        intent.putExtra("tag", "appCall");
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaHelper.release();
        dismiss();
        mVibrator.cancel();
        // The 30 s close is dropped with the screen.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(callPhoneReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_jieting:
                show("正在进入房间...");
                enterRoom();
                break;
            case R.id.img_jujue:
                MyApp.istrtc = false;
                // The reject message carries the department id followed by "_" in its data field,
                // together with mtype 2.
                Intent rejectIntent = new Intent("callReceiver");
                rejectIntent.putExtra("data", Constants.bumenid + "_");
                rejectIntent.putExtra("callid", callid);
                rejectIntent.putExtra("type", type);
                rejectIntent.putExtra("tag", "appCall");
                rejectIntent.putExtra("mtype", 2);
                sendBroadcast(rejectIntent.setPackage(getPackageName()));
                finish();
                break;
        }
    }
}
