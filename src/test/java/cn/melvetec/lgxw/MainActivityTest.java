/*
 * Robolectric tests for MainActivity and RinmApp start-up: tab switching, the extra_tab extra on
 * start and on new intents, restoring the token and night mode, and pull-to-refresh of the shown
 * tab. assertShown checks currentTab, then checks that every tab fragment's view is attached to
 * contentHost and that only the current one is VISIBLE. pullReloadsTheShownTab starts with no
 * server on the chosen port, waits for the error text, then starts BackendServer on that port and
 * pulls to reload.
 */
package cn.melvetec.lgxw;

import static cn.melvetec.lgxw.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import app.auth.AppUtils;

import backend.BackendServer;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Each test is a process of its own: the activities it started end with it. */
    @org.junit.After
    public void tearDown() { AppCompatDelegate.started.clear(); }

    /** J1: the launcher starts on the plans tab, and each tab button shows its own fragment alone. */
    @Test
    public void eachTabButtonShowsItsFragment() {
        // The activity starts on tab 0. The clicks go 2, 1, 0, so each switch leaves a different
        // tab.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShown(activity, 0);
        for (int tab : new int[] {2, 1, 0}) {
            activity.findViewById(activity.tabButtonIds[tab]).performClick();
            assertShown(activity, tab);
        }
    }

    /** extra_tab is clamped into the tab range at start; a new intent without it keeps the tab. */
    @Test
    public void extraTabIsClampedAndDefaultsToTheCurrentTab() {
        // 7 is past the last tab and is clamped to 2. Later, an intent without the extra keeps tab
        // 2, and -1 is clamped to 0.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("extra_tab", 7);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        assertShown(activity, 2);
        activity.onNewIntent(new Intent());
        assertShown(activity, 2);
        activity.onNewIntent(new Intent().putExtra("extra_tab", -1));
        assertShown(activity, 0);
    }

    /** RinmApp's start decodes the saved token and passes the stored night mode, dark by default. */
    @Test
    public void appStartRestoresTokenAndNightMode() {
        RinmApp app = (RinmApp) RuntimeEnvironment.getApplication();
        // Nulling both preference fields makes onCreate bind them again. With nothing stored yet,
        // the night mode comes out as 2, which is dark.
        AppUtils.prefs = null;
        AppUtils.cachePrefs = null;
        app.onCreate();
        assertEquals(2, AppCompatDelegate.getDefaultNightMode());
        AppUtils.saveToken("token-1", "a@example.com");
        AppUtils.cachePrefs.edit().putInt("night_mode", 1).commit();
        // Clearing prefs and the token forces the second onCreate to read both back from storage.
        AppUtils.prefs = null;
        AppUtils.authToken = null;
        app.onCreate();
        assertEquals("token-1", AppUtils.authToken);
        assertEquals(1, AppCompatDelegate.getDefaultNightMode());
    }

    /** A pull on the shown tab reloads it: plans that failed to load appear once the server is up. */
    @Test
    public void pullReloadsTheShownTab() throws Exception {
        int port;
        // The socket only reserves a free port number and is closed at once, so the first load
        // fails to connect and the server can later bind that same port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("rinm.server", "http://localhost:" + port);
        AppUtils.authToken = null;
        // Clearing the saved login means the plans load without a stored session.
        if (AppUtils.prefs != null) {
            AppUtils.prefs.edit().clear().commit();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View plans = ((Fragment) activity.tabs.get(0)).getView();
        waitForText(activity.getWindow().getDecorView(), "网络连接不稳定，请稍后重试");
        BackendServer server = BackendServer.start(port);
        try {
            long t = SystemClock.uptimeMillis();
            // A press at y=10 dragged to y=900 and released is a downward pull of 890 pixels,
            // which the swipe layout takes as a refresh.
            activity.swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
            activity.swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 900, 0));
            activity.swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
            waitForText(plans, "基础套餐");
        } finally {
            server.stop();
            // Clearing the property keeps this port from reaching later tests.
            System.clearProperty("rinm.server");
        }
    }

    private static void waitForText(View root, String text) throws Exception {
        waitFor(() -> hasText(root, text));
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares the CharSequence directly. A matching TextView that is not shown
        // returns false, and the parent's loop then goes on to its siblings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void assertShown(MainActivity activity, int tab) {
        assertEquals(tab, activity.currentTab);
        for (int i = 0; i < activity.tabs.size(); i++) {
            Fragment f = (Fragment) activity.tabs.get(i);
            // Every tab's view stays attached to contentHost, because switching tabs changes only
            // visibility.
            assertSame(activity.contentHost, f.getView().getParent());
            assertEquals("tab " + i, i == tab ? View.VISIBLE : View.GONE, f.getView().getVisibility());
        }
    }
}
