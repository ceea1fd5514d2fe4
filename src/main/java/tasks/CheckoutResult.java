/*
 * Result of a checkout, handed to the main thread; kind chooses the screen. Kind 1 is
 * PaymentActivity (from TaskRunnable kind 11): type -1 means the order needed no payment page and
 * is already settled, so the app state is refreshed and the screen closes; a pay page URL opens in
 * PayWebActivity; anything else is reported as unsupported.
 */
package tasks;

import app.auth.AppUtils;
import app.core.AppStateDispatcher;
import cn.melvetec.lgxw.ui.PaymentActivity;

public final class CheckoutResult implements Runnable {
    public final Object target;
    public final int type;
    public final String data;
    public final int kind;

    public CheckoutResult(Object target, int type, String data, int kind) {
        this.target = target;
        this.type = type;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                PaymentActivity activity = (PaymentActivity) this.target;
                if (activity.isFinishing()) {
                    return;
                }
                activity.setProgressVisible(false);
                if (this.type == -1) {
                    activity.setLoading(false);
                    activity.showToast("支付成功，套餐已开通");
                    AppStateDispatcher.notifyRefresh();
                    activity.finish();
                } else if (this.data.startsWith("http")) {
                    // loading stays set until the pay page returns its result.
                    activity.openPayPage(AppUtils.buildPayIntent(activity, this.data, activity.tradeNo));
                } else {
                    activity.setLoading(false);
                    activity.showToast("暂不支持该支付方式，请选择其他支付方式");
                }
                break;
            }
        }
    }
}
