/*
 * Robolectric tests of the launch route, the guide, the login screen's agreement tips and links,
 * and the test-mode settings screen. afterSplash runs the welcome screen until it finishes and
 * turns the screen it started into a class, so tests can compare where launch goes for different
 * stored values. Values written with SPUtils persist between screens built in one test, which is
 * why a second login or settings screen shows the first one's choices. The links are checked by
 * opening the started WebViewActivity and reading its title.
 */
package com.calsarel.cloudcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;


import androidx.viewpager.widget.ViewPager;

import com.calsarel.cloudcall.Activity.GuidePageActivity;
import com.calsarel.cloudcall.Activity.LoginActivity;
import com.calsarel.cloudcall.Activity.MainActivity;
import com.calsarel.cloudcall.Activity.MainActivity4;
import com.calsarel.cloudcall.Activity.WebViewActivity;
import com.calsarel.cloudcall.Activity.WelcomeActivity;
import com.calsarel.cloudcall.Base.killSelfService;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bingoogolapple.bgabanner.BGABanner;

/** The launch, the guide, the login screen's tips and links, the test-mode settings. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Waits out the splash's 2 s timer and returns the screen it opened. */
    static Class<?> afterSplash() throws Exception {
        // Built with a launcher intent, as a tap on the app icon would start it.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = null;
        // Up to 300 tries of 100 ms each, about 30 s. The first started intent is kept, and the
        // loop ends once that intent exists and the welcome screen is finishing.
        for (int tries = 0; tries < 300 && (next == null || !welcome.isFinishing()); tries++) { // the timer's thread starts, then finishes
            Thread.sleep(100);
            // Runs whatever the timer's thread has posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (next == null) next = shadowOf(welcome).getNextStartedActivity();
        }
        assertTrue(welcome.isFinishing());
        // Turns the started component's class name back into a Class, so it can be compared with
        // screen classes.
        return Class.forName(next.getComponent().getClassName());
    }

    @Test
    public void launchRoutesByWhatIsStored() throws Exception {
        // With nothing stored, launch goes to the guide.
        assertEquals(GuidePageActivity.class, afterSplash());
        // With the isapp flag set, launch goes to login instead.
        SPUtils.putBoolean("isapp", true);
        assertEquals(LoginActivity.class, afterSplash());
        SPUtils.putLong(Constants.SPuserID, 7);
        // After a user id is stored, the app's start runs again, as in a restarted process, and
        // launch goes to the main screen.
        TestServer.restart();
        assertEquals(MainActivity.class, afterSplash());
    }

    @Test
    public void restartServiceRestartedWithoutItsIntentStops() {
        killSelfService service = Robolectric.buildService(killSelfService.class).create().get();
        // A null intent is what the system passes when it restarts a service without its intent;
        // the service then stops itself.
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void guideHasThreePagesAndBothWaysLeadToLogin() {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        ViewPager pager = ((BGABanner) guide.findViewById(R.id.banner_guide_content)).getViewPager();
        // The banner has three pages; index 2 is the last one.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Idling lets the pager lay out the last page, so its tv1 button can be found.
        shadowOf(Looper.getMainLooper()).idle();
        pager.findViewById(R.id.tv1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // A second guide screen checks the skip text, which also leads to login.
        GuidePageActivity skipped = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        skipped.findViewById(R.id.mTextView).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void loginTipsShowOnceAndTheirLinksOpenTheTexts() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View tips = login.findViewById(R.id.relTips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        TextView tvYS = login.findViewById(R.id.tvYS);
        // tvYS holds two clickable spans: the user agreement first, then the privacy agreement.
        ClickableSpan[] links = ((Spanned) tvYS.getText()).getSpans(0, tvYS.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(tvYS);
        assertEquals("用户协议", titleOf(shadowOf(login).getNextStartedActivity()));
        links[1].onClick(tvYS);
        assertEquals("隐私协议", titleOf(shadowOf(login).getNextStartedActivity()));
        login.findViewById(R.id.TvXY2).performClick();
        assertEquals("隐私协议", titleOf(shadowOf(login).getNextStartedActivity()));
        // Agreeing hides the tips and stores that choice, so a new login screen starts with them
        // hidden.
        login.findViewById(R.id.tvYes).performClick();
        assertEquals(View.GONE, tips.getVisibility());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.relTips).getVisibility());
    }

    @Test
    public void disagreeingClosesTheApp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Tapping disagree finishes the login screen.
        login.findViewById(R.id.tvNo).performClick();
        assertTrue(login.isFinishing());
    }

    private static String titleOf(Intent intent) {
        // Builds the web page screen from the started intent, so its title shows which text the
        // link opened.
        Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        return ((TextView) page.findViewById(R.id.titleText)).getText().toString();
    }

    @Test
    public void testModeSettingsAreStoredAndShownAgain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Tapping the top image opens the test-mode settings screen.
        login.findViewById(R.id.imgTop).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity4.class.getName(), open.getComponent().getClassName());

        MainActivity4 settings = Robolectric.buildActivity(MainActivity4.class, open).setup().get();
        ((CheckBox) settings.findViewById(R.id.cb)).setChecked(true);
        assertTrue(Constants.isCeshi);
        assertTrue(SPUtils.getBoolean(Constants.SPisCeshi, false));
        enter(settings, R.id.tvhttp, "http://127.0.0.1:8080");
        // An address of only spaces is stored as empty, as the assertions below confirm.
        enter(settings, R.id.tvWs, "  ");
        assertEquals("http://127.0.0.1:8080", ((TextView) settings.findViewById(R.id.tvhttp)).getText().toString());

        // A new settings screen reads the stored values back.
        MainActivity4 next = Robolectric.buildActivity(MainActivity4.class).setup().get();
        assertTrue(((CheckBox) next.findViewById(R.id.cb)).isChecked());
        assertEquals("http://127.0.0.1:8080", ((TextView) next.findViewById(R.id.tvhttp)).getText().toString());
        assertEquals("", ((TextView) next.findViewById(R.id.tvWs)).getText().toString());
        assertEquals("", SPUtils.getString(Constants.SPceshiwsurl, ""));
    }

    /** Taps a test-mode address, types into the app's input popup and confirms it. */
    private static void enter(Activity screen, int id, String text) {
        screen.findViewById(id).performClick();
        EditText input = screen.findViewById(R.id.et_input);
        input.setText(text);
        screen.findViewById(R.id.tv_confirm).performClick();
        // Once confirmed, the input popup is gone from the screen.
        assertNull(screen.findViewById(R.id.et_input));
    }
}
