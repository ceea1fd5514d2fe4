/*
 * Handles the clicks on the auth screen; the action code given to the constructor picks what a
 * click does. Action 0 checks the email, sets the activity's verifyRequired flag, disables the
 * send-code button and starts AuthEmailTask on a new thread. Action 1 reads the email, password
 * and code fields and checks them in turn, showing the first failure. It then starts
 * AccountPlanTask in reset mode or a BackgroundTask registration request in any other mode, each
 * on its own thread. Any other action opens LoginActivity and finishes the current activity.
 */
package app.feature.actions;

import android.content.Intent;
import android.view.View;

import app.core.SiteConfig;
import cn.melvetec.lgxw.ui.AuthActivity;
import cn.melvetec.lgxw.ui.LoginActivity;
import app.databinding.AuthBinding;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AuthClickListener implements View.OnClickListener {

	// 0: send the email code, 1: submit the form, otherwise: go to login
	public final int action;

	/**
	 * Read for its binding, mode, verifyRequired, countdownSeconds and emailVerifyEnabled fields;
	 * the binding must be set before any click, or the click throws.
	 */
	public final AuthActivity activity;

	public AuthClickListener(AuthActivity authActivity, int action) {
		this.action = action;
		this.activity = authActivity;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		switch (this.action) {
			case 0:
				int initialMode = AuthActivity.INITIAL_MODE;
				AuthActivity authActivity = this.activity;
				Intrinsics.checkNotNullParameter(authActivity, "this$0");
				// Blocks repeat sends: verifyRequired is set before the sending thread starts, so
				// a second tap while a send is running, or while the countdown is above zero, does
				// nothing.
				if (authActivity.verifyRequired || authActivity.countdownSeconds > 0) {
					return;
				}
				AuthBinding authBinding = authActivity.binding;
				if (authBinding == null) {
					Intrinsics.throwUninitializedPropertyAccessException("binding");
					throw null;
				}
				String email = StringsKt.trim(authBinding.emailInput.getText().toString()).toString();
				// The only email check is that the trimmed text contains '@', so " a@b " passes as
				// "a@b" and "ab" gets the error message.
				if (!StringsKt.contains(email, "@", false)) {
					authActivity.showErrorMessage("\u8bf7\u5148\u586b\u5199\u6b63\u786e\u7684\u90ae\u7bb1");
					return;
				}
				// Set before the thread starts so that the guard above already sees it on the next
				// tap.
				authActivity.verifyRequired = true;
				AuthBinding authBinding2 = authActivity.binding;
				if (authBinding2 == null) {
					Intrinsics.throwUninitializedPropertyAccessException("binding");
					throw null;
				}
				authBinding2.sendCodeButton.setEnabled(false);
				AuthBinding authBinding3 = authActivity.binding;
				if (authBinding3 == null) {
					Intrinsics.throwUninitializedPropertyAccessException("binding");
					throw null;
				}
				authBinding3.sendCodeButton.setText("\u53d1\u9001\u4e2d\u2026");
				// The send runs on a new thread, not on the UI thread.
				new Thread(new AuthEmailTask(email, authActivity)).start();
				return;
			case 1:
				AuthActivity authActivity2 = this.activity;
				int initialMode2 = AuthActivity.INITIAL_MODE;
				Intrinsics.checkNotNullParameter(authActivity2, "this$0");
				AuthBinding authBinding4 = authActivity2.binding;
				if (authBinding4 == null) {
					Intrinsics.throwUninitializedPropertyAccessException("binding");
					throw null;
				}
				String email2 = StringsKt.trim(authBinding4.emailInput.getText().toString()).toString();
				AuthBinding authBinding5 = authActivity2.binding;
				if (authBinding5 == null) {
					Intrinsics.throwUninitializedPropertyAccessException("binding");
					throw null;
				}
				// The password is not trimmed, so leading and trailing spaces count toward the
				// six-character minimum checked below.
				String password = authBinding5.passwordInput.getText().toString();
				AuthBinding authBinding6 = authActivity2.binding;
				if (authBinding6 == null) {
					Intrinsics.throwUninitializedPropertyAccessException("binding");
					throw null;
				}
				String emailCode = StringsKt.trim(authBinding6.codeInput.getText().toString()).toString();
				String message;
				// The checks run in order and only the first failure sets the message shown at the
				// end; the code length is checked only when email verification is enabled.
				if (!StringsKt.contains(email2, "@", false)) {
					message = "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u90ae\u7bb1";
				} else if (password.length() < 6) {
					message = "\u5bc6\u7801\u81f3\u5c11 6 \u4f4d";
				} else if (authActivity2.emailVerifyEnabled && emailCode.length() != 6) {
					message = "\u8bf7\u8f93\u5165 6 \u4f4d\u90ae\u7bb1\u9a8c\u8bc1\u7801";
				} else {
					AuthBinding authBinding7 = authActivity2.binding;
					if (authBinding7 == null) {
						Intrinsics.throwUninitializedPropertyAccessException("binding");
						throw null;
					}
					String inviteCode = StringsKt.trim(authBinding7.inviteInput.getText().toString()).toString();
					// The invite code is required only in register mode, and only when the site
					// config asks for it; it was trimmed above, so a field holding only spaces
					// counts as empty.
					if (Intrinsics.areEqual(authActivity2.mode, "register")) {
						boolean initialized = SiteConfig.initialized;
						if (SiteConfig.inviteForced && StringsKt.isBlank(inviteCode)) {
							authActivity2.showErrorMessage("\u672c\u7ad9\u6ce8\u518c\u9700\u8981\u9080\u8bf7\u7801\uff0c\u8bf7\u586b\u5199\u540e\u518d\u63d0\u4ea4");
							return;
						}
					}
					// Reset mode sends AccountPlanTask; every other mode, register included, falls
					// through to the BackgroundTask registration request.
					if (Intrinsics.areEqual(authActivity2.mode, "reset")) {
						authActivity2.updateSubmitButton("\u63d0\u4ea4\u4e2d\u2026", true);
						new Thread(new AccountPlanTask(email2, password, authActivity2, emailCode)).start();
						return;
					}
					authActivity2.updateSubmitButton("\u6ce8\u518c\u4e2d\u2026", true);
					new Thread(new BackgroundTask(email2, password, authActivity2, emailCode, inviteCode)).start();
					return;
				}
				authActivity2.showErrorMessage(message);
				return;
			default:
				int initialMode3 = AuthActivity.INITIAL_MODE;
				AuthActivity authActivity3 = this.activity;
				Intrinsics.checkNotNullParameter(authActivity3, "this$0");
				// The login screen is opened before this activity finishes.
				authActivity3.startActivity(new Intent(authActivity3, LoginActivity.class));
				authActivity3.finish();
				return;
		}
	}
}
