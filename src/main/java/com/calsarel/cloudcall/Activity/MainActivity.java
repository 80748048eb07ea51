/*
 * Hosts the bottom tabs and relays between the screens and the hub socket. It starts and binds
 * JWebSocketClientService, takes the service's frames from the hubReceiver broadcast and writes
 * frames through send(). Incoming text is split into frames; a bare {} triggers AppLogin with the
 * user id and token, and invocation frames are routed by target to the call screens' broadcasts,
 * EventBus chat events or the message and contact fragments. Call screens talk back through
 * callReceiver, whose extras become the hub arguments. Until the service is bound, send() drops
 * frames.
 */
package com.calsarel.cloudcall.Activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.calsarel.cloudcall.Activity.Department.CollaborativeDepartmentManagementActivity;
import com.calsarel.cloudcall.Activity.Department.DepartmentManagementMainActivity;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Base.MyApp;
import com.calsarel.cloudcall.Event.ChatMsgEvent;
import com.calsarel.cloudcall.Event.Event;
import com.calsarel.cloudcall.Fragment.HomeFragment;
import com.calsarel.cloudcall.Fragment.SettingFragment;
import com.calsarel.cloudcall.Model.AppInviteResultModel;
import com.calsarel.cloudcall.Model.CallSettingModel;
import com.calsarel.cloudcall.Model.MsglistModel;
import com.calsarel.cloudcall.Model.NotifyUploadRoomPicModel;
import com.calsarel.cloudcall.Model.RoomMsgModel;
import com.calsarel.cloudcall.Model.SetRoomModel;
import com.calsarel.cloudcall.Event.EventSaoma;
import com.calsarel.cloudcall.Fragment.ContactFragment;
import com.calsarel.cloudcall.Fragment.RecordFragment;
import com.calsarel.cloudcall.Model.ContactListModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.SPUtils;
import com.calsarel.cloudcall.utils.UIUtils;
import com.calsarel.cloudcall.utils.Xpopu.CustomBubbleAttachPopup;
import com.calsarel.cloudcall.ws.JWebSocketClientService;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The main screen: a bottom tab bar over a fragment container. It keeps the hub connection
 * (JWebSocketClientService) and signs the user in on it after each handshake answer.
 */
public class MainActivity extends BaseActivity {
    /**
     * Every hub frame ends with the record separator U+001E, both on the way out and when
     * splitting what arrives, since one broadcast may carry several frames.
     */
    private static final String END = "\u001e";
    private JWebSocketClientService wsService;
    /**
     * Records whether bindService succeeded, so the connection is unbound only once and only for a
     * real binding; stopWS and onDestroy both check it.
     */
    private boolean bound;
    private LinearLayout linTab;
    private ImageView imgUserHead;
    private final List<Fragment> tabs = new ArrayList<>();
    private ContactFragment contactFragment;
    private HomeFragment homeFragment;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Before this runs, and after a disconnect, wsService is null and send() discards
            // every frame.
            wsService = ((JWebSocketClientService.JWebSocketClientBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            wsService = null;
        }
    };

