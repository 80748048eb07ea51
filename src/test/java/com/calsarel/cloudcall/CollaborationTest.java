/*
 * Drives the department-collaboration flows end to end under Robolectric, against a stub backend
 * started anew for each test. Users are signed in one after another in the same process, and each
 * screen is opened from the intent the previous screen started. Results are checked both in the
 * rendered rows and by calling the backend's list endpoints directly. The helpers reach the
 * collaboration screens from the 管理 tab or the contacts tab, feed a scanned code to the scanner,
 * and render a list as a string that waits can compare. Because sign-in rewrites the static
 * Constants fields, call and count act as whoever signed in last.
 */
package com.calsarel.cloudcall;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsarel.cloudcall.Activity.EasyCaptureActivity;
import com.calsarel.cloudcall.Activity.MainActivity;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.king.zxing.util.CodeUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import cn.pedant.SweetAlert.SweetAlertDialog;
import okhttp3.HttpUrl;
import stubserver.BackendServer;

/** Collaborating departments between M1 (指挥中心, id 1) and M2 (巡逻一队, id 2), stubs/server/departments.txt. */
@RunWith(RobolectricTestRunner.class)
public class CollaborationTest {
    private static final String M1 = "13800000001", M2 = "13800000002";
    /**
     * Started in setUp and stopped in tearDown, so each test runs against its own server instance.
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

    /** The signed-in user's main screen, bound to a hub service that is not started, and kept from later app events. */
    private static MainActivity main() {
        MainActivity main = TestServer.main();
        // Unregistering keeps app events posted later in the test away from this screen; scan
        // registers it again when it must take a scan's answer.
        EventBus.getDefault().unregister(main);
        return main;
    }

    private static Activity open(Intent intent) throws Exception {
        // Builds the activity named by the intent's component and runs it through setup with that
        // intent, so its extras reach it; asSubclass fails at once if the class is not an
        // Activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** From the 管理 tab's collaboration entry, opens the screen behind one of its items. */
    private static Activity manage(int item) throws Exception {
        MainActivity main = main();
        TestServer.tab(main, "管理").performClick();
        // item4 is the collaboration entry; the management screen it starts is built from its
        // intent, and its item is clicked (per the tests, item1 opens requests, item2 the
        // collaborating list and item3 the department code).
        main.findViewById(R.id.item4).performClick();
        Activity management = open(TestServer.started(main));
        management.findViewById(item).performClick();
        return open(TestServer.started(management));
    }

    /** The contacts tab's collaborating departments. */
    private static Activity fromContacts() throws Exception {
        MainActivity main = main();
        ViewGroup tabs = main.findViewById(R.id.linTab);
        // Tab labels can carry a count, as in 通讯录(2), so the match uses startsWith rather than
        // equals.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i)).getText().toString().startsWith("通讯录")) tabs.getChildAt(i).performClick();
        }
        // The collaboration entry exists only once the contacts tab has laid out its header, so
        // the click waits for it.
        TestServer.waitFor(() -> main.findViewById(R.id.linDepartmentOfCollaboration) != null);
        main.findViewById(R.id.linDepartmentOfCollaboration).performClick();
        Intent intent = TestServer.started(main);
        // The contacts-tab entry is told apart by the type extra 1, which this asserts before
        // opening the screen.
        assertEquals(1, intent.getIntExtra("type", 0));
        return open(intent);
    }

    /** Scans the code through the + menu's scanner; returns the main screen that takes the scan (and its answer's error). */
    private static MainActivity scan(String code) throws Exception {
        MainActivity main = main();
        // The main screen must be on EventBus to take the scanner's answer; callers unregister it
        // again before switching users.
        EventBus.getDefault().register(main);
        main.findViewById(R.id.tvPlus).performClick();
        main.findViewById(R.id.tv0).performClick();
        EasyCaptureActivity scanner = (EasyCaptureActivity) open(TestServer.started(main));
        // The decoded text goes straight to the scanner's callback in place of a camera frame;
        // only the text and the QR format are set.
        scanner.onScanResultCallback(new Result(code, null, null, BarcodeFormat.QR_CODE));
        return main;
    }

