/*
 * Inset listener that sets a view's top padding to an inset value plus a density-scaled margin,
 * and its bottom padding to a second inset value, leaving left and right padding unchanged. Kind 0
 * adds a margin of 6 and any other kind 10; the margin is multiplied by density and truncated, so
 * density 2.75 gives 16 or 27 pixels.
 */
package app.feature.actions;

import android.view.View;

import M.r_2;
import M.x0_2;
import M.z0;

public final class InsetPadder implements r_2 {
    public final int kind;
    public final float density;

    public InsetPadder(int i, float f) {
        this.kind = i;
        this.density = f;
    }

    // Pads the view by the system bar insets plus an extra top margin
    @Override // M.r_2
    public final z0 d(View view, z0 z0Var) {
        int i = 10;
        float f = this.density;
        switch (this.kind) {
            case 0:
                x0_2 impl = z0Var.a;
                int i3 = impl.f(1).b_2;
                int i4 = impl.f(2).d;
                view.setPadding(view.getPaddingLeft(), i3 + ((int) (6 * f)), view.getPaddingRight(), i4);
                // The same insets object is returned unchanged.
                return z0Var;
            default:
                x0_2 impl2 = z0Var.a;
                int i6 = impl2.f(1).b_2;
                int i7 = impl2.f(2).d;
                view.setPadding(view.getPaddingLeft(), i6 + ((int) (i * f)), view.getPaddingRight(), i7);
                return z0Var;
        }
    }
}
