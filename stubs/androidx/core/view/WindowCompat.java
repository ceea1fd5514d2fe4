// Stand-in for androidx.core's WindowCompat.
package androidx.core.view;

import android.view.Window;

public final class WindowCompat {
    private WindowCompat() {
    }

    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        // Only the API 30 call is made; the library sets decor view flags below that.
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
