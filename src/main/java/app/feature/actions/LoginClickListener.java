/*
 * Handles clicks for the login screen, with the action code picking the behavior. Code 0 checks
 * both fields and starts sign-in on a new thread. Code 1 opens AuthActivity in register mode and
 * code 2 opens it in reset mode. Any other code opens MainActivity and finishes the login screen.
 */
package app.feature.actions;

import android.content.Intent;
import android.view.View;

import cn.melvetec.lgxw.MainActivity;
import cn.melvetec.lgxw.ui.AuthActivity;
import cn.melvetec.lgxw.ui.LoginActivity;

import kotlin.text.StringsKt;

public final class LoginClickListener implements View.OnClickListener {
    public final int action;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String noEmail = null;
        LoginActivity activity = this.activity;
        switch (action) {
            case 0:
                {
                    // The email is trimmed before the check, while the password is read exactly
                    // as typed.
                    String email = StringsKt.trim(activity.binding.emailInput.getText().toString()).toString();
                    String password = activity.binding.passwordInput.getText().toString();
                    // Both fields must pass the check. Loading is set before the thread starts,
                    // and the worker receives the email, the password, the activity and code 3.
                    if (!StringsKt.isBlank(email) && !StringsKt.isBlank(password)) {
                        activity.setLoading(true);
                        new Thread(new ScreenRunnable(email, password, activity, 3)).start();
                    } else {
                        activity.showError("请填写邮箱和密码");
                    }
                    return;
                }
            case 1:
                {
                    // Register mode always receives a null email extra, unlike reset mode.
                    activity.startActivity(new Intent(activity, AuthActivity.class).putExtra("mode", "register")
                            .putExtra("email", (String) null));
                    return;
                }
            case 2:
                {
                    // prefill the reset form with the typed e-mail, if any
                    String email = StringsKt.trim(activity.binding.emailInput.getText().toString()).toString();
                    // When the email fails the check, noEmail, which is null, is passed instead.
                    String emailExtra = !StringsKt.isBlank(email) ? email : noEmail;
                    activity.startActivity(new Intent(activity, AuthActivity.class).putExtra("mode", "reset")
                            .putExtra("email", emailExtra));
                    return;
                }
            default:
                {
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    // Finishing removes the login screen, so Back from MainActivity does not
                    // return to it.
                    activity.finish();
                    return;
                }
        }
    }
}
