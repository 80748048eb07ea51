/*
 * Robolectric tests for the settings tab and the profile screens, each run against a fresh stub
 * backend. The helpers sign in and build MainActivity, follow the intent a tap starts into the
 * next screen with open, and read or fill views by id. Each change made through the UI is then
 * checked in Constants, in the SPUtils preferences and again after TestServer.restart or after a
 * second sign-in with Constants.userid cleared, which proves that stored state or the server kept
 * it. Checks that depend on server replies poll with TestServer.waitFor; checks the screen makes
 * by itself are asserted directly.
 */
package com.calsarel.cloudcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.calsarel.cloudcall.Activity.LoginActivity;
import com.calsarel.cloudcall.Activity.MainActivity;
import com.calsarel.cloudcall.Activity.SettingNewPhonrActivity;
import com.calsarel.cloudcall.Activity.SettingsActivity;
import com.calsarel.cloudcall.Activity.UserInfoActivity;
import com.calsarel.cloudcall.Activity.ValidationPhoneActivity;
import com.calsarel.cloudcall.Activity.ViewQrCodeActivity;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.SPUtils;
import com.calsarel.cloudcall.ws.JWebSocketClientService;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.king.zxing.util.CodeUtils;
import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stubserver.BackendServer;

/** The settings tab and the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private BackendServer server;
    /**
     * Set by main; only the log-out test drives it further, calling onStartCommand and onDestroy
     * by hand.
     */
    private JWebSocketClientService service;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so phone numbers, codes and uploaded photos never carry over.
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in and opens the main screen. Robolectric runs no services by itself: the test creates the hub
     * service and hands it to bindService. */
    private MainActivity main(String phone) {
        TestServer.signIn(server, phone);
        service = TestServer.hubService();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The intent is checked to target the expected screen before that screen is built, so a tap
     * that opens the wrong screen fails here instead of later on a missing view.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Throws if the latest dialog is not a SweetAlertDialog, or if none has been shown.
     */
    private static String dialogText() {
        return ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText();
    }

    /** Opens the rename popup with the row, types the name and confirms. */
    private static void rename(Activity screen, int row, String name) {
        // The popup's input and confirm views are found through the same screen, so the popup must
        // already be showing when the row's click returns.
        screen.findViewById(row).performClick();
        type(screen, R.id.et_input, name);
        screen.findViewById(R.id.tv_confirm).performClick();
    }

    /** Asks for a code with the send button and waits until the server has sent a new one. */
    private String sendCode(Activity screen, int button, String phone) {
        // The previous code is read first so the wait ends only on a new one; with no earlier
        // code, before is null and the first code ends it. For example, after the direct change
        // has already sent a code to a number, the check screen's send for that number waits until
        // the server holds a different code.
        String before = server.lastCode(phone);
        screen.findViewById(button).performClick();
        TestServer.waitFor(() -> server.lastCode(phone) != null && !server.lastCode(phone).equals(before));
        return server.lastCode(phone);
    }

    @Test
    public void renameFromTheTabAndTheProfileSurvivesARestart() {
        MainActivity main = main("13900000041");
        // Seventeen characters is one over the limit of 16; the shown name stays the phone number,
        // so the long name was refused on the screen and never stored.
        rename(main, R.id.linuserName, "一二三四五六七八九十一二三四五六七");
        assertEquals("您最多可以输入16个字，当前输入了17个字", dialogText());
        assertEquals("13900000041", text(main, R.id.tvUserName));

        // A valid name is saved through the server, so the label changes only after the reply.
        rename(main, R.id.linuserName, "张三");
        TestServer.waitFor(() -> text(main, R.id.tvUserName).equals("张三"));

        main.findViewById(R.id.imgUserHead).performClick();
        UserInfoActivity info = open(UserInfoActivity.class, TestServer.started(main));
        assertEquals("张三", text(info, R.id.tvUserName));
        rename(info, R.id.linUserName, "李四");
        TestServer.waitFor(() -> text(info, R.id.tvUserName).equals("李四"));

        // Clearing the in-memory name before the restart means the name shown afterwards comes
        // from stored state; the later sign-in with the id cleared checks that the server kept the
        // latest name too.
        Constants.name = "";
        TestServer.restart();
        assertEquals("李四", text(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.tvUserName));
        Constants.userid = 0;
        TestServer.signIn(server, "13900000041");
        assertEquals("李四", Constants.name);
    }

    /** Picks an image of one colour through the picker stand-in: the system picker answers with its file. */
    private static void pick(Activity screen, int color) throws Exception {
        // The screen first opens the image selector, which in turn asks the system for content;
        // the test answers that request with a 200 by 200 PNG in one colour written to the cache
        // directory, and then passes the selector's result back to the screen that asked.
        Intent selector = TestServer.started(screen);
        ImageSelectorActivity picker = open(ImageSelectorActivity.class, selector);
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            picture.eraseColor(color);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The selector must finish on its own once it has the file, or its result intent would not
        // be ready for the asking screen.
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(selector, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** Whether the view shows a picture of about this colour (the placeholder is grey). */
    private static boolean shows(ImageView view, int color) {
        // Any drawable other than these two kinds counts as not showing a picture.
        Drawable d = view.getDrawable();
        Bitmap b = d instanceof RoundedDrawable ? ((RoundedDrawable) d).getSourceBitmap()
                : d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        if (b == null) return false;
        // Only the centre pixel is sampled, and it matches if the summed per-channel difference is
        // under 30. For red (255, 0, 0), a pixel of (250, 3, 2) gives 5 + 3 + 2 = 10 and matches,
        // while any grey with all three channels at g gives (255 - g) + g + g = 255 + g and never
        // matches.
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                + Math.abs(Color.blue(p) - Color.blue(color)) < 30;
    }

    @Test
    public void avatarIsUploadedAndShownFromTheServer() throws Exception {
        MainActivity main = main("13900000042");
        main.findViewById(R.id.imgHead).performClick();
        pick(main, Color.RED);
        // The upload counts as done once Constants.photo is no longer empty; the same name must
        // have been written to the preferences.
        TestServer.waitFor(() -> !Constants.photo.isEmpty());
        String first = Constants.photo;
        assertEquals(first, SPUtils.getString(Constants.SPphoto, ""));
        TestServer.waitFor(() -> shows(main.findViewById(R.id.imgHead), Color.RED));

        main.findViewById(R.id.imgUserHead).performClick();
        UserInfoActivity info = open(UserInfoActivity.class, TestServer.started(main));
        TestServer.waitFor(() -> shows(info.findViewById(R.id.imgHead), Color.RED));
        info.findViewById(R.id.relPickHead).performClick();
        pick(info, Color.BLUE);
        // The second pick must both change the stored photo name and show blue; the sign-in
        // afterwards checks that the server returns that new name and that it agrees with the
        // preferences.
        TestServer.waitFor(() -> !Constants.photo.equals(first) && shows(info.findViewById(R.id.imgHead), Color.BLUE));
        Constants.userid = 0;
        TestServer.signIn(server, "13900000042");
        assertEquals(SPUtils.getString(Constants.SPphoto, ""), Constants.photo);
        assertNotEquals(first, Constants.photo);
    }

    @Test
    public void phoneChangesWithCodesDirectlyAndAfterVerification() {
        MainActivity main = main("13900000043");
        long userid = Constants.userid;
        // The direct path checks in order: a bad number is refused with a dialog before anything
        // is sent, a three-digit code is refused on the screen, and a six-digit wrong code is
        // refused by the server as a toast, after which the phone is still the old one.
        main.findViewById(R.id.linPhone).performClick();
        SettingNewPhonrActivity direct = open(SettingNewPhonrActivity.class, TestServer.started(main));
        assertEquals("13900000043", text(direct, R.id.tvMyPhone));
        type(direct, R.id.tvYZM, "123456");
        direct.findViewById(R.id.tvmSave).performClick();
        assertEquals("请输入正确手机号", dialogText());
        type(direct, R.id.ed_Phone, "13900000044");
        String code = sendCode(direct, R.id.tvyzmSave, "13900000044");
        type(direct, R.id.tvYZM, "123");
        direct.findViewById(R.id.tvmSave).performClick();
        assertEquals("验证码错误", dialogText());
        // Picks a six-digit code that is certain to be wrong: 000001 when the real code is 000000,
        // otherwise 000000.
        type(direct, R.id.tvYZM, code.equals("000000") ? "000001" : "000000");
        direct.findViewById(R.id.tvmSave).performClick();
        TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13900000043L, Constants.phone);
        type(direct, R.id.tvYZM, code);
        direct.findViewById(R.id.tvmSave).performClick();
        TestServer.waitFor(direct::isFinishing);
        assertEquals(13900000044L, Constants.phone);
        assertEquals(13900000044L, SPUtils.getLong(Constants.SPPhone, 0));

        main.findViewById(R.id.imgUserHead).performClick();
        UserInfoActivity info = open(UserInfoActivity.class, TestServer.started(main));
        // The second path proves ownership of the current number with a code first; the check
        // screen then finishes and opens the same new-number screen.
        info.findViewById(R.id.tvReplace).performClick();
        ValidationPhoneActivity check = open(ValidationPhoneActivity.class, TestServer.started(info));
        assertEquals("13900000044", text(check, R.id.ed_Phone));
        check.findViewById(R.id.tvmSave).performClick();
        // An empty code is refused on the screen with a dialog, before any request.
        assertEquals("请输入验证码", dialogText());
        type(check, R.id.tvYZM, sendCode(check, R.id.tvSend, "13900000044"));
        check.findViewById(R.id.tvmSave).performClick();
        SettingNewPhonrActivity next = open(SettingNewPhonrActivity.class, TestServer.started(check));
        assertTrue(check.isFinishing());
        type(next, R.id.ed_Phone, "13900000045");
        type(next, R.id.tvYZM, sendCode(next, R.id.tvyzmSave, "13900000045"));
        next.findViewById(R.id.tvmSave).performClick();
        TestServer.waitFor(next::isFinishing);
        assertEquals(13900000045L, Constants.phone);

        // Signing in with the newest number yields the original id, so the change moved the
        // account instead of creating a new one.
        Constants.userid = 0;
        TestServer.signIn(server, "13900000045");
        assertEquals(userid, Constants.userid);
    }

    @Test
    public void myQrCodeHoldsUserCodeAndPhone() {
        MainActivity main = main("13900000046");
        main.findViewById(R.id.linCode).performClick();
        Intent intent = TestServer.started(main);
        // The screen is opened with type 1; the decoded text must be a fixed prefix followed by
        // the user's phone number.
        assertEquals(1, intent.getIntExtra("type", 0));
        ViewQrCodeActivity qr = open(ViewQrCodeActivity.class, intent);
        assertEquals("我的二维码", text(qr, R.id.titleText));
        ImageView img = qr.findViewById(R.id.img);
        // The image is set only after the code has been drawn, so the test waits for the drawable
        // before decoding it.
        TestServer.waitFor(() -> img.getDrawable() != null);
        Bitmap code = ((BitmapDrawable) img.getDrawable()).getBitmap();
        assertEquals("hebeizhipuUserCode:13900000046", CodeUtils.parseCode(code));
    }

    @Test
    public void ringtoneAndVibrationSwitchesSurviveARestart() {
        MainActivity main = main("13900000047");
        main.findViewById(R.id.linSetting).performClick();
        SettingsActivity settings = open(SettingsActivity.class, TestServer.started(main));
        // Both switches start on; ring is turned off and on again while vibrate is turned off, so
        // ring on and vibrate off after the restart show that the last change of each was stored.
        Switch ring = settings.findViewById(R.id.mSwitch1), vibrate = settings.findViewById(R.id.mSwitch2);
        assertTrue(ring.isChecked() && vibrate.isChecked());
        ring.setChecked(false);
        vibrate.setChecked(false);
        ring.setChecked(true);

        TestServer.restart();
        assertTrue(Constants.msglingsheng);
        assertFalse(Constants.msgZhengdong);
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.mSwitch1)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.mSwitch2)).isChecked());
    }

    @Test
    public void logOutClosesTheHubClearsTheUserAndOpensLogin() throws Exception {
        MainActivity main = main("13900000048");
        long userid = Constants.userid;
        // The service is started by hand; while it is connected it holds a wake lock, which the
        // test keeps so it can check the lock after log-out.
        service.onStartCommand(null, 0, 1);
        TestServer.waitFor(() -> server.isOnline(userid));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        main.findViewById(R.id.tvLoggedOut).performClick();
        // Log-out only asks to stop the service, and Robolectric just records that request, so the
        // test calls onDestroy itself and then waits until the server sees the user go offline.
        Intent stopped = shadowOf(main).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(JWebSocketClientService.class.getName(), stopped.getComponent().getClassName());
        service.onDestroy();
        TestServer.waitFor(() -> !server.isOnline(userid));
        assertFalse(lock.isHeld()); // the destroyed service holds no wake lock and has nothing left to run
        // Reads the service's private handler by reflection and checks that no message with what 0
        // is left queued.
        assertFalse(((Handler) ReflectionHelpers.getField(service, "mHandler")).hasMessages(0));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Log-out clears the stored id and changes the in-memory one, so after a restart the
        // splash leads to the login screen.
        assertEquals(0, SPUtils.getLong(Constants.SPuserID, 0));
        assertNotEquals(userid, Constants.userid);

        TestServer.restart();
        assertEquals(LoginActivity.class, StartTest.afterSplash());
    }
}
