/*
 * Defers a HomeFragment.buildMenu call with a density captured when the task was created, so the
 * menu can be rebuilt later, for instance when posted to a handler.
 */
package app.feature.actions;

import ui.HomeFragment;

import ui.HomeFragment;

public final class DensityApplier implements Runnable {
    public final HomeFragment fragment;
    public final float density;

    public DensityApplier(HomeFragment fragment, float f) {
        this.fragment = fragment;
        this.density = f;
    }

    @Override // java.lang.Runnable
    public final void run() {
        HomeFragment homeFragment = this.fragment;
        homeFragment.buildMenu(this.density);
    }
}
