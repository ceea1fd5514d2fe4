/*
 * Runs one of three home-screen jobs for a HomeFragment, chosen by kind. Kind 0 requests
 * /user/info and /user/getSubscribe and caches each non-empty result. For whichever request failed
 * it falls back to the cached JSON, then posts a SessionExpiryTask to the fragment's handler with
 * the data, the error and the expiry flag. Kind 1 finds an auth token, from memory or by
 * decrypting the stored one, and shows the logged-out state when none is usable, then refreshes.
 * Any other kind only refreshes. Kind 0 blocks on network calls and leaves UI work to the handler,
 * while the other kinds touch views directly.
 */
package app.feature.actions;

import android.content.SharedPreferences;
import android.view.View;

import app.auth.AppUtils;
import app.core.ApiClient;
import app.core.AppException;
import cn.melvetec.lgxw.R;
import databinding.HomeBinding2;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import ui.HomeFragment;

import org.json.JSONObject;

public final class HomeRefresher implements Runnable {
    /**
     * Selects the branch in run: 0 loads data, 1 checks the token first, and anything else only
     * refreshes when the fragment is ready.
     */
    public final int kind;
    public final HomeFragment home;

    public HomeRefresher(HomeFragment homeFragment, int i) {
        this.kind = i;
        this.home = homeFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Loads user info and subscription, falling back to the cached copies on failure
                HomeFragment homeFragment = this.home;
                // errorHolder.element keeps the first failure message of the two requests. The info
                // error wins, because the subscription catch fills it only while it is still null.
                Ref.ObjectRef errorHolder = new Ref.ObjectRef();
                // Set when either request throws an AppException whose retryable flag is true;
                // SessionExpiryTask then logs the user out instead of showing data.
                Ref.BooleanRef expired = new Ref.BooleanRef();
                String str = null;
                JSONObject info;
                try {
                    info = ApiClient.requestObject("/user/info", "GET", null);
                    // An empty object counts as a failure, so it is neither cached nor shown, and
                    // the cached copy is used instead.
                    if (info.length() <= 0) {
                        info = null;
                    }
                } catch (Exception e) {
                    errorHolder.element = e.getMessage();
                    if ((e instanceof AppException) && ((AppException) e).retryable) {
                        expired.element = true;
                    }
                    info = null;
                }
                JSONObject subscription;
                try {
                    subscription = ApiClient.requestObject("/user/getSubscribe", "GET", null);
                    if (subscription.length() <= 0) {
                        subscription = null;
                    }
                } catch (Exception e2) {
                    if (errorHolder.element == null) {
                        errorHolder.element = e2.getMessage();
                    }
                    if ((e2 instanceof AppException) && ((AppException) e2).retryable) {
                        expired.element = true;
                    }
                    subscription = null;
                }
                // Only a live, non-empty info response overwrites cache_info; a null preferences
                // object or editor anywhere in the chain skips the write without error.
                if (info != null) {
                    String infoText = info.toString();
                    SharedPreferences cachePrefs = AppUtils.cachePrefs;
                    if (cachePrefs != null) {
                        SharedPreferences.Editor editor = cachePrefs.edit();
                        if (editor != null) {
                            SharedPreferences.Editor editor1 = editor.putString("cache_info", infoText);
                            if (editor1 != null) {
                                editor1.apply();
                            }
                        }
                    }
                }
                if (subscription != null) {
                    AppUtils.cacheSubscription(subscription);
                }
                JSONObject shownInfo;
                // Info failed, so the last cached copy is parsed; a missing preferences object is
                // treated the same as an empty cache entry.
                if (info == null) {
                    SharedPreferences cachePrefs = AppUtils.cachePrefs;
                    String cached;
                    if (cachePrefs != null) {
                        cached = cachePrefs.getString("cache_info", "");
                    } else {
                        cached = null;
                    }
                    shownInfo = HomeFragment.parseJson(cached == null ? "" : cached);
                } else {
                    shownInfo = info;
                }
                JSONObject shownSubscription;
                if (subscription == null) {
                    SharedPreferences cachePrefs = AppUtils.cachePrefs;
                    if (cachePrefs != null) {
                        str = cachePrefs.getString("cache_sub", "");
                    }
                    shownSubscription = HomeFragment.parseJson(str != null ? str : "");
                } else {
                    shownSubscription = subscription;
                }
                // True only when both live requests failed, even if cached copies were found.
                // Example: info succeeds and the subscription throws, so this is false and no
                // error notice follows.
                boolean z2 = info == null && subscription == null;
                // Binding and any logout happen in SessionExpiryTask on the fragment's handler,
                // not in this method.
                homeFragment.handler.post(new SessionExpiryTask(homeFragment, expired, shownInfo, shownSubscription, z2, errorHolder));
                return;
            }
            case 1: {
                HomeFragment homeFragment2 = this.home;
                // Does nothing when the views are gone or the fragment is not ready.
                if (homeFragment2.binding != null && homeFragment2.isAdded()) {
                    String str3 = AppUtils.authToken;
                    // An in-memory token that is null, or for which StringsKt.isBlank returns true, is
                    // replaced by decrypting the stored token entry. The result, or null when it
                    // is unusable, is written back to AppUtils.authToken so later calls skip the
                    // decrypt.
                    if (str3 == null || StringsKt.isBlank(str3)) {
                        SharedPreferences sharedPreferences = AppUtils.prefs;
                        if (sharedPreferences != null) {
                            String string = sharedPreferences.getString("token", null);
                            if (string != null) {
                                str3 = AppUtils.decryptToken(string);
                                if (str3 == null || StringsKt.isBlank(str3)) {
                                    str3 = null;
                                }
                                AppUtils.authToken = str3;
                            } else {
                                str3 = null;
                            }
                        } else {
                            str3 = null;
                        }
                    }
                    // No usable token: show the logged-out state
                    if (str3 == null || StringsKt.isBlank(str3)) {
                        // Logged-out state: show the default avatar (visibility 0 is VISIBLE, 8
                        // is GONE), set the placeholder texts and 0.0 GB, zero both balances, and
                        // rebuild the menu at the current screen density.
                        HomeBinding2 homeBinding2 = homeFragment2.binding;
                        homeFragment2.loadAvatar("");
                        HomeBinding2 homeBinding22 = homeFragment2.binding;
                        homeBinding22.avatarText.setVisibility(View.VISIBLE);
                        HomeBinding2 homeBinding23 = homeFragment2.binding;
                        homeBinding23.avatarImg.setVisibility(View.GONE);
                        HomeBinding2 homeBinding24 = homeFragment2.binding;
                        homeBinding24.emailText.setText(homeFragment2.getString(R.string.account_not_logged_in));
                        HomeBinding2 homeBinding25 = homeFragment2.binding;
                        homeBinding25.subscriptionText.setText("点击登录后查看订阅信息");
                        HomeBinding2 homeBinding26 = homeFragment2.binding;
                        homeBinding26.planText.setText("未购买");
                        HomeBinding2 homeBinding27 = homeFragment2.binding;
                        homeBinding27.expireText.setText("已过期");
                        HomeBinding2 homeBinding28 = homeFragment2.binding;
                        homeBinding28.trafficText.setText("0.0 GB");
                        homeFragment2.balance = 0L;
                        homeFragment2.commissionBalance = 0L;
                        homeFragment2.buildMenu(homeFragment2.getResources().getDisplayMetrics().density);
                    }
                    // Reached whether or not a token was found, so the logged-out screen is still
                    // refreshed.
                    homeFragment2.refresh();
                }
                return;
            }
            default: {
                HomeFragment homeFragment3 = this.home;
                if (homeFragment3.binding != null && homeFragment3.isAdded()) {
                    homeFragment3.refresh();
                }
                return;
            }
        }
    }
}
