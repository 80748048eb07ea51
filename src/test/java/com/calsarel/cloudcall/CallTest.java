/*
 * Robolectric tests of incoming report calls, with a stub backend started fresh for each test. In
 * each test the device's user is signed in and connected to the hub, while the other user is
 * played by a HubPhone connection. Each test places a call on department 1 through the server and
 * waits for the hub to start the ringing screen. It then drives that screen and the room by
 * clicking their buttons, and checks the server's call record, the ringtone players and the
 * vibrator. tearDown closes every phone before stopping the server.
 */
package com.calsarel.cloudcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsarel.cloudcall.Activity.CallPhoneActivity;
import com.calsarel.cloudcall.Activity.MainActivity;
import com.calsarel.cloudcall.Activity.VideoCallingActivity;
import com.calsarel.cloudcall.Base.MyApp;
import com.calsarel.cloudcall.View.MyTrTcView;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.ws.JWebSocketClientService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stubserver.BackendServer;

/** Report calls ring the department; answering, declining, the room, leaving and closing it. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * setUp adds B to department 1, so a call to that department rings both users.
     */
    private static final String A = "13800000001", B = "13900000009"; // A manages department 1 (指挥中心)
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener in setUp in creation order, so index 0 is the first player the
     * app made during the test.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Every phone opened by phone() is kept here and closed in tearDown before the server stops.
     */
    private final List<HubPhone> phones = new ArrayList<>();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        server.joinDepartment(B, 1);
        MyApp.istrtc = false; // a fresh process: no call open
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Gives the default ringtone a length of 60000 ms and no preparation delay, so the ringing
        // screen's player can prepare at once and keep playing for the whole test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() throws Exception {
        for (HubPhone p : phones) p.closeBlocking();
        server.stop();
    }

    private HubPhone phone(String number) throws Exception {
        // signIn leaves the user's id and token in Constants, and the phone takes them from there.
        // A later sign-in on the device overwrites both values, so every test calls phone() before
        // device().
        TestServer.signIn(server, number);
        HubPhone p = new HubPhone(server, Constants.userid, Constants.token);
        phones.add(p);
        return p;
    }

    /** Signs in on this device and opens the main screen with its hub connection (see LoginTest). */
    private MainActivity device(String number) {
        TestServer.signIn(server, number);
        // The hub service is obtained before the main screen is built, then started by hand.
        // Waiting until the server counts the user online keeps a test from placing a call before
        // the device can hear it.
        JWebSocketClientService service = TestServer.hubService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        service.onStartCommand(null, 0, 1);
        TestServer.waitFor(() -> server.isOnline(Constants.userid));
        return main;
    }

    /** The ringing screen the hub opened. */
    private static ActivityController<CallPhoneActivity> ringing(MainActivity main) {
        // The intent must target CallPhoneActivity; the screen is built from that intent so its
        // extras fill in the call details.
        Intent call = TestServer.started(main);
        assertEquals(CallPhoneActivity.class.getName(), call.getComponent().getClassName());
        return Robolectric.buildActivity(CallPhoneActivity.class, call).setup();
    }

    /** Answers on the ringing screen and opens the room it hands on to; the ringing screen goes away. */
    private static VideoCallingActivity answer(ActivityController<CallPhoneActivity> call) {
        // img_jieting answers the call. Its click finishes the ringing screen and starts the room,
        // and the room's intent is taken before the ringing screen is torn down.
        call.get().findViewById(R.id.img_jieting).performClick();
        Intent room = TestServer.started(call.get());
        assertTrue(call.get().isFinishing());
        // The ringing screen is taken through the rest of its lifecycle, so it does not stay alive
        // beside the room.
        call.pause().stop().destroy();
        return Robolectric.buildActivity(VideoCallingActivity.class, room).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    @Test
    public void reportCallRingsTheDepartmentAndTheAnswerHostsTheRoom() {
        MainActivity main = device(A);
        long a = Constants.userid;
        // placeCall returns the room id, which is used later to look up this call's record on the
        // server.
        String roomid = server.placeCall(1, "李四", "人民路1号", 38.04, 114.51);

        ActivityController<CallPhoneActivity> call = ringing(main);
        // The ringing screen's texts come from the call placed above: the call type, the reporter,
        // the place and the department's name.
        assertEquals("报案", text(call.get(), R.id.tvTopTip));
        assertEquals("李四", text(call.get(), R.id.tv_user_name));
        assertEquals("人民路1号", text(call.get(), R.id.tvAddress));
        assertEquals("指挥中心", text(call.get(), R.id.tvBumenName));
        // Index 0 is the first player the app created in this test, which is the ringtone.
        assertTrue(players.get(0).isPlaying());
        assertTrue(vibrating());

        VideoCallingActivity room = answer(call);
        // The user who answers first becomes the room's host. The server keeps the hosts as ids,
        // each followed by a comma, so an id of 5 would be stored as "5,".
        assertEquals(a + ",", server.record(roomid).get("hosts"));
        // The first child of the parent layout is the local user's video tile. It carries the user
        // id, the signed-in number and a visible img_ZCT_top view.
        MyTrTcView me = (MyTrTcView) ((RelativeLayout) room.findViewById(R.id.parent)).getChildAt(0);
        assertEquals(String.valueOf(a), me.getTxCloudVideoView().getUserId());
        assertEquals(A, ((TextView) me.findViewById(R.id.tvTopUserName)).getText().toString());
        assertEquals(View.VISIBLE, me.findViewById(R.id.img_ZCT_top).getVisibility());
    }

    @Test
    public void declineStopsTheRingingAndAnotherMembersAnswerClosesIt() throws Exception {
        HubPhone a = phone(A);
        MainActivity main = device(B);
        String first = server.placeCall(1, "李四", "人民路1号", 0, 0);
        // The callid from A's ReceiveCall push identifies this call whenever A later answers or
        // declines it through appCall.
        int callid = a.await("ReceiveCall").get("callid").getAsInt();
        ActivityController<CallPhoneActivity> call = ringing(main);
        // img_jujue declines the call. The screen finishes, the vibration stops, and the ringtone
        // player is taken all the way to its END state.
        call.get().findViewById(R.id.img_jujue).performClick();
        assertTrue(call.get().isFinishing());
        call.pause().stop().destroy();
        assertFalse(vibrating());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        a.call("appCall", "1_", callid, 1, 2); // A declines too: nobody is called any more, the call ends
        TestServer.waitFor(() -> !(Boolean) server.record(first).get("open"));

        server.placeCall(1, "王五", "建设路2号", 0, 0);
        CallPhoneActivity again = ringing(main).get();
        // got returns A's latest ReceiveCall. Waiting for a callid that differs from the first one
        // makes sure A holds the second call before answering it.
        TestServer.waitFor(() -> a.got("ReceiveCall").get("callid").getAsInt() != callid);
        a.call("appCall", "", a.got("ReceiveCall").get("callid").getAsInt(), 1, 1); // A answers first
        // When another member answers first, B's ringing screen finishes by itself, without any
        // click on this device.
        TestServer.waitFor(again::isFinishing);
        // Only A answered, so the room that A enters has exactly one host.
        assertEquals(1, a.await("EnterRoom").getAsJsonArray("hosts").size());
        server.placeCall(1, "赵六", "建设路3号", 0, 0); // B, not in a room, is rung again
        ringing(main);
    }

    @Test
    public void hostLeavingClosesTheRoomForAllAndTheRecordKeepsItsLength() throws Exception {
        HubPhone b = phone(B);
        MainActivity main = device(A);
        String roomid = server.placeCall(1, "李四", "人民路1号", 0, 0);
        int callid = b.await("ReceiveCall").get("callid").getAsInt();
        VideoCallingActivity room = answer(ringing(main));
        b.call("appCall", "", callid, 1, 1); // B comes in after A: a member
        assertEquals(2, b.await("EnterRoom").getAsJsonArray("users").size());
        // Staying in the room for more than a second lets the recorded length, shichang, reach at
        // least 1.
        Thread.sleep(1100);

        // tvEnd opens a confirmation dialog. The test clicks that dialog's cancel_button, which
        // here closes the room and finishes the screen.
        room.findViewById(R.id.tvEnd).performClick();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("解散房间", dialog.getTitleText());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertTrue(room.isFinishing());

        // B learns that the room is closed through a SetRoom push of type exitroom with an empty
        // target list.
        JsonObject closed = b.await("SetRoom");
        assertEquals("exitroom", closed.get("type").getAsString());
        assertEquals(new JsonArray(), closed.getAsJsonArray("target"));
        Map<String, Object> record = server.record(roomid);
        // The closed record keeps the host's number and the call's place and reporter.
        assertEquals(false, record.get("open"));
        assertTrue((Integer) record.get("shichang") >= 1);
        assertEquals(A, record.get("hostname"));
        assertEquals("人民路1号", record.get("didian"));
        assertEquals("李四", record.get("boanren"));
    }

    @Test
    public void onlyMembersOnDutyAreRungAndNoneWhileInARoom() throws Exception {
        HubPhone b = phone(B);
        MainActivity main = device(A);
        long now = System.currentTimeMillis() / 1000;
        // The shift runs from an hour before now to an hour after, and only the device's user is
        // on it. So B, who is in the department but off duty, never gets a ReceiveCall.
        server.addShift(1, now - 3600, now + 3600, Constants.userid);
        server.placeCall(1, "李四", "人民路1号", 0, 0);
        answer(ringing(main));
        assertNull(b.got("ReceiveCall"));

        // A second call while the device's user is in a room must start no screen. The half-second
        // sleep and the looper idle give any push time to arrive.
        server.placeCall(1, "王五", "建设路2号", 0, 0);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
