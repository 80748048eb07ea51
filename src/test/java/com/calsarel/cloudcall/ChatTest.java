/*
 * Robolectric tests of the chat list, one-to-one chats and live messages, with both users served
 * by one stub server and switched within the same process through as(). Users are created with
 * user() and made contacts through a request and its acceptance. Messages from the other side are
 * injected with say(), while the device's own messages go through the chat screen's send button.
 * Bubbles are read from the list's views, and each wait polls until the expected texts appear. The
 * tests cover live sending and receiving, paging older history through a failed page and its
 * retry, and the ringtone and vibration settings.
 */
package com.calsarel.cloudcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.calsarel.cloudcall.TestServer.as;
import static com.calsarel.cloudcall.TestServer.post;
import static com.calsarel.cloudcall.TestServer.say;
import static com.calsarel.cloudcall.TestServer.user;
import static com.calsarel.cloudcall.TestServer.waitForRow;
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsarel.cloudcall.Activity.AddContactsActivity;
import com.calsarel.cloudcall.Activity.ChatActivity;
import com.calsarel.cloudcall.Activity.MainActivity;
import com.calsarel.cloudcall.Activity.SettingsActivity;
import com.calsarel.cloudcall.Base.MyApp;
import com.calsarel.cloudcall.Model.ChatsModel;
import com.calsarel.cloudcall.TestServer.Who;
import com.calsarel.cloudcall.adapter.ChatAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.ws.JWebSocketClientService;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

