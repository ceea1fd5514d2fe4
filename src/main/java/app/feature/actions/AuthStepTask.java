/*
 * Runs on an AuthActivity after an auth step succeeds. Kind 0 follows a sent verification code: it
 * clears verifyRequired, shows a notice, sets countdownSeconds to 60 and posts an
 * AuthCountdownTask to the UI handler. Any other kind opens MainActivity and finishes the auth
 * activity.
 */
package app.feature.actions;

import android.content.Intent;

import cn.melvetec.lgxw.MainActivity;
import cn.melvetec.lgxw.ui.AuthActivity;
import tasks.AuthCountdownTask;

public final class AuthStepTask implements Runnable {
    public final int kind;
    public final AuthActivity activity;

    public AuthStepTask(AuthActivity authActivity, int i) {
        this.kind = i;
        this.activity = authActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AuthActivity authActivity = this.activity;
        switch (this.kind) {
            case 0:
                // Code sent: inform the user and start the resend countdown
                authActivity.verifyRequired = false;
                authActivity.showInfoMessage("验证码已发送，请到邮箱查收（注意垃圾箱）");
                authActivity.countdownSeconds = 60;
                AuthCountdownTask countdownTask = new AuthCountdownTask(13, authActivity);
                authActivity.uiHandler.post(countdownTask);
                return;
            default:
                authActivity.startActivity(new Intent(authActivity, MainActivity.class));
                // Finishing after startActivity removes the auth screen from the back stack.
                authActivity.finish();
                return;
        }
    }
}
