/*
 * Exercises contact requests end to end under Robolectric against a stub backend. Users are
 * created and signed in one after another, and each user's main screen is opened on its contacts
 * tab. Requests are sent, accepted, refused or deleted through the real screens, with each screen
 * built from the intent the previous one started. Checks cover the red request dot and the tab
 * count, the sectioned contact list, and the first chat message written on acceptance. They also
 * cover the hub connection that carries a deletion to a screen taken off EventBus. Because sign-in
 * rewrites the static Constants fields, screens opened after a sign-in act as that user.
 */
package com.calsarel.cloudcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsarel.cloudcall.Activity.AddContactsActivity;
import com.calsarel.cloudcall.Activity.AddUserInfoDetailsActivity;
import com.calsarel.cloudcall.Activity.EasyCaptureActivity;
import com.calsarel.cloudcall.Activity.MainActivity;
import com.calsarel.cloudcall.Activity.NewFriendListActivity;
import com.calsarel.cloudcall.Activity.SingleChatDataActivity;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.ws.JWebSocketClientService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stubserver.BackendServer;

/** Contacts and contact requests, between users signed in one after another. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /** A manages 指挥中心 (stubs/server/departments.txt); B and C belong to no department. */
    private static final String A = "13800000001", B = "13900000002", C = "13900000003";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }


    /** Opens the main screen of the signed-in user on the contacts tab with its own hub service; with the hub, waits until they are online. */
    private MainActivity main(boolean hub) {
        // Fetched before the screen is built; its onStartCommand runs only when hub is true, and
        // the test then waits for the server to report the user online.
        JWebSocketClientService service = TestServer.hubService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.linTab)).getChildAt(1).performClick(); // the contacts tab, laid out with its header
        // linNewFriend sits in the contacts tab's header, so its presence shows the tab has laid
        // out.
        TestServer.waitFor(() -> main.findViewById(R.id.linNewFriend) != null);
        if (hub) {
            service.onStartCommand(null, 0, 1);
            // Copied to a local so the wait checks this user even if a later sign-in changes
            // Constants.userid.
            long id = Constants.userid;
            TestServer.waitFor(() -> server.isOnline(id));
        }
        return main;
    }

    /** Opens the screen the given one started, checking which it is. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = TestServer.started(from);
        // Comparing class names makes a wrong screen fail here, not later with a cast error or a
        // missing view.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static SweetAlertDialog dialog(String text) {
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && text.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The profile's button once the profile has loaded. */
    private static TextView profileButton(SingleChatDataActivity profile, String label) {
        TextView button = profile.findViewById(R.id.tvDelete);
        // The button stays hidden until the profile loads, and its label tells the action offered:
        // 添加到联系人 for a non-contact, 删除联系人 for a contact.
        TestServer.waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertEquals(label, button.getText().toString());
        return button;
    }

    /** On the profile, sends the contact request and closes the success dialog. */
    private static void addOnProfile(SingleChatDataActivity profile) {
        profileButton(profile, "添加到联系人").performClick();
        // Confirming the success dialog finishes the profile screen, which the assertion checks.
        dialog("已发送好友请求").getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertTrue(profile.isFinishing());
    }

    /** From the contacts tab's add button: finds the phone and asks that user to be a contact. */
    private static void request(MainActivity main, String phone) {
        main.findViewById(R.id.AddUser).performClick();
        // Each step is built from the intent the previous screen started; the search opens the
        // found user's profile, where the request is sent.
        AddContactsActivity add = next(main, AddContactsActivity.class);
        ((EditText) add.findViewById(R.id.ed_Phone)).setText(phone);
        add.findViewById(R.id.tvSearch).performClick();
        addOnProfile(next(add, SingleChatDataActivity.class));
    }

    /** Opens a request in the new-friend list by the applicant's name. */
    private static AddUserInfoDetailsActivity open(NewFriendListActivity list, String name) {
        // Finds the row by name, so the list's order does not matter, then clicks its linItem to
        // open the request.
        TestServer.waitForRow(list.findViewById(R.id.mRecyclerView), R.id.tvUserName, name).findViewById(R.id.linItem).performClick();
        return next(list, AddUserInfoDetailsActivity.class);
    }

    /** A user's profile, opened as the chat screens open it. */
    private static SingleChatDataActivity profile(long userid) {
        // Built directly rather than from a chat screen, with the id cast to int for the toUserid
        // extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleChatDataActivity.class).putExtra("toUserid", (int) userid);
        return Robolectric.buildActivity(SingleChatDataActivity.class, intent).setup().get();
    }


    /** The contacts tab's rows as "section letter|name", the letter only where it shows. */
    private static List<String> rows(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.mRecyclerView);
        List<String> rows = new ArrayList<>();
        // Walks the attached child views rather than the adapter, so only rows that are laid out
        // count. For example, a shown L header over 李雷 followed by 刘洋 in the same section gives
        // "L|李雷(指挥中心)" and "|刘洋".
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.UserName);
            TextView key = rv.getChildAt(i).findViewById(R.id.tv_key);
            if (name != null) rows.add((key.getVisibility() == View.VISIBLE ? key.getText() : "") + "|" + name.getText());
        }
        return rows;
    }

    private static void waitForRows(MainActivity main, String... rows) {
        // Compared as lists, so order counts, and calling it with no rows waits for an empty list.
        TestServer.waitFor(() -> rows(main).equals(Arrays.asList(rows)));
    }

    @Test
    public void acceptedRequestsMakeContactsSortedInSections() throws Exception {
        // A is created last, and the steps that follow act as A.
        TestServer.user(server, C, "刘洋");
        long b = TestServer.user(server, B, "王芳").id;
        long a = TestServer.user(server, A, "李雷").id;
        MainActivity mainA = main(false);
        mainA.findViewById(R.id.AddUser).performClick();
        AddContactsActivity add = next(mainA, AddContactsActivity.class);
        ((EditText) add.findViewById(R.id.ed_Phone)).setText("13900009999");
        add.findViewById(R.id.tvSearch).performClick();
        dialog("用户不存在");
        request(mainA, B);
        // C sends B the same request, so B ends up with two pending.
        TestServer.signIn(server, C);
        request(main(false), B);

        TestServer.signIn(server, B);
        MainActivity mainB = main(false);
        TextView dot = mainB.findViewById(R.id.tvRedDian), tab = (TextView) ((ViewGroup) mainB.findViewById(R.id.linTab)).getChildAt(1);
        // The red dot and the tab label both show the pending count of 2.
        TestServer.waitFor(() -> dot.getVisibility() == View.VISIBLE);
        assertEquals("2", dot.getText().toString());
        assertEquals("通讯录(2)", tab.getText().toString());
        // Clicking the new-friend entry clears both at once, before the list screen is even built.
        mainB.findViewById(R.id.linNewFriend).performClick();
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals("通讯录", tab.getText().toString());
        NewFriendListActivity list = next(mainB, NewFriendListActivity.class);
        // Each acceptance finishes its details screen, while the list stays open and is reused for
        // the second request.
        AddUserInfoDetailsActivity details = open(list, "刘洋");
        details.findViewById(R.id.tvAdd).performClick();
        TestServer.waitFor(details::isFinishing);
        details = open(list, "李雷");
        details.findViewById(R.id.tvAdd).performClick();
        TestServer.waitFor(details::isFinishing);
        // 李雷 carries the department suffix because A manages 指挥中心; both names fall under L, so
        // only the first row shows the letter.
        waitForRows(mainB, "L|李雷(指挥中心)", "|刘洋");

        // Acceptance writes a first message from B to A, stamped in seconds and checked to be
        // within five seconds of now.
        JSONObject first = new JSONObject(server.lastMessage(a, b));
        assertEquals("我们已经是好友了。", first.getString("content"));
        assertEquals(b, first.getLong("sender"));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - first.getLong("sendtime")) < 5);

        // A's own list now holds B, so the contact exists for both sides.
        TestServer.signIn(server, A);
        waitForRows(main(false), "W|王芳");
    }

    @Test
    public void contactsWhoseNamesStartWithADigitComeLastSortedUnderHash() throws Exception {
        // makeContacts links users on the server directly; although 2号 is created first, the digit
        // names are listed under # in the order 1号, 2号, with the letter shown once.
        TestServer.user(server, B, "2号");
        TestServer.user(server, C, "1号");
        TestServer.user(server, A, "李雷");
        server.makeContacts(A, B);
        server.makeContacts(A, C);
        waitForRows(main(false), "#|1号", "|2号");
    }

    @Test
    public void refusedRequestMakesNoContact() throws Exception {
        // C is created last, so the request goes from C (刘洋) to B.
        long b = TestServer.user(server, B, "王芳").id;
        TestServer.user(server, C, "刘洋");
        request(main(false), B);

        TestServer.signIn(server, B);
        MainActivity mainB = main(false);
        mainB.findViewById(R.id.linNewFriend).performClick();
        AddUserInfoDetailsActivity details = open(next(mainB, NewFriendListActivity.class), "刘洋");
        // Refusing finishes the details screen, like accepting.
        details.findViewById(R.id.tvRefused).performClick();
        TestServer.waitFor(details::isFinishing);
        // A new main screen is opened so the pending count is read afresh.
        TextView dot = main(false).findViewById(R.id.tvRedDian);
        TestServer.waitFor(() -> dot.getText().toString().equals("0")); // the answer writes the count, also 0

        // Back as C, B's profile still offers 添加到联系人, so the refusal made no contact.
        TestServer.signIn(server, C);
        profileButton(profile(b), "添加到联系人");
    }

    @Test
    public void deletedContactLeavesBothListsAlsoThroughTheHub() throws Exception {
        long b = TestServer.user(server, B, "王芳").id;
        TestServer.user(server, A, "李雷");
        request(main(false), B);
        TestServer.signIn(server, B);
        // Only B's screen starts the hub, so the deletion below can reach it only through the hub
        // once it is off EventBus.
        MainActivity mainB = main(true);
        mainB.findViewById(R.id.linNewFriend).performClick();
        open(next(mainB, NewFriendListActivity.class), "李雷").findViewById(R.id.tvAdd).performClick();
        waitForRows(mainB, "L|李雷(指挥中心)");
        // A acts on another phone from here: B's screen gets no more of this process's app events, only the hub.
        EventBus.getDefault().unregister(mainB);

        TestServer.signIn(server, A);
        MainActivity mainA = main(false);
        waitForRows(mainA, "W|王芳");
        // A deletes B from B's profile; A's list empties, and so does the list of B's screen,
        // which shows the hub carried the change.
        SingleChatDataActivity profile = profile(b);
        profileButton(profile, "删除联系人").performClick();
        TestServer.waitFor(profile::isFinishing);
        waitForRows(mainA);
        waitForRows(mainB);
    }

    @Test
    public void scannedCodeOpensTheProfileToAdd() throws Exception {
        TestServer.user(server, B, "王芳");
        TestServer.user(server, A, "李雷");
        MainActivity mainA = main(false);
        mainA.findViewById(R.id.tvPlus).performClick();
        mainA.findViewById(R.id.tv0).performClick();
        EasyCaptureActivity scan = next(mainA, EasyCaptureActivity.class);
        TestServer.started(scan); // the scanner's request for the camera, before the profile that the scan opens
        // The payload is Constants.userCode followed by a phone number; the scan makes mainA open
        // that user's profile.
        scan.onScanResultCallback(new Result(Constants.userCode + B, null, null, BarcodeFormat.QR_CODE));
        // The profile is started by mainA, not by the scanner, so its intent is read from mainA.
        addOnProfile(next(mainA, SingleChatDataActivity.class));
        // ivLeft closes the scanner, which the assertion checks.
        scan.findViewById(R.id.ivLeft).performClick();
        assertTrue(scan.isFinishing());
    }
}
