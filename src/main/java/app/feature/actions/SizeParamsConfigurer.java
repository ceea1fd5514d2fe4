/*
 * Sets a square size and an 8 dp top margin on a margin layout value for VpnFragment.
 */
package app.feature.actions;

import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

public final class SizeParamsConfigurer extends Lambda implements Function1 {
    public final int size;
    public final VpnFragment host;

    public SizeParamsConfigurer(int size, VpnFragment vpnFragment) {
        super(1);
        this.size = size;
        this.host = vpnFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        ViewGroup.MarginLayoutParams safeConstraintParams = (ConstraintLayout.LayoutParams) obj;
        Intrinsics.checkNotNullParameter(safeConstraintParams, "$this$safeConstraintParams");
        int size = this.size;
        // The stored size is applied as it is, without dp conversion; only the top margin goes
        // through dpToPx.
        safeConstraintParams.width = size;
        safeConstraintParams.height = size;
        safeConstraintParams.topMargin = this.host.dpToPx(8);
        return Unit.INSTANCE;
    }
}
