/*
 * Carries two steps of order creation, chosen by which constructor built it. Mode 0 fetches the
 * guest plan list, finds the entry whose id equals planId and posts it, together with name, to the
 * activity's uiHandler instead of touching views. Mode 1 takes a trade number in name and a number
 * in planId. After hiding the progress indicator, it either finishes with a toast, settles the
 * order and refreshes app state, or opens PaymentActivity.
 */
package app.feature.actions;

import android.content.Intent;

import app.core.ApiClient;
import app.core.AppStateDispatcher;
import app.auth.AppUtils;

import cn.melvetec.lgxw.ui.OrderCreateActivity;
import cn.melvetec.lgxw.ui.PaymentActivity;

import kotlin.Result;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OrderSubmitTask implements Runnable {
    public final int mode;
    public final OrderCreateActivity activity;
    public final int planId;
    public final String name;

    /**
     * The int-first constructor sets mode 0 and the string-first one sets mode 1, so argument
     * order alone picks the behaviour.
     */
    public OrderSubmitTask(OrderCreateActivity orderCreateActivity, int i, String str) {
        this.mode = 0;
        this.activity = orderCreateActivity;
        this.planId = i;
        this.name = str;
    }

    public OrderSubmitTask(OrderCreateActivity orderCreateActivity, String str, int i) {
        this.mode = 1;
        this.activity = orderCreateActivity;
        this.name = str;
        this.planId = i;
    }

    @Override
    public final void run() {
        int i = 0;
        String str = this.name;
        OrderCreateActivity orderCreateActivity = this.activity;
        switch (mode) {
            case 0:
                Object fallback = null;
                Object planObject;
                try {
                    JSONArray array = ApiClient.getArray("/guest/plan/fetch");
                    int length = array.length();
                    // Linear scan: entries that are not objects, or whose id differs, are skipped,
                    // and reaching the end without a match leaves planObject null.
                    while (true) {
                        if (i >= length) {
                            planObject = null;
                            break;
                        }
                        JSONObject optJSONObject = array.optJSONObject(i);
                        if (optJSONObject == null || optJSONObject.optInt("id") != this.planId) {
                            i++;
                        } else {
                            planObject = optJSONObject;
                            break;
                        }
                    }
                } catch (Throwable th) {
                    // Any failure while fetching or parsing is wrapped in Result.Failure instead of being
                    // thrown, and is then turned into null, so the activity gets null both for a
                    // missing plan and for a failed request.
                    planObject = new Result.Failure(th);
                }
                JSONObject plan = (JSONObject) (planObject instanceof Result.Failure ? fallback : planObject);
                orderCreateActivity.uiHandler.post(new ScreenRunnable(orderCreateActivity, plan, str, 4));
                break;
            default:
                // Once the activity is finishing, a late result is ignored, so nothing is shown on
                // a screen that is closing.
                if (orderCreateActivity.isFinishing()) {
                    return;
                }
                orderCreateActivity.setProgressVisible(false);
                // When the trade number is blank, the user is told the order exists and
                // is pointed to the order list, with no payment step.
                if (StringsKt.isBlank(str)) {
                    String str3 = "订单已创建，请在订单列表查看";
                    AppUtils.showToast(orderCreateActivity, str3, 0);
                    orderCreateActivity.finish();
                    break;
                } else {
                    // modes 1 and 3 are settled from the balance, so no payment screen is needed
                    if (this.planId == 1 || this.planId == 3) {
                        String str4 = "已用余额抵扣完成，套餐已开通";
                        AppUtils.showToast(orderCreateActivity, str4, 0);
                        AppStateDispatcher appStateDispatcher = AppStateDispatcher.INSTANCE;
                        AppStateDispatcher.notifyRefresh();
                    } else {
                        // Any other planId opens PaymentActivity with the trade number under
                        // extra_trade_no; both paths then finish this screen.
                        orderCreateActivity.startActivity(new Intent(orderCreateActivity, PaymentActivity.class).putExtra("extra_trade_no", str));
                    }
                    orderCreateActivity.finish();
                    break;
                }
        }
    }
}