/** The chat list, one-to-one chats and live messages, between two users of one process. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private static final String A = "13800000001", B = "13900000002";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        MyApp.setRoomid(""); // a fresh process: no chat open
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** b asks a to be a contact; a accepts. */
    private static void contacts(Who a, Who b) throws Exception {
        as(b);
        // targetid is a's id and name is the asker's own name. The post goes out as whichever user
        // as() set last.
        post(BaseUrl.ApplayContact(), Map.of("targetid", "" + a.id, "name", b.name));
        as(a);
        post(BaseUrl.HandleApplayContact(), Map.of("sqrid", "" + b.id, "state", "1"));
    }

    /** The main screen of the current user, with its own hub service; with the hub, once they are online. */
    private ActivityController<MainActivity> main(boolean hub) {
        // The hub service is obtained before the main screen is built. Only when hub is true is it
        // started, and the test then waits until the server counts the user online, so no live
        // push is missed.
        JWebSocketClientService service = TestServer.hubService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        if (hub) {
            service.onStartCommand(null, 0, 1);
            // The id is copied now, because a later as() can change Constants.userid while the
            // wait is still polling.
            long id = Constants.userid;
            TestServer.waitFor(() -> server.isOnline(id));
        }
        return main;
    }

    private static ChatActivity chat(Activity from) {
        // The chat is built from the intent that the previous screen started, and it is returned
        // only after its history request has been answered.
        Intent intent = TestServer.started(from);
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        TestServer.waitForHistory();
        return chat;
    }

    /** The chat's bubbles top to bottom (oldest first), "me:" or "to:" with the text. */
    private static List<String> bubbles(ChatActivity chat) {
        RecyclerView rv = chat.findViewById(R.id.mRecyclerView);
        List<String> texts = new ArrayList<>();
        // Adapter data holds the newest message first, so children are read from the last to the
        // first to list the bubbles top to bottom.
        for (int i = rv.getChildCount() - 1; i >= 0; i--) {
            View v = rv.getChildAt(i);
            if (v.findViewById(R.id.myViewMsg) == null) continue; // the load-more row
            // Every message row holds both kinds of bubble, and the visible one tells the user's
            // own messages from the other side's.
            boolean mine = v.findViewById(R.id.myViewMsg).getVisibility() == View.VISIBLE;
            texts.add((mine ? "me:" : "to:") + ((TextView) v.findViewById(mine ? R.id.myMsgContent : R.id.toMsgContent)).getText());
        }
        return texts;
    }

    private static void waitForBubbles(ChatActivity chat, String... texts) {
        TestServer.waitFor(() -> bubbles(chat).equals(Arrays.asList(texts)));
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.emojiEditText)).setText(text);
        chat.findViewById(R.id.tvSend).performClick();
    }

    /** The one-to-one room of the app's user and b. */
    private static String roomWith(Who b) throws Exception {
        // The one-to-one room id is read from data.roomid in the response, and say() needs it to
        // put messages into that room.
        return new JSONObject(post(BaseUrl.GetOneToOneChatRoomID(), Map.of("targetid", "" + b.id))).getJSONObject("data").getString("roomid");
    }

    @Test
    public void textsWithAnEmojiReachTheChatListAndTheAnswerArrivesLive() throws Exception {
        // A is created second, and the steps up to as(b) act as A.
        Who b = user(server, B, "王芳"), a = user(server, A, "李雷");
        contacts(a, b);
        // The second entry of linTab opens the list where B's row appears. Clicking its linItem
        // starts the chat.
        MainActivity mainA = main(true).get();
        ((ViewGroup) mainA.findViewById(R.id.linTab)).getChildAt(1).performClick();
        waitForRow(mainA.findViewById(R.id.mRecyclerView), R.id.UserName, "王芳").findViewById(R.id.linItem).performClick();
        ChatActivity chatA = chat(mainA);
        assertEquals("王芳", ((TextView) chatA.findViewById(R.id.tvTitle)).getText().toString());
        send(chatA, "你好");
        waitForBubbles(chatA, "me:你好");
        TestServer.waitForHistory(); // the first message shows the load-more row, which asks for the first page again
        send(chatA, "明天见\uD83D\uDE00");
        waitForBubbles(chatA, "me:你好", "me:明天见\uD83D\uDE00");
        // Sending clears the input box, so the next message starts from an empty field.
        assertEquals("", ((EditText) chatA.findViewById(R.id.emojiEditText)).getText().toString());
        // A long press on a bubble opens a popup, and its tv2 entry starts AddContactsActivity.
        TestServer.row(TestServer.list(chatA), R.id.myMsgContent, "你好").findViewById(R.id.myMsgContent).performLongClick(); // the bubble's menu
        TestServer.popup(chatA).findViewById(R.id.tv2).performClick();
        assertEquals(AddContactsActivity.class.getName(), TestServer.started(chatA).getComponent().getClassName());

        as(b);
        ActivityController<MainActivity> phoneB = main(false);
        // B's home list shows the chat with A, its last message and the unread mark tvRead.
        View room = waitForRow(phoneB.get().findViewById(R.id.homeRecyclerView), R.id.usertName, "李雷");
        assertEquals("明天见\uD83D\uDE00", ((TextView) room.findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, room.findViewById(R.id.tvRead).getVisibility());
        room.performClick();
        ChatActivity chatB = chat(phoneB.get());
        waitForBubbles(chatB, "to:你好", "to:明天见\uD83D\uDE00");
        // Pausing and resuming B's main screen refreshes the list, and because the chat has been
        // read, tvRead goes away.
        phoneB.pause().resume();
        TestServer.waitFor(() -> room.findViewById(R.id.tvRead).getVisibility() == View.GONE);
        phoneB.pause().stop().destroy(); // from here only A's screens hear the hub

        // B's reply is sent as B. as(a) then restores A's identity before A's open chat handles
        // the push.
        send(chatB, "收到");
        as(a);
        waitForBubbles(chatA, "me:你好", "me:明天见\uD83D\uDE00", "to:收到");
    }

    @Test
    public void scrollingToTheTopLoadsTheOlderPages() throws Exception {
        Who b = user(server, B, "王芳"), a = user(server, A, "李雷");
        contacts(a, b);
        String roomid = roomWith(b);
        // Forty-five messages from b, numbered 1 to 45 in the order they were sent.
        for (int i = 1; i <= 45; i++) say(b, a, roomid, "第" + i + "条");
        ChatActivity chat = TestServer.chatWith(b.id, "王芳").get();
        RecyclerView rv = chat.findViewById(R.id.mRecyclerView);
        // held is the adapter's own data list, so it grows as each older page loads.
        List<ChatsModel.DataBean> held = ((ChatAdapter) rv.getAdapter()).getData();
        TestServer.waitFor(() -> bubbles(chat).contains("to:第45条"));
        // After the first page fewer than 45 messages are held, so the older ones must come
        // through paging.
        assertTrue(held.size() < 45);

        TestServer.down(server, true); // the server is out of reach for the next page
        BaseLoadMoreModule more = ((ChatAdapter) rv.getAdapter()).getLoadMoreModule();
        // Scrolling to the last adapter position reaches the load-more row and asks for the next
        // page, which fails while the server is down.
        TestServer.waitFor(() -> {
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            return more.getLoadMoreStatus() == LoadMoreStatus.Fail;
        });
        TestServer.down(server, false);
        TestServer.list(chat).findViewHolderForAdapterPosition(more.getLoadMoreViewPosition()).itemView.performClick(); // its retry
        TestServer.waitFor(() -> {
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            return held.size() == 45;
        });
        // Data is held newest first, so index 0 is message 45 and index 44 is message 1.
        for (int i = 0; i < 45; i++) assertEquals("第" + (45 - i) + "条", held.get(i).getMsg().getContent());
        // Bubbles read top to bottom, so once every page is in, the first bubble is the oldest
        // message.
        TestServer.waitFor(() -> bubbles(chat).get(0).equals("to:第1条"));
    }

    @Test
    public void aMessageRingsAndVibratesAsTheSettingsSayButNotInItsOpenRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The default notification sound gets a length of 1000 ms so it can play, and every player
        // created is collected in sounds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> sounds = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        Who b = user(server, B, "王芳"), a = user(server, A, "李雷");
        contacts(a, b);
        String roomid = roomWith(b);
        say(b, a, roomid, "在吗");
        RecyclerView list = main(true).get().findViewById(R.id.homeRecyclerView);
        waitForRow(list, R.id.content, "在吗");
        // With both switches off, the next message must neither play a sound nor vibrate, though
        // it still reaches the list.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Switch) settings.findViewById(R.id.mSwitch1)).setChecked(false);
        ((Switch) settings.findViewById(R.id.mSwitch2)).setChecked(false);

        say(b, a, roomid, "有空吗");
        waitForRow(list, R.id.content, "有空吗");
        // No player was created at all, so the message started no sound.
        assertTrue(sounds.isEmpty());
        assertFalse(shadowOf(vibrator).isVibrating());

        ((Switch) settings.findViewById(R.id.mSwitch1)).setChecked(true);
        ((Switch) settings.findViewById(R.id.mSwitch2)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle(); // the switches' animations, before the message starts the vibration
        say(b, a, roomid, "回个话");
        View room = waitForRow(list, R.id.content, "回个话");
        assertEquals(View.VISIBLE, room.findViewById(R.id.tvRead).getVisibility());
        assertTrue(sounds.get(0).isPlaying());
        assertTrue(shadowOf(vibrator).isVibrating());

        // The vibrator is reset so the last check sees only what the message sent into the open
        // chat does.
        ShadowVibrator.reset();
        room.performClick();
        // The list's context is the main activity that hosts it, and the chat's intent is taken
        // from that activity.
        ChatActivity chat = chat((Activity) list.getContext());
        waitForBubbles(chat, "to:在吗", "to:有空吗", "to:回个话");
        say(b, a, roomid, "我等你");
        waitForBubbles(chat, "to:在吗", "to:有空吗", "to:回个话", "to:我等你");
        // There is still only one player, so the message for the open room played no sound.
        assertEquals(1, sounds.size());
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
