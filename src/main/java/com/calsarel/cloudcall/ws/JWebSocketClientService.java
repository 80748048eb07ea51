/*
 * Keeps one WebSocket connection alive inside an Android service and relays its traffic to the
 * rest of the app as package-scoped broadcasts with action com.xch.servicecallback.content, where
 * the type extra is 1 for a message, 2 for a close and 3 for a heartbeat alarm. onCreate sets up
 * the notifications and starts GrayInnerService; each onStartCommand replaces the client, starts a
 * heartbeat and takes a wake lock. The heartbeat compares now with mTime, last refreshed by a
 * type-6 message or by client creation, and reconnects when it lags; refreshPending then makes the
 * next message post EventSaoma("1"). Bound callers reach the instance through
 * JWebSocketClientBinder.
 */
package com.calsarel.cloudcall.ws;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.calsarel.cloudcall.Event.EventSaoma;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.api.BaseUrl;

import java.net.URI;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class JWebSocketClientService extends Service {
    /**
     * Swapped on every start and set to null by closeConnect, so a reference read earlier may
     * point to a closed client.
     */
    public JWebSocketClient client;
    private JWebSocketClientBinder mBinder = new JWebSocketClientBinder();
    private final static long HEART_BEAT_RATE = 20 * 1000;//每隔20秒进行一次对长连接的心跳检测
    PowerManager.WakeLock wakeLock;

    /**
     * Creates and acquires a partial wake lock only on the first call, so repeated starts do not
     * stack acquisitions; onDestroy releases it. A partial lock keeps the CPU running while the
     * screen is off.
     */
    private void acquireWakeLock() {
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * Set by the heartbeat when it detects a stall and cleared by the first message received
     * afterwards, which also posts EventSaoma("1").
     */
    private boolean refreshPending = false;
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind starts a handler chain that increments pos once a second; it runs until
        // onDestroy removes all handler callbacks.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // handler自带方法实现定时器
                pos++;
                mHandler.postDelayed(this, 1000 * 1);
            }
        }, 1000 * 1);

        return mBinder;
    }


    /**
     * Foreground id that GrayInnerService passes to startForeground.
     */
    private static final int GRAY_SERVICE_ID = 1001;
    /**
     * Started from onCreate. It enters the foreground under GRAY_SERVICE_ID with a notification on
     * the channel onCreate made ("12112") and then stops itself at once.
     */
    public static class GrayInnerService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(GRAY_SERVICE_ID, new NotificationCompat.Builder(this, "12112").setSmallIcon(R.mipmap.ic_launcher).build());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
    private Notification notification;
    private NotificationManager manager;
    private NotificationChannel notificationChannel;
    @Override
    public void onCreate() {
        super.onCreate();
        // NotificationChannel exists only from API 26 (O), so older devices build the notification
        // with the plain builder and no channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel= new NotificationChannel("12112","网上122", NotificationManager.IMPORTANCE_HIGH);
            //小红点颜色
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            //是否在桌面icon右上角展示小红点
            notificationChannel.setShowBadge(true);
            //锁屏显示通知
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            //创建通知管理
            manager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);

            notification = new NotificationCompat.Builder(this, "12112")
                    .setContentTitle("网上122")
                    .setContentText("网上122服务")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .build();
        }else{
            notification = new Notification.Builder(this)
                    .setContentTitle("网上122")
                    .setContentText("网上122服务")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .build();
        }
        // Started after the channel is created, so on API 26 and later GrayInnerService's
        // startForeground finds channel 12112 already registered.
        startService(new Intent(this, GrayInnerService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each call closes the previous client, builds a fresh one and posts another heartbeat
        // chain, so repeated starts run several checks side by side.
        closeConnect();
        initSocketClient();
        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);//开启心跳检测
        acquireWakeLock();
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which this method does not read, so
        // the connection is rebuilt.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e("断开ws", "断开ws");
        // The heartbeat (and the bind's counter) is removed before closing, so it cannot see the
        // null client and build a new connection.
        mHandler.removeCallbacksAndMessages(null);
        this.closeConnect();
        // Released once, matching the single acquire in acquireWakeLock.
        if (wakeLock != null) wakeLock.release();
        stopForeground(true);
        super.onDestroy();
    }

    //初始化websocket连接
    private void initSocketClient() {
        // URI.create throws IllegalArgumentException if wsHttp() returns a malformed address.
        URI uri = URI.create(BaseUrl.wsHttp());
        // Starting the clock at creation gives a new client 32 s to deliver its first type-6
        // message before the heartbeat treats it as stalled.
        mTime = System.currentTimeMillis();
        client = new JWebSocketClient(uri) {
            @Override
            public void onMessage(String message) {
                Log.e("JWebSocketClientService", "收到的消息：" + message);
                // A plain substring test: only messages containing that exact text, with no
                // spaces, refresh mTime; every message is still broadcast below.
                if(message.contains("{\"type\":6}")){
                    mTime = System.currentTimeMillis();
                    Log.e("JWebSocketClientService", "收到的消息：time--"+mTime);
                }
                Intent intent = new Intent();
                intent.setAction("com.xch.servicecallback.content");
                intent.putExtra("message", message);
                intent.putExtra("type",1);
                // setPackage limits delivery to this app's own receivers; type 1 marks an ordinary
                // message.
                sendBroadcast(intent.setPackage(getPackageName()));
                // Checked after the broadcast, so the refresh event follows the first message that
                // arrives after a detected stall.
                if(refreshPending){
                    refreshPending = false;
                    Log.e("JWebSocketClientService", "刷新数据 ：");
                    EventBus.getDefault().post(new EventSaoma("1"));
                }
            }

            @Override
            public void onError(Exception ex) {
                super.onError(ex);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                super.onClose(code, reason, remote);
                Log.e("onClose", "reason:" + reason);
                Log.e("onClose", "remote:" + remote);

                Intent intent = new Intent();
                intent.setAction("com.xch.servicecallback.content");
                intent.putExtra("message", "" + remote);
                intent.putExtra("type",2);
                // Type 2 carries remote as the text true or false.
                sendBroadcast(intent.setPackage(getPackageName()));
            }

            @Override
            public void onOpen(ServerHandshake handshakedata) {
                super.onOpen(handshakedata);
                Log.e("mywebsoket", "onConnected");
                // The handshake is the JSON text followed by the single character with code 30,
                // sent as one string once the socket opens.
                String handshakeStr = "{\"protocol\":\"json\",\"version\":1}" + fromCharCode(30);
                JSONObject js = new JSONObject();
                try {
                    js.put("protocol","json");
                    js.put("version",1);
                    sendMsg(handshakeStr);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.e("JWebSocketClientService", "websocket连接成功");
            }
        };
        // connect runs only after the field is assigned, because its thread reads client.
        connect();

    }

    /**
     * Casts the int to a char, so 30 gives a one-character string; code points above 0xFFFF would
     * be cut to their low 16 bits.
     */
    public String fromCharCode(int codePoint) {
        char c = (char) codePoint;
        return ""+c;
    }

    /**
     * connectBlocking waits for the handshake, so it runs on a new thread to keep the calling
     * thread free.
     */
    private void connect() {
        new Thread() {
            @Override
            public void run() {
                try {
                    client.connectBlocking();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 发送消息
     *
     * @param msg
     */
    public void sendMsg(String msg) {
        // Nothing is queued: when client is null or not open the message is dropped, and any
        // exception from send is ignored.
        if (null != client) {
            boolean open = client.isOpen();
            Log.e("JWebSocketClientService", "发送的消息"+open+"：" + msg);
            if (open) {
                try{
                    client.send(msg);
                }catch (Exception e){

                }

            }
        }
    }

    /**
     * 断开连接
     */
    private void closeConnect() {
        // The finally block clears client even if close throws, so after this call the heartbeat
        // and initSocketClient see it as null.
        try {
            if (null != client) {
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client = null;
        }
    }


//    -------------------------------------消息通知--------------------------------------------------------

    /**
     * 检查锁屏状态，如果锁屏先点亮屏幕
     *
     * @param content
     */
    private void checkLockAndShowNotification(String content) {
        //管理锁屏的一个服务
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Only when the keyguard is active and the screen is off does it take a wake-up lock,
        // which turns the screen on, and release it at once.
        if (km.inKeyguardRestrictedInputMode()) {//锁屏
            //获取电源管理器对象
            PowerManager pm = (PowerManager) this.getSystemService(this.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
                wl.acquire(); //点亮屏幕
                wl.release();  //任务结束后释放
            }

        }
    }

    /**
     * 开启重连
     */
    private void reconnectWs() {
        // Removes every queued copy of the heartbeat; when called from the heartbeat itself, that
        // run re-posts itself on return, so exactly one chain remains.
        mHandler.removeCallbacks(heartBeatRunnable);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("JWebSocketClientService", "开启重连");
                    // Reconnects the same client object, unless onDestroy has dropped it. It
                    // blocks until reconnected, hence the separate thread.
                    JWebSocketClient c = client;
                    if (c != null) c.reconnectBlocking();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //    ---------------------------------------------websocket心跳检测------------------------------------------------
    private Handler mHandler = new Handler();
    /**
     * Counter advanced once a second by the chain onBind starts.
     */
    private int pos = 0;
    /**
     * Milliseconds since epoch of the last type-6 message or of the last client creation.
     */
    private long mTime = 0;
    //每隔20秒进行一次对长连接的心跳检测
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("JWebSocketClientService", "心跳包检测websocket连接状态");
            if (client != null) {
                // mTime is refreshed only by initSocketClient or a type-6 message, so after a
                // reconnect this value keeps growing until such a message arrives.
                long elapsed = System.currentTimeMillis() - mTime;
                Log.e("JWebSocketClientService", "心跳type时间差："+elapsed);
                // Threshold 32000 ms: with checks every 20000 ms, a link last refreshed at t is
                // first flagged by a check between t+32 s and t+52 s; for example elapsed 40000
                // gives 8000 > 0 and a reconnect.
                if (elapsed-32000 > 0) {
                    refreshPending = true;
                    Log.e("JWebSocketClientService", "连接已断开 准备重连："+elapsed);
                    Intent intent = new Intent();
                    intent.setAction("com.xch.servicecallback.content");
                    intent.putExtra("message", "client.isClosed()");
                    intent.putExtra("type",3);
                    sendBroadcast(intent.setPackage(getPackageName()));
                    reconnectWs();
                } else {
                    Log.e("JWebSocketClientService", "连接正常 ："+elapsed);
                }
            } else {
                // No client at all, so a new one is built instead of reconnecting.
                Log.e("JWebSocketClientService", "ws实例被重置 ");
                Intent intent = new Intent();
                intent.setAction("com.xch.servicecallback.content");
                intent.putExtra("message", "null");
                intent.putExtra("type",3);
                sendBroadcast(intent.setPackage(getPackageName()));
                client = null;
                //如果客户端已经关闭，我们尝试重新连接
                initSocketClient();
            }
            //每隔一定的时间，对长连接进行一次心跳检测
            mHandler.postDelayed(this, HEART_BEAT_RATE);
        }
    };

    /**
     * Returned from onBind; getService hands bound callers this service instance so they can call
     * sendMsg.
     */
    public class JWebSocketClientBinder extends Binder {
        public JWebSocketClientService getService() {
            return JWebSocketClientService.this;
        }
    }
}
