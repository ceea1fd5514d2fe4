/*
 * Runnable posted on a timer, serving several screens by kind. Kind 15 polls a pay page's order:
 * each run checks the order off the main thread (TaskRunnable kind 9), which posts this task
 * again after 3 seconds until the order is paid.
 */
package tasks;

import app.kernel.TaskRunnable;
import cn.melvetec.lgxw.ui.PayWebActivity;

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