    /** The rows' names, each followed by "|", with "(x)" after a name whose delete button shows. */
    private static String rows(Activity screen) {
        // Rows without a tvUserName view are skipped; for example, two rows where only the second
        // shows its delete button give "A|B(x)|".
        RecyclerView list = TestServer.list(screen);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (row.findViewById(R.id.tvUserName) == null) continue;
            b.append(((TextView) row.findViewById(R.id.tvUserName)).getText());
            View delete = row.findViewById(R.id.tvDelete);
            b.append(delete != null && delete.getVisibility() == View.VISIBLE ? "(x)|" : "|");
        }
        return b.toString();
    }

    private static void waitForRows(Activity screen, String rows) {
        // Polls until the rendered string matches exactly, so "" waits for a list with no named
        // rows left.
        TestServer.waitFor(() -> rows(screen).equals(rows));
    }

    private static void waitForDialog(String text) {
        // Only a SweetAlertDialog's content text can match, so a toast or another kind of dialog
        // never ends the wait.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && text.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
    }

    /** Calls a collaboration endpoint as the signed-in user, as the app does. */
    private JSONObject call(String path, String... params) throws Exception {
        // Signs the request the way the app does, with userid, key, stamp and bumenid all read
        // from the current sign-in.
        KeyModel key = HttpUtils.get();
        HttpUrl.Builder url = HttpUrl.get(server.httpUrl() + path).newBuilder().addQueryParameter("userid", "" + Constants.userid)
                .addQueryParameter("key", key.getKey()).addQueryParameter("stamp", key.getTime())
                .addQueryParameter("bumenid", "" + Constants.bumenid);
        // Extra params are name/value pairs; an odd count makes params[i + 1] throw on the last
        // name.
        for (int i = 0; i < params.length; i += 2) url.addQueryParameter(params[i], params[i + 1]);
        // The body is decoded as UTF-8 and must be a JSON object, or the constructor throws.
        return new JSONObject(new String(TestServer.get(url.build().toString()), StandardCharsets.UTF_8));
    }

    /** How many entries the signed-in user's department has in a list answer. */
    private int count(String path) throws Exception {
        // The entries sit under data.data, so 0 means the department has none.
        return call(path).getJSONObject("data").getJSONArray("data").length();
    }

    @Test
    public void scannedDepartmentCodeAsksAndOnlyAnAcceptedRequestJoinsBothLists() throws Exception {
        TestServer.signIn(server, M1);
        Activity qr = manage(R.id.item3);
        assertEquals("部门二维码", ((TextView) qr.findViewById(R.id.titleText)).getText().toString());
        ImageView img = qr.findViewById(R.id.img);
        // The image is filled in asynchronously; once it is there, the bitmap is decoded and its
        // payload checked as BumenCode followed by department id, name and the manager's user id,
        // separated by colons.
        TestServer.waitFor(() -> img.getDrawable() != null);
        String code = CodeUtils.parseCode(((BitmapDrawable) img.getDrawable()).getBitmap());
        assertEquals(Constants.BumenCode + "1:指挥中心:" + Constants.userid, code);

        // The request is sent twice: answered first with tv1, which leaves no collaboration, then
        // with tv2, which adds one. The first pass must leave none so that M2 can ask again.
        for (int answer : new int[]{R.id.tv1, R.id.tv2}) {
            TestServer.signIn(server, M2);
            MainActivity main = scan(code);
            waitForDialog("已发送协作请求");
            // M2's screen leaves EventBus before M1 signs in, so it takes no events meant for the
            // next user.
            EventBus.getDefault().unregister(main);
            TestServer.signIn(server, M1);
            Activity requests = manage(R.id.item1);
            waitForRows(requests, "巡逻一队|");
            TestServer.click(requests, 0, answer);
            waitForRows(requests, "");
            // Both counts run as M1, the user who signed in last; the pending list is empty after
            // either answer.
            assertEquals(0, count("/bumen/GetApplayCooperationList"));
            assertEquals(answer == R.id.tv1 ? 0 : 1, count("/bumen/GetCooperationList"));
        }
        TestServer.signIn(server, M2);
        // M2's own list shows department 1 with a delete button, so the acceptance reached both
        // sides.
        waitForRows(manage(R.id.item2), "指挥中心(x)|");
        // Scanning again after acceptance is answered with the 已经是协作部门 toast instead of a new
        // request.
        scan(code);
        TestServer.waitFor(() -> "已经是协作部门".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void removedDepartmentLeavesBothListsAndTheContactsTabOnlyShowsThem() throws Exception {
        TestServer.signIn(server, M2);
        // M2 asks department 1 through the API directly, skipping the scan.
        call("/bumen/ApplayCooperation", "targetbumenid", "1");
        // Kept before M1 signs in and replaces Constants.userid, because the answer must name M2
        // as the applicant's manager.
        long m2 = Constants.userid;
        TestServer.signIn(server, M1);
        // state 1 accepts; sqbumenid names the asking department 2 and sqglyid its manager.
        call("/bumen/HandleApplayCooperation", "state", "1", "sqbumenid", "2", "sqglyid", "" + m2);
        // The contacts-tab variant lists the department without a delete button, unlike the
        // management list below.
        waitForRows(fromContacts(), "巡逻一队|");

        Activity list = manage(R.id.item2);
        waitForRows(list, "巡逻一队(x)|");
        // Deleting from M1's list removes the collaboration on the server for both departments,
        // checked first as M1 and then as M2.
        TestServer.click(list, 0, R.id.tvDelete);
        waitForRows(list, "");
        assertEquals(0, count("/bumen/GetCooperationList"));
        TestServer.signIn(server, M2);
        assertEquals(0, count("/bumen/GetCooperationList"));
    }
}
