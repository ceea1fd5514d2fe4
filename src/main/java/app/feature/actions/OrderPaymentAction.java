/*
 * Provides the two order actions of the feature screen, picked by kind. Kind 0 asks for
 * confirmation before cancelling an unpaid order, and any other kind opens PaymentActivity for the
 * order. Both read trade_no from the order JSON and pass it through FeatureActivity.clean before
 * use.
 */
package app.feature.actions;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.auth.AppUtils;
import cn.melvetec.lgxw.ui.FeatureActivity;
import cn.melvetec.lgxw.ui.PaymentActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

public final class OrderPaymentAction extends Lambda<Unit> implements Function0<Unit> {
    public final int kind;
    public final FeatureActivity activity;
    public final JSONObject order;

    public OrderPaymentAction(FeatureActivity activity, JSONObject order, int kind) {
        super(0);
        this.kind = kind;
        this.activity = activity;
        this.order = order;
    }

    @Override
    public final Unit invoke() {
        switch (this.kind) {
            case 0: {
                Context context = this.activity;
                // optString returns an empty string when trade_no is absent, so the lookup never
                // yields null here.
                String rawTradeNo = this.order.optString("trade_no");
                int none = FeatureActivity.NONE;
                String tradeNo = this.activity.clean(rawTradeNo);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("取消订单");
                builder.setMessage("确定取消这笔未支付订单？取消后不可恢复。");
                builder.setNegativeButton("再想想", null);
                // The confirming button reuses the title text "取消订单" (cancel order) and hands the
                // trade number to DialogButtonListener with kind 1.
                builder.setPositiveButton("取消订单", new DialogButtonListener(context, 1, tradeNo));
                AppUtils.setupDialogStyle(builder.show());
                return Unit.INSTANCE;
            }
            default: {
                FeatureActivity featureActivity = this.activity;
                int paymentNone = PaymentActivity.NONE;
                String rawTradeNo = this.order.optString("trade_no");
                int none = FeatureActivity.NONE;
                String tradeNo = featureActivity.clean(rawTradeNo);
                Intent intent = new Intent(featureActivity, (Class<?>) PaymentActivity.class);
                // The trade number travels to PaymentActivity as the extra_trade_no string extra.
                featureActivity.startActivity(intent.putExtra("extra_trade_no", tradeNo));
                return Unit.INSTANCE;
            }
        }
    }
}
