/*
 * Robolectric tests that drive the SMS sign-in screen and the main screen against a stub backend
 * that is started fresh for each test. Each test signs in, restarts the app or polls through
 * TestServer helpers, then checks the static Constants fields and the values SPUtils keeps in
 * preferences. Server replies arrive asynchronously, so checks that depend on them wait with
 * TestServer.waitFor, while checks the screen makes locally are asserted at once. The last test
 * ties the main screen to the hub service: it checks that the main screen starts the service, runs
 * the service's start command by hand and waits until the stub server counts the user as online.
 */
package com.calsarel.cloudcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.calsarel.cloudcall.Activity.LoginActivity;
import com.calsarel.cloudcall.Activity.MainActivity;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.SPUtils;
import com.calsarel.cloudcall.ws.JWebSocketClient;
import com.calsarel.cloudcall.ws.JWebSocketClientService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stubserver.BackendServer;

/** Signing in with an SMS code, and the main screen's hub connection. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Replaced in setUp and stopped in tearDown, so no calls, codes or users pass from one test to
     * the next.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Casts the latest dialog, so this throws if that dialog is of another kind, and throws on
     * null if no dialog has been shown yet.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((SweetAlertDialog) dialog).getContentText();
    }

    @Test
    public void newUserIsNamedByPhoneAndReturnsAsTheSameUser() {
        // The first sign-in with a new number creates the user, whose name defaults to the phone
        // number and whose id is kept both in Constants and in the preferences.
        TestServer.signIn(server, "13900000001");
        assertEquals("13900000001", Constants.name);
        long userid = Constants.userid;
        assertTrue(userid > 0);
        assertEquals(userid, SPUtils.getLong(Constants.SPuserID, 0));
        assertEquals("13900000001", SPUtils.getString(Constants.SPuserName, ""));

        // Clearing the in-memory id makes the second sign-in prove that the server hands back the
        // existing id rather than the test reading the old value.
        Constants.userid = 0;
        TestServer.signIn(server, "13900000001");
        assertEquals(userid, Constants.userid);
        assertEquals("13900000001", Constants.name);
    }

    @Test
    public void wrongCodeShowsTheServersError() {
        LoginActivity login = TestServer.login(server, "13900000002", "12345");
        // The type check comes first because dialogText would throw while another kind of dialog
        // is still the latest one.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && "验证码错误".equals(dialogText()));
        // No started activity means the rejected code kept the user on the sign-in screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void phoneConsentAndResendAreChecked() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.ed_Phone);
        // A five-digit number is refused on the screen before any request, so the dialog can be
        // read without waiting.
        phone.setText("12345");
        login.findViewById(R.id.tvSend).performClick();
        assertEquals("请输入正确手机号", dialogText());

        login.findViewById(R.id.tvLogin).performClick();
        assertEquals("请先同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());

        phone.setText("13900000003");
        login.findViewById(R.id.tvSend).performClick();
        // A second tap while the countdown text is shown is refused with a dialog instead of
        // asking the server again.
        TestServer.waitFor(() -> server.lastCode("13900000003") != null);
        assertTrue(((TextView) login.findViewById(R.id.tvSend)).getText().toString().startsWith("重新发送"));
        login.findViewById(R.id.tvSend).performClick();
        assertEquals("请稍后再试", dialogText());
    }

    @Test
    public void restartedAppOpensMainScreenAndJoinsTheHub() throws Exception {
        TestServer.signIn(server, "13900000004");
        long userid = Constants.userid;
        // Clearing the id before the restart means reaching MainActivity after the splash can only
        // come from the saved sign-in.
        Constants.userid = 0;
        TestServer.restart();
        assertEquals(MainActivity.class, StartTest.afterSplash());

        // Robolectric runs no services by itself: the test creates the hub service and hands it to bindService.
        JWebSocketClientService service = TestServer.hubService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(main).getAllStartedServices().stream().anyMatch(
                i -> i.getComponent().getClassName().equals(JWebSocketClientService.class.getName())));
        // Start ids 1 and then 2 play the first start and a later second start of the same
        // service.
        service.onStartCommand(null, 0, 1);
        TestServer.waitFor(() -> server.isOnline(userid));

        // the service's inner one enters the foreground with a notification on a channel that exists
        JWebSocketClientService.GrayInnerService gray = Robolectric.buildService(JWebSocketClientService.GrayInnerService.class).create().startCommand(0, 1).get();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotificationChannel returns null for an id that was never created, so this fails if
        // the foreground notification names a channel that does not exist.
        assertNotNull(notifications.getNotificationChannel(shadowOf(gray).getLastForegroundNotification().getChannelId()));
        // started again (a new main screen starts it): the first connection is closed
        JWebSocketClient first = service.client;
        service.onStartCommand(null, 0, 2);
        TestServer.waitFor(first::isClosed);
        TestServer.waitFor(() -> server.isOnline(userid));
    }
}
