/*
 * Builds the commission actions. Kind 0 transfers amount yuan of commission into the account
 * balance off the UI thread, while kinds 1 and 2 open input dialogs for a transfer and a
 * withdrawal that show amount as the available commission. The transfer checks itself by reading
 * user info before and after the POST and comparing commission and balance. It then hands the
 * flags, the measured amount and any error to TransferResultCallback through postToMain.
 */
package app.feature.actions;

import app.core.ApiClient;
import app.core.FormatUtils;

import cn.melvetec.lgxw.ui.FeatureActivity;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.DoubleRef;
import kotlin.jvm.internal.Ref.ObjectRef;

import org.json.JSONObject;

public final class CommissionActionTask extends Lambda implements Function0 {
    public final double amount;
    public final FeatureActivity activity;
    public final int kind;

    /**
     * The two-argument form always builds the transfer task, kind 0.
     */
    public CommissionActionTask(double d, FeatureActivity featureActivity) {
        super(0);
        this.kind = 0;
        this.amount = d;
        this.activity = featureActivity;
    }

    public CommissionActionTask(FeatureActivity featureActivity, double d, int i) {
        super(0);
        this.kind = i;
        this.activity = featureActivity;
        this.amount = d;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        FeatureActivity featureActivity = this.activity;
        double d = this.amount;
        switch (kind) {
            case 0:
                // Converts yuan to whole cents for the request; for example, 5.5 becomes 550.
                long roundCents = Math.round(d * 100);
                Object userInfo;
                try {
                    userInfo = ApiClient.requestObject("/user/info", "GET", null);
                } catch (Throwable e) {
                    userInfo = new Result.Failure(e);
                }
                JSONObject jSONObject = (JSONObject) (userInfo instanceof Result.Failure ? null : userInfo);
                // -1 marks a value that could not be read, so the comparisons below trust only
                // non-negative readings.
                double optDouble = jSONObject != null ? jSONObject.optDouble("commission_balance", -1.0d) : -1.0d;
                double optDouble2 = jSONObject != null ? jSONObject.optDouble("balance", -1.0d) : -1.0d;
                final BooleanRef booleanRef = new BooleanRef();
                final ObjectRef errorHolder = new ObjectRef();
                errorHolder.element = "";
                final DoubleRef doubleRef = new DoubleRef();
                final BooleanRef booleanRef2 = new BooleanRef();
                try {
                    JSONObject put = new JSONObject().put("transfer_amount", roundCents);
                    ApiClient.request("/user/transfer", "POST", put);
                    // Set as soon as the POST returns without throwing, before any confirmation;
                    // TransferResultCallback uses it to tell a failed request from an unconfirmed
                    // one.
                    booleanRef.element = true;
                    // Waits 350 ms before reading user info again, so that the second read comes
                    // after the transfer request.
                    Thread.sleep(350L);
                    Object userInfoAfter;
                    try {
                        userInfoAfter = ApiClient.requestObject("/user/info", "GET", null);
                    } catch (Throwable e) {
                        userInfoAfter = new Result.Failure(e);
                    }
                    JSONObject jSONObject2 = (JSONObject) (userInfoAfter instanceof Result.Failure ? null : userInfoAfter);
                    double optDouble3 = jSONObject2 != null ? jSONObject2.optDouble("commission_balance", -1.0d) : -1.0d;
                    double optDouble4 = jSONObject2 != null ? jSONObject2.optDouble("balance", -1.0d) : -1.0d;
                    // The transfer counts as confirmed once commission dropped or balance rose
                    if (optDouble >= 0.0d && optDouble3 >= 0.0d && optDouble3 < optDouble) {
                        booleanRef2.element = true;
                        // The measured amount is the drop in commission; for example, 30.0 before
                        // and 10.0 after gives 20.0.
                        doubleRef.element = optDouble - optDouble3;
                    } else if (optDouble2 >= 0.0d && optDouble4 >= 0.0d && optDouble4 > optDouble2) {
                        booleanRef2.element = true;
                        doubleRef.element = optDouble4 - optDouble2;
                    }
                } catch (Exception e) {
                    // Any exception from building the body, from the POST or from the sleep lands
                    // here; its message, or an empty string, is kept for the error toast.
                    String message = e.getMessage();
                    if (message == null) {
                        message = "";
                    }
                    errorHolder.element = message;
                }
                // The result is posted back through postToMain in every case, success or failure.
                featureActivity.postToMain(new TransferResultCallback(featureActivity, booleanRef2, doubleRef, roundCents, booleanRef, errorHolder));
                return Unit.INSTANCE;
            case 1:
                // Kind 1: handler mode 0 processes the entered transfer amount, and d is shown as
                // the available commission.
                WithdrawInputHandler transferHandler = new WithdrawInputHandler(featureActivity, d, 0);
                featureActivity.showInputDialog("佣金划转到余额", "当前可划转佣金：" + FormatUtils.formatYuan(Double.valueOf(d)) + " 元，划转后可直接用于购买套餐。", "输入划转金额（元）", false, "划转", transferHandler);
                return Unit.INSTANCE;
            default:
                // Any other kind opens the withdrawal request, using handler mode 1.
                WithdrawInputHandler withdrawHandler = new WithdrawInputHandler(featureActivity, d, 1);
                featureActivity.showInputDialog("佣金提现申请", "当前可提现佣金：" + FormatUtils.formatYuan(Double.valueOf(d)) + " CNY。提交后会生成一条工单，站长审核通过后打款到您填写的收款账号。", "输入提现金额（CNY）", true, "提交申请", withdrawHandler);
                return Unit.INSTANCE;
        }
    }
}
