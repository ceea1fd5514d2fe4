/*
 * Holds site-wide settings as volatile statics with built-in defaults and refreshes them from JSON
 * through applyConfig. When the class is first used, the static initializer applies the JSON
 * cached in AppUtils.cachePrefs under "cache_site_config". The defaults stay in place if the
 * preferences are missing, if StringsKt.isBlank returns true for the stored string, or if the JSON does not
 * parse.
 */
package app.core;

import kotlin.collections.EmptyList;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.text.StringsKt;

import app.auth.AppUtils;

import app.feature.actions.BlockRunnable;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

public abstract class SiteConfig {
    public static volatile boolean emailVerifyRequired = true;
    public static volatile boolean inviteForced;
    public static volatile String baseUrl = "https://panel.example";
    public static volatile String siteDescription = "安全 · 高速 · 稳定的连接体验";
    public static volatile String logoUrl = "";
    public static volatile List emailWhitelistSuffixes = EmptyList.INSTANCE;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static volatile boolean initialized = false;
    // Shown after the version in the settings footer; no applied config sets it yet.
    public static volatile String buildTag = "";

    static {
        // This block runs after the field initializers above because static initializers run in
        // source order; if it were moved above them, the defaults would overwrite the cached
        // values.
        JSONObject jSONObject;
        SharedPreferences sharedPreferences = AppUtils.cachePrefs;
        String string = sharedPreferences != null ? sharedPreferences.getString("cache_site_config", "") : null;
        if (string == null) {
            string = "";
        }
        if (((StringsKt.isBlank(string) ^ true) ? string : null) != null) {
            try {
                jSONObject = new JSONObject(string);
            } catch (Throwable unused) {
                jSONObject = null;
            }
            applyConfig(jSONObject);
        }
    }

    public static void applyConfig(JSONObject jSONObject) {
        if (jSONObject == null) {
            return;
        }
        // optString returns "" for a missing key. Each text field is replaced only when StringsKt.isBlank is
        // false for the new value; otherwise the previous value stays.
        String strOptString = jSONObject.optString("app_url");
        Intrinsics.checkNotNull(strOptString);
        String str = (StringsKt.isBlank(strOptString) ^ true) ? strOptString : null;
        if (str != null) {
            baseUrl = str;
        }
        String strOptString2 = jSONObject.optString("app_description");
        Intrinsics.checkNotNull(strOptString2);
        String str2 = (StringsKt.isBlank(strOptString2) ^ true) ? strOptString2 : null;
        if (str2 != null) {
            siteDescription = str2;
        }
        String strOptString3 = jSONObject.optString("logo");
        Intrinsics.checkNotNull(strOptString3);
        String str3 = (StringsKt.isBlank(strOptString3) ^ true) ? strOptString3 : null;
        if (str3 != null) {
            logoUrl = str3;
        }
        // A missing is_email_verify keeps the current value, while a missing is_invite_force sets
        // inviteForced to false; any nonzero number counts as true.
        emailVerifyRequired = jSONObject.optInt("is_email_verify", emailVerifyRequired ? 1 : 0) != 0;
        inviteForced = jSONObject.optInt("is_invite_force", 0) != 0;
        Object objOpt = jSONObject.opt("email_whitelist_suffix");
        // Any value other than a JSONArray, including a missing key, resets the list to EmptyList.INSTANCE.
        JSONArray jSONArray = objOpt instanceof JSONArray ? (JSONArray) objOpt : null;
        if (jSONArray != null) {
            ArrayList arrayList = new ArrayList();
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                String strOptString4 = jSONArray.optString(i);
                Intrinsics.checkNotNullExpressionValue(strOptString4, "optString(...)");
                // Each entry is trimmed with StringsKt.trim and lower-cased with Locale.ROOT, so the
                // result does not depend on the device locale; entries for which StringsKt.isBlank is true are
                // dropped.
                String lowerCase = StringsKt.trim(strOptString4).toString().toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                if (((StringsKt.isBlank(lowerCase) ^ true) ? lowerCase : null) != null) {
                    arrayList.add(lowerCase);
                }
            }
            // The list is filled first and then assigned whole, so readers of the volatile field
            // never see it half built.
            emailWhitelistSuffixes = arrayList;
        } else {
            emailWhitelistSuffixes = EmptyList.INSTANCE;
        }
    }

    public static void runOrDefer(Function0 function0) {
        // Once initialized is true, the function runs at once on the calling thread; before that,
        // it runs on a new thread, passed with 2 to a BlockRunnable.
        if (initialized) {
            function0.invoke();
        } else {
            new Thread(new BlockRunnable(function0, 2)).start();
        }
    }
}
