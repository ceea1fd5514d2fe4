/*
 * Handles the confirm button of an account-and-password dialog. Both fields are trimmed, the
 * dialog is dismissed, and then the two strings go to the onConfirm callback, account first.
 */
package app.feature.actions;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import cn.melvetec.lgxw.ui.FeatureActivity;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ConfirmClickListener implements View.OnClickListener {
    public final EditText accountInput;
    public final Dialog dialog;
    public final Function2 onConfirm;
    public final EditText passwordInput;

    public ConfirmClickListener(EditText accountInput, EditText passwordInput, Dialog dialog, Function2 onConfirm) {
        this.accountInput = accountInput;
        this.passwordInput = passwordInput;
        this.dialog = dialog;
        this.onConfirm = onConfirm;
    }

    @Override
    public final void onClick(View view) {
        int none = FeatureActivity.NONE;
        Dialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        Function2 onConfirm = this.onConfirm;
        Intrinsics.checkNotNullParameter(onConfirm, "$onConfirm");
        // Trimming strips leading and trailing whitespace from both values, the password included,
        // so "  pass " arrives as "pass". Inner spaces are kept.
        String account = StringsKt.trim((CharSequence) this.accountInput.getText().toString()).toString();
        String password = StringsKt.trim((CharSequence) this.passwordInput.getText().toString()).toString();
        dialog.dismiss();
        onConfirm.invoke(account, password);
    }
}
