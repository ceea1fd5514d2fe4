// Stand-in for androidx.core's ViewCompat: routes the platform inset callback through WindowInsetsCompat.
package androidx.core.view;

import android.view.View;

/**
 * Passes each call to the platform View and wraps insets both ways, with no fallbacks for older
 * API levels.
 */
public class ViewCompat {
    protected ViewCompat() {
    }

    public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        if (listener == null) {
            view.setOnApplyWindowInsetsListener(null);
            return;
        }
        view.setOnApplyWindowInsetsListener((v, insets) ->
                listener.onApplyWindowInsets(v, WindowInsetsCompat.toWindowInsetsCompat(insets, v)).toWindowInsets());
    }

    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }

    public static WindowInsetsCompat getRootWindowInsets(View view) {
        android.view.WindowInsets insets = view.getRootWindowInsets();
        return insets == null ? null : WindowInsetsCompat.toWindowInsetsCompat(insets, view);
    }
}
