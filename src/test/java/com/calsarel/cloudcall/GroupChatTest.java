/*
 * Robolectric tests of group chats play several users in one process against a stub backend, with
 * TestServer.as switching which user the app acts as. Each test first builds the group through the
 * app's own create screen. It then drives the chat, settings and invite screens, waiting for hub
 * pushes to reach the other members' open screens. Every screen and hub service a test opens is
 * recorded, and all are torn down after the test, so none keeps listening into the next one.
 */
package com.calsarel.cloudcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.calsarel.cloudcall.TestServer.as;
import static com.calsarel.cloudcall.TestServer.say;
import static com.calsarel.cloudcall.TestServer.user;
import static com.calsarel.cloudcall.TestServer.waitForRow;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsarel.cloudcall.Activity.AddGroupChatUserActivity;
import com.calsarel.cloudcall.Activity.ChatActivity;
import com.calsarel.cloudcall.Activity.CreateChatGroupActivity;
import com.calsarel.cloudcall.Activity.GroupChatSettingsActivity;
import com.calsarel.cloudcall.Activity.MainActivity;
import com.calsarel.cloudcall.Base.MyApp;
import com.calsarel.cloudcall.TestServer.Who;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.ws.JWebSocketClientService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stubserver.BackendServer;

/** Group chats among three users of one process. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    /**
     * D is a contact of A but is not in the created group; one test invites D later.
     */
    private static final String A = "13800000001", B = "13900000002", C = "13700000003", D = "13600000004";
    /**
     * This is the title the chat list shows for the group createGroup makes, and openGroup looks
     * the group up by it.
     */
    private static final String GROUP = "李雷王芳,赵敏,";
    private BackendServer server;
    /**
     * a is made last, and createGroup runs without switching users first, so the order in setUp
     * matters.
     */
    private Who a, b, c;
    /** What a test opens, closed after it: screens stay on the EventBus and hub services keep their link otherwise. */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final List<JWebSocketClientService> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Resets the app-wide room id, which is static and would otherwise carry over between
        // tests.
        MyApp.setRoomid("");
        // Grants the audio and storage permissions up front so no permission request stops the
        // screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        user(server, D, "孙丽");
        c = user(server, C, "赵敏");
        b = user(server, B, "王芳");
        a = user(server, A, "李雷");
        // A gets three contacts, which createGroup waits for through Constants.lxrList.
        for (String other : new String[]{B, C, D}) server.makeContacts(A, other);
    }

    @After
    public void tearDown() {
        // Only screens a test has not already destroyed itself are destroyed here.
        for (ActivityController<?> c : screens) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        // The services were built directly rather than bound, so their teardown is called directly
        // too.
        for (JWebSocketClientService s : services) s.onDestroy();
        server.stop();
    }

    /** The main screen of the current user with its own hub service; with the hub, once they are online. */
    private ActivityController<MainActivity> main(boolean hub) {
        // Each main screen gets its own service, so each simulated user can hold a separate hub
        // link.
        JWebSocketClientService service = TestServer.hubService();
        services.add(service);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(main);
        if (hub) {
            // Only with the hub is the service started, and the test waits until the server sees
            // the user online. Without it, screens load from the server only and hear no pushes.
            service.onStartCommand(null, 0, 1);
            // The id is copied into a local so the wait is not affected if Constants.userid
            // changes later.
            long id = Constants.userid;
            TestServer.waitFor(() -> server.isOnline(id));
        }
        return main;
    }

    /** Opens the screen that the given one starts next (a cast fails if it is another). */
    private <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        ActivityController<T> c = TestServer.open(TestServer.started(from));
        // Recorded so tearDown destroys it; the cast then throws if another screen was started.
        screens.add(c);
        return screen.cast(c.get());
    }

    /** Opens the group from the user's chat list as the list does. */
    private ChatActivity openGroup(MainActivity main) throws Exception {
        waitForRow(main.findViewById(R.id.homeRecyclerView), R.id.usertName, GROUP).performClick();
        return next(main, ChatActivity.class);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The chat's bubbles oldest first: "me" or "sender's name:text". */
    private static List<String> bubbles(ChatActivity chat) {
        RecyclerView rv = chat.findViewById(R.id.mRecyclerView);
        List<String> texts = new ArrayList<>();
        // Reads the attached children from last to first so they come out oldest first; only rows
        // currently laid out are seen.
        for (int i = rv.getChildCount() - 1; i >= 0; i--) {
            View v = rv.getChildAt(i);
            // Children without myViewMsg are skipped. A visible myViewMsg marks the user's own
            // bubble.
            if (v.findViewById(R.id.myViewMsg) != null) texts.add(v.findViewById(R.id.myViewMsg).getVisibility() == View.VISIBLE
                    ? "me" : text(v.findViewById(R.id.toMsgUserName)) + ":" + text(v.findViewById(R.id.toMsgContent)));
        }
        return texts;
    }

    private static void waitForBubbles(ChatActivity chat, String... texts) {
        TestServer.waitFor(() -> bubbles(chat).equals(Arrays.asList(texts)));
    }

    /** A picks B and C in the create screen of the "+" menu (one pick alone is refused) and confirms. */
    private ActivityController<MainActivity> createGroup() throws Exception {
        ActivityController<MainActivity> mainA = main(true);
        // The create screen is opened only after A's three contacts have loaded.
        TestServer.waitFor(() -> Constants.lxrList.size() == 3);
        mainA.get().findViewById(R.id.tvPlus).performClick();
        // tvPlus opens the menu, and its tv3 entry starts group creation.
        mainA.get().findViewById(R.id.tv3).performClick();
        CreateChatGroupActivity create = next(mainA.get(), CreateChatGroupActivity.class);
        RecyclerView rv = create.findViewById(R.id.mRecyclerView);
        waitForRow(rv, R.id.UserName, "王芳").findViewById(R.id.mCheckBox).performClick();
        create.findViewById(R.id.titleRight).performClick();
        assertEquals("最少选择两个联系人", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        waitForRow(rv, R.id.UserName, "赵敏").findViewById(R.id.mCheckBox).performClick();
        create.findViewById(R.id.titleRight).performClick();
        TestServer.waitFor(create::isFinishing);
        // Pausing and resuming reloads A's chat list so the new group appears.
        mainA.pause().resume();
        return mainA;
    }

    @Test
    public void aGroupOfThreeSeesItAndItsMessagesWithTheSendersName() throws Exception {
        MainActivity mainA = createGroup().get();
        ChatActivity first = openGroup(mainA);
        assertEquals(GROUP, text(first.findViewById(R.id.tvTitle)));
        // The room id from the chat's intent is what say uses to post into this group.
        String roomid = first.getIntent().getStringExtra("roomid");
        // Closing the first chat lets the test check that a live message updates the list row
        // while no chat is open.
        screens.get(screens.size() - 1).pause().stop().destroy();
        say(b, a, roomid, "大家好");
        waitForRow(mainA.findViewById(R.id.homeRecyclerView), R.id.content, "大家好"); // the live message is in
        ChatActivity chatA = openGroup(mainA);
        waitForBubbles(chatA, "王芳:大家好");
        say(b, a, roomid, "开会了");
        waitForBubbles(chatA, "王芳:大家好", "王芳:开会了");

        // B's list, loaded without the hub, already shows the group.
        as(b);
        waitForRow(main(false).get().findViewById(R.id.homeRecyclerView), R.id.usertName, GROUP);
        as(c);
        ChatActivity chatC = openGroup(main(false).get());
        waitForBubbles(chatC, "王芳:大家好", "王芳:开会了");
    }

    @Test
    public void renamingTheGroupRetitlesItForTheOthersAlsoInAnOpenChat() throws Exception {
        ActivityController<MainActivity> mainA = createGroup();
        ChatActivity chatA = openGroup(mainA.get());
        mainA.pause().stop().destroy(); // from here B's screens hear the hub
        as(b);
        MainActivity mainB = main(true).get();
        ChatActivity chatB = openGroup(mainB);

        as(a);
        chatA.onClickMore(null);
        GroupChatSettingsActivity settings = next(chatA, GroupChatSettingsActivity.class);
        settings.findViewById(R.id.tvEdQname).performClick();
        ((EditText) settings.findViewById(R.id.et_input)).setText("值班群");
        settings.findViewById(R.id.tv_confirm).performClick();
        TestServer.waitFor(() -> text(settings.findViewById(R.id.tvQName)).equals("值班群"));

        as(b);
        TestServer.waitFor(() -> text(chatB.findViewById(R.id.tvTitle)).equals("值班群"));
        waitForRow(mainB.findViewById(R.id.homeRecyclerView), R.id.usertName, "值班群");
        as(c);
        MainActivity mainC = main(false).get();
        waitForRow(mainC.findViewById(R.id.homeRecyclerView), R.id.usertName, "值班群");

        as(b); // renamed again while B has a one-to-one chat open: that chat keeps its title
        ActivityController<ChatActivity> single = TestServer.chatWith(a.id, "李雷");
        screens.add(single);
        as(a);
        settings.findViewById(R.id.tvEdQname).performClick();
        ((EditText) settings.findViewById(R.id.et_input)).setText("值班二群");
        settings.findViewById(R.id.tv_confirm).performClick();
        as(b);
        waitForRow(mainB.findViewById(R.id.homeRecyclerView), R.id.usertName, "值班二群");
        assertEquals("李雷", text(single.get().findViewById(R.id.tvTitle)));
    }

    /** The group settings as "more" in the chat opens them, once the members are shown (with the tiles). */
    private GroupChatSettingsActivity settings(ChatActivity chat, int tiles) throws Exception {
        chat.onClickMore(null);
        GroupChatSettingsActivity settings = next(chat, GroupChatSettingsActivity.class);
        RecyclerView grid = settings.findViewById(R.id.mRecyclerView);
        // In these tests the grid shows two tiles beyond the members: 5 for three members, 6 for
        // four and 4 for two.
        TestServer.waitFor(() -> grid.getChildCount() == tiles);
        return settings;
    }

    /** Taps the grid's tile at position and picks name in the screen it opens, then confirms. */
    private void pick(GroupChatSettingsActivity settings, int position, String name) throws Exception {
        RecyclerView grid = settings.findViewById(R.id.mRecyclerView);
        // The tile at this position opens the user picker. Position 3 with three members invites,
        // and position 5 with four members removes.
        grid.getChildAt(position).findViewById(R.id.imgHead).performClick();
        Activity add = next(settings, AddGroupChatUserActivity.class);
        waitForRow(add.findViewById(R.id.mRecyclerView), R.id.UserName, name).findViewById(R.id.mCheckBox).performClick();
        add.findViewById(R.id.titleRight).performClick();
    }

    private static void waitForDialogAndConfirm(String text) {
        // The dialog is raised by a hub push, so the test polls for a dialog with this text before
        // confirming it.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && text.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    @Test
    public void theOwnerInvitesAMemberAndRemovesOneWhoseOpenChatTellsThemAndCloses() throws Exception {
        ActivityController<MainActivity> mainA = createGroup();
        ChatActivity chatA = openGroup(mainA.get());
        mainA.pause().stop().destroy();
        // The 5 tiles are A, B and C plus the two extra tiles.
        GroupChatSettingsActivity settings = settings(chatA, 5);
        pick(settings, 3, "孙丽");
        // After an invite, the settings screen closes itself.
        TestServer.waitFor(settings::isFinishing);
        as(c);
        ChatActivity chatC = openGroup(main(true).get());

        as(a);
        settings = settings(chatA, 6);
        // The invited member takes tile 3, after the three original members.
        assertEquals("孙丽", text(((RecyclerView) settings.findViewById(R.id.mRecyclerView)).getChildAt(3).findViewById(R.id.tvName)));
        pick(settings, 5, "赵敏");
        as(c);
        // C's open chat gets a push that C was removed, shows a dialog, and closes after it is
        // confirmed.
        waitForDialogAndConfirm("您被踢出了群聊");
        assertTrue(chatC.isFinishing());
    }

    @Test
    public void aMemberLeavesAndTheOwnerDissolvesTheGroupClosingTheOpenChats() throws Exception {
        ActivityController<MainActivity> mainA = createGroup();
        ChatActivity chatA = openGroup(mainA.get());
        mainA.pause().stop().destroy();
        as(b);
        // B needs no hub connection to leave, so B's screen is started without one.
        ActivityController<MainActivity> mainB = main(false);
        ChatActivity chatB = openGroup(mainB.get());
        GroupChatSettingsActivity settingsB = settings(chatB, 4);
        // A member sees "退出群聊" here, whereas the owner sees "解散群聊".
        assertEquals("退出群聊", text(settingsB.findViewById(R.id.tvBtView)));
        settingsB.findViewById(R.id.tvBtView).performClick();
        // Leaving closes both the settings screen and the chat behind it.
        TestServer.waitFor(() -> settingsB.isFinishing() && chatB.isFinishing());
        mainB.pause().stop().destroy();
        as(c);
        // C connects to the hub so that C's open chat receives the dissolve push.
        ChatActivity chatC = openGroup(main(true).get());

        as(a);
        GroupChatSettingsActivity settingsA = settings(chatA, 4);
        assertEquals("解散群聊", text(settingsA.findViewById(R.id.tvBtView)));
        settingsA.findViewById(R.id.tvBtView).performClick();
        TestServer.waitFor(settingsA::isFinishing);
        as(c);
        waitForDialogAndConfirm("群聊已解散");
        assertTrue(chatC.isFinishing());
    }
}
