/*
 * Bundles four steps of the feature screen behind one no-argument callback; kind chooses the step
 * and the type of payload. Kind 0 reports the result of generating an invite code. Kind 1 reports
 * a failed request and, for a retryable AppException, logs the user out completely. Kind 2
 * downloads orders and plans and hands them to FormSubmitCallback on the UI thread, touching no
 * views itself. Any other kind renders the ticket list as clickable cards. Kinds 0 and 1 and the
 * ticket list first hide the progress indicator.
 */
package app.feature.actions;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.auth.AppUtils;
import app.core.ApiClient;
import app.core.AppException;
import app.core.AppStateDispatcher;
import app.core.FormatUtils;
import cn.melvetec.lgxw.R;
import cn.melvetec.lgxw.ui.FeatureActivity;
import cn.melvetec.lgxw.ui.LoginActivity;
import cn.melvetec.lgxw.vpn.RinmVpnService;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OrderLoadAction extends Lambda<Unit> implements Function0<Unit> {
    public final int kind;
    public final FeatureActivity activity;
    /**
     * Holds a Throwable or null for kind 0, a non-null Exception for kind 1, the LinearLayout
     * container for kind 2 and a JSONArray of tickets for the other kinds.
     */
    public final Object payload;

    public OrderLoadAction(FeatureActivity activity, Object payload, int kind) {
        super(0);
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final Unit invoke() {
        switch (this.kind) {
            case 0: {
                int none = FeatureActivity.NONE;
                FeatureActivity activity = this.activity;
                activity.showLoading(false);
                Throwable error = (Throwable) this.payload;
                // A null payload means success: a confirmation is shown and the orders are
                // refreshed. Otherwise the error text is shown, with "未知错误" (unknown error) when
                // getMessage returns null.
                if (error == null) {
                    activity.showMessage("已生成新邀请码");
                    activity.loadInvite();
                } else {
                    String message = error.getMessage();
                    if (message == null) {
                        message = "未知错误";
                    }
                    activity.showMessage("生成失败：".concat(message));
                }
                return Unit.INSTANCE;
            }
            case 1: {
                FeatureActivity activity = this.activity;
                int none = FeatureActivity.NONE;
                activity.showLoading(false);
                Exception exception = (Exception) this.payload;
                // getMessage is called on the payload directly, so it must be non-null here.
                String message = exception.getMessage();
                if (message == null) {
                    message = "请求失败";
                }
                AppUtils.showToast(activity, message, 0);
                Exception failure = (Exception) this.payload;
                // Only an AppException with retryable set triggers the logout; any other exception
                // stops after the toast.
                if ((failure instanceof AppException) && ((AppException) failure).retryable) {
                    RinmVpnService vpnService = RinmVpnService.instance;
                    Context applicationContext = activity.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                    // Logout runs in this order. It stops the VPN, resets the dispatcher state to
                    // 0 and the area to empty, and drops the in-memory token. It then removes
                    // token and email from preferences, clears the cache, opens LoginActivity and
                    // finishes this screen.
                    AppUtils.stopVpn(applicationContext);
                    AppStateDispatcher appStateDispatcher = AppStateDispatcher.INSTANCE;
                    AppStateDispatcher.setState(0);
                    AppStateDispatcher.setArea("");
                    AppUtils.authToken = null;
                    SharedPreferences sharedPreferences = AppUtils.prefs;
                    if (sharedPreferences != null) {
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        if (edit != null) {
                            SharedPreferences.Editor removeToken = edit.remove("token");
                            if (removeToken != null) {
                                SharedPreferences.Editor removeEmail = removeToken.remove("email");
                                if (removeEmail != null) {
                                    removeEmail.apply();
                                }
                            }
                        }
                    }
                    AppUtils.clearCache();
                    activity.startActivity(new Intent(activity, (Class<?>) LoginActivity.class));
                    activity.finish();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                // A failure fetching orders propagates out of invoke. A failure fetching plans is
                // replaced by an empty array, so the orders are still shown.
                JSONArray orders = ApiClient.getArray("/user/order/fetch");
                Object plansResult;
                try {
                    plansResult = ApiClient.getArray("/guest/plan/fetch");
                } catch (Throwable thrown) {
                    plansResult = new Result.Failure(thrown);
                }
                if (plansResult instanceof Result.Failure) {
                    plansResult = new JSONArray();
                }
                JSONArray plans = (JSONArray) plansResult;
                LinearLayout container = (LinearLayout) this.payload;
                FeatureActivity activity = this.activity;
                FormSubmitCallback formSubmitCallback = new FormSubmitCallback(activity, orders, plans, container);
                int none = FeatureActivity.NONE;
                // FormSubmitCallback builds the views on the UI thread from the fetched orders,
                // the plans and the given container.
                activity.postToMain(formSubmitCallback);
                return Unit.INSTANCE;
            }
            default: {
                int none = FeatureActivity.NONE;
                FeatureActivity activity = this.activity;
                activity.showLoading(false);
                // Each rendering starts from a cleared list, and the submit-ticket button is
                // installed even when there are no tickets.
                activity.clearContent();
                activity.addPrimaryButton("提交新工单", new FeatureActionHandler(activity, 20));
                JSONArray tickets = (JSONArray) this.payload;
                // An empty array shows a single message card instead of ticket cards.
                if (tickets.length() == 0) {
                    activity.addFilledCard(new SafeModeAction(activity, "没有工单记录，遇到问题可以点上方按钮联系我们"));
                } else {
                    int length = tickets.length();
                    for (int index = 0; index < length; index++) {
                        JSONObject ticket = tickets.optJSONObject(index);
                        // Entries that are not JSON objects are skipped and get no card.
                        if (ticket != null) {
                            // The card comes from a no-op builder and is filled here; tapping it
                            // passes this ticket to ActionClickListener with kind 1.
                            LinearLayout card = activity.addFilledCard(NoOpLayoutAction.INSTANCE_0);
                            card.setClickable(true);
                            card.setOnClickListener(new ActionClickListener(activity, 1, ticket));
                            LinearLayout headerRow = new LinearLayout(activity);
                            headerRow.setOrientation(0);
                            headerRow.setGravity(16);
                            card.addView(headerRow, new LinearLayout.LayoutParams(-1, -2));
                            String subject = activity.clean(ticket.optString("subject"));
                            if (StringsKt.isBlank(subject)) {
                                subject = "工单";
                            }
                            // Zero width with weight 1 lets the subject take whatever width the
                            // status label leaves.
                            headerRow.addView(activity.makeText(subject, 15.0f, R.color.text_primary, true), new LinearLayout.LayoutParams(0, -2, 1.0f));
                            // Status 0, or a missing status (which optInt reads as 0), shows 处理中
                            // (in progress). Status 1 shows 已回复 (replied) and 2 shows 已关闭
                            // (closed). Any other value also falls back to 处理中.
                            int status = ticket.optInt("status");
                            String statusText = "处理中";
                            if (status != 0) {
                                if (status != 1) {
                                    if (status == 2) {
                                        statusText = "已关闭";
                                    }
                                } else {
                                    statusText = "已回复";
                                }
                            }
                            int statusForColor = ticket.optInt("status");
                            // Status 0 and status 1 each get their own color. Status 2 and every
                            // other value share the color that the submission date line also uses.
                            headerRow.addView(activity.makeText(statusText, 12.0f, statusForColor != 0 ? statusForColor != 1 ? R.color.text_secondary : R.color.status_replied : R.color.ticket_pending, false));
                            // optLong turns a missing created_at into 0 before formatting.
                            TextView createdView = activity.makeText("提交于 ".concat(FormatUtils.formatTimestamp(ticket.optLong("created_at"))), 12.0f, R.color.text_secondary, false);
                            createdView.setPadding(0, activity.dp(8), 0, 0);
                            card.addView(createdView);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
