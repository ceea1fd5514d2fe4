/*
 * Show listener that restyles the dialog captured at construction by passing it to
 * AppUtils.applyDialogColors each time the dialog is shown; onShow ignores its DialogInterface
 * argument.
 */
package app.core;

import android.content.DialogInterface;

import dialogs.AlertDialogCompat;

import app.auth.AppUtils;

import k1.e_2;

public final class GlassifyDialogListener implements DialogInterface.OnShowListener {
    public final AlertDialogCompat dialog;

    public GlassifyDialogListener(AlertDialogCompat alertDialogCompat) {
        this.dialog = alertDialogCompat;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialogCompat alertDialogCompat = this.dialog;
        e_2.e(alertDialogCompat, "$this_glassify");
        AppUtils.applyDialogColors(alertDialogCompat);
    }
}
