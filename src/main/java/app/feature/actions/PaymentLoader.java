/*
 * Fetches payment data for a PaymentActivity and hands the results back by posting to the
 * activity's mainHandler. Mode 0 reads the order detail for the activity's tradeNo and posts a
 * paid flag to PaymentStatusUpdater. Any other mode makes four lookups in sequence: the order
 * detail, the matching entry in the user's order list, the guest plan list and the payment
 * methods. It then posts all four to BackgroundTask. Each request is wrapped so a thrown error
 * becomes a Failure value, which is then swapped for a fallback (false, null or an empty list)
 * instead of ending the run.
 */
package app.feature.actions;

import android.net.Uri;

import app.core.ApiClient;
import app.status.PaymentStatusUpdater;

import cn.melvetec.lgxw.ui.PaymentActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.text.StringsKt;

import kotlin.Result;

import kotlin.collections.EmptyList;

public final class PaymentLoader implements Runnable {
    public final int mode;
    public final PaymentActivity activity;

    public PaymentLoader(PaymentActivity paymentActivity, int mode) {
        this.mode = mode;
        this.activity = paymentActivity;
    }

    @Override
    public final void run() {
        PaymentActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Object statusResult;
                try {
                    // Uri.encode escapes the trade number for the query string. Status 1 or 3
                    // gives true, any other value gives false, and a missing field defaults to 0,
                    // so it also gives false.
                    int status = ApiClient.getObject("/user/order/detail?trade_no=" + Uri.encode(activity.tradeNo)).optInt("status", 0);
                    statusResult = Boolean.valueOf(status == 1 || status == 3);
                } catch (Throwable e) {
                    statusResult = new Result.Failure(e);
                }
                // A failed request is reported as not paid rather than as an error, so the updater
                // always receives a plain boolean.
                boolean paid = (Boolean) (statusResult instanceof Result.Failure ? Boolean.FALSE : statusResult);
                activity.mainHandler.post(new PaymentStatusUpdater(activity, paid));
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Object orderResult;
                try {
                    orderResult = ApiClient.getObject("/user/order/detail?trade_no=" + Uri.encode(activity.tradeNo));
                } catch (Throwable e) {
                    orderResult = new Result.Failure(e);
                }
                // The order detail becomes null when its request failed.
                JSONObject order = (JSONObject) (orderResult instanceof Result.Failure ? null : orderResult);
                // Look up the same order in the user's order list
                Object listedResult;
                try {
                    JSONArray orders = ApiClient.getArray("/user/order/fetch");
                    // Starts as null, so when no entry matches the activity's tradeNo the result
                    // stays null, the same as on failure.
                    listedResult = null;
                    int length = orders.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject candidate = orders.optJSONObject(i);
                        // org.json's optString gives an empty string for a missing trade_no, so
                        // entries without one are compared as empty text. The loop stops at the
                        // first match.
                        if (candidate != null && Intrinsics.areEqual(candidate.optString("trade_no"), activity.tradeNo)) {
                            listedResult = candidate;
                            break;
                        }
                    }
                } catch (Throwable e) {
                    listedResult = new Result.Failure(e);
                }
                JSONObject listedOrder = (JSONObject) (listedResult instanceof Result.Failure ? null : listedResult);
                Object plansResult;
                try {
                    plansResult = ApiClient.getArray("/guest/plan/fetch");
                } catch (Throwable e) {
                    plansResult = new Result.Failure(e);
                }
                // On failure plans is null, and BackgroundTask receives it as null.
                JSONArray plans = (JSONArray) (plansResult instanceof Result.Failure ? null : plansResult);
                Object methodsResult;
                try {
                    JSONArray methodArray = ApiClient.getArray("/user/order/getPaymentMethod");
                    List<PaymentMethod> parsedMethods = new ArrayList<>();
                    int length = methodArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject methodObject = methodArray.optJSONObject(i);
                        if (methodObject != null) {
                            // The id comes from "id", then from "method_id", then falls back to
                            // -1. For example, {"method_id":5} gives 5, and an object with neither
                            // key gives -1.
                            int methodId = methodObject.optInt("id", methodObject.optInt("method_id", -1));
                            String methodName = methodObject.optString("name");
                            if (methodName == null) {
                                methodName = "";
                            }
                            // A blank name is replaced with a numbered label based on the array
                            // position. Because i counts skipped null entries too, the third array
                            // slot gets number 3 even if an earlier slot was skipped.
                            if (StringsKt.isBlank(methodName)) {
                                methodName = "支付方式 " + (i + 1);
                            }
                            parsedMethods.add(new PaymentMethod(methodId, methodName));
                        }
                    }
                    methodsResult = parsedMethods;
                } catch (Throwable e) {
                    methodsResult = new Result.Failure(e);
                }
                // A failed method request becomes an empty list, so BackgroundTask never receives
                // null for the methods.
                List methods = (List) (methodsResult instanceof Result.Failure ? EmptyList.INSTANCE : methodsResult);
                activity.mainHandler.post(new BackgroundTask(activity, order, listedOrder, methods, plans));
                return;
            }
        }
    }
}
