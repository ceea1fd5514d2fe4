/*
 * Handles the email steps of an AuthActivity. Kind 1, built by the two-argument constructor, sends
 * a verification email through /passport/comm/sendEmailVerify and posts an AuthStepTask or an
 * AuthErrorPoster back to the UI handler. The default kind completes a password reset on screen.
 * It resets the submit button, shows a notice and clears the password and code fields, and 900 ms
 * later it posts kind 0. Kind 0 opens LoginActivity with the email as an extra and finishes the
 * auth activity.
 */
package app.feature.actions;

import android.content.Intent;
import android.os.Handler;

import app.core.ApiClient;
import cn.melvetec.lgxw.ui.AuthActivity;
import cn.melvetec.lgxw.ui.LoginActivity;
import app.databinding.AuthBinding;

import org.json.JSONObject;

public final class AuthEmailTask implements Runnable {
    public final int kind;
    public final AuthActivity activity;
    public final String email;

    public AuthEmailTask(AuthActivity authActivity, String str, int i) {
        this.kind = i;
        this.activity = authActivity;
        this.email = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String str = this.email;
        AuthActivity authActivity = this.activity;
        switch (this.kind) {
            case 0:
                // The 900 ms delay can outlive the activity, so nothing is started once it is
                // finishing.
                if (!authActivity.isFinishing()) {
                    authActivity.startActivity(new Intent(authActivity, LoginActivity.class).putExtra("email", str));
                    authActivity.finish();
                    return;
                }
                return;
            case 1:
                // Runs off the UI thread; results are posted back to the activity's handler
                Handler handler = authActivity.uiHandler;
                try {
                    // This call blocks, and any exception, including a JSON error, goes to the
                    // error poster.
                    ApiClient.request("/passport/comm/sendEmailVerify", "POST", new JSONObject().put("email", str));
                    handler.post(new AuthStepTask(authActivity, 0));
                    return;
                } catch (Exception e) {
                    handler.post(new AuthErrorPoster(authActivity, e, 1));
                    return;
                }
            default:
                AuthActivity authActivity2 = this.activity;
                String str2 = this.email;
                authActivity2.updateSubmitButton(null, false);
                authActivity2.showInfoMessage("密码已重置，请使用新密码登录");
                AuthBinding authBinding = authActivity2.binding;
                authBinding.passwordInput.setText("");
                AuthBinding authBinding2 = authActivity2.binding;
                authBinding2.codeInput.setText("");
                authActivity2.uiHandler.postDelayed(new AuthEmailTask(authActivity2, str2, 0), 900L);
                return;
        }
    }

    /**
     * Shortcut for kind 1; it sets the same fields, with the arguments in a different order.
     */
    public AuthEmailTask(String str, AuthActivity authActivity) {
        this.kind = 1;
        this.email = str;
        this.activity = authActivity;
    }
}
