package com.calsarel.cloudcall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calsarel.cloudcall.Activity.LoginActivity;
import com.calsarel.cloudcall.Activity.MainActivity;
import com.calsarel.cloudcall.Base.MyApp;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.SPUtils;
import com.calsarel.cloudcall.ws.JWebSocketClientService;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/** Test helpers: the server replacement in-process, the app pointed at it, waiting, signing in. */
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
}
