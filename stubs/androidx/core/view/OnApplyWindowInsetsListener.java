// Stand-in for androidx.core's OnApplyWindowInsetsListener.
package androidx.core.view;

import android.view.View;

/**
 * ViewCompat wraps each platform insets call in this listener.
 */
public interface OnApplyWindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);
}
