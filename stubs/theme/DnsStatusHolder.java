// Stand-in for appcompat's process-wide default night mode, which RinmApp sets at start:
// -1 follows the system, 1 is light, 2 is dark. Every BaseActivity takes the mode's night bits into
// its configuration's uiMode when it is created; setNightMode recreates the started activities
// whose night bits it changes.
package theme;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public final class DnsStatusHolder {
    public static volatile int nightMode = -1;
    /** Activities between onStart and onStop, kept by BaseActivity on the main thread. */
    public static final Set<Activity> started = new LinkedHashSet<>();

    public static void setNightMode(int mode) {
        nightMode = mode;
        for (Activity activity : new ArrayList<>(started)) {
            int bits = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (bits != nightBits(activity.getApplicationContext().getResources().getConfiguration())) {
                activity.recreate();
            }
        }
    }

    /** The uiMode night bits of the current mode; -1 keeps those of the system's configuration. */
    public static int nightBits(Configuration system) {
        switch (nightMode) {
            case 1: return Configuration.UI_MODE_NIGHT_NO;
            case 2: return Configuration.UI_MODE_NIGHT_YES;
            default: return system.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        }
    }
}
