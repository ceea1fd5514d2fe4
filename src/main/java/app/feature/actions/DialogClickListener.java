/*
 * Handles a button in one of two FeatureActivity dialogs, the action being chosen by which
 * constructor built the listener. Both constructors store the activity, the dialog and one string,
 * and only the argument order differs. Kind 0 treats the string as a route mode name: it saves it,
 * restarts a running VPN service and refreshes the activity. Kind 1 treats it as a URL and tries
 * to open it.
 */
package app.feature.actions;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import app.auth.AppUtils;
import cn.melvetec.lgxw.ui.FeatureActivity;
import cn.melvetec.lgxw.vpn.RinmVpnService;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final FeatureActivity activity;
    public final Dialog dialog;
    public final String value;

    /**
     * Dialog-first argument order selects kind 1, opening a download link.
     */
    public DialogClickListener(Dialog dialog, FeatureActivity featureActivity, String value) {
        this.kind = 1;
        this.dialog = dialog;
        this.activity = featureActivity;
        this.value = value;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Object result;
        String str = this.value;
        FeatureActivity featureActivity = this.activity;
        Dialog dialog = this.dialog;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(str, "$name");
                Intrinsics.checkNotNullParameter(featureActivity, "this$0");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                SharedPreferences sharedPreferences = AppUtils.cachePrefs;
                // With no cache preferences the restriction reads false; when sub_global_mode is
                // true, any choice other than "全局模式" shows a toast and returns with the dialog
                // still open and nothing saved.
                if ((sharedPreferences != null ? sharedPreferences.getBoolean("sub_global_mode", false) : false) && !str.equals("全局模式")) {
                    AppUtils.showToast(featureActivity, "当前套餐为全流量套餐，仅支持全局模式", 0);
                    return;
                }
                SharedPreferences sharedPreferences2 = AppUtils.cachePrefs;
                if (sharedPreferences2 != null) {
                    SharedPreferences.Editor edit = sharedPreferences2.edit();
                    if (edit != null) {
                        // The mode is written before the service reload, so the reload comes after
                        // the new value is in preferences; apply commits in memory at once and to
                        // disk later.
                        SharedPreferences.Editor putString = edit.putString("route_mode", str);
                        if (putString != null) {
                            putString.apply();
                        }
                    }
                }
                // The reload runs only when the service is running; otherwise the saved mode is
                // just left in preferences.
                if (RinmVpnService.running) {
                    Context applicationContext = featureActivity.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                    AppUtils.reloadVpnService(applicationContext);
                }
                dialog.dismiss();
                featureActivity.clearContent();
                featureActivity.loadSettings();
                return;
            default:
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                Intrinsics.checkNotNullParameter(featureActivity, "this$0");
                Intrinsics.checkNotNullParameter(str, "$downloadUrl");
                // The dialog is closed before the launch attempt, so it stays closed even if no
                // app can open the link.
                dialog.dismiss();
                try {
                    featureActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
                    result = Unit.INSTANCE;
                } catch (Throwable th) {
                    // Any Throwable from starting the VIEW intent, such as no activity to handle
                    // it, becomes a Result.Failure; the toast appears when the result holds an
                    // exception.
                    result = new Result.Failure(th);
                }
                if ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null) {
                    AppUtils.showToast(featureActivity, "无法打开下载地址，请稍后再试", 0);
                    return;
                }
                return;
        }
    }

    /**
     * Name-first argument order selects kind 0, applying a route mode.
     */
    public DialogClickListener(String str, FeatureActivity featureActivity, Dialog dialog) {
        this.kind = 0;
        this.value = str;
        this.activity = featureActivity;
        this.dialog = dialog;
    }
}
