/*
 * Tests the manager's 管理 tab against a stub backend: adding and removing department members, and
 * creating, renaming, reordering, extending and deleting duty groups. Each screen is opened from
 * the intent its parent started and is refreshed by pausing and resuming its controller. Results
 * are checked both in the rendered rows and in the duty-group set read back from the server. setUp
 * signs in the three ordinary users so their ids exist before the manager acts. TestServer.down
 * switches the server down and back up, so tests can check that failed loads and saves leave the
 * lists and the stored groups as they were.
 */
package com.calsarel.cloudcall;

import static com.calsarel.cloudcall.TestServer.click;
import static com.calsarel.cloudcall.TestServer.main;
import static com.calsarel.cloudcall.TestServer.popup;
import static com.calsarel.cloudcall.TestServer.postToDepartment;
import static com.calsarel.cloudcall.TestServer.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calsarel.cloudcall.Activity.Department.GroupManagemenDetailstActivity;
import com.calsarel.cloudcall.Activity.MainActivity;
import com.calsarel.cloudcall.adapter.GroupManagemenDetailstAdapter;
import com.calsarel.cloudcall.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stubserver.BackendServer;

/** The manager's department tab, its members and its duty groups. */
@RunWith(RobolectricTestRunner.class)
public class DepartmentTest {
    private static final String M = "13800000001", A = "13900000011", B = "13900000012", C = "13900000013";
    private BackendServer server;
    /**
     * User ids of A, B and C, filled in by setUp; groups refer to members by id, while rows show
     * phone numbers.
     */
    private long a, b, c;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Each sign-in sets Constants.userid, which is read right after it; C stays signed in
        // until a test signs in someone else.
        TestServer.signIn(server, A);
        a = Constants.userid;
        TestServer.signIn(server, B);
        b = Constants.userid;
        TestServer.signIn(server, C);
        c = Constants.userid;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the main screen, its 管理 tab and the tab's entry; returns the screen the entry starts. */
    private static Intent fromTab(int entry) {
        // The started intent is returned unopened, so a test can change the server's state before
        // the screen loads.
        MainActivity main = main();
        tab(main, "管理").performClick();
        main.findViewById(entry).performClick();
        return TestServer.started(main);
    }

