/*
 * Robolectric tests for call records. The stub backend places report calls, hub phones signed in
 * as users answer them over the hub, and the tests then open the records tab, a record's details
 * and its members screen for the user signed in last. Each test starts a fresh server with B
 * joined to department 1, and tearDown destroys every record screen built through open, closes
 * every hub phone made by member and stops the server, in that order. Server work, list loading
 * and image loading all finish asynchronously, so checks poll with TestServer.waitFor, often
 * together with TestServer.settled.
 */
package com.calsarel.cloudcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.calsarel.cloudcall.Activity.BaiduMapActivity;
import com.calsarel.cloudcall.Activity.CheckMembersActivity;
import com.calsarel.cloudcall.Activity.MainActivity;
import com.calsarel.cloudcall.Activity.RecordDetailsActivity;
import com.calsarel.cloudcall.Fragment.RecordFragment;
import com.calsarel.cloudcall.Model.RecordModel;
import com.calsarel.cloudcall.Model.RoomInfoModel;
import com.calsarel.cloudcall.adapter.RecordAdapter;
import com.calsarel.cloudcall.adapter.RecordDetailsAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.utils.Constants;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.google.gson.JsonObject;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import javax.imageio.ImageIO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.BackendServer;

/** Call records made by report calls; the records tab, a record's details and photos, its members. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private static final String A = "13800000001", B = "13900000011"; // A manages 指挥中心; B joins it
    private static final String REPORTER = "13700000009";
    /**
     * Every hub phone made by member in this test; tearDown closes each one so none stays online
     * into the next test.
     */
    private final List<HubPhone> members = new ArrayList<>();
    /** The record screens opened: they listen for uploads on the EventBus, which outlives a test. */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Department 1 is the one every call in these tests is placed to.
        server.joinDepartment(B, 1);
    }

    @After
    public void tearDown() throws Exception {
        // Each opened screen is paused, stopped and destroyed in lifecycle order, so none keeps
        // listening on the EventBus into the next test.
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        for (HubPhone m : members) m.closeBlocking();
        server.stop();
    }

    /** Answers the call the phone was rung for and waits until it is in the room. */
    private static void answer(HubPhone m) {
        // The call id comes from the latest ReceiveCall frame; waiting for EnterRoom makes the
        // next step start only once this phone is in the room.
        JsonObject ring = m.await("ReceiveCall");
        m.call("appCall", "", ring.get("callid").getAsInt(), 1, 1);
        m.await("EnterRoom");
    }

    private HubPhone member(String phone) throws Exception {
        // Signing in through the app fills Constants with this user's id and token, which the hub
        // phone then uses; the app is left signed in as the last user passed here.
        TestServer.signIn(server, phone);
        HubPhone m = new HubPhone(server, Constants.userid, Constants.token);
        members.add(m);
        return m;
    }

    /** A report call that A answers (the host) and B then joins (a member); A is signed in last. */
    private String hostedCall() throws Exception {
        // B is made first and A last, so the app ends up signed in as A; A answers before B, which
        // makes A the host and B a member.
        HubPhone b = member(B), a = member(A);
        String roomid = server.placeCall(1, "李四", REPORTER, "人民路1号", 38.04, 114.51);
        answer(a);
        answer(b);
        return roomid;
    }

    /** Opens the signed-in user's main screen (its hub service bound, not started) on the records tab. */
    private static RecordFragment recordsTab() {
        // Throws AssertionError if the main screen holds no RecordFragment after the tab is
        // tapped.
        MainActivity main = TestServer.main();
        TestServer.tab(main, "记录").performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof RecordFragment) return (RecordFragment) f;
        throw new AssertionError("no records tab");
    }

    /** The addresses of the records in the list, top down, after scrolling to its end (which loads more). */
    private static List<String> rows(RecyclerView list) {
        // Scrolling to the last row is what makes the list ask for its next page; the rows
        // returned are only those loaded so far, so callers poll.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        List<String> rows = new ArrayList<>();
        for (RecordModel.DataBeanX.DataBean row : ((RecordAdapter) list.getAdapter()).getData()) rows.add(row.getDidian());
        return rows;
    }

    /** Waits until the list holds these rows and its last page has come (the list's end asks for the day before, until a day is empty). */
    private static void waitForRows(RecyclerView list, List<String> expected) {
        // The list is done only when no request is pending, the rows match and the load-more state
        // is End, so a page still arriving cannot make a partial list pass.
        TestServer.waitFor(() -> TestServer.settled() && rows(list).equals(expected) // rows() scrolls, which asks for a layout
                && ((RecordAdapter) list.getAdapter()).getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End);
    }

    /** The photo grid's first picture (after the header), scrolled into view; null while there is none. */
    private static View photo(RecyclerView grid) {
        // Position 0 is the header, so position 1 is the first photo; the holder is null until
        // that row has been laid out.
        grid.scrollToPosition(1);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(1);
        return holder == null ? null : holder.itemView;
    }

    private <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Taps the view showing this text. */
    private static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // When several views show the text, the last one found is clicked; with none found, get
        // throws IndexOutOfBoundsException.
        found.get(found.size() - 1).performClick();
    }

    /** Picks a date and time in the picker that the field opens. */
    private static void pickTime(TextView field, Calendar c) {
        field.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker's custom view holds a box whose first child is the DatePicker and second the
        // TimePicker; both use the Calendar's zero-based month as it is.
        ViewGroup box = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        ((DatePicker) box.getChildAt(0)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) box.getChildAt(1)).setHour(c.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) box.getChildAt(1)).setMinute(c.get(Calendar.MINUTE));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the confirm click write the chosen time into the field
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Calendar hoursAgo(int hours) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, -hours);
        return c;
    }

    /** Pulls the list down as a finger does: the refresh layout tells its listener. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // setRefreshing alone does not call the listener, so the private listener is read by
        // reflection and its onRefresh is called as a swipe would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void recordsTabListsNewestFirstFiltersRefreshesAndLoadsMore() throws Exception {
        TestServer.signIn(server, A);
        String earlier = server.placeCall(1, "李四", "人民路1号", 0, 0);
        // Moving the first call 3 × 3600 = 10800 seconds back puts it three hours old, between the
        // filter's start four hours ago and its end two hours ago.
        server.backdate(earlier, 3 * 3600);
        server.placeCall(1, "王五", "建设路2号", 0, 0);
        String old = server.placeCall(1, "赵六", "解放路3号", 0, 0);
        server.backdate(old, 90 * 86400L + 600); // 10 minutes before the first 90 days: the next page
        RecordFragment tab = recordsTab();
        View root = tab.getView();
        RecyclerView list = root.findViewById(R.id.mRecyclerView);
        // Newest first: the call left at the present time, then the three-hour-old one, then the
        // one older than 90 days, which only comes once the list has loaded more.
        List<String> all = List.of("建设路2号", "人民路1号", "解放路3号");
        waitForRows(list, all);

        root.findViewById(R.id.tvSaiXuan).performClick();
        View popup = TestServer.popup(tab.requireActivity());
        pickTime(popup.findViewById(R.id.tvStartTime), hoursAgo(4));
        popup.findViewById(R.id.btView2).performClick();
        // Confirming with only a start time is refused with a toast and leaves the list unchanged.
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
        pickTime(popup.findViewById(R.id.tvEndTime), hoursAgo(2));
        popup.findViewById(R.id.btView2).performClick();
        // Only the three-hour-old call falls inside the four-to-two-hours-ago window.
        waitForRows(list, List.of("人民路1号"));

        // A pull drops the filter and shows all three rows again.
        pull(root.findViewById(R.id.refreshLayout));
        waitForRows(list, all);
        assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());

        // With the server unreachable, the refresh must still stop spinning once the request
        // fails.
        TestServer.down(server, true); // the server can't be reached
        SwipeRefreshLayout refresh = root.findViewById(R.id.refreshLayout);
        pull(refresh);
        TestServer.waitFor(() -> !refresh.isRefreshing());
        TestServer.down(server, false);
    }

    @Test
    public void detailsShowTheRecordAndAHostUploadsAndDeletesAPhoto() throws Exception {
        String roomid = hostedCall();
        RecyclerView list = recordsTab().getView().findViewById(R.id.mRecyclerView);
        // The first child may be the empty view while loading, so the test waits until it holds a
        // record row.
        TestServer.waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.linItem) != null); // not the empty view
        list.getChildAt(0).findViewById(R.id.linItem).performClick();
        RecordDetailsActivity details = open(TestServer.started((Activity) list.getContext()), RecordDetailsActivity.class);
        TextView address = details.findViewById(R.id.tvAddress);
        TestServer.waitFor(() -> address.getText().toString().equals("人民路1号"));
        // The title shows the room id; the caller, the called user A and A's department follow
        // from hostedCall.
        assertEquals(roomid, ((TextView) details.findViewById(R.id.titleText)).getText().toString());
        assertEquals("李四", ((TextView) details.findViewById(R.id.TvRecordName)).getText().toString());
        assertEquals(A, ((TextView) details.findViewById(R.id.TvCalledName)).getText().toString());
        assertEquals("指挥中心", ((TextView) details.findViewById(R.id.tvBuMen)).getText().toString());
        // The top view stays visible because the call has no recorded video.
        assertEquals(View.VISIBLE, details.findViewById(R.id.relTopView).getVisibility()); // no video recorded

        // Two 120 by 120 red PNGs are written to the cache directory and handed to the selector's
        // result listener directly, as if the user had picked both in the selector the tap
        // started.
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (String name : new String[]{"photo.png", "photo2.png"}) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap picture = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
                picture.eraseColor(Color.RED);
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            LocalMedia picked = new LocalMedia();
            picked.setPath(file.getPath());
            result.add(picked);
        }
        details.findViewById(R.id.linUpload).performClick();
        tap(TestServer.popup(details), "相册");
        assertEquals(PictureSelectorSupporterActivity.class.getName(), TestServer.started(details).getComponent().getClassName());
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result); // the user picks both
        RecyclerView grid = details.findViewById(R.id.mRecyclerView);
        View[] photo = new View[1];
        // Three items are the header and the two photos; the first photo's view is kept through
        // the one-element array because the lambda cannot assign a local.
        TestServer.waitFor(() -> grid.getAdapter().getItemCount() == 3 && (photo[0] = photo(grid)) != null
                && ((ImageView) photo[0].findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable);
        for (RoomInfoModel.DataBeanX.DataBean.PhotosBean p : ((RecordDetailsAdapter) grid.getAdapter()).getData()) {
            // Each photo is fetched back from the server by its file name and decoded, and a width
            // of 120 shows the upload kept its size.
            assertEquals(120, ImageIO.read(new ByteArrayInputStream(TestServer.get(BaseUrl.Room_Img() + p.getFilename()))).getWidth());
        }

        photo[0].findViewById(R.id.linItem).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        // Saving and then deleting from the viewer dialog drops the grid to the header and one
        // photo.
        viewer.findViewById(R.id.tvSave).performClick();
        TestServer.waitFor(() -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));
        viewer.findViewById(R.id.tvDelete).performClick();
        TestServer.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        details.findViewById(R.id.tvToBaiDuMap).performClick();
        BaiduMap map = ((MapView) open(TestServer.started(details), BaiduMapActivity.class).findViewById(R.id.bmapView)).getMap();
        // The map opens centred on the latitude and longitude given to placeCall.
        assertEquals(38.04, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(114.51, map.getMapStatus().target.longitude, 1e-9);
    }

    @Test
    public void membersScreenListsThePeopleAndLimitingAMemberIsStored() throws Exception {
        String roomid = hostedCall();
        // With the server down the details screen loads nothing, so the map button has no place
        // and starts nothing; after the server is back, retry loads the record and shows the
        // members entry.
        TestServer.down(server, true); // the server can't be reached
        RecordDetailsActivity details = open(new Intent(RuntimeEnvironment.getApplication(), RecordDetailsActivity.class)
                .putExtra("roomid", roomid), RecordDetailsActivity.class);
        TestServer.waitFor(TestServer::settled);
        details.findViewById(R.id.tvToBaiDuMap).performClick(); // no place yet
        assertEquals(null, shadowOf(details).getNextStartedActivity());
        TestServer.down(server, false);
        details.findViewById(R.id.tvRetry).performClick();
        View entry = details.findViewById(R.id.tvCheckMembers);
        TestServer.waitFor(() -> entry.getVisibility() == View.VISIBLE);
        entry.performClick();
        Intent intent = TestServer.started(details);
        CheckMembersActivity screen = open(intent, CheckMembersActivity.class);
        TextView founder = screen.findViewById(R.id.tvFoundFree);
        TestServer.waitFor(() -> founder.getText().toString().equals("李四"));
        assertEquals(REPORTER, ((TextView) screen.findViewById(R.id.tvFoundFreePhone)).getText().toString());
        assertEquals(A, ((TextView) screen.findViewById(R.id.tvPeopleCalled)).getText().toString());
        assertEquals(A, ((TextView) screen.findViewById(R.id.tvPeopleCalledPhone)).getText().toString());
        assertEquals("指挥中心", ((TextView) screen.findViewById(R.id.tvPeopleCalledBuMen)).getText().toString());
        // The host section is hidden, A is shown as the called person, and B is the only row in
        // the members section.
        assertEquals(View.GONE, screen.findViewById(R.id.linHostTitle).getVisibility());
        ViewGroup others = screen.findViewById(R.id.linCY);
        assertEquals(1, others.getChildCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linCYTitle).getVisibility()); // though A, a host, comes first
        assertEquals(B, ((TextView) others.getChildAt(0).findViewById(R.id.tv3)).getText().toString());

        // The permission is granted so that tapping a phone icon starts ACTION_CALL directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        others.getChildAt(0).findViewById(R.id.imgPhone).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:" + B, dial.getDataString());
        screen.findViewById(R.id.imgFoundFreePhone).performClick();
        assertEquals("tel:" + REPORTER, shadowOf(screen).getNextStartedActivity().getDataString());

        Switch limit = others.getChildAt(0).findViewById(R.id.mSwitch);
        // Limiting B starts off; after the tap the test waits until the latest dialog has been
        // shown and dismissed, then reopens the screen with the same intent to see that the server
        // kept the switch on.
        assertFalse(limit.isChecked());
        limit.performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        CheckMembersActivity again = open(intent, CheckMembersActivity.class);
        ViewGroup rows = again.findViewById(R.id.linCY);
        TestServer.waitFor(() -> rows.getChildCount() == 1);
        assertTrue(((Switch) rows.getChildAt(0).findViewById(R.id.mSwitch)).isChecked());
    }
}
