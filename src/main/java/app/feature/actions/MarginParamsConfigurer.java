/*
 * Provides a one-argument callback for VpnFragment whose behaviour is chosen by mode. Modes 0 to 4
 * cast the argument to ConstraintLayout.LayoutParams and change its margin layout values,
 * converting dp to pixels through host.dpToPx. Modes 0, 2 and 4 all set an 8 dp top margin. Modes 5, 6 and any higher mode do no
 * layout work. Instead they post a task that carries the received value onto host.mainHandler.
 * Every mode returns Unit.
 */
package app.feature.actions;

import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.kernel.TaskRunnable;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

public final class MarginParamsConfigurer extends Lambda implements Function1 {
    public final int mode;
    public final VpnFragment host;

    public MarginParamsConfigurer(int mode, VpnFragment vpnFragment) {
        super(1);
        this.mode = mode;
        this.host = vpnFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.mode) {
            case 0: {
                // The argument must be a ConstraintLayout.LayoutParams; any other type throws
                // ClassCastException here.
                ViewGroup.MarginLayoutParams safeConstraintParams = (ConstraintLayout.LayoutParams) obj;
                Intrinsics.checkNotNullParameter(safeConstraintParams, "$this$safeConstraintParams");
                safeConstraintParams.topMargin = this.host.dpToPx(8);
                break;
            }
            case 1: {
                ViewGroup.MarginLayoutParams safeConstraintParams = (ConstraintLayout.LayoutParams) obj;
                Intrinsics.checkNotNullParameter(safeConstraintParams, "$this$safeConstraintParams");
                // Mode 1 makes the view a fixed 280 dp square with no top margin. At a density of
                // 2.0 that is 560 by 560 pixels.
                safeConstraintParams.width = this.host.dpToPx(280);
                safeConstraintParams.height = this.host.dpToPx(280);
                safeConstraintParams.topMargin = this.host.dpToPx(0);
                break;
            }
            case 2: {
                ViewGroup.MarginLayoutParams safeConstraintParams = (ConstraintLayout.LayoutParams) obj;
                Intrinsics.checkNotNullParameter(safeConstraintParams, "$this$safeConstraintParams");
                safeConstraintParams.topMargin = this.host.dpToPx(8);
                break;
            }
            case 3: {
                ViewGroup.MarginLayoutParams safeConstraintParams = (ConstraintLayout.LayoutParams) obj;
                Intrinsics.checkNotNullParameter(safeConstraintParams, "$this$safeConstraintParams");
                safeConstraintParams.topMargin = this.host.dpToPx(12);
                break;
            }
            case 4: {
                ViewGroup.MarginLayoutParams safeConstraintParams = (ConstraintLayout.LayoutParams) obj;
                Intrinsics.checkNotNullParameter(safeConstraintParams, "$this$safeConstraintParams");
                safeConstraintParams.topMargin = this.host.dpToPx(8);
                break;
            }
            case 5: {
                String area = (String) obj;
                Intrinsics.checkNotNullParameter(area, "area");
                // The area string is forwarded as a TaskRunnable in mode 4, running later on the
                // main thread.
                this.host.mainHandler.post(new TaskRunnable(this.host, 4, area));
                break;
            }
            case 6:
                // The argument must be a Number. Its int value goes to RingAnimator with mode 2
                // here, and with mode 3 in the default branch below.
                this.host.mainHandler.post(new RingAnimator(this.host, ((Number) obj).intValue(), 2));
                break;
            default:
                // Any mode other than 0 to 6 reaches this branch.
                this.host.mainHandler.post(new RingAnimator(this.host, ((Number) obj).intValue(), 3));
                break;
        }
        return unit;
    }
}