    private final BroadcastReceiver hubReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only type 1 broadcasts carry hub text; any other type is ignored here.
            if (intent.getIntExtra("type", 0) != 1) return;
            for (String frame : intent.getStringExtra("message").split(END)) {
                // A frame that is just {} is taken as the handshake answer, and AppLogin [userid,
                // token] goes out each time one arrives, so a reconnect signs in again.
                if (frame.trim().equals("{}")) {
                    send("AppLogin", new JSONArray().put(Constants.userid).put(Constants.token));
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(frame);
                    // Only invocation frames (type 1) are routed, with just their first argument
                    // object; a frame that is not JSON is logged and the rest of the batch is
                    // still handled.
                    if (json.optInt("type") == 1) {
                        route(json.getString("target"), json.getJSONArray("arguments").optJSONObject(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /** Turns the call screens' callReceiver broadcasts into hub frames, the extras in the order the screens put them. */
    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            String tag = i.getStringExtra("tag");
            JSONArray args = new JSONArray();
            try {
                // The tag selects the argument layout; a tag not listed here still reaches send(),
                // with an empty arguments array.
                switch (tag) {
                    case "appCall":
                        args.put(i.getStringExtra("data")).put(i.getIntExtra("callid", 0)).put(i.getIntExtra("type", 0))
                                .put(i.getIntExtra("mtype", 0));
                        break;
                    case "AppInvite":
                        args.put(i.getIntExtra("userid", 0)).put(i.getStringExtra("name")).put(i.getStringExtra("bumenid"))
                                .put(i.getStringExtra("bumenmc")).put(i.getStringExtra("roomid")).put(i.getIntExtra("targetuserid", 0))
                                .put(i.getIntExtra("targetbumenid", 0)).put(i.getStringExtra("description"));
                        break;
                    case "SendRoomMessage":
                        // The target extra must hold JSON array text; if it does not parse, the
                        // catch below returns and nothing is sent.
                        args.put(i.getStringExtra("roomid")).put(i.getIntExtra("sender", 0)).put(i.getStringExtra("name"))
                                .put(i.getStringExtra("msg")).put(new JSONArray(i.getStringExtra("target")));
                        break;
                    case "AppExitRoom":
                        args.put(i.getStringExtra("roomid"));
                        break;
                    case "SetRoom":
                        args.put(i.getStringExtra("roomid")).put(i.getStringExtra("type")).put(i.getIntExtra("value", 0))
                                .put(new JSONArray(i.getStringExtra("target")));
                        break;
                }
            } catch (JSONException e) {
                // A bad target array aborts only this broadcast; no frame goes out for it.
                e.printStackTrace();
                return;
            }
            send(tag, args);
        }
    };

    /** Hands a message of the hub on to the screens that wait for it. */
    private void route(String target, JSONObject data) {
        Gson gson = new Gson();
        switch (target) {
            case "ReceiveCall":
                // While MyApp.istrtc is set, a call or room is already active, so an incoming call
                // opens no second call screen.
                if (!MyApp.istrtc) {
                    Intent call = new Intent(this, CallPhoneActivity.class);
                    call.putExtra("callid", data.optInt("callid"));
                    call.putExtra("type", data.optInt("type"));
                    for (String key : new String[]{"username", "address", "avatarurl", "bumenmc"}) {
                        call.putExtra(key, data.optString(key));
                    }
                    call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(call);
                }
                break;
            case "CancelCall":
                // CancelCall only tells the ringing screen, as type 2 on callPhoneReceiver;
                // setPackage keeps the broadcast inside this app.
                sendBroadcast(new Intent(Constants.callPhoneReceiver).setPackage(getPackageName()).putExtra("type", 2));
                break;
            case "EnterRoom":
                CallSettingModel room = gson.fromJson(data.toString(), CallSettingModel.class);
                // EnterRoom is handed on twice: to the ringing screen as type 1 with the parsed
                // room and its id, and to the room screen through toRoom.
                sendBroadcast(new Intent(Constants.callPhoneReceiver).setPackage(getPackageName()).putExtra("type", 1).putExtra("data", room)
                        .putExtra("roomid", room.getRoomid()));
                toRoom(target, room);
                break;
            case "AppInviteResult":
                toRoom(target, gson.fromJson(data.toString(), AppInviteResultModel.class));
                break;
            case "ReceiveRoomMessage":
                toRoom(target, gson.fromJson(data.toString(), RoomMsgModel.class));
                break;
            case "SetRoom":
                toRoom(target, gson.fromJson(data.toString(), SetRoomModel.class));
                break;
            case "NotifyUploadRoomPic":
                toRoom(target, gson.fromJson(data.toString(), NotifyUploadRoomPicModel.class));
                break;
            case "ReceiveChatMessage":
                MsglistModel msg = gson.fromJson(data.toString(), MsglistModel.class);
                // The message goes to open chat screens as a one-item ChatMsgEvent, and then the
                // message list reloads; the bell sounds only when the message's room is not the
                // one open in MyApp.
                EventBus.getDefault().post(new ChatMsgEvent(Collections.singletonList(msg)));
                homeFragment.getData();
                if (!msg.getRoomid().equals(MyApp.getRoomid())) ring();
                break;
            case "KickGroupChat":
                // Kick and rename events are posted only when the affected room is the open one,
                // while the message list reloads either way; DisGroupChat is posted for any room.
                if (data.optString("roomid").equals(MyApp.getRoomid())) EventBus.getDefault().post(new ChatMsgEvent(1, data.optLong("uid")));
                homeFragment.getData();
                break;
            case "DisGroupChat":
                EventBus.getDefault().post(new ChatMsgEvent(2, data.optString("roomid")));
                homeFragment.getData();
                break;
            case "RenameGroupChat":
                if (data.optString("roomid").equals(MyApp.getRoomid())) EventBus.getDefault().post(new ChatMsgEvent(3, data.optString("title"), "", 0, 0));
                homeFragment.getData();
                break;
            case "ApplayContact":
                // Contact changes go straight to the contacts fragment: a request refetches the
                // new-friend list, an added contact is parsed and appended, and a deletion removes
                // by user id.
                contactFragment.getNewFriend();
                break;
            case "AddContact":
                contactFragment.AddmData(new Gson().fromJson(data.toString(), ContactListModel.DataBean.Data.class));
                break;
            case "DelContact":
                contactFragment.removeItem(data.optInt("userid"));
                break;
            default:
                Log.e("MainActivity", "hub message not handled: " + target);
        }
    }

    /** A chat message of a room not open on screen: the notification sound and a vibration, as the settings say. */
    private void ring() {
        if (Constants.msglingsheng) {
            // MediaPlayer.create returns null when the sound cannot be prepared, hence the check;
            // each player releases itself on completion, so overlapping messages each get their
            // own player.
            MediaPlayer player = MediaPlayer.create(this, Settings.System.DEFAULT_NOTIFICATION_URI);
            if (player != null) {
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            }
        }
        // The vibration of 300 ms is decided by its own switch, apart from the sound.
        if (Constants.msgZhengdong) ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300);
    }

    /** Hands a room message on to the open room screen: setCallVideoReceiver with type = the hub's target. */
    private void toRoom(String type, Serializable data) {
        // The room screen tells messages apart by the type extra, which is the hub target name
        // such as "ReceiveRoomMessage", with the parsed model as data.
        sendBroadcast(new Intent(Constants.setCallVideoReceiver).setPackage(getPackageName()).putExtra("type", type).putExtra("data", data));
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        linTab = findViewById(R.id.linTab);
        imgUserHead = findViewById(R.id.imgUserHead);
        imgUserHead.setOnClickListener(v -> startActivity(new Intent(this, UserInfoActivity.class)));
        homeFragment = HomeFragment.getInstance();
        addTab("消息", homeFragment);
        contactFragment = ContactFragment.getInstance();
        addTab("通讯录", contactFragment);
        addTab("记录", RecordFragment.getInstance());
        // The management tab exists only for managers, so later tabs shift by one: 我的 is index 3
        // for others and 4 for managers, which is why code looks tabs up with indexOf.
        if (Constants.ismanager) addTab("管理", DepartmentManagementMainActivity.getInstance());
        addTab("我的", SettingFragment.getInstance());
        findViewById(R.id.tvPlus).setOnClickListener(v ->
                new XPopup.Builder(this).atView(v).asCustom(new CustomBubbleAttachPopup(this)).show());
        // EventBus and both receivers are registered here and released in onDestroy; the two
        // places must stay in step.
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter("com.xch.servicecallback.content");
        IntentFilter calls = new IntentFilter(Constants.callReceiver);
        // On Android 13 and later the receivers are registered as not exported; earlier versions
        // have no such flag, so senders must hold Constants.receiverPermission instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(hubReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(callReceiver, calls, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(hubReceiver, filter, Constants.receiverPermission, null);
            registerReceiver(callReceiver, calls, Constants.receiverPermission, null);
        }
        Intent ws = new Intent(this, JWebSocketClientService.class);
        // The service is both started and bound, so unbinding alone does not stop it; stopWS stops
        // it as well.
        startService(ws);
        bound = bindService(ws, connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The avatar reloads on every resume, so a changed Constants.photo shows on return; the
        // placeholder shows while the image loads.
        Glide.with(this).load(BaseUrl.Head_Img() + Constants.photo).placeholder(R.mipmap.img_shibai_user_head).into(imgUserHead);
    }

    /** Adds a tab to the bottom bar; the first one added is shown first. */
    private void addTab(String title, Fragment fragment) {
        TextView tab = new TextView(this);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        linTab.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // Each fragment is added hidden and committed at once, so selectTab can show it right
        // away; all tabs stay alive, and switching only toggles their visibility.
        getSupportFragmentManager().beginTransaction().add(R.id.mFrameLayout, fragment).hide(fragment).commitNow();
        tabs.add(fragment);
        // The index is looked up at click time; it matches the tab view's child position because
        // both lists grow together.
        tab.setOnClickListener(v -> selectTab(tabs.indexOf(fragment)));
        if (tabs.size() == 1) selectTab(0);
    }

    private void selectTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            ((TextView) linTab.getChildAt(i)).setTextColor(getResources().getColor(i == index ? R.color.AppBack : R.color.gray));
            if (i == index) transaction.show(tabs.get(i));
            else transaction.hide(tabs.get(i));
        }
        transaction.commitNow();
    }

