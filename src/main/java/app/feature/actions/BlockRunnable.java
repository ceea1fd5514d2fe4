/*
 * Runs one of several deferred actions chosen by kind, each built around a Kotlin no-argument
 * callback. Kind 0 and every kind above 2 invoke the callback directly, and kind 1 invokes it only
 * when it is present. Kind 2 loads the site configuration from the server, then caches and applies
 * it. It then posts a new kind-3 instance to SiteConfig.mainHandler, so the completion callback
 * runs there whether or not the load succeeded.
 */
package app.feature.actions;

import android.content.SharedPreferences;

import app.auth.AppUtils;
import app.core.ApiClient;
import app.core.SiteConfig;
import cn.melvetec.lgxw.ui.FeatureActivity;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class BlockRunnable implements Runnable {
    public final int kind;
    public final Function0 block;

    public BlockRunnable(Function0 block, int kind) {
        this.kind = kind;
        this.block = block;
    }

    @Override
    public final void run() {
        // The single block field serves, depending on kind, as a required action, an optional
        // callback, a completion callback or a plain target.
        switch (this.kind) {
            case 0:
                int none = FeatureActivity.NONE;
                Function0 action = this.block;
                Intrinsics.checkNotNullParameter(action, "$block");
                action.invoke();
                return;
            case 1:
                Function0 callback = this.block;
                // Kind 1 accepts a null callback and then does nothing.
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            case 2:
                Function0 done = this.block;
                Intrinsics.checkNotNullParameter(done, "$done");
                boolean loaded = false;
                boolean wasInitialized = SiteConfig.initialized;
                try {
                    JSONObject config = ApiClient.requestObject("/guest/comm/config", "GET", null);
                    // An empty object counts as a failed load: nothing is cached or applied, and
                    // the initialized flag keeps its old value.
                    if (config.length() > 0) {
                        loaded = true;
                    }
                    if (loaded) {
                        String configJson = config.toString();
                        Intrinsics.checkNotNullExpressionValue(configJson, "toString(...)");
                        SharedPreferences sharedPreferences = AppUtils.cachePrefs;
                        if (sharedPreferences != null) {
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            if (edit != null) {
                                // The raw JSON is cached before applyConfig runs, so if
                                // applyConfig throws, the cache already holds the new text while
                                // loaded is reset to false.
                                SharedPreferences.Editor putString = edit.putString("cache_site_config", configJson);
                                if (putString != null) {
                                    putString.apply();
                                }
                            }
                        }
                        SiteConfig.applyConfig(config);
                        loaded = true;
                    }
                } catch (Throwable ignored) {
                    loaded = false;
                }
                // Only a successful load marks the config as initialized; a failure keeps the previous state
                if (loaded) {
                    SiteConfig.initialized = true;
                }
                // Kind 3 falls through to the default branch, which invokes done on the handler's
                // thread.
                SiteConfig.mainHandler.post(new BlockRunnable(done, 3));
                return;
            default:
                Function0 target = this.block;
                Intrinsics.checkNotNullParameter(target, "$tmp0");
                target.invoke();
                return;
        }
    }
}
