/*
 * State listener for a HomeFragment, kept in AppStateDispatcher.stateListeners while the fragment
 * has a view. On every state number it redraws the account card from the cached info and
 * subscription JSON, which also rebuilds the menu when the login state changed. Nothing happens
 * when the views are gone or nothing is cached.
 */
package app.feature.actions;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

import ui.HomeFragment;

public final class HomeCacheListener extends Lambda<Unit> implements Function1<Object, Unit> {
    public final HomeFragment fragment;

    public HomeCacheListener(HomeFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Unit invoke(Object state) {
        HomeFragment homeFragment = this.fragment;
        if (homeFragment.binding != null && homeFragment.isAdded()) {
            Pair cached = HomeFragment.loadCache();
            if (cached != null) {
                homeFragment.bindUserInfo((JSONObject) cached.getFirst(), (JSONObject) cached.getSecond());
            } else {
                homeFragment.refreshMenuIfChanged();
            }
        }
        return Unit.INSTANCE;
    }
}