    /** Shows the tab holding a fragment of this class, if there is one. */
    public void showTab(Class<? extends Fragment> type) {
        for (int i = 0; i < tabs.size(); i++) {
            // Every matching fragment is selected in turn, so with several fragments of one class
            // the last one ends up shown.
            if (type.isInstance(tabs.get(i))) selectTab(i);
        }
    }

    /** Sends one frame to the hub: {"type":1,"target":target,"arguments":arguments}. */
    private void send(String target, JSONArray arguments) {
        if (wsService == null) return;
        try {
            JSONObject frame = new JSONObject().put("type", 1).put("target", target).put("arguments", arguments);
            // For example, send("AppExitRoom", ["r1"]) writes
            // {"type":1,"target":"AppExitRoom","arguments":["r1"]} followed by U+001E.
            wsService.sendMsg(frame + END);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        UIUtils.showToast(event.getMessgae());
    }

    /** Scans: "1" refreshes the contacts; a user's code opens that user's profile to add them; a department's code asks it to collaborate. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSaoma(EventSaoma event) {
        // The exact text "1" is a refresh signal and is tested before the prefixes; any other text
        // without either prefix is ignored.
        if (event.getText().equals("1")) {
            contactFragment.refreshData();
        } else if (event.getText().startsWith(Constants.userCode)) {
            AddContactsActivity.openProfile(this, event.getText().substring(Constants.userCode.length()));
        } else if (event.getText().startsWith(Constants.BumenCode)) {
            CollaborativeDepartmentManagementActivity.applyCooperation(this, event.getText().substring(Constants.BumenCode.length()));
        }
    }

    /** Shows the number of new contact requests on the contacts tab. */
    public void setmTabNum(int num) {
        // The contacts tab is found through its fragment's index, so this works with or without
        // the management tab.
        TextView tab = (TextView) linTab.getChildAt(tabs.indexOf(contactFragment));
        tab.setText(num > 0 ? "通讯录(" + num + ")" : "通讯录");
    }

    public void stopWS() {
        // The service is unbound before it is stopped, because a service that is still bound does
        // not stop while the binding is held.
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        wsService = null;
        stopService(new Intent(this, JWebSocketClientService.class));
    }

    /** Forgets the signed-in user and opens the login screen. */
    public void startLogin() {
        // Both the values in Constants and their stored copies are cleared, so on the next launch
        // MyApp.onCreate finds no user and starts no SDKs.
        Constants.userid = 0;
        Constants.token = "";
        Constants.name = "";
        Constants.phone = 0;
        Constants.bumenid = 0;
        Constants.bumenmc = "";
        Constants.photo = "";
        Constants.userSig = "";
        Constants.ismanager = false;
        for (String key : new String[]{Constants.SPuserID, Constants.SPtoken, Constants.SPuserName, Constants.SPPhone,
                Constants.SPBuMenID, Constants.SPbumenmc, Constants.SPphoto, Constants.SPuserSig, Constants.SPismanager}) {
            SPUtils.remove(key);
        }
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here keeps the receivers from outliving the activity; bound guards the
        // unbind because stopWS may already have done it.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(hubReceiver);
        unregisterReceiver(callReceiver);
        if (bound) unbindService(connection);
        super.onDestroy();
    }
}
