/*
 * Checks an amount typed into the transfer or withdrawal form against the balance captured at
 * construction, then starts the background work. b receives the amount text, plus the account text
 * in withdrawal mode. A valid transfer sets loading and queues CommissionActionTask. A valid
 * withdrawal sets loading and queues WithdrawTicketRequest. Invalid input passes a message to
 * n1.d_2.v and starts nothing, and loading stays unchanged.
 */
package app.feature.actions;

import app.core.FormatUtils;

import cn.melvetec.lgxw.ui.FeatureActivity;

public final class WithdrawInputHandler extends k1.f implements j1.p_2 {
    public final int mode;
    public final FeatureActivity activity;
    public final double balance;

    public WithdrawInputHandler(FeatureActivity activity, double balance, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.balance = balance;
        super(2);
    }

    // mode 0 transfers to the wallet, any other mode files a withdrawal request;
    // the balance is in cents while the entered amount is in yuan
    @Override
    public final Object b(Object first, Object second) {
        double balance = this.balance;
        FeatureActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                {
                    String amountText = (String) first;
                    // A null parse becomes -1, so unreadable text takes the same "enter a correct
                    // amount" path as zero and negative values.
                    Double parsed = q1.j_2.y(amountText);
                    double amount;
                    if (parsed != null) {
                        amount = parsed;
                    } else {
                        amount = -1.0;
                    }
                    if (amount <= 0.0) {
                        n1.d_2.v(activity, "请输入正确的金额", 0);
                    } else if (amount > balance / 100.0 + 0.0001) {
                        String message = E.f.g("超出可划转佣金，最多 ", FormatUtils.formatMoney(balance), " 元");
                        n1.d_2.v(activity, message, 0);
                    } else {
                        activity.setLoading(true);
                        activity.runInBackground(new CommissionActionTask(amount, activity));
                    }
                    return Y0.g.c;
                }
            default:
                {
                    String amountText = (String) first;
                    // The second argument is read only in this mode. Transfer ignores it.
                    String account = (String) second;
                    Double parsed = q1.j_2.y(amountText);
                    double amount;
                    if (parsed != null) {
                        amount = parsed;
                    } else {
                        amount = -1.0;
                    }
                    if (amount <= 0.0) {
                        n1.d_2.v(activity, "请输入正确的金额", 0);
                    } else {
                        String message;
                        // The limit is checked before the account, so an over-limit amount is
                        // reported even when the account is empty.
                        if (amount > balance / 100.0 + 0.0001) {
                            message = E.f.g("超出可提现佣金，最多 ", FormatUtils.formatMoney(balance), " CNY");
                            n1.d_2.v(activity, message, 0);
                        } else if (!q1.l_2.B(account)) {
                            activity.setLoading(true);
                            activity.runInBackground(new WithdrawTicketRequest(amount, activity, account));
                        } else {
                            message = "请填写收款账号";
                            n1.d_2.v(activity, message, 0);
                        }
                    }
                    return Y0.g.c;
                }
        }
    }
}
