/*
 * Takes PaymentLoader's paid flag (mode 0) to PaymentActivity on the main thread: once the order
 * is paid the page is rebuilt, so it shows the order as paid.
 */
package app.status;

import cn.melvetec.lgxw.ui.PaymentActivity;

public final class PaymentStatusUpdater implements Runnable {
    public final PaymentActivity activity;
    public final boolean paid;

    public PaymentStatusUpdater(PaymentActivity activity, boolean paid) {
        this.activity = activity;
        this.paid = paid;
    }

    @Override
    public final void run() {
        if (this.paid && !this.activity.isFinishing()) {
            this.activity.reload();
        }
    }
}
