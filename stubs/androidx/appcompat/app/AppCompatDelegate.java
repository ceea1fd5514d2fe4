// Stand-in for appcompat's AppCompatDelegate, under its process-wide default night mode, which
// RinmApp sets at start. Every AppCompatActivity takes the mode's night bits into its
// configuration's uiMode when it is created; setDefaultNightMode recreates the started activities
// whose night bits it changes.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AppCompatDelegate {
    public static final int MODE_NIGHT_FOLLOW_SYSTEM = -1;
    public static final int MODE_NIGHT_NO = 1;
    public static final int MODE_NIGHT_YES = 2;

    static volatile int sDefaultNightMode = MODE_NIGHT_FOLLOW_SYSTEM;
    /** Activities between onStart and onStop, kept by AppCompatActivity on the main thread. */
    public static final Set<Activity> started = new LinkedHashSet<>();

    public static void setDefaultNightMode(int mode) {
        sDefaultNightMode = mode;
        for (Activity activity : new ArrayList<>(started)) {
            int bits = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (bits != nightBits(activity.getApplicationContext().getResources().getConfiguration())) {
                activity.recreate();
            }
        }
    }

    public static int getDefaultNightMode() {
        return sDefaultNightMode;
    }

    /** The uiMode night bits of the current mode; any other mode keeps those of the system's configuration. */
    static int nightBits(Configuration system) {
        switch (sDefaultNightMode) {
            case MODE_NIGHT_NO: return Configuration.UI_MODE_NIGHT_NO;
            case MODE_NIGHT_YES: return Configuration.UI_MODE_NIGHT_YES;
            default: return system.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        }
    }
}
