/*
 * Handles taps on PaymentActivity controls. Modes 0 and 1 both close the activity. Any other mode
 * starts a payment with the chosen method: it skips taps while a payment is loading, falls back to
 * the first method, or shows a toast when there are no methods at all.
 */
package app.feature.actions;

import android.view.View;

import app.kernel.TaskRunnable;

import cn.melvetec.lgxw.ui.PaymentActivity;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

public final class PaymentClickListener implements View.OnClickListener {
    public final int mode;
    public final PaymentActivity activity;

    public PaymentClickListener(PaymentActivity paymentActivity, int mode) {
        this.mode = mode;
        this.activity = paymentActivity;
    }

    @Override
    public final void onClick(View view) {
        PaymentActivity paymentActivity = this.activity;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(paymentActivity, "this$0");
                paymentActivity.finish();
                break;
            case 1:
                Intrinsics.checkNotNullParameter(paymentActivity, "this$0");
                paymentActivity.finish();
                break;
            default:
                Intrinsics.checkNotNullParameter(paymentActivity, "this$0");
                // While loading is true the tap is ignored, which stops a second payment thread
                // from starting.
                if (!paymentActivity.loading) {
                    // Fall back to the first method when the selection is out of range
                    PaymentMethod method = (PaymentMethod) CollectionsKt.getOrNull(paymentActivity.methods, paymentActivity.selectedIndex);
                    if (method == null) {
                        method = (PaymentMethod) CollectionsKt.firstOrNull(paymentActivity.methods);
                    }
                    // Reaching null here means the methods list is empty.
                    if (method == null) {
                        paymentActivity.showToast("请先选择支付方式");
                        break;
                    } else {
                        // Loading is set before the thread starts, so a quick second tap is caught
                        // by the check above.
                        paymentActivity.setLoading(true);
                        paymentActivity.setProgressVisible(true);
                        // The chosen method goes to TaskRunnable in mode 11 on a new thread, which
                        // keeps the main thread free.
                        new Thread(new TaskRunnable(paymentActivity, 11, method)).start();
                        break;
                    }
                }
                break;
        }
    }
}
