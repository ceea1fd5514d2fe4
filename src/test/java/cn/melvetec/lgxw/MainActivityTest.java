package cn.melvetec.lgxw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    private static void assertShown(MainActivity activity, int tab) {
        assertEquals(tab, activity.currentTab);
        for (int i = 0; i < activity.tabs.size(); i++) {
            Fragment f = (Fragment) activity.tabs.get(i);
            assertSame(activity.contentHost, f.getView().getParent());
            assertEquals("tab " + i, i == tab ? View.VISIBLE : View.GONE, f.getView().getVisibility());
        }
    }
}
