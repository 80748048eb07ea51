package com.calsarel.cloudcall.Activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calsarel.cloudcall.Activity.Department.DepartmentManagementMainActivity;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Event.Event;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.SPUtils;
import com.calsarel.cloudcall.utils.UIUtils;
import com.calsarel.cloudcall.ws.JWebSocketClientService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a bottom tab bar over a fragment container. It keeps the hub connection
 * (JWebSocketClientService) and signs the user in on it after each handshake answer.
 */
public class MainActivity extends BaseActivity {
    private static final String END = "\u001e";
    private JWebSocketClientService wsService;
    private boolean bound;
    private LinearLayout linTab;
    private final List<Fragment> tabs = new ArrayList<>();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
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
            if (intent.getIntExtra("type", 0) != 1) return;
            for (String frame : intent.getStringExtra("message").split(END)) {
                if (frame.trim().equals("{}")) {
                    send("AppLogin", new JSONArray().put(Constants.userid).put(Constants.token));
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(frame);
                    if (json.optInt("type") == 1) {
                        route(json.getString("target"), json.getJSONArray("arguments").optJSONObject(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /** Hands a message of the hub on to the screens that wait for it. */
    private void route(String target, JSONObject data) {
        switch (target) {
            default:
                Log.e("MainActivity", "hub message not handled: " + target);
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        linTab = findViewById(R.id.linTab);
        if (Constants.ismanager) addTab("管理", DepartmentManagementMainActivity.getInstance());
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter("com.xch.servicecallback.content");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(hubReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(hubReceiver, filter);
        }
        Intent ws = new Intent(this, JWebSocketClientService.class);
        startService(ws);
        bound = bindService(ws, connection, BIND_AUTO_CREATE);
    }

    /** Adds a tab to the bottom bar; the first one added is shown first. */
    private void addTab(String title, Fragment fragment) {
        TextView tab = new TextView(this);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        linTab.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        getSupportFragmentManager().beginTransaction().add(R.id.mFrameLayout, fragment).hide(fragment).commitNow();
        tabs.add(fragment);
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
            if (type.isInstance(tabs.get(i))) selectTab(i);
        }
    }

    /** Sends one frame to the hub: {"type":1,"target":target,"arguments":arguments}. */
    private void send(String target, JSONArray arguments) {
        if (wsService == null) return;
        try {
            JSONObject frame = new JSONObject().put("type", 1).put("target", target).put("arguments", arguments);
            wsService.sendMsg(frame + END);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        UIUtils.showToast(event.getMessgae());
    }

    public void stopWS() {
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        wsService = null;
        stopService(new Intent(this, JWebSocketClientService.class));
    }

    /** Forgets the signed-in user and opens the login screen. */
    public void startLogin() {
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
        EventBus.getDefault().unregister(this);
        unregisterReceiver(hubReceiver);
        if (bound) unbindService(connection);
        super.onDestroy();
    }
}
