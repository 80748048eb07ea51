package com.calsarel.cloudcall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calsarel.cloudcall.Activity.ChatActivity;
import com.calsarel.cloudcall.Activity.LoginActivity;
import com.calsarel.cloudcall.Activity.MainActivity;
import com.calsarel.cloudcall.Base.MyApp;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.Model.MsglistModel;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.calsarel.cloudcall.utils.SPUtils;
import com.calsarel.cloudcall.ws.JWebSocketClientService;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zhy.http.okhttp.OkHttpUtils;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.BackendServer;

/** Test helpers: the server replacement in-process, the app pointed at it, waiting, signing in, users of one process, requests, screens. */
final class TestServer {
    private TestServer() {
    }

    /** Starts the server replacement on free loopback ports and sets the app's test mode to it. */
    static BackendServer start() throws Exception {
        BackendServer server = BackendServer.start(0);
        SPUtils.putBoolean(Constants.SPisCeshi, true);
        SPUtils.putString(Constants.SPceshiurl, server.httpUrl());
        SPUtils.putString(Constants.SPceshiurlimg, server.httpUrl());
        SPUtils.putString(Constants.SPceshiwsurl, server.wsUrl());
        // The device has already exempted the app from battery optimization: the login screen asks nothing.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(RuntimeEnvironment.getApplication().getPackageName(), true);
        // A new process has a new EventBus. The old one would keep the screens of earlier tests as subscribers, and
        // if a test ended before an answer's event reached the main thread, its main-thread delivery would wait for
        // a message the looper's reset dropped, and never deliver again.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        restart();
        return server;
    }

    /** Runs the app's start again, as a restarted process does. */
    static void restart() {
        ((MyApp) RuntimeEnvironment.getApplication()).onCreate();
    }

