/*
 * Applies the result of a home-screen load to a HomeFragment; it is built by HomeRefresher and
 * runs on the fragment's handler. When the expired flag is set it logs the user out: it stops the
 * VPN, resets the app state, drops the token and email from preferences, clears the cache, shows a
 * toast and opens LoginActivity. Otherwise it binds whichever info and subscription objects are
 * non-null. If both live requests failed, nothing cached was found and an error message exists, it
 * raises that message as a notice, limited to once a minute per message.
 */
package app.feature.actions;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.auth.AppUtils;
import app.core.AppStateDispatcher;
import cn.melvetec.lgxw.ui.LoginActivity;
import dispatch.NoticeTask;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import ui.HomeFragment;

import org.json.JSONObject;

public final class SessionExpiryTask implements Runnable {
    public final HomeFragment fragment;
    public final Ref.BooleanRef expired;
    public final JSONObject info;
    public final JSONObject subscription;
    public final boolean failed;
    public final Ref.ObjectRef error;

    public SessionExpiryTask(HomeFragment fragment, Ref.BooleanRef expired, JSONObject jSONObject, JSONObject jSONObject2, boolean z, Ref.ObjectRef errorHolder) {
        this.fragment = fragment;
        this.expired = expired;
        this.info = jSONObject;
        this.subscription = jSONObject2;
        this.failed = z;
        this.error = errorHolder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        HomeFragment a = this.fragment;
        Ref.BooleanRef f = this.expired;
        JSONObject jSONObject = this.info;
        JSONObject jSONObject2 = this.subscription;
        boolean z = this.failed;
        Ref.ObjectRef errorHolder = this.error;
        // With the views gone nothing happens, not even the logout.
        if (a.binding == null) {
            return;
        }
        if (f.element) {
            // Session no longer valid: stop the VPN, drop credentials and go to login
            if (a.isAdded()) {
                Context applicationContext = a.requireContext().getApplicationContext();
                AppUtils.stopVpn(applicationContext);
                AppStateDispatcher.setState(0);
                AppUtils.authToken = null;
                SharedPreferences sharedPreferences = AppUtils.prefs;
                if (sharedPreferences != null) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    if (edit != null) {
                        SharedPreferences.Editor remove = edit.remove("token");
                        if (remove != null) {
                            SharedPreferences.Editor remove2 = remove.remove("email");
                            if (remove2 != null) {
                                remove2.apply();
                            }
                        }
                    }
                }
                AppUtils.clearCache();
                AppUtils.showToast(a.requireContext(), "登录状态已失效，请重新登录", Toast.LENGTH_LONG);
                a.startActivity(new Intent(a.requireContext(), LoginActivity.class));
                return;
            }
            return;
        }
        // Each object may be live data or the cached fallback; bindUserInfo receives nulls as they
        // are.
        if (jSONObject != null || jSONObject2 != null) {
            a.bindUserInfo(jSONObject, jSONObject2);
        }
        // The notice appears only for a total failure with no cached data to show.
        if (z && errorHolder.element != null && jSONObject == null && jSONObject2 == null) {
            AppStateDispatcher dispatcher = AppStateDispatcher.INSTANCE;
            Context requireActivity = a.requireContext();
            String message = (String) errorHolder.element;
            // lastText and lastTime are shared statics, so the check and the update
            // happen together under the dispatcher's lock.
            synchronized (dispatcher) {
                if (!StringsKt.isBlank(message)) {
                    // The same message is shown at most once a minute
                    long currentTimeMillis = System.currentTimeMillis();
                    // Example: the same text 30000 ms after the last notice is suppressed; after
                    // 60000 ms, or with a different text, it is posted.
                    if (!message.equals(AppStateDispatcher.lastText) || currentTimeMillis - AppStateDispatcher.lastTime >= 60000L) {
                        AppStateDispatcher.lastText = message;
                        AppStateDispatcher.lastTime = currentTimeMillis;
                        Context applicationContext = requireActivity.getApplicationContext();
                        AppStateDispatcher.mainHandler.post(new NoticeTask(applicationContext, 14, message));
                    }
                }
            }
        }
    }
}
