/*
 * Show listener that restyles the dialog captured at construction by passing it to
 * AppUtils.applyDialogColors each time the dialog is shown; onShow ignores its DialogInterface
 * argument.
 */
package app.core;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.auth.AppUtils;

import kotlin.jvm.internal.Intrinsics;

public final class GlassifyDialogListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public GlassifyDialogListener(AlertDialog alertDialogCompat) {
        this.dialog = alertDialogCompat;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog alertDialogCompat = this.dialog;
        Intrinsics.checkNotNullParameter(alertDialogCompat, "$this_glassify");
        AppUtils.applyDialogColors(alertDialogCompat);
    }
}
