/*
 * Checks an amount typed into the transfer or withdrawal form against the balance captured at
 * construction, then starts the background work. invoke receives the amount text, plus the account
 * text in withdrawal mode. A valid transfer sets loading and queues CommissionActionTask. A valid
 * withdrawal sets loading and queues WithdrawTicketRequest. Invalid input shows a message in a
 * short Toast and starts nothing, and loading stays unchanged.
 */
package app.feature.actions;

import android.widget.Toast;

import app.core.FormatUtils;

import cn.melvetec.lgxw.ui.FeatureActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class WithdrawInputHandler extends Lambda<Unit> implements Function2<Object, Object, Unit> {
    public final int mode;
    public final FeatureActivity activity;
    public final double balance;

    public WithdrawInputHandler(FeatureActivity activity, double balance, int mode) {
        super(2);
        this.mode = mode;
        this.activity = activity;
        this.balance = balance;
    }

    // mode 0 transfers to the wallet, any other mode files a withdrawal request;
    // the balance is in cents while the entered amount is in yuan
    @Override
    public final Unit invoke(Object first, Object second) {
        double balance = this.balance;
        FeatureActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                {
                    String amountText = (String) first;
                    // A null parse becomes -1, so unreadable text takes the same "enter a correct
                    // amount" path as zero and negative values.
                    Double parsed = StringsKt.toDoubleOrNull(amountText);
                    double amount;
                    if (parsed != null) {
                        amount = parsed;
                    } else {
                        amount = -1.0;
                    }
                    if (amount <= 0.0) {
                        Toast.makeText(activity, "请输入正确的金额", 0).show();
                    } else if (amount > balance / 100.0 + 0.0001) {
                        String message = "超出可划转佣金，最多 " + FormatUtils.formatYuan(balance) + " 元";
                        Toast.makeText(activity, message, 0).show();
                    } else {
                        activity.showLoading(true);
                        activity.runInBackground(new CommissionActionTask(amount, activity));
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    String amountText = (String) first;
                    // The second argument is read only in this mode. Transfer ignores it.
                    String account = (String) second;
                    Double parsed = StringsKt.toDoubleOrNull(amountText);
                    double amount;
                    if (parsed != null) {
                        amount = parsed;
                    } else {
                        amount = -1.0;
                    }
                    if (amount <= 0.0) {
                        Toast.makeText(activity, "请输入正确的金额", 0).show();
                    } else {
                        String message;
                        // The limit is checked before the account, so an over-limit amount is
                        // reported even when the account is empty.
                        if (amount > balance / 100.0 + 0.0001) {
                            message = "超出可提现佣金，最多 " + FormatUtils.formatYuan(balance) + " CNY";
                            Toast.makeText(activity, message, 0).show();
                        } else if (!StringsKt.isBlank(account)) {
                            activity.showLoading(true);
                            activity.runInBackground(new WithdrawTicketRequest(amount, activity, account));
                        } else {
                            message = "请填写收款账号";
                            Toast.makeText(activity, message, 0).show();
                        }
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
