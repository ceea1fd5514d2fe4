// Stand-in for androidx.core's SoftwareKeyboardControllerCompat: holds the view it works on.
package androidx.core.view;

import android.view.View;

public final class SoftwareKeyboardControllerCompat {
    final View view;

    public SoftwareKeyboardControllerCompat(View view) {
        this.view = view;
    }
}
