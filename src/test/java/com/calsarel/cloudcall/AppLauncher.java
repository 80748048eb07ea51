/*
 * Drives the app from the launcher intent inside Robolectric and prints the visible texts of the
 * welcome screen and of the screen it starts next. When the server property is set, the test-mode
 * flag and the three test URLs are stored first, and the application's onCreate runs again so that
 * it reads them; the ws URL falls back to an empty string. The main looper is then idled in 100 ms
 * steps until the welcome screen has started another activity, which is built from that same
 * intent and printed.
 */
package com.calsarel.cloudcall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsarel.cloudcall.Activity.WelcomeActivity;
import com.calsarel.cloudcall.Base.MyApp;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, its host, from the launcher activity and prints the screen that the
 * splash leads to, with its texts. With -Dserver=http://HOST:PORT (and -Dws=ws://HOST:PORT/ccHub) the
 * app's test mode points it at the server replacement. See README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        String server = System.getProperty("server");
        if (server != null) {
            // These keys are written before onCreate is run again, so the restarted application
            // starts in test mode with these addresses.
            SPUtils.putBoolean(Constants.SPisCeshi, true);
            SPUtils.putString(Constants.SPceshiurl, server);
            SPUtils.putString(Constants.SPceshiurlimg, server);
            SPUtils.putString(Constants.SPceshiwsurl, System.getProperty("ws", ""));
            ((MyApp) RuntimeEnvironment.getApplication()).onCreate();
        }
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        print(welcome);
        Intent next = null;
        // At most 50 tries of 100 ms each, which is about 5 seconds; the step after the loop
        // assumes that an activity was started by then.
        for (int tries = 0; tries < 50 && next == null; tries++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(welcome).getNextStartedActivity();
        }
        // The class is loaded by the name in the started intent's component, so the very same
        // intent, with its extras, builds and sets up the next screen.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        print(Robolectric.buildActivity(screen, next).setup().get());
    }

    private static void print(Activity activity) {
        System.out.println("== Screen: " + activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView());
    }

    private static void texts(View view) {
        // A view that is not visible is skipped together with its whole subtree, so only texts a
        // user could see are printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first in child order, so the printed texts follow the
            // view tree from top to bottom.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        }
    }
}
