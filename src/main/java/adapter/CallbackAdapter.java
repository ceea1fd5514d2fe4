/*
 * Small stateless callbacks for the home screen, chosen by kind. Kind 1 is the result of the
 * notification permission request, which needs no follow-up because the service starts either
 * way. Kind 2 is the home root's insets listener: it pads the top by the status bar inset and
 * returns the insets unchanged.
 */
package adapter;

import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class CallbackAdapter implements ActivityResultCallback, OnApplyWindowInsetsListener {
    public final int kind;

    public CallbackAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(Object obj) {
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Type 1 is the status bar; the padding is set outright so repeated passes do not add up.
        int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
        return insets;
    }
}
