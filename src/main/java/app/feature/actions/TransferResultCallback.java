/*
 * Presents the outcome of a commission-to-balance transfer after CommissionActionTask has run it,
 * reading the Ref holders that task filled. Three outcomes are told apart: the change was
 * confirmed from the balances, the request itself failed, or it was sent but is not yet visible.
 */
package app.feature.actions;

import app.auth.AppUtils;
import app.core.FormatUtils;

import cn.melvetec.lgxw.ui.FeatureActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.DoubleRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.text.StringsKt;

public final class TransferResultCallback extends Lambda implements Function0 {
    public final DoubleRef amountRef;
    public final FeatureActivity activity;
    public final long amount;
    public final ObjectRef errorRef;
    public final BooleanRef successRef;
    public final BooleanRef transferredRef;

    public TransferResultCallback(FeatureActivity featureActivity, BooleanRef successRef, DoubleRef amountRef, long amount, BooleanRef transferredRef, ObjectRef errorHolder) {
        super(0);
        this.activity = featureActivity;
        this.successRef = successRef;
        this.amountRef = amountRef;
        this.amount = amount;
        this.transferredRef = transferredRef;
        this.errorRef = errorHolder;
    }

    @Override
    public final Object invoke() {
        FeatureActivity featureActivity = this.activity;

        featureActivity.showLoading(false);
        String toastText = "";
        if (this.successRef.element) {
            double d = this.amountRef.element;
            // The measured balance change is preferred; a zero or negative value such as 0.0 falls
            // back to the amount field, which holds the cents value the task sent.
            Number valueOf = d > 0.0d ? Double.valueOf(d) : null;
            if (valueOf == null) {
                valueOf = Long.valueOf(this.amount);
            }
            toastText = "划转成功，已将 " + FormatUtils.formatYuan(valueOf) + " 元佣金转入余额";
            AppUtils.showToast(featureActivity, toastText, 0);
            featureActivity.loadInvite();
        } else if (!this.transferredRef.element) {
            Object message = this.errorRef.element;
            if (StringsKt.isBlank((CharSequence) message)) {
                toastText = "划转失败，请稍后重试或改用提现申请";
            } else {
                toastText = "划转失败：" + message;
            }
            AppUtils.showToast(featureActivity, toastText, 0);
        } else {
            AppUtils.showToast(featureActivity, "划转请求已提交，佣金余额暂未同步变化，请下拉刷新后确认", 0);
            featureActivity.loadInvite();
        }
        return Unit.INSTANCE;
    }
}
