/*
 * Files a commission withdrawal as a support ticket. It formats the amount, builds a subject and a
 * message that include the account and the current time, and POSTs them to /user/ticket/save. The
 * response, or any Throwable wrapped in Result.Failure, is handed to ActivityActionCallback with
 * code 2 on the UI thread.
 */
package app.feature.actions;

import app.core.ApiClient;

import cn.melvetec.lgxw.ui.FeatureActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

public final class WithdrawTicketRequest extends Lambda<Unit> implements Function0<Unit> {
    public final double amount;
    public final FeatureActivity activity;
    public final String account;

    public WithdrawTicketRequest(double amount, FeatureActivity activity, String account) {
        super(0);
        this.amount = amount;
        this.activity = activity;
        this.account = account;
    }

    @Override
    public final Unit invoke() {
        Locale locale = Locale.CHINA;
        // Locale.CHINA fixes the decimal separator, and %.2f rounds to two places. For example,
        // 12.5 becomes "12.50".
        String amountText = String.format(locale, "%.2f", Arrays.copyOf(new Object[]{Double.valueOf(amount)}, 1));
        String subject = "佣金提现申请 " + amountText + " CNY";
        String message = "申请提现佣金：" + amountText + " CNY\n收款账号：" + account
                + "\n申请时间："
                + new SimpleDateFormat("yyyy-MM-dd HH:mm", locale).format(new Date())
                + "\n请站长审核后打款，谢谢。";
        // the withdrawal is filed as a support ticket; failures are passed on as a failed result
        Object result;
        try {
            result = ApiClient.request("/user/ticket/save", "POST",
                    new JSONObject().put("subject", subject).put("level", 0).put("message", message));
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }
        // WithdrawInputHandler queues this invoke with runInBackground, so the outcome has to be
        // handed back through postToMain.
        activity.postToMain(new ActivityActionCallback(activity, result, 2));
        return Unit.INSTANCE;
    }
}
