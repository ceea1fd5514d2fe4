/*
 * Click listener for the account card of a HomeFragment. Without a usable auth token it opens
 * LoginActivity, matching the card's "tap to log in" prompt; with one it reloads the account data.
 */
package app.feature.actions;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import app.auth.AppUtils;
import cn.melvetec.lgxw.ui.LoginActivity;
import kotlin.text.StringsKt;
import ui.HomeFragment;

public final class AccountCardClickListener implements View.OnClickListener {
    public final HomeFragment fragment;

    public AccountCardClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        HomeFragment homeFragment = this.fragment;
        // Use the cached token, or restore it from preferences
        String token = null;
        String cachedToken = AppUtils.authToken;
        if (cachedToken != null && !StringsKt.isBlank(cachedToken)) {
            token = cachedToken;
        } else {
            SharedPreferences prefs = AppUtils.prefs;
            if (prefs != null) {
                String storedToken = prefs.getString("token", null);
                if (storedToken != null) {
                    String decodedToken = AppUtils.decryptToken(storedToken);
                    if (decodedToken != null && !StringsKt.isBlank(decodedToken)) {
                        token = decodedToken;
                    }
                    AppUtils.authToken = token;
                }
            }
        }
        if (token == null) {
            homeFragment.startActivity(new Intent(homeFragment.requireContext(), LoginActivity.class));
            return;
        }
        homeFragment.refresh();
    }
}