    /** Creates the hub service and hands it to bindService, as the system would: Robolectric runs no services itself. */
    static JWebSocketClientService hubService() {
        JWebSocketClientService service = Robolectric.buildService(JWebSocketClientService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), JWebSocketClientService.class), service.onBind(null));
        return service;
    }

    /** Lets the main looper run (answers arrive there) until the condition holds, for up to 30 s. */
    static void waitFor(BooleanSupplier condition) {
        for (int tries = 0; tries < 1500; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Whether every request the app made has been answered and the answer handled (an answer is handed to the main looper before its call ends). */
    static boolean settled() {
        return OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** Waits until a chat screen has its room and first page of history (a later page clears what was sent). */
    static void waitForHistory() {
        waitFor(() -> settled() && !MyApp.getRoomid().isEmpty());
    }

    /** The signed-in user's one-to-one chat with the other user, once its first page of history has come. */
    static ActivityController<ChatActivity> chatWith(long other, String name) throws Exception {
        MyApp.setRoomid(""); // no chat open: a screen that an earlier test left open keeps it
        ActivityController<ChatActivity> chat = open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("userid", (int) other).putExtra("type", 1).putExtra("toUserName", name));
        waitForHistory();
        return chat;
    }

    /** Waits until the screen starts another and returns its intent. */
    static Intent started(Activity screen) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the screen that an intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    /** The screen's list (mRecyclerView), measured and laid out on a tall screen so that all its rows are bound. */
    static RecyclerView list(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.mRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Opens the login screen, agrees, asks for a code and signs in with the given code (null: the one sent). */
    static LoginActivity login(BackendServer server, String phone, String code) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvYes).performClick();
        ((CheckBox) login.findViewById(R.id.scb)).setChecked(true);
        ((EditText) login.findViewById(R.id.ed_Phone)).setText(phone);
        String before = server.lastCode(phone);
        login.findViewById(R.id.tvSend).performClick();
        waitFor(() -> server.lastCode(phone) != null && !server.lastCode(phone).equals(before));
        ((EditText) login.findViewById(R.id.ed_VCode)).setText(code == null ? server.lastCode(phone) : code);
        login.findViewById(R.id.tvLogin).performClick();
        return login;
    }

    /** Signs in through the login screen and waits for the main screen to open (an earlier screen's starts are passed over). */
    static void signIn(BackendServer server, String phone) {
        LoginActivity login = login(server, phone, null);
        waitFor(() -> {
            Intent next = shadowOf(login).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(MainActivity.class.getName());
        });
    }

    /** A signed-in user: what the app keeps of them in Constants. */
    static final class Who {
        final long id;
        final String token, name;

        Who(String name) {
            id = Constants.userid;
            token = Constants.token;
            this.name = name;
        }
    }

    /** The app acts as this user from here (another phone, in this one process). */
    static void as(Who who) {
        Constants.userid = who.id;
        Constants.token = who.token;
        Constants.name = who.name;
    }

    /** The body the url answers a plain GET with. */
    static byte[] get(String url) throws Exception {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().bytes();
        }
    }

    /** Posts the parameters as JSON to the url as the signed-in user, as the app's JSON requests do; returns the answer. */
    static String post(String url, Map<String, ?> params) throws Exception {
        KeyModel k = HttpUtils.get();
        Map<String, Object> body = new HashMap<>(params);
        body.put("userid", "" + Constants.userid);
        body.put("key", k.getKey());
        body.put("stamp", k.getTime());
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url)
                .post(RequestBody.create(new Gson().toJson(body), MediaType.get("application/json"))).build()).execute()) {
            return r.body().string();
        }
    }

    /** Points the app's requests at a closed port, or back at the server. */
    static void down(BackendServer server, boolean down) {
        SPUtils.putString(Constants.SPceshiurl, down ? "http://127.0.0.1:1" : server.httpUrl());
    }

    /** Posts to a department endpoint (json: its own parameters) as the signed-in user of their department. */
    static String postToDepartment(BackendServer server, String path, String json) throws Exception {
        Map<String, Object> params = new HashMap<>(JsonParser.parseString(json).getAsJsonObject().asMap());
        params.put("bumenid", Constants.bumenid);
        return post(server.httpUrl() + path, params);
    }

    /** Signs in as the phone's user and names them. */
    static Who user(BackendServer server, String phone, String name) throws Exception {
        signIn(server, phone);
        post(BaseUrl.AppUpdateName(), Map.of("newname", Constants.name = name));
        return new Who(name);
    }

    /** from sends a text into the room (as the chat screen's request does); the app is back's again after. */
    static void say(Who from, Who back, String roomid, String text) throws Exception {
        as(from);
        MsglistModel m = new MsglistModel();
        m.setRoomid(roomid);
        m.setType(1);
        m.setContent(text);
        post(BaseUrl.SendChatMessage(), Map.of("chatmessage", JsonParser.parseString(m.toString())));
        as(back);
    }

    /** The main screen of the signed-in user, bound to a hub service that is not started (see LoginTest). */
    static MainActivity main() {
        hubService();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The main screen's tab with this title, or null. */
    static View tab(MainActivity main, String title) {
        ViewGroup tabs = main.findViewById(R.id.linTab);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals(title)) return tabs.getChildAt(i);
        }
        return null;
    }

    /** The shown row whose view with this id shows the text, or null. */
    static View row(RecyclerView rv, int id, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View t = rv.getChildAt(i).findViewById(id);
            if (t != null && ((TextView) t).getText().toString().equals(text)) return rv.getChildAt(i);
        }
        return null;
    }

    /** Waits for the shown row whose view with this id shows the text. */
    static View waitForRow(RecyclerView rv, int id, String text) {
        View[] row = new View[1];
        waitFor(() -> (row[0] = row(rv, id, text)) != null);
        return row[0];
    }

    /** Clicks the view with this id in the screen's list's row at the position. */
    static void click(Activity screen, int position, int id) {
        list(screen).findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    /** The popup last laid over the screen. */
    static View popup(Activity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }
}
