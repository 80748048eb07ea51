/*
 * Robolectric tests of media in a one-to-one chat between two users, who are signed in during
 * setUp and made contacts on a stub server. Each test opens the chat as the sender, sends a
 * picture, a voice note or a place, and closes it. It then opens the chat as the receiver by
 * swapping the user id and token in Constants, and checks what arrives. The last test makes a text
 * fail by pointing the upload URL at a closed port, then resends it. Every screen opened through
 * open() or chat() is kept in screens, so tearDown can take it through pause, stop and destroy
 * before the server stops.
 */
package com.calsarel.cloudcall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.calsarel.cloudcall.Activity.ChatActivity;
import com.calsarel.cloudcall.Base.MyApp;
import com.calsarel.cloudcall.Model.BaiDuMapLocationChatModel;
import com.calsarel.cloudcall.View.AudioRecorderButton;
import com.calsarel.cloudcall.adapter.BaiDuMapLocationChatAdapter;
import com.calsarel.cloudcall.adapter.ChatAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.SPUtils;
import com.donkingliang.imageselector.utils.ImageSelector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

/** Pictures, voice notes and places in a one-to-one chat, and resending a message that failed. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {
    private static final String A = "13800000071", B = "13900000072";
    private BackendServer server;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Ids and tokens are kept from setUp because every sign-in overwrites Constants, and chat()
     * has to put the right pair back.
     */
    private long a, b;
    private String tokenA, tokenB;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MyApp.isinitSDK = false; // a new process: signing in starts the SDKs, the location among them
        // Each sign-in replaces Constants.userid and Constants.token, so both values are copied
        // before the next user signs in.
        TestServer.signIn(server, B);
        b = Constants.userid;
        tokenB = Constants.token;
        TestServer.signIn(server, A);
        a = Constants.userid;
        tokenA = Constants.token;
        server.makeContacts(A, B);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        server.stop();
    }

    private <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
        // The controller is registered so that tearDown destroys it if the test leaves it open.
        ActivityController<T> c = TestServer.open(intent);
        screens.add(c);
        return c;
    }

    private void close(ActivityController<?> c) {
        // The controller is removed from screens first, so tearDown does not destroy it a second
        // time.
        screens.remove(c);
        c.pause().stop().destroy();
    }

    /** The chat with the other user, as this user; once its first page of history has come (a later one clears what was sent). */
    private ActivityController<ChatActivity> chat(long me, String token, long other) throws Exception {
        // Constants is set before the chat opens, because the chat's requests go out as whichever
        // user Constants holds.
        Constants.userid = me;
        Constants.token = token;
        ActivityController<ChatActivity> c = TestServer.chatWith(other, "对方");
        screens.add(c);
        return c;
    }

    /** Opens the "+" panel and taps one of its entries. */
    private static void panel(ChatActivity chat, int entry) {
        chat.findViewById(R.id.imgYuanJia).performClick();
        // Sixty milliseconds of main-looper time let the panel's delayed step run before its
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.btView).getVisibility());
        chat.findViewById(entry).performClick();
    }

    /** Waits for the chat row whose bubble (or other view) with this id shows. */
    private static View row(ChatActivity chat, int id) {
        // A one-element array carries the match out of the lambda, which can only capture
        // effectively final locals. The scan keeps the matching row with the highest child index.
        View[] row = new View[1];
        TestServer.waitFor(() -> {
            RecyclerView rv = TestServer.list(chat);
            for (int i = 0; i < rv.getChildCount(); i++) {
                View v = rv.getChildAt(i).findViewById(id);
                if (v != null && v.getVisibility() == View.VISIBLE) row[0] = rv.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The ranges leave room for small colour shifts after encoding. Red must be above 200, while
     * green and blue must both stay below 60.
     */
    private static boolean red(int pixel) {
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    @Test
    public void aPictureGoesAcrossOpensFullScreenAndIsSaved() throws Exception {
        ActivityController<ChatActivity> chatA = chat(a, tokenA, b);
        panel(chatA.get(), R.id.linPickImg);
        // The selector's intent is kept so that the result below can be delivered against it.
        Intent selector = TestServer.started(chatA.get());
        // A 64 by 64 PNG filled with red, so its centre pixel can still be checked after it has
        // been uploaded, downloaded and saved.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>(List.of(file.getPath()));
        // The result arrives as if the selector had returned this single path under
        // ImageSelector.SELECT_RESULT.
        shadowOf(chatA.get()).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, picked));
        // When imgSHibaiImg is gone on the sent row, the picture's upload did not fail.
        assertEquals(View.GONE, row(chatA.get(), R.id.myViewImg).findViewById(R.id.imgSHibaiImg).getVisibility());
        close(chatA);

        ChatActivity chatB = chat(b, tokenB, a).get();
        // Tapping the received picture opens a viewer dialog, which has a save button and a back
        // button.
        row(chatB, R.id.toViewImg).findViewById(R.id.toViewImg).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        TextView save = viewer.findViewById(R.id.tvUpload);
        assertEquals("保存", save.getText().toString());
        save.performClick();
        // The save button hides itself once saving has finished, which is why the test waits for
        // it before checking the toast.
        TestServer.waitFor(() -> save.getVisibility() == View.GONE);
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
        // The saved file lies in the yingtan folder under the app's external documents directory.
        // Its pixel at 32, 32, the middle of the 64 by 64 picture, must still be red.
        File[] saved = new File(chatB.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "yingtan").listFiles();
        assertTrue(red(BitmapFactory.decodeFile(saved[0].getPath()).getPixel(32, 32)));
        viewer.findViewById(R.id.img_back).performClick();
        assertFalse(viewer.isShowing());
    }

    @Test
    public void aVoiceNoteGoesAcrossWithItsLengthAndPlays() throws Exception {
        ActivityController<ChatActivity> chatA = chat(a, tokenA, b);
        // imgYY switches the input area over to the hold-to-record button.
        chatA.get().findViewById(R.id.imgYY).performClick();
        AudioRecorderButton button = chatA.get().findViewById(R.id.id_recorder_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        // ACTION_DOWN starts the recording, and by this point the button has set the private path
        // field that is read below.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The microphone: Robolectric's recorder writes nothing, so the sound goes into its file here.
        Field path = AudioRecorderButton.class.getDeclaredField("path");
        path.setAccessible(true);
        // These bytes are compared at the end with what the server serves back for the voice note.
        byte[] sound = "#!AMR\n voice".getBytes();
        Files.write(new File((String) path.get(button)).toPath(), sound);
        Thread.sleep(1700); // the button measures real time and rounds it to seconds
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // A press of 1.7 seconds rounds to 2, which is shown as 2 followed by a double quote.
        assertEquals("2\"", text(row(chatA.get(), R.id.myViewYY), R.id.id_duration));
        close(chatA);

        List<MediaPlayer> players = new ArrayList<>();
        // Every media source now reports 2000 ms, so the voice note can play. Each player created
        // is collected so the first one can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ChatActivity chatB = chat(b, tokenB, a).get();
        View theirs = row(chatB, R.id.toViewYY);
        assertEquals("2\"", text(theirs, R.id.to_id_duration));
        theirs.findViewById(R.id.toYYContent).performClick();
        // The expected source is the chat file base URL plus the content of item 0. This shows the
        // player streams the note from the server.
        String url = BaseUrl.chatfile_Img() + ((ChatAdapter) TestServer.list(chatB).getAdapter()).getItem(0).getMsg().getContent();
        assertEquals(DataSource.toDataSource(url), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        // The server must return exactly the bytes that were written into the recording file.
        assertArrayEquals(sound, TestServer.get(url));
    }

    /** The device's location provider reports this point. */
    private static void deviceAt(double latitude, double longitude) {
        // A GPS fix with these coordinates is pushed through the shadow LocationManager to the
        // app's location listeners.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
    }

    /**
     * Only rows currently laid out as children are read, in child order; rows scrolled off the
     * screen are not included.
     */
    private static List<String> places(Activity picker) {
        List<String> names = new ArrayList<>();
        RecyclerView rv = TestServer.list(picker);
        for (int i = 0; i < rv.getChildCount(); i++) names.add(text(rv.getChildAt(i), R.id.tvName));
        return names;
    }

    @Test
    public void aPlaceFoundByKeywordGoesAcrossAndOpensOnTheMap() throws Exception {
        // The device's position is set before the chat opens, so the picker's first list is built
        // around it.
        deviceAt(30, 120);
        ActivityController<ChatActivity> chatA = chat(a, tokenA, b);
        panel(chatA.get(), R.id.linLocation);
        Activity picker = open(TestServer.started(chatA.get())).get();
        // Without a keyword the picker lists five places. The keyword search then narrows this to
        // three results in a different order.
        TestServer.waitFor(() -> places(picker).equals(List.of("便民超市", "社区医院", "人民医院", "第一中学", "人民公园")));
        ((EditText) picker.findViewById(R.id.mEditText)).setText("医院");
        picker.findViewById(R.id.tvSearch).performClick();
        TestServer.waitFor(() -> places(picker).equals(List.of("社区医院", "人民医院", "中心医院")));
        // The third result, at index 2, is chosen. tvSave then sends it and closes the picker.
        TestServer.list(picker).getChildAt(2).performClick();
        picker.findViewById(R.id.tvSave).performClick();
        assertTrue(picker.isFinishing());
        assertEquals("中心医院", text(row(chatA.get(), R.id.myViewPlace), R.id.myMapName));
        close(chatA);

        ChatActivity chatB = chat(b, tokenB, a).get();
        View theirs = row(chatB, R.id.toViewMap);
        assertEquals("中心医院", text(theirs, R.id.toMapName));
        assertEquals("健康路9号", text(theirs, R.id.toMapContent));
        theirs.findViewById(R.id.toviewMap).performClick();
        Activity map = open(TestServer.started(chatB)).get();
        // The map opened from the received message is centred on the place's stored point.
        LatLng at = ((MapView) map.findViewById(R.id.bmapView)).getMap().getMapStatus().target;
        // 600 / 111320 is about 0.00539, so the expected latitude is about 29.99461. 111320 × cos
        // 30° is about 96406, and 500 / 96406 is about 0.00519, so the expected longitude is about
        // 120.00519.
        assertEquals(30 - 600 / 111320.0, at.latitude, 1e-9); // the places lie around the device's location
        assertEquals(120 + 500 / (111320.0 * Math.cos(Math.toRadians(30))), at.longitude, 1e-9);
    }

    @Test
    public void aStoredUserStartedAgainPicksPlacesAroundTheDevice() throws Exception {
        deviceAt(36.0611, 103.8343);
        shadowOf(Looper.getMainLooper()).idle(); // the listener the sign-in started takes it; then that process ends
        Constants.latitude = Constants.longitude = 0; // a new process, with A stored: no login screen this time
        MyApp.isinitSDK = false;
        // onCreate runs again with isinitSDK cleared, so the SDKs, the location among them, start
        // from the stored user just as on a fresh launch.
        RuntimeEnvironment.getApplication().onCreate();
        ActivityController<ChatActivity> chatA = chat(a, tokenA, b);
        panel(chatA.get(), R.id.linLocation);
        Activity picker = open(TestServer.started(chatA.get())).get();
        // All five places lie within 0.01 degrees of the device. So the restarted location
        // listener, not the zeroed Constants, fed the picker.
        TestServer.waitFor(() -> places(picker).size() == 5);
        for (BaiDuMapLocationChatModel place : ((BaiDuMapLocationChatAdapter) TestServer.list(picker).getAdapter()).getData()) {
            assertEquals(36.0611, place.getLatitude(), 0.01);
            assertEquals(103.8343, place.getLongitude(), 0.01);
        }
    }

    @Test
    public void aTextThatFailedWhileTheServerWasDownIsResentWithATap() throws Exception {
        ChatActivity chat = chat(a, tokenA, b).get();
        EditText box = chat.findViewById(R.id.emojiEditText);
        box.setText("你好");
        chat.findViewById(R.id.tvSend).performClick();
        row(chat, R.id.myViewMsg);
        TestServer.waitForHistory(); // the first message shows the load-more row, which asks for the first page again
        SPUtils.putString(Constants.SPceshiurlimg, "http://127.0.0.1:1"); // the server that takes messages is down
        box.setText("在吗");
        chat.findViewById(R.id.tvSend).performClick();
        View failed = row(chat, R.id.imgSHibaiText);
        // The URL is restored before the resend so the retry reaches the running server.
        SPUtils.putString(Constants.SPceshiurlimg, server.httpUrl());
        // Tapping the failure icon asks whether to resend, and tv_confirm accepts.
        failed.findViewById(R.id.imgSHibaiText).performClick();
        chat.findViewById(R.id.tv_confirm).performClick();
        // The last message stored from a to b must contain the resent text in quotes, which shows
        // the retry reached the server.
        TestServer.waitFor(() -> server.lastMessage(a, b).contains("\"在吗\""));
        // Two items remain, so the resend replaced the failed message in place rather than adding
        // a third.
        TestServer.waitFor(() -> ((ChatAdapter) TestServer.list(chat).getAdapter()).getData().size() == 2);
        RecyclerView rv = TestServer.list(chat);
        // No row that is laid out may still show the failure icon.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View icon = rv.getChildAt(i).findViewById(R.id.imgSHibaiText);
            assertTrue(icon == null || icon.getVisibility() == View.GONE);
        }
    }
}
