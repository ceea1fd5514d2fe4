/*
 * Dialog button listener, kind chosen by the caller. Kind 1 cancels the unpaid order whose trade
 * number is the payload (/user/order/cancel) off the main thread, then tells the user and reloads
 * the order list of the FeatureActivity that asked.
 */
package app.feature.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import app.auth.AppUtils;
import app.core.ApiClient;
import cn.melvetec.lgxw.ui.FeatureActivity;

import org.json.JSONObject;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final int kind;
    public final String payload;

    public DialogButtonListener(Context context, int kind, String payload) {
        this.context = context;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 1: {
                final Handler handler = new Handler(Looper.getMainLooper());
                new Thread(() -> {
                    String message;
                    try {
                        ApiClient.request("/user/order/cancel", "POST", new JSONObject().put("trade_no", this.payload));
                        message = "订单已取消";
                    } catch (Exception e) {
                        message = e.getMessage() != null ? e.getMessage() : "取消失败，请稍后重试";
                    }
                    final String shown = message;
                    handler.post(() -> {
                        AppUtils.showToast(this.context, shown, 0);
                        if (this.context instanceof FeatureActivity) {
                            ((FeatureActivity) this.context).loadOrders();
                        }
                    });
                }).start();
                break;
            }
        }
    }
}
