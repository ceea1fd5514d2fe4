/*
 * Reports an exception to an AuthActivity, with kind choosing how the screen is reset first. Every
 * kind shows the exception message after passing it through AuthActivity.translateErrorMessage.
 * Kind 1 also clears verifyRequired and re-enables the send-code button with its default label.
 * Kind 0 and any other kind instead call updateSubmitButton(null, false).
 */
package app.feature.actions;

import cn.melvetec.lgxw.ui.AuthActivity;

import app.databinding.AuthBinding;

public final class AuthErrorPoster implements Runnable {
    public final int kind;
    public final AuthActivity activity;
    public final Exception e;

    public AuthErrorPoster(AuthActivity authActivity, Exception exc, int i) {
        this.kind = i;
        this.activity = authActivity;
        this.e = exc;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Exception exc = this.e;
        AuthActivity authActivity = this.activity;
        switch (this.kind) {
            case 0:
                authActivity.updateSubmitButton(null, false);
                authActivity.showErrorMessage(AuthActivity.translateErrorMessage(exc.getMessage()));
                return;
            // Posted by AuthEmailTask when the verification email request fails, so the user can
            // ask for a new code.
            case 1:
                authActivity.verifyRequired = false;
                AuthBinding authBinding = authActivity.binding;
                authBinding.sendCodeButton.setEnabled(true);
                AuthBinding authBinding2 = authActivity.binding;
                authBinding2.sendCodeButton.setText("发送验证码");
                authActivity.showErrorMessage(AuthActivity.translateErrorMessage(exc.getMessage()));
                return;
            default:
                authActivity.updateSubmitButton(null, false);
                authActivity.showErrorMessage(AuthActivity.translateErrorMessage(exc.getMessage()));
                return;
        }
    }
}
