/*
 * Shows the result of an update check: either a toast saying the app is current, or a styled
 * dialog announcing a newer release. run first clears the activity's checkingUpdate flag. It stops
 * if the activity is finishing or destroyed, then compares the offered version code with the
 * installed one. When the notes or the SHA-256 digest is non-blank, the dialog shows them. Its two
 * buttons get a dismiss listener and a listener that holds the download URL.
 */
package app.feature.actions;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import app.auth.AppUtils;
import cn.melvetec.lgxw.ui.FeatureActivity;
import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UpdateCheckRunnable implements Runnable {
    public final FeatureActivity activity;
    public final int currentVersion;
    public final String sha256;
    public final String versionName;
    public final String notes;
    public final String downloadUrl;

    public UpdateCheckRunnable(FeatureActivity activity, int currentVersion, String versionName, String downloadUrl, String notes, String sha256) {
        this.activity = activity;
        this.currentVersion = currentVersion;
        this.versionName = versionName;
        this.downloadUrl = downloadUrl;
        this.notes = notes;
        this.sha256 = sha256;
    }

    @Override
    public final void run() {
        FeatureActivity activity = this.activity;
        int currentVersion = this.currentVersion;
        String versionName = this.versionName;
        String downloadUrl = this.downloadUrl;
        String notes = this.notes;
        String sha256 = this.sha256;
        int none = FeatureActivity.NONE;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(notes, "$notes");
        Intrinsics.checkNotNullParameter(sha256, "$sha256");
        // The flag is cleared before any early return, so a new check can start even when the
        // activity is closing or no dialog appears.
        activity.checkingUpdate = false;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // A failure while reading the installed version code becomes a Result.Failure, which the
        // comparison below treats as version 0.
        Object installedVersion;
        try {
            installedVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Throwable error) {
            installedVersion = new Result.Failure(error);
        }
        Integer fallbackVersion = 0;
        // Example: offered 12 with 12 installed gives the up-to-date toast, and 11 installed shows
        // the dialog. A failed lookup (0) shows the dialog for any offered code above 0.
        if (currentVersion <= ((Number) (installedVersion instanceof Result.Failure ? fallbackVersion : installedVersion)).intValue()) {
            AppUtils.showToast(activity, "当前已是最新版本 ".concat(activity.appVersion()), Toast.LENGTH_SHORT);
            return;
        }
        // From here on, versionName and downloadUrl must be non-null, or checkNotNull throws.
        Intrinsics.checkNotNull(versionName);
        Intrinsics.checkNotNull(downloadUrl);
        Dialog dialog = new Dialog(activity);
        View inflate = activity.getLayoutInflater().inflate(2131427380, null);
        ((TextView) inflate.findViewById(2131230911)).setText("RINM " + versionName + " 已发布");
        TextView notesView = (TextView) inflate.findViewById(2131230909);
        TextView detailsView = (TextView) inflate.findViewById(2131230908);
        // When notes and digest are both blank, both text views are hidden; otherwise the combined
        // text goes only into detailsView.
        if (StringsKt.isBlank(notes) && StringsKt.isBlank(sha256)) {
            notesView.setVisibility(8);
            detailsView.setVisibility(8);
        } else {
            StringBuilder sb = new StringBuilder();
            if (!StringsKt.isBlank(notes)) {
                sb.append(notes);
            }
            if (!StringsKt.isBlank(sha256)) {
                // A blank line separates notes from the digest only when notes were added. With
                // notes "Fixes" and digest "ab12", the text is "Fixes", a blank line, then
                // "SHA-256：ab12".
                if (sb.length() > 0) {
                    sb.append("\n\n");
                }
                sb.append("SHA-256：");
                sb.append(sha256);
            }
            String details = sb.toString();
            Intrinsics.checkNotNullExpressionValue(details, "toString(...)");
            detailsView.setText(details);
        }
        ((TextView) inflate.findViewById(2131230906)).setOnClickListener(new DismissClickListener(2, dialog));
        ((TextView) inflate.findViewById(2131230910)).setOnClickListener(new DialogClickListener(dialog, activity, downloadUrl));
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.addFlags(2);
            window.setDimAmount(0.52f);
            // The blur is attempted only on API 31 and later, and any failure is ignored, which
            // leaves just the dimmed backdrop.
            if (Build.VERSION.SDK_INT >= 31) {
                try {
                    window.addFlags(4);
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    // The radius is 20 dp converted to pixels: at density 2.75 that is 55.
                    attributes.setBlurBehindRadius((int) (20 * activity.getResources().getDisplayMetrics().density));
                    window.setAttributes(attributes);
                } catch (Throwable ignored) {
                }
            }
            // The width is 86% of the screen width, truncated: 1080 pixels gives 928.
            window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.86f), -2);
        }
        dialog.show();
    }
}
