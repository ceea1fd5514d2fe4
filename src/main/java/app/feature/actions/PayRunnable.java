/*
 * Ends the pay page once TaskRunnable kind 9 has seen the order paid (kind 1): the screen closes
 * with RESULT_OK, which PaymentActivity's result callback handles.
 */
package app.feature.actions;

import android.app.Activity;

import cn.melvetec.lgxw.ui.PayWebActivity;

public final class PayRunnable implements Runnable {
    public final PayWebActivity activity;
    public final int kind;

    public PayRunnable(PayWebActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (!this.activity.isFinishing()) {
            this.activity.setResult(Activity.RESULT_OK);
            this.activity.finish();
        }
    }
}
