package com.calsarel.cloudcall.Base;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.SPUtils;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MyApp extends Application {
    private static Context context;
    /**
     * Set once the user has agreed and the third-party SDKs were started.
     */
    public static boolean isinitSDK = false;
    /**
     * True while a call rings or a room is open: the hub then opens no other call screen.
     */
    public static boolean istrtc = false;
    /**
     * The chat room open on screen ("" when none): its messages ring no bell.
     */
    private static String roomid = "";

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        EmojiManager.install(new GoogleEmojiProvider());
        // What LoginActivity stored for the signed-in user, and the switches the settings screens store.
        Constants.isCeshi = SPUtils.getBoolean(Constants.SPisCeshi, false);
        Constants.msglingsheng = SPUtils.getBoolean(Constants.SPmsglingsheng, true);
        Constants.msgZhengdong = SPUtils.getBoolean(Constants.SPmsgZhengdong, true);
        Constants.userid = SPUtils.getLong(Constants.SPuserID, 0);
        Constants.token = SPUtils.getString(Constants.SPtoken, "");
        Constants.name = SPUtils.getString(Constants.SPuserName, "");
        Constants.phone = SPUtils.getLong(Constants.SPPhone, 0);
        Constants.bumenid = SPUtils.getLong(Constants.SPBuMenID, 0);
        Constants.userSig = SPUtils.getString(Constants.SPuserSig, "");
        Constants.photo = SPUtils.getString(Constants.SPphoto, "");
        Constants.bumenmc = SPUtils.getString(Constants.SPbumenmc, "");
        Constants.ismanager = SPUtils.getBoolean(Constants.SPismanager, false);
        // A stored user ticked the login screen's agreement, which the map and the location wait for.
        if (Constants.userid != 0) {
            isinitSDK = true;
            initBaidu();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static void setRoomid(String roomid) {
        MyApp.roomid = roomid;
    }

    public static String getRoomid() {
        return roomid;
    }

    public static void initHuaWei() {
        Log.e("MyApp", "Huawei push is not available");
    }

    public static void initOppo() {
        Log.e("MyApp", "OPPO push is not available");
    }

    public static void initVivo() {
        PushClient.getInstance(context).initialize();
    }

    public static void initXiaomi() {
        MiPushClient.registerPush(context, Constants.xiaomiAppID, Constants.xiaomiAppKey);
    }

    public static void initBugly() {
        Log.e("MyApp", "crash reporting is not available");
    }

    /** The map, and the device's location kept in Constants (the last known at start, then its updates). */
    public static void initBaidu() {
        SDKInitializer.initialize(context);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LocationListener keep = location -> {
            Constants.latitude = location.getLatitude();
            Constants.longitude = location.getLongitude();
        };
        try {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) keep.onLocationChanged(last);
                manager.requestLocationUpdates(provider, 10000, 10, keep, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Log.e("MyApp", "no location permission", e);
        }
    }
}
