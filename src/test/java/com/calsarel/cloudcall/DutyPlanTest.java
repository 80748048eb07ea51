/*
 * Robolectric tests drive the app's duty-plan screens against a stub backend started fresh for
 * each test. Setup joins three phones to department 1 and signs each in to capture its id and
 * token, then signs in M last, so the screens act as M unless a test signs in someone else. Tests
 * mix UI actions (clicks, row drags, date and time pickers) with direct backend posts that set up
 * the plan or read it back. Results arrive asynchronously, so the tests poll with
 * TestServer.waitFor rather than asserting at once.
 */
package com.calsarel.cloudcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.calsarel.cloudcall.TestServer.click;
import static com.calsarel.cloudcall.TestServer.main;
import static com.calsarel.cloudcall.TestServer.popup;
import static com.calsarel.cloudcall.TestServer.postToDepartment;
import static com.calsarel.cloudcall.TestServer.tab;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calsarel.cloudcall.Activity.MainActivity;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.DateUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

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

import java.util.Calendar;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stubserver.BackendServer;

/** The duty plan: making it, changing a shift's members, the schedule, and who a report call rings. */
@RunWith(RobolectricTestRunner.class)
public class DutyPlanTest {
    /**
     * M is not passed to joinDepartment but is signed in last, so it is the current user for the
     * screens in every test.
     */
    private static final String M = "13800000001", A = "13900000021", B = "13900000022", C = "13900000023";
    private BackendServer server;
    /**
     * Each id is copied from Constants.userid right after its own sign-in, because the next signIn
     * overwrites that global.
     */
    private long a, b, c;
    private String tokenA, tokenB;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The three members join department 1 before any sign-in, so their sessions are created as
        // department members.
        for (String phone : new String[]{A, B, C}) server.joinDepartment(phone, 1);
        TestServer.signIn(server, A);
        a = Constants.userid;
        tokenA = Constants.token;
        TestServer.signIn(server, B);
        b = Constants.userid;
        tokenB = Constants.token;
        TestServer.signIn(server, C);
        c = Constants.userid;
        // From here Constants holds M's session; only the member test later switches to B.
        TestServer.signIn(server, M);
    }

    @After
    public void tearDown() {
        // Stopping the server after each test keeps one test's plan out of the next.
        server.stop();
    }

    /** Opens the duty plan from the 管理 tab. */
    private static ActivityController<Activity> plan() throws Exception {
        MainActivity main = main();
        // The 管理 tab must be selected first so that item3 is the view that gets clicked.
        tab(main, "管理").performClick();
        main.findViewById(R.id.item3).performClick();
        // Opens whatever activity the main screen started next, which here is the duty plan.
        return TestServer.open(TestServer.started(main));
    }

    /** The rows' views' texts (or "-" for a view not shown), joined by "|". */
    private static String rows(Activity screen, int id) {
        RecyclerView list = TestServer.list(screen);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // This needs a bound view holder for every adapter position; a row not laid out yields
            // null here.
            View view = list.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
            // Rows without a view of this id add nothing, while hidden ones add "-": for example,
            // a three-shift plan where only the first is current gives "值班中|-|-|".
            if (view != null) b.append(view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() : "-").append('|');
        }
        return b.toString();
    }

    /** Drags a row of a draggable list to another place. */
    private static void drag(Activity screen, int from, int to) {
        RecyclerView list = TestServer.list(screen);
        // This fakes a drag by calling the adapter's own ItemTouchHelper callback instead of
        // sending touch events.
        ItemTouchHelper.Callback drag = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getDraggableModule().getItemTouchHelperCallback();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(from);
        // The calls follow a real drag: select, move, then clearView to end it. The member test
        // waits for the server order to change once the drag ends.
        drag.onSelectedChanged(row, ItemTouchHelper.ACTION_STATE_DRAG);
        // In drag(make, 1, 0), row 乙 moves above 甲, so the member texts read B,C, then A.
        drag.onMoved(list, row, from, list.findViewHolderForAdapterPosition(to), to, 0, 0);
        drag.clearView(list, row);
    }

    /** Opens a time picker with this view and picks the time. */
    private static void pick(Activity screen, int id, Calendar time) {
        screen.findViewById(id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom view is expected to hold one container with the DatePicker at child
        // 0 and the TimePicker at child 1.
        ViewGroup pickers = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        ((DatePicker) pickers.getChildAt(0)).updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) pickers.getChildAt(1)).setHour(time.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) pickers.getChildAt(1)).setMinute(time.get(Calendar.MINUTE));
        // The positive button applies the picked time, and idling the main looper runs whatever
        // work the click posts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uses local time; a negative value gives a time in the past.
     */
    private static Calendar hoursFromNow(int hours) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY, hours);
        return time;
    }

    /** The member ids of the department's shift, as the server lists them ("id,id,"). */
    private String members(int shift) {
        try {
            // Response shape: data.data[shift].member[].userid, where shift is a zero-based index
            // into the plan's shifts.
            JSONArray m = new JSONObject(postToDepartment(server, "/bumen/GetDutyList", "{}")).getJSONObject("data").getJSONArray("data")
                    .getJSONObject(shift).getJSONArray("member");
            StringBuilder ids = new StringBuilder();
            // Each id gets a trailing comma, so members 5 and 7 give "5,7,", which matches the
            // strings the tests build.
            for (int i = 0; i < m.length(); i++) ids.append(m.getJSONObject(i).getLong("userid")).append(',');
            return ids.toString();
        } catch (Exception e) {
            // Checked errors are rethrown unchecked, so the method declares no throws clause and
            // can be used inside the waitFor lambdas.
            throw new RuntimeException(e);
        }
    }

    /** A plan of shifts of `hours` from `from` hours from now, each with the members of one entry of groups. */
    private void resetPlan(int from, int hours, String groups) throws Exception {
        // Start is in epoch seconds. The 3600L makes the product a long, and from = -1 puts the
        // first shift's start one hour ago.
        long start = System.currentTimeMillis() / 1000 + from * 3600L;
        // groups is passed as raw JSON text: one string per shift group, each a comma-terminated
        // list of user ids.
        postToDepartment(server, "/bumen/ResetDutyPlan", "{start:" + start + ",cycle:" + hours + ",groups:" + groups + "}");
    }

    @Test
    public void managerMakesAPlanOfShiftsTheGroupsTakingTurns() throws Exception {
        // Group 甲 has a alone and group 乙 has b and c, so the make screen lists "甲 (1)|乙 (2)|"
        // with member counts.
        postToDepartment(server, "/bumen/SaveDutyGroupSet", "{groups:[{name:'甲',member:'" + a + ",'},{name:'乙',member:'" + b + "," + c + ",'}]}");
        ActivityController<Activity> plan = plan();
        plan.get().findViewById(R.id.titleRight).performClick();
        Activity make = TestServer.open(TestServer.started(plan.get())).get();
        TestServer.waitFor(() -> rows(make, R.id.tvName).equals("甲 (1)|乙 (2)|"));
        // After this drag, 乙 takes the first turn.
        drag(make, 1, 0);
        assertEquals(B + "," + C + ",|" + A + ",|", rows(make, R.id.tvUserInfo));
        make.findViewById(R.id.tvmSave).performClick();
        // Saving without an end time is refused before any other check.
        assertEquals("请设置结束时间", ShadowToast.getTextOfLatestToast());

        make.findViewById(R.id.tvDutyTime).performClick();
        View popup = popup(make);
        ((EditText) popup.findViewById(R.id.et_input)).setText("8");
        popup.findViewById(R.id.tv_confirm).performClick();
        Calendar start = hoursFromNow(-1);
        // A start one hour ago makes the first shift the current one, so its row shows 值班中.
        pick(make, R.id.rel1, start);
        // An end two hours ago is before the start, so the next save is refused.
        pick(make, R.id.rel2, hoursFromNow(-2));
        make.findViewById(R.id.tvmSave).performClick();
        assertEquals("结束时间应大于开始时间", ShadowToast.getTextOfLatestToast());
        // A 24-hour span split into 8-hour shifts gives three shifts, with the groups alternating
        // 乙, 甲, 乙.
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 24);
        pick(make, R.id.rel2, end);
        make.findViewById(R.id.tvmSave).performClick();
        TestServer.waitFor(make::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming makes the plan screen reload from the server.
        plan.pause().resume();
        TestServer.waitFor(() -> rows(plan.get(), R.id.tvUserInfo).equals(B + "," + C + ",|" + A + ",|" + B + "," + C + ",|"));
        assertEquals("值班中|-|-|", rows(plan.get(), R.id.tvZhiban));
        StringBuilder starts = new StringBuilder();
        // The loop moves start forward 8 hours each time, so it builds the expected starts start,
        // +8h and +16h; start is changed by this.
        for (int i = 0; i < 3; i++, start.add(Calendar.HOUR_OF_DAY, 8)) starts.append(DateUtils.toDateStrYYMMDD_HHMM(start.getTime())).append('|');
        assertEquals(starts.toString(), rows(plan.get(), R.id.tvStarTime));
    }

    @Test
    public void managerChangesAShiftsMembersAndMembersSeeThePlan() throws Exception {
        // Shift 0 has a and b, and shift 1 has c.
        resetPlan(-1, 8, "['" + a + "," + b + ",','" + c + ",']");
        ActivityController<Activity> plan = plan();
        TestServer.waitFor(() -> rows(plan.get(), R.id.tvUserInfo).equals(A + "," + B + ",|" + C + ",|"));
        click(plan.get(), 0, R.id.linItem);
        Activity shift = TestServer.open(TestServer.started(plan.get())).get();
        shift.findViewById(R.id.tvAddUser).performClick();
        Activity add = TestServer.open(TestServer.started(shift)).get();
        // The add screen lists only department users not in the shift: C and M, each shown as
        // phone(phone).
        TestServer.waitFor(() -> rows(add, R.id.tvName).equals(C + "(" + C + ")|" + M + "(" + M + ")|"));
        click(add, 0, R.id.mCheckBox);
        add.findViewById(R.id.tvAdd).performClick();
        // The add screen closes at once on confirm, before the server has stored the change.
        assertEquals(true, add.isFinishing());
        assertEquals(A + "(" + A + ")|" + B + "(" + B + ")|" + C + "(" + C + ")|", rows(shift, R.id.tvName));
        TestServer.waitFor(() -> members(0).equals(a + "," + b + "," + c + ","));
        // Moving C from row 2 to the top should reorder the shift on the server to c, a, b.
        drag(shift, 2, 0);
        TestServer.waitFor(() -> members(0).equals(c + "," + a + "," + b + ","));
        // Row 1 is now A, so removing it leaves c, b.
        click(shift, 1, R.id.tvDelete);
        TestServer.waitFor(() -> members(0).equals(c + "," + b + ","));
        plan.pause().resume();
        TestServer.waitFor(() -> rows(plan.get(), R.id.tvUserInfo).equals(C + "," + B + ",|" + C + ",|"));

        click(plan.get(), 1, R.id.linItem);
        Activity single = TestServer.open(TestServer.started(plan.get())).get();
        // Shift 1 holds only c, so its last member cannot be removed.
        click(single, 0, R.id.tvDelete);
        assertEquals("最少保留一位成员", ShadowToast.getTextOfLatestToast());

        // Signs in as plain member B to check that the 值班 entry on the main screen shows the same
        // plan.
        TestServer.signIn(server, B);
        MainActivity main = main();
        main.findViewById(R.id.linZhiBan).performClick();
        Activity mine = TestServer.open(TestServer.started(main)).get();
        TestServer.waitFor(() -> rows(mine, R.id.tvUserInfo).equals(C + "," + B + ",|" + C + ",|"));
    }

    @Test
    public void aPlanNeedsAGroupAndTakesGroupsWithNoMembers() throws Exception {
        ActivityController<Activity> plan = plan();
        plan.get().findViewById(R.id.titleRight).performClick();
        Activity none = TestServer.open(TestServer.started(plan.get())).get();
        // With no groups saved, the make screen lists nothing once its load settles.
        TestServer.waitFor(TestServer::settled);
        pick(none, R.id.rel2, hoursFromNow(48));
        none.findViewById(R.id.tvmSave).performClick();
        // Saving with no groups is refused with a dialog rather than a toast.
        assertEquals("最少保留一个分组", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());

        // A group whose member string is empty is still accepted and listed with a count of 0.
        postToDepartment(server, "/bumen/SaveDutyGroupSet", "{groups:[{name:'空',member:''},{name:'甲',member:'" + a + ",'}]}");
        plan.get().findViewById(R.id.titleRight).performClick();
        Activity make = TestServer.open(TestServer.started(plan.get())).get();
        TestServer.waitFor(() -> rows(make, R.id.tvName).equals("空 (0)|甲 (1)|"));
    }

    @Test
    public void aFailedMemberChangeIsUndoneAndAnEmptiedPlanShowsNoRows() throws Exception {
        resetPlan(-1, 8, "['" + a + "," + b + ",']");
        ActivityController<Activity> plan = plan();
        TestServer.waitFor(() -> rows(plan.get(), R.id.tvUserInfo).equals(A + "," + B + ",|"));
        click(plan.get(), 0, R.id.linItem);
        Activity shift = TestServer.open(TestServer.started(plan.get())).get();
        // While the server is down, the removal request fails. The test then checks that the row
        // the screen removed has been put back.
        TestServer.down(server, true);
        click(shift, 1, R.id.tvDelete);
        TestServer.waitFor(TestServer::settled);
        TestServer.down(server, false);
        assertEquals(A + "(" + A + ")|" + B + "(" + B + ")|", rows(shift, R.id.tvName));

        // An empty group list empties the plan, so the reloaded screen has no rows at all.
        resetPlan(-1, 8, "[]");
        plan.pause().resume();
        TestServer.waitFor(TestServer::settled);
        assertEquals("", rows(plan.get(), R.id.tvUserInfo));
    }

    @Test
    public void reportCallRingsOnlyTheMembersOnDutyNow() throws Exception {
        // The three 2-hour shifts start 3 hours ago: a from -3h to -1h, b from -1h to +1h, then a
        // from +1h to +3h. Only b's shift covers now.
        resetPlan(-3, 2, "['" + a + ",','" + b + ",','" + a + ",']");
        // Hub connections for a and b that record the messages pushed to each.
        HubPhone phoneA = new HubPhone(server, a, tokenA), phoneB = new HubPhone(server, b, tokenB);
        try {
            server.placeCall(1, "李四", "人民路1号", 0, 0);
            TestServer.waitFor(() -> phoneB.got("ReceiveCall") != null);
            // The short wait gives a wrongly sent ReceiveCall to A time to arrive before the test
            // asserts there is none.
            Thread.sleep(300);
            assertNull(phoneA.got("ReceiveCall"));
        } finally {
            // Closing in finally releases both hub connections even when an assertion fails.
            phoneA.closeBlocking();
            phoneB.closeBlocking();
        }
    }
}
