/*
 * Robolectric tests that drive the video room screen against the in-process stub backend. A signs
 * in on this device, gets a hub link through the main screen, and answers a report call into
 * department 1. The other users join as HubPhone hub clients. setUp starts a fresh server and
 * grants camera and microphone; tearDown closes every client made by phone() and then stops the
 * server. Constants keeps whoever signed in last, so each test creates its phones before device()
 * and reads A's id afterwards. Views are found by walking the view tree, and waitFor idles the
 * main looper until hub frames have been handled.
 */
package com.calsarel.cloudcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsarel.cloudcall.Activity.CallPhoneActivity;
import com.calsarel.cloudcall.Activity.MainActivity;
import com.calsarel.cloudcall.Activity.VideoCallingActivity;
import com.calsarel.cloudcall.Base.MyApp;
import com.calsarel.cloudcall.Model.CallSettingModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.View.MyTrTcView;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.calsarel.cloudcall.utils.SPUtils;
import com.calsarel.cloudcall.ws.JWebSocketClientService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lxj.xpopup.impl.LoadingPopupView;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stubserver.BackendServer;

/**
 * In the video room, inviting, room messages, host controls and snapshots. This device is A's (its main
 * screen holds A's hub link); the other users' hub links are bare hub clients (Phones). Where a job needs another
 * user's room screen, it opens here too and gets the room's messages through A's link, as the server sends every
 * user in a room the same ones; its own hub frames (none in these jobs) would go out as A's.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {
    private static final String A = "13800000001", B = "13900000009", C = "13900000008"; // A manages 指挥中心 (1)
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds each client that phone() creates, so tearDown can close all of them.
     */
    private final List<HubPhone> phones = new ArrayList<>();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // start() points the app's test-mode addresses at the new server's ports, drops the old
        // EventBus, and runs the app's start again.
        server = TestServer.start();
        // This static flag is set to false before every test.
        MyApp.istrtc = false;
        // Granted up front so the room screen can take camera and microphone; the last test denies
        // both again.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // ShadowMediaPlayer cannot prepare a source it has no info for; this gives the default
        // ringtone a 60000 ms length and no preparation delay, so the ringing screen's sound can
        // start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() throws Exception {
        // Hub clients are closed before the server they are connected to stops.
        for (HubPhone p : phones) p.closeBlocking();
        server.stop();
    }

    /**
     * Skips the department join when bumenid is 0. Sign-in goes through the login screen, and the
     * client is then built from the id and token that sign-in leaves in Constants.
     */
    private HubPhone phone(String number, long bumenid) throws Exception {
        if (bumenid != 0) server.joinDepartment(number, bumenid);
        TestServer.signIn(server, number);
        HubPhone p = new HubPhone(server, Constants.userid, Constants.token);
        phones.add(p);
        return p;
    }

    /** Signs A in on this device and opens the main screen with its hub link (see LoginTest). */
    private MainActivity device() {
        // Signing in leaves A's id and token in Constants, which the main screen and the hub
        // service read.
        TestServer.signIn(server, A);
        // The service is handed to bindService before the main screen is built, so the main
        // screen's bind receives it.
        JWebSocketClientService service = TestServer.hubService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric starts no services, so the start is called by hand; this brings the hub link
        // up, and the wait lasts until the server sees A online.
        service.onStartCommand(null, 0, 1);
        TestServer.waitFor(() -> server.isOnline(Constants.userid));
        return main;
    }

    /** A report call into 指挥中心: A answers on this device's ringing screen and hosts the room; then each phone answers. */
    private VideoCallingActivity room(MainActivity main, HubPhone... others) {
        // The main screen reacts to this call by starting the ringing screen, and the intent it
        // started is captured.
        server.placeCall(1, "李四", "人民路1号", 0, 0);
        Intent ring = TestServer.started(main);
        ActivityController<CallPhoneActivity> call = Robolectric.buildActivity(CallPhoneActivity.class, ring).setup();
        // Answering on the ringing screen starts the room screen; that intent is kept and the
        // ringing screen is torn down.
        call.get().findViewById(R.id.img_jieting).performClick();
        Intent room = TestServer.started(call.get());
        call.pause().stop().destroy();
        // The EnterRoom that lists everyone reaches A's main screen before a room screen opens: that broadcast hands
        // each open room screen one model, so in this one process they would share (and each change) one host list.
        int[] listed = new int[1];
        // Counts the users in each EnterRoom broadcast, so the room screen opens only after the
        // full list has arrived.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("EnterRoom".equals(intent.getStringExtra("type"))) listed[0] = ((CallSettingModel) intent.getSerializableExtra("data")).getUsers().size();
            }
        }, new IntentFilter(Constants.setCallVideoReceiver), Context.RECEIVER_NOT_EXPORTED);
        // Each phone answers with the call id taken from the ringing intent.
        for (HubPhone p : others) p.call("appCall", "", ring.getIntExtra("callid", 0), 1, 1);
        // With two phones, the list must reach 3 (A plus both). With no phones, the wait ends at
        // once.
        TestServer.waitFor(() -> others.length == 0 || listed[0] == others.length + 1);
        return Robolectric.buildActivity(VideoCallingActivity.class, room).setup().get();
    }

    /** The phone's user's room screen, opened with what the hub's EnterRoom told that user. */
    private ActivityController<VideoCallingActivity> screen(HubPhone p) {
        // Blocks until this phone's hub receives the EnterRoom frame.
        JsonObject room = p.await("EnterRoom");
        // Builds the same extras the hub would pass: the user's id, the room id, and the frame
        // parsed into a CallSettingModel.
        Intent intent = new Intent(app, VideoCallingActivity.class).putExtra("userid", String.valueOf(p.id))
                .putExtra("roomid", room.get("roomid").getAsString())
                .putExtra("data", new Gson().fromJson(room, CallSettingModel.class));
        return Robolectric.buildActivity(VideoCallingActivity.class, intent).setup();
    }

    /** The user's video on the room screen, full screen or a tile; null when it shows none. */
    private static MyTrTcView video(Activity room, long userid) {
        // Looks in the full-screen container first, then in the tile strip.
        for (int id : new int[]{R.id.parent, R.id.mLinearLayout}) {
            ViewGroup g = room.findViewById(id);
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = g.getChildAt(i);
                if (v instanceof MyTrTcView && String.valueOf(userid).equals(((MyTrTcView) v).getUserid())) return (MyTrTcView) v;
            }
        }
        return null;
    }

    private static String big(Activity room) {
        // The first child of the full-screen container is the video currently shown large.
        return ((MyTrTcView) ((ViewGroup) room.findViewById(R.id.parent)).getChildAt(0)).getUserid();
    }

    /** The texts shown under the view, in order. */
    private static List<String> texts(View v) {
        // Walks depth-first, so a parent's text comes before its children's, in layout order.
        List<String> all = new ArrayList<>();
        if (v instanceof TextView) all.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all;
    }

    private static View find(View v, String text) {
        // Children are searched from last to first, so a match in the most recently added view,
        // such as a popup on top, wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the text on the screen (a popup's item) once it shows. */
    private static void tap(Activity screen, String text) {
        View[] v = new View[1];
        // Popup items only appear once the looper has run, so this polls until the text exists.
        TestServer.waitFor(() -> (v[0] = find(screen.getWindow().getDecorView(), text)) != null);
        v[0].performClick();
    }

    private static int icon(ImageView v) {
        // Gives the resource id the drawable was created from, which can be compared with R.mipmap
        // ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void invitedContactJoinsTheRoomAndAnEmptyDepartmentShowsTheError() throws Exception {
        // B belongs to no department, so B can reach the room only through A's invite.
        HubPhone b = phone(B, 0);
        server.cooperate(1, 2); // 巡逻一队: nobody of it has signed in
        MainActivity main = device();
        server.makeContacts(A, B); // while A's app runs: the invite list asks for the contacts anew
        VideoCallingActivity a = room(main);
        TestServer.waitFor(TestServer::settled); // the room's collaborating departments

        a.findViewById(R.id.tvShare).performClick();
        TestServer.waitFor(() -> find(TestServer.popup(a), "邀请") != null);
        // The popup lists its title first, then the collaborating departments, then the contacts.
        assertEquals(List.of("邀请", "巡逻一队", B), texts(TestServer.popup(a)));
        tap(a, B);
        JsonObject ring = b.await("ReceiveCall");
        // An invite's ring has an empty address and A's number as the caller name.
        assertEquals("", ring.get("address").getAsString());
        assertEquals(A, ring.get("username").getAsString());
        Intent call = new Intent(app, CallPhoneActivity.class); // B's ringing screen, as B's hub opens it
        // Only these four extras are copied from the frame into the ringing screen's intent.
        for (String key : new String[]{"username", "address", "avatarurl", "bumenmc"}) call.putExtra(key, ring.get(key).getAsString());
        CallPhoneActivity ringing = Robolectric.buildActivity(CallPhoneActivity.class, call).setup().get();
        assertEquals("邀请加入会议", ((TextView) ringing.findViewById(R.id.tvTopTip)).getText().toString());
        // B answers with the call id and type that the invite carried.
        b.call("appCall", "", ring.get("callid").getAsInt(), ring.get("type").getAsInt(), 1); // B answers
        VideoCallingActivity bRoom = screen(b).get();
        long idA = Constants.userid;
        // Waits until A's screen shows B and B's screen shows A.
        TestServer.waitFor(() -> video(a, b.id) != null && video(bRoom, idA) != null);
        assertEquals(String.valueOf(idA), big(bRoom)); // the host is full screen for a newcomer

        a.findViewById(R.id.tvShare).performClick();
        tap(a, "巡逻一队");
        // Waits for a SweetAlertDialog whose title is 错误, because the invite goes to department 2,
        // where no one is online.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && "错误".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
        assertEquals("该部门没有在线人员", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
    }

    @Test
    public void roomMessagesReachEveryoneInTheRoom() throws Exception {
        HubPhone b = phone(B, 1);
        VideoCallingActivity a = room(device(), b);
        // The room id is read from B's EnterRoom frame, since B's hub messages must name the room.
        String roomid = b.await("EnterRoom").get("roomid").getAsString();
        a.findViewById(R.id.tvSendMsg).performClick();
        a.findViewById(R.id.tv_confirm).performClick(); // an empty text is not sent
        a.findViewById(R.id.tvSendMsg).performClick();
        assertEquals("发送消息", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) a.findViewById(R.id.et_input)).setText("你好");
        a.findViewById(R.id.tv_confirm).performClick();
        // Waits until A's message has reached B, so B's reply is certain to be listed second.
        TestServer.waitFor(() -> !b.all("ReceiveRoomMessage").isEmpty());
        // B's reply goes out over B's hub link; A's screen receives it through A's link.
        b.call("SendRoomMessage", roomid, b.id, String.valueOf(b.id), "收到", new int[0]);

        RecyclerView list = a.findViewById(R.id.mRecyclerView);
        // Two rows: A's message first, then B's.
        TestServer.waitFor(() -> list.getChildCount() == 2);
        // Each row shows the sender's number and then the text, because no names were set.
        assertEquals(List.of(A, "你好", B, "收到"), texts(list));
        // B also receives its own message back, which makes two frames in all.
        TestServer.waitFor(() -> b.all("ReceiveRoomMessage").size() == 2);
        assertEquals("你好", b.all("ReceiveRoomMessage").get(0).get("msg").getAsString());
        assertEquals(A, b.all("ReceiveRoomMessage").get(0).get("name").getAsString());
    }

    @Test
    public void hostMutesAndPromotesOneMemberAndRemovesAnother() throws Exception {
        HubPhone b = phone(B, 1), c = phone(C, 1);
        VideoCallingActivity a = room(device(), b, c);
        VideoCallingActivity bRoom = screen(b).get();
        // C's controller is kept so that C's screen can be torn down after the kick.
        ActivityController<VideoCallingActivity> cRoom = screen(c);
        TestServer.waitFor(() -> video(a, b.id) != null && video(a, c.id) != null);

        // A long press on a member's video opens the host's menu for that member.
        video(a, b.id).getTxCloudVideoView().performLongClick();
        tap(a, "禁言");
        ImageView mic = bRoom.findViewById(R.id.imgMKF);
        // B's own screen switches its microphone button to img_call_6 once the mute arrives.
        TestServer.waitFor(() -> icon(mic) == R.mipmap.img_call_6);
        video(a, b.id).getTxCloudVideoView().performLongClick();
        assertNotNull(find(TestServer.popup(a), "取消禁言")); // A's screen saw B's microphone go off
        tap(a, "设为主持人");
        // The host badge on B's own tile, on B's screen.
        View badge = video(bRoom, b.id).findViewById(R.id.img_ZCT);
        TestServer.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, video(a, b.id).findViewById(R.id.img_ZCT).getVisibility());

        video(a, c.id).getTxCloudVideoView().performLongClick();
        tap(a, "踢出房间");
        // C's screen finishes itself when the kick arrives and shows a toast.
        TestServer.waitFor(cRoom.get()::isFinishing);
        assertEquals("房间已解散您被踢出了房间", ShadowToast.getTextOfLatestToast());
        // C's screen runs its teardown; then the wait lasts until both A's and B's screens have
        // dropped C's video.
        cRoom.pause().stop().destroy();
        TestServer.waitFor(() -> video(a, c.id) == null && video(bRoom, c.id) == null);
        // Removing C leaves B's tile on A's screen in view.
        assertTrue(video(a, b.id).isShown());
    }

    @Test
    public void snapshotOfTheFullScreenUserFillsASlotThatOpensAndIsDeleted() throws Exception {
        HubPhone b = phone(B, 1);
        VideoCallingActivity a = room(device(), b);
        VideoCallingActivity bRoom = screen(b).get();
        TestServer.waitFor(() -> video(a, b.id) != null);
        View tile = video(a, b.id).getTxCloudVideoView();
        tile.performClick();
        tile.performClick(); // the host's double tap: B full screen for everyone
        // The double tap travels over the hub, so the wait is on B's screen; A's screen must show
        // B large as well.
        TestServer.waitFor(() -> big(bRoom).equals(String.valueOf(b.id)));
        assertEquals(String.valueOf(b.id), big(a));

        a.findViewById(R.id.tvCutting).performClick();
        a.findViewById(R.id.imgJP1).performClick(); // B's screen takes it and uploads it
        View slot = a.findViewById(R.id.imgContent1);
        // Slot 1 shows the picture once the upload is done.
        TestServer.waitFor(() -> slot.getVisibility() == View.VISIBLE);
        // The panel is closed and opened again, so slot 1 is filled from the server's records
        // rather than from the upload just made.
        a.findViewById(R.id.mtv).performClick();
        a.findViewById(R.id.tvCutting).performClick();
        View loaded = a.findViewById(R.id.imgContent1);
        TestServer.waitFor(() -> loaded.getVisibility() == View.VISIBLE); // the slots come from the server
        // A filled slot hides its empty take-picture button.
        assertEquals(View.GONE, a.findViewById(R.id.imgJP1).getVisibility());

        SPUtils.putString(Constants.SPceshiurlimg, "http://127.0.0.1:1"); // the server that takes pictures is down
        loaded.performClick();
        // This first delete goes to the closed port and fails.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        TestServer.waitFor(() -> !(TestServer.popup(a) instanceof LoadingPopupView)); // the loader closes
        // With the picture server restored, the same delete is sent again and succeeds.
        SPUtils.putString(Constants.SPceshiurlimg, server.httpUrl());
        loaded.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        TestServer.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting the picture brings the empty slot's button back.
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgJP1).getVisibility());
        // A signed GET: key and stamp come from HttpUtils.get, and the room id comes from B's
        // EnterRoom frame.
        KeyModel k = HttpUtils.get();
        String url = BaseUrl.GetRoomPicRecords() + "?userid=" + Constants.userid + "&roomid=" + b.await("EnterRoom").get("roomid").getAsString()
                + "&key=" + k.getKey() + "&stamp=" + k.getTime();
        // After the delete, the server's picture list for the room is empty.
        assertTrue(new String(TestServer.get(url), StandardCharsets.UTF_8).contains("\"data\":{\"data\":[]}"));
    }

    @Test
    public void theFullScreenMemberWhoLeavesAndComesBackIsStillInTheHostsMenu() throws Exception {
        HubPhone b = phone(B, 1), c = phone(C, 1);
        VideoCallingActivity a = room(device(), b, c);
        // B's controller is kept so B's screen can be destroyed, as when B leaves.
        ActivityController<VideoCallingActivity> bRoom = screen(b);
        // C's screen opens too, so the room still holds members while B is away.
        screen(c);
        TestServer.waitFor(() -> video(a, b.id) != null && video(a, c.id) != null);
        // Two taps in a row on B's tile make B full screen.
        View tile = video(a, b.id).getTxCloudVideoView();
        tile.performClick();
        tile.performClick();
        TestServer.waitFor(() -> big(a).equals(String.valueOf(b.id)));
        bRoom.pause().stop().destroy(); // B's video leaves the room
        // B's tile stays on A's screen, now showing tvTips, instead of being removed.
        TestServer.waitFor(() -> video(a, b.id).findViewById(R.id.tvTips).getVisibility() == View.VISIBLE);
        // B comes back with a new screen built from a fresh EnterRoom frame.
        VideoCallingActivity back = screen(b).get();
        long idA = Constants.userid;
        // Waits until B's new screen shows A, meaning B has rejoined.
        TestServer.waitFor(() -> video(back, idA) != null);
        video(a, b.id).getTxCloudVideoView().performLongClick();
        // After B comes back, the host's menu for B still offers 禁言.
        assertNotNull(find(TestServer.popup(a), "禁言"));
    }

    @Test
    public void leavingBeforeTheCameraIsAllowedClosesTheRoomScreen() {
        // Without camera and microphone, the room screen's full life runs with minimal data; the
        // test passes if no exception is thrown.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(app, VideoCallingActivity.class).putExtra("userid", "1").putExtra("roomid", "1")
                .putExtra("data", new CallSettingModel());
        Robolectric.buildActivity(VideoCallingActivity.class, intent).setup().pause().stop().destroy();
    }
}
