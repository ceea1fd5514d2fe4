/*
 * Inset listener that sets a view's top padding to an inset value plus a density-scaled margin,
 * and its bottom padding to a second inset value, leaving left and right padding unchanged. Kind 0
 * adds a margin of 6 and any other kind 10; the margin is multiplied by density and truncated, so
 * density 2.75 gives 16 or 27 pixels.
 */
package app.feature.actions;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class InsetPadder implements OnApplyWindowInsetsListener {
    public final int kind;
    public final float density;

    public InsetPadder(int i, float f) {
        this.kind = i;
        this.density = f;
    }

    // Pads the view by the system bar insets plus an extra top margin
    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat z0Var) {
        int i = 10;
        float f = this.density;
        switch (this.kind) {
            case 0:
                int i3 = z0Var.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                int i4 = z0Var.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                view.setPadding(view.getPaddingLeft(), i3 + ((int) (6 * f)), view.getPaddingRight(), i4);
                // The same insets object is returned unchanged.
                return z0Var;
            default:
                int i6 = z0Var.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                int i7 = z0Var.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                view.setPadding(view.getPaddingLeft(), i6 + ((int) (i * f)), view.getPaddingRight(), i7);
                return z0Var;
        }
    }
}
