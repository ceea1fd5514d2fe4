/*
 * Runnable posted on a timer, serving several screens by kind. Kind 15 polls a pay page's order:
 * each run checks the order off the main thread (TaskRunnable kind 9), which posts this task
 * again after 3 seconds until the order is paid. Kind 13 counts down an auth screen's resend delay:
 * each run shows the seconds left on the disabled send-code button and posts itself again a second
 * later, and at zero it re-enables the button for another code. Kind 14 watches VpnFragment's
 * connected state every 20 seconds and returns it to idle once the VPN service has stopped.
 */
package tasks;

import app.feature.actions.VpnFragment;
import app.kernel.TaskRunnable;
import cn.melvetec.lgxw.ui.AuthActivity;
import cn.melvetec.lgxw.ui.PayWebActivity;
import cn.melvetec.lgxw.vpn.RinmVpnService;

public final class AuthCountdownTask implements Runnable {
    public final int kind;
    public final Object target;

    public AuthCountdownTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 13: {
                AuthActivity authActivity = (AuthActivity) this.target;
                // The handler is emptied in onDestroy, so a finished screen stops the countdown.
                if (authActivity.isFinishing()) {
                    break;
                }
                if (authActivity.countdownSeconds > 0) {
                    authActivity.binding.sendCodeButton.setEnabled(false);
                    authActivity.binding.sendCodeButton.setText(authActivity.countdownSeconds + "s 后重发");
                    authActivity.countdownSeconds--;
                    authActivity.uiHandler.postDelayed(this, 1000L);
                } else {
                    authActivity.binding.sendCodeButton.setEnabled(true);
                    authActivity.binding.sendCodeButton.setText("重新发送");
                }
                break;
            }
            case 14: {
                VpnFragment fragment = (VpnFragment) this.target;
                // Connected-state watchdog: a service that has gone away returns the screen to
                // idle; otherwise the check runs again in 20 s.
                if (fragment.binding == null || fragment.connectState != 2) {
                    break;
                }
                if (!RinmVpnService.running) {
                    fragment.disconnectVpn();
                } else {
                    fragment.mainHandler.postDelayed(this, 20000L);
                }
                break;
            }
            case 15: {
                PayWebActivity payWebActivity = (PayWebActivity) this.target;
                if (!payWebActivity.isFinishing()) {
                    new Thread(new TaskRunnable(this, 9, payWebActivity)).start();
                }
                break;
            }
        }
    }
}
