/*
 * Callback for a HomeFragment whose invoke runs the action chosen by kind; every branch returns
 * Unit.INSTANCE. Kind 0 posts a kind 1 HomeRefresher to the fragment's handler, so the token check and
 * refresh run there instead of in the caller. Kind 1 shows the default avatar and hides the user
 * avatar, and any other kind does the reverse. The avatar branches do nothing when the binding is
 * null.
 */
package app.feature.actions;

import android.view.View;

import databinding.HomeBinding2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import ui.HomeFragment;

public final class HomeActionTask extends Lambda implements Function0 {
    public final int kind;
    public final HomeFragment fragment;

    public HomeActionTask(HomeFragment homeFragment, int i) {
        super(0);
        this.kind = i;
        this.fragment = homeFragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                HomeFragment homeFragment = this.fragment;
                homeFragment.handler.post(new HomeRefresher(homeFragment, 1));
                return Unit.INSTANCE;
            }
            case 1: {
                HomeFragment homeFragment = this.fragment;
                HomeBinding2 homeBinding2 = homeFragment.binding;
                // The binding is null once the fragment's views are gone, so the avatar change is
                // skipped.
                if (homeBinding2 != null) {
                    homeBinding2.avatarText.setVisibility(View.VISIBLE);
                    HomeBinding2 homeBinding22 = homeFragment.binding;
                    homeBinding22.avatarImg.setVisibility(View.GONE);
                }
                return Unit.INSTANCE;
            }
            default: {
                HomeFragment homeFragment = this.fragment;
                HomeBinding2 homeBinding2 = homeFragment.binding;
                if (homeBinding2 != null) {
                    homeBinding2.avatarText.setVisibility(View.GONE);
                    HomeBinding2 homeBinding23 = homeFragment.binding;
                    homeBinding23.avatarImg.setVisibility(View.VISIBLE);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