    /** The row's views' texts, joined by "|". */
    private static String rows(Activity screen, int id) {
        // Keeps only rows that have the view, each text followed by "|"; for example, two member
        // rows give "p1 (p1)|p2 (p2)|".
        RecyclerView list = TestServer.list(screen);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (row.findViewById(id) != null) b.append(((TextView) row.findViewById(id)).getText()).append('|');
        }
        return b.toString();
    }

    /** Types into the open input popup and confirms. */
    private static void enter(Activity screen, String text) {
        // popup finds the input popup the screen opened; the text goes into et_input, and
        // tv_confirm submits it.
        View popup = popup(screen);
        ((EditText) popup.findViewById(R.id.et_input)).setText(text);
        popup.findViewById(R.id.tv_confirm).performClick();
    }

    private String groups() throws Exception {
        // Reads the signed-in department's stored duty groups; the compact JSON array string lets
        // tests compare them exactly.
        return new JSONObject(postToDepartment(server, "/bumen/GetDutyGroupSet", "{}")).getJSONObject("data").getJSONArray("data").toString();
    }

    @Test
    public void managerAddsContactsToTheDepartmentAndRemovesOne() throws Exception {
        // Signed in as C, who manages nothing, the tab is absent, so tab returns null.
        assertEquals(null, tab(main(), "管理"));
        TestServer.signIn(server, M);
        // A, B and C become M's contacts so that the add screen can list them.
        for (String phone : new String[]{A, B, C}) server.makeContacts(M, phone);
        ActivityController<Activity> members = TestServer.open(fromTab(R.id.item1));
        // At first the department holds only M, shown as the phone followed by the phone in
        // brackets.
        TestServer.waitFor(() -> rows(members.get(), R.id.UserName).equals(M + " (" + M + ")|"));

        members.get().findViewById(R.id.tvAdd).performClick();
        Activity add = TestServer.open(TestServer.started(members.get())).get();
        TestServer.waitFor(() -> rows(add, R.id.tvName).equals(A + "(" + A + ")|" + B + "(" + B + ")|" + C + "(" + C + ")|"));
        // Adding with nothing checked only shows 未选择联系人.
        add.findViewById(R.id.tvAdd).performClick();
        assertEquals("未选择联系人", ShadowToast.getTextOfLatestToast());
        // Rows 0 and 1 are A and B; adding them finishes the screen with 添加成功.
        click(add, 0, R.id.mCheckBox);
        click(add, 1, R.id.mCheckBox);
        add.findViewById(R.id.tvAdd).performClick();
        TestServer.waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming makes the list reload, now with A, B and M.
        members.pause().resume();
        TestServer.waitFor(() -> rows(members.get(), R.id.UserName).equals(A + " (" + A + ")|" + B + " (" + B + ")|" + M + " (" + M + ")|"));
        // Groups are set before the removal: g holds a and b, h only a, and each member string
        // ends with a comma.
        postToDepartment(server, "/bumen/SaveDutyGroupSet", "{groups:[{name:'g',member:'" + a + "," + b + ",'},{name:'h',member:'" + a + ",'}]}");
        members.get().findViewById(R.id.tvDelete).performClick();
        Activity delete = TestServer.open(TestServer.started(members.get())).get();
        // Row 0 is A. After that removal row 1 is M, the signed-in manager, whose removal is
        // refused with 不能删除自己.
        click(delete, 0, R.id.tvDelete);
        TestServer.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        click(delete, 1, R.id.tvDelete);
        assertEquals("不能删除自己", ShadowToast.getTextOfLatestToast());
        assertEquals(B + " (" + B + ")|" + M + " (" + M + ")|", rows(delete, R.id.UserName));
        // Removing a also took it out of g and dropped h, which had no one else.
        assertEquals("[{\"name\":\"g\",\"member\":\"" + b + ",\"}]", groups());

        // B keeps the department but is not a manager, while A, removed, has department id 0.
        TestServer.signIn(server, B);
        assertEquals("指挥中心", Constants.bumenmc);
        assertFalse(Constants.ismanager);
        TestServer.signIn(server, A);
        assertEquals(0, Constants.bumenid);
    }

    @Test
    public void managerKeepsDutyGroups() throws Exception {
        TestServer.signIn(server, M);
        // a, b and c join the department, and 旧组 holds c alone, before the list opens.
        postToDepartment(server, "/bumen/AddUsersJoinBumen", "{member:[" + a + "," + b + "," + c + "]}");
        postToDepartment(server, "/bumen/SaveDutyGroupSet", "{groups:[{name:'旧组',member:'" + c + ",'}]}");
        ActivityController<Activity> groupList = TestServer.open(fromTab(R.id.item2));
        TestServer.waitFor(() -> rows(groupList.get(), R.id.tvName).equals("旧组|"));

        // titleRight opens the create screen, and saving with no member checked only shows 请选择成员.
        groupList.get().findViewById(R.id.titleRight).performClick();
        Activity create = TestServer.open(TestServer.started(groupList.get())).get();
        create.findViewById(R.id.tvmSave).performClick();
        assertEquals("请选择成员", ShadowToast.getTextOfLatestToast());
        // Rows 0 and 1 are A and B; saving with members checked opens the name popup.
        click(create, 0, R.id.mCheckBox);
        click(create, 1, R.id.mCheckBox);
        create.findViewById(R.id.tvmSave).performClick();
        // A 17-character name is refused with a dialog giving the limit of 16 and the current
        // count, so saving must be clicked again to reopen the popup.
        enter(create, "一二三四五六七八九十一二三四五六七");
        assertEquals("您最多可以输入16个字，当前输入了17个字", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        create.findViewById(R.id.tvmSave).performClick();
        enter(create, "早班");
        TestServer.waitFor(create::isFinishing);

        groupList.pause().resume();
        // The new group follows 旧组; tvUserSize shows the counts and tvUserInfo the comma-ended
        // phones.
        TestServer.waitFor(() -> rows(groupList.get(), R.id.tvUserSize).equals("(1)|(2)|"));
        assertEquals(C + ",|" + A + "," + B + ",|", rows(groupList.get(), R.id.tvUserInfo));
        // Opens 早班, row 1, and renames it 白班 in its details screen.
        click(groupList.get(), 1, R.id.linItem);
        GroupManagemenDetailstActivity details = (GroupManagemenDetailstActivity) TestServer.open(TestServer.started(groupList.get())).get();
        details.findViewById(R.id.tvRename).performClick();
        enter(details, "白班");
        RecyclerView list = TestServer.list(details);
        // Drags row 0 onto row 1 by calling the adapter's drag callback in a real gesture's order
        // (select, move, clear), which puts B before A.
        ItemTouchHelper.Callback drag = ((GroupManagemenDetailstAdapter) list.getAdapter()).getDraggableModule().getItemTouchHelperCallback();
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        drag.onSelectedChanged(first, ItemTouchHelper.ACTION_STATE_DRAG);
        drag.onMoved(list, first, 0, list.findViewHolderForAdapterPosition(1), 1, 0, 0);
        drag.clearView(list, first);
        // titleRight saves. groups throws checked exceptions, so it is wrapped to run inside the
        // wait's lambda, which polls until the stored set shows the new name and the order b, a,
        // with 旧组 kept first.
        details.findViewById(R.id.titleRight).performClick();
        String saved = "[{\"name\":\"旧组\",\"member\":\"" + c + ",\"},{\"name\":\"白班\",\"member\":\"" + b + "," + a + ",\"}]";
        TestServer.waitFor(() -> {
            try {
                return groups().equals(saved);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // The picker lists only department members not yet in the group, C and M; checking C
        // appends it after B and A.
        details.findViewById(R.id.tvAddUser).performClick();
        Activity addUser = TestServer.open(TestServer.started(details)).get();
        TestServer.waitFor(() -> rows(addUser, R.id.tvName).equals(C + "(" + C + ")|" + M + "(" + M + ")|"));
        click(addUser, 0, R.id.mCheckBox);
        addUser.findViewById(R.id.tvAdd).performClick();
        TestServer.waitFor(() -> rows(details, R.id.tvName).equals(B + " (" + B + ")|" + A + " (" + A + ")|" + C + " (" + C + ")|"));
        assertEquals("白班", ((TextView) details.findViewById(R.id.tvQName)).getText().toString());

        groupList.pause().resume();
        TestServer.waitFor(() -> rows(groupList.get(), R.id.tvUserSize).equals("(1)|(3)|"));
        // 旧组 holds only C, so removing its one member is refused with 最少保留一位成员. The screen's
        // tvDelete then finishes it and removes the whole group from the stored set.
        click(groupList.get(), 0, R.id.linItem);
        Activity old = TestServer.open(TestServer.started(groupList.get())).get();
        click(old, 0, R.id.tvDelete);
        assertEquals("最少保留一位成员", ShadowToast.getTextOfLatestToast());
        old.findViewById(R.id.tvDelete).performClick();
        TestServer.waitFor(old::isFinishing);
        assertEquals(new JSONArray().put(new JSONObject().put("name", "白班").put("member", b + "," + a + "," + c + ",")).toString(), groups());
    }

    @Test
    public void groupsWithNoMembersAndSavesThatFailedAreKeptRight() throws Exception {
        TestServer.signIn(server, M);
        postToDepartment(server, "/bumen/AddUsersJoinBumen", "{member:[" + a + "," + b + "]}");
        // With M, a and b these make five members.
        server.joinDepartment("13900000014", 1); // five members: enough for the member picker to reuse rows
        server.joinDepartment("13900000015", 1);
        // A group whose member string is empty is stored so that the list must show it as (0).
        postToDepartment(server, "/bumen/SaveDutyGroupSet", "{groups:[{name:'空',member:''}]}");
        // The intent is taken while the server is up; the server then goes down before the list
        // opens, so the list's load fails.
        Intent open = fromTab(R.id.item2);
        TestServer.down(server, true);
        ActivityController<Activity> groupList = TestServer.open(open);
        TestServer.waitFor(TestServer::settled);
        // After the failed load, titleRight starts no screen.
        groupList.get().findViewById(R.id.titleRight).performClick();
        assertNull(shadowOf(groupList.get()).getNextStartedActivity());
        // With the server back up, a resume reloads the list and shows 空 with no members.
        TestServer.down(server, false);
        groupList.pause().resume();
        TestServer.waitFor(() -> rows(groupList.get(), R.id.tvUserSize).equals("(0)|"));

        groupList.get().findViewById(R.id.titleRight).performClick();
        Activity create = TestServer.open(TestServer.started(groupList.get())).get();
        // A, row 0, is checked. The list is then cut to one row tall and scrolled four rows to its
        // end, so the checked row's view is reused for others, and the stored result shows whether
        // the check survived.
        click(create, 0, R.id.mCheckBox);
        RecyclerView list = create.findViewById(R.id.mRecyclerView); // one row tall, scrolled to its end
        int row = list.getChildAt(0).getHeight();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(row, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, row);
        for (int i = 0; i < 4; i++) list.scrollBy(0, row);
        // The first save runs while the server is down and fails, leaving the create screen open.
        create.findViewById(R.id.tvmSave).performClick();
        TestServer.down(server, true);
        enter(create, "早班");
        TestServer.waitFor(TestServer::settled);
        TestServer.down(server, false);
        // The retry succeeds: 空 is unchanged, and 早班 holds a alone.
        create.findViewById(R.id.tvmSave).performClick();
        enter(create, "早班");
        TestServer.waitFor(create::isFinishing);
        assertEquals("[{\"name\":\"空\",\"member\":\"\"},{\"name\":\"早班\",\"member\":\"" + a + ",\"}]", groups());

        // Opens 空, row 0; its picker lists A first.
        groupList.pause().resume();
        TestServer.waitFor(() -> rows(groupList.get(), R.id.tvUserSize).equals("(0)|(1)|"));
        click(groupList.get(), 0, R.id.linItem);
        ActivityController<Activity> details = TestServer.open(TestServer.started(groupList.get()));
        details.get().findViewById(R.id.tvAddUser).performClick();
        Activity addUser = TestServer.open(TestServer.started(details.get())).get();
        TestServer.waitFor(() -> rows(addUser, R.id.tvName).startsWith(A + "(" + A + ")|"));
        click(addUser, 0, R.id.mCheckBox);
        // The add fails while the server is down and succeeds when retried; 空 gains a, and 早班 is
        // unchanged.
        TestServer.down(server, true);
        addUser.findViewById(R.id.tvAdd).performClick();
        TestServer.waitFor(TestServer::settled);
        TestServer.down(server, false);
        addUser.findViewById(R.id.tvAdd).performClick();
        TestServer.waitFor(addUser::isFinishing);
        assertEquals("[{\"name\":\"空\",\"member\":\"" + a + ",\"},{\"name\":\"早班\",\"member\":\"" + a + ",\"}]", groups());
        details.pause().stop().destroy(); // it listens for added members on EventBus
    }
}
