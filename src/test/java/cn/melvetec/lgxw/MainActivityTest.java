package cn.melvetec.lgxw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.auth.AppUtils;

import theme.DnsStatusHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** J1: the launcher starts on the plans tab, and each tab button shows its own fragment alone. */
    @Test
    public void eachTabButtonShowsItsFragment() {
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
        AppUtils.prefs = null;
        AppUtils.cachePrefs = null;
        app.onCreate();
        assertEquals(2, DnsStatusHolder.nightMode);
        AppUtils.saveToken("token-1", "a@example.com");
        AppUtils.cachePrefs.edit().putInt("night_mode", 1).commit();
        AppUtils.prefs = null;
        AppUtils.authToken = null;
        app.onCreate();
        assertEquals("token-1", AppUtils.authToken);
        assertEquals(1, DnsStatusHolder.nightMode);
    }

    private static void assertShown(MainActivity activity, int tab) {
        assertEquals(tab, activity.currentTab);
        for (int i = 0; i < activity.tabs.size(); i++) {
            Fragment f = (Fragment) activity.tabs.get(i);
            assertSame(activity.contentHost, f.getView().getParent());
            assertEquals("tab " + i, i == tab ? View.VISIBLE : View.GONE, f.getView().getVisibility());
        }
    }
}
