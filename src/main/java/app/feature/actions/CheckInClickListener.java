/*
 * Decides what a check-in tap does. A logged-out user is sent to LoginActivity. A non-null token
 * given at construction leads to checkIn(), which loads the check-in status again. Otherwise the auth token is taken from memory or from
 * stored preferences. With a usable token, the progress indicator is shown and a
 * FeatureActionHandler of kind 3 runs; without one, a toast asks the user to log in before
 * checking in.
 */
package app.feature.actions;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import app.auth.AppUtils;
import cn.melvetec.lgxw.ui.FeatureActivity;
import cn.melvetec.lgxw.ui.LoginActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CheckInClickListener implements View.OnClickListener {
    public final boolean loggedOut;
    public final FeatureActivity activity;
    public final String token;

    public CheckInClickListener(boolean loggedOut, FeatureActivity activity, String token) {
        this.loggedOut = loggedOut;
        this.activity = activity;
        this.token = token;
    }

    @Override
    public final void onClick(View view) {
        boolean loggedOut = this.loggedOut;
        FeatureActivity activity = this.activity;
        String token = this.token;
        int none = FeatureActivity.NONE;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        if (loggedOut) {
            activity.startActivity(new Intent(activity, (Class<?>) LoginActivity.class));
            return;
        }
        if (token != null) {
            activity.checkIn();
            return;
        }
        // A blank in-memory token counts as missing and triggers the stored-token lookup.
        String authToken = AppUtils.authToken;
        if (authToken == null || StringsKt.isBlank(authToken)) {
            // Fall back to the stored token and cache the decoded value
            SharedPreferences prefs = AppUtils.prefs;
            if (prefs != null) {
                String storedToken = prefs.getString("token", null);
                if (storedToken != null) {
                    authToken = AppUtils.decryptToken(storedToken);
                    if (authToken == null || StringsKt.isBlank(authToken)) {
                        authToken = null;
                    }
                    // When a stored token exists, the decoded result always overwrites the
                    // in-memory cache, and a blank result is stored as null. When no stored token
                    // exists, the cache is left untouched.
                    AppUtils.authToken = authToken;
                } else {
                    authToken = null;
                }
            } else {
                authToken = null;
            }
        }
        if (authToken != null && !StringsKt.isBlank(authToken)) {
            activity.showLoading(true);
            activity.runInBackground(new FeatureActionHandler(activity, 3));
            return;
        }
        AppUtils.showToast(activity, "请先登录后再签到", 0);
    }
}
