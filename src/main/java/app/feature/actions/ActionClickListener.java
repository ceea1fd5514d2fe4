/*
 * Handles clicks for several screens, with kind choosing the behaviour and target and payload
 * holding the objects that behaviour needs. Kind 0 toggles an answer view and rotates its arrow.
 * Kind 1 opens ticket details. Kind 2 dispatches a home menu item: a named action, then an
 * external link, then a feature screen that needs a login. Kind 3 submits the selected period for
 * an order. Kind 4 forwards a tapped plan. Any other kind opens payment for a trade number.
 */
package app.feature.actions;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.auth.AppUtils;
import app.core.FormatUtils;
import app.core.SiteConfig;
import app.kernel.TaskRunnable;

import cn.melvetec.lgxw.R;
import cn.melvetec.lgxw.model.Plan;
import cn.melvetec.lgxw.ui.AuthActivity;
import cn.melvetec.lgxw.ui.FeatureActivity;
import cn.melvetec.lgxw.ui.LoginActivity;
import cn.melvetec.lgxw.ui.OrderCreateActivity;
import cn.melvetec.lgxw.ui.PaymentActivity;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import kotlin.text.StringsKt;

import kotlin.collections.CollectionsKt;

import ui.HomeFragment;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Kind decides how target and payload are cast. A mismatched pair throws ClassCastException on
     * click.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public ActionClickListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                View answerView = (TextView) this.target;
                // Visibility 0 means shown and 8 means gone. A view that is not currently shown
                // gets expanded.
                boolean expand = !(answerView.getVisibility() == 0);
                answerView.setVisibility(expand ? 0 : 8);
                ((ImageView) this.payload).animate().rotation(expand ? 180.0f : 0.0f).setDuration(180L).start();
                break;
            }
            case 1: {
                FeatureActivity featureActivity = (FeatureActivity) this.target;
                Intrinsics.checkNotNullParameter(featureActivity, "this$0");
                JSONObject ticket = (JSONObject) this.payload;
                Intrinsics.checkNotNullParameter(ticket, "\u0024ticket");
                // optInt gives 0 for a missing id, so tickets without a positive id get a toast
                // instead of a detail view.
                int ticketId = ticket.optInt("id");
                String subject = featureActivity.clean(ticket.optString("subject"));
                if (ticketId > 0) {
                    featureActivity.runInBackground(new TicketFetchTask(ticketId, featureActivity, subject));
                } else {
                    AppUtils.showToast(featureActivity, "该工单暂无详情", 0);
                }
                break;
            }
            case 2: {
                HomeFragment homeFragment = (HomeFragment) this.target;
                MenuItem menuItem = (MenuItem) this.payload;
                Intrinsics.checkNotNullParameter(homeFragment, "this$0");
                Intrinsics.checkNotNullParameter(menuItem, "\u0024item");
                Context context = homeFragment.requireContext();
                String action = menuItem.action;
                if (action != null) {
                    // Each hash test is confirmed by equals on its paired string. An action that
                    // matches none, or no action at all, falls through to the link and feature
                    // handling below.
                    int actionHash = action.hashCode();
                    if (actionHash != -690213213) {
                        if (actionHash != -339185956) {
                            if (actionHash == 103149417 && action.equals("login")) {
                                homeFragment.startActivity(new Intent(context, LoginActivity.class));
                                break;
                            }
                        } else if (action.equals("balance")) {
                            final Dialog dialog = new Dialog(homeFragment.requireContext());
                            // The dialog is inflated with the inflater of the fragment's context.
                            LayoutInflater layoutInflater = LayoutInflater.from(context);
                            View dialogView = layoutInflater.inflate(R.layout.dialog_balance, null);
                            TextView balanceView = (TextView) dialogView.findViewById(R.id.balance_value);
                            balanceView.setText(FormatUtils.formatCurrency(Long.valueOf(homeFragment.balance)));
                            ((TextView) dialogView.findViewById(R.id.balance_commission)).setText(FormatUtils.formatCurrency(Long.valueOf(homeFragment.commissionBalance)));
                            ((TextView) dialogView.findViewById(R.id.balance_ok)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View clicked) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setContentView(dialogView);
                            dialog.setCanceledOnTouchOutside(true);
                            Window window = dialog.getWindow();
                            if (window != null) {
                                // A transparent background lets the dialog's own layout shape
                                // show. Flag 2 dims the content behind it at 0.52.
                                window.setBackgroundDrawable(new ColorDrawable(0));
                                window.addFlags(2);
                                window.setDimAmount(0.52f);
                                // Background blur exists only from API 31. Any error while
                                // applying it is swallowed, so the dialog still shows without
                                // blur.
                                if (Build.VERSION.SDK_INT >= 31) {
                                    try {
                                        window.addFlags(4);
                                        WindowManager.LayoutParams attributes = window.getAttributes();
                                        // The blur radius is 20 dp; at density 3 that is 60
                                        // pixels.
                                        attributes.setBlurBehindRadius((int) (20 * homeFragment.getResources().getDisplayMetrics().density));
                                        window.setAttributes(attributes);
                                    } catch (Throwable ignored) {
                                    }
                                }
                                // The width is 86 percent of the screen. For example, 1080 pixels
                                // gives 928 after truncation; the height wraps the content.
                                window.setLayout((int) (homeFragment.getResources().getDisplayMetrics().widthPixels * 0.86f), -2);
                            }
                            dialog.show();
                            break;
                        }
                    } else if (action.equals("register")) {
                        // Opens the auth screen in register mode with no email filled in.
                        context.startActivity(new Intent(context, AuthActivity.class).putExtra("mode", "register").putExtra("email", (String) null));
                        break;
                    }
                }
                String url = menuItem.externalUrl;
                if (url != null) {
                    // The help item always opens the site's SiteConfig.baseUrl instead of its own link.
                    if (menuItem.label == R.string.nav_help) {
                        url = SiteConfig.baseUrl;
                    }
                    try {
                        // A launch failure, such as having no app that can view the link, is
                        // ignored.
                        homeFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Throwable ignored) {
                    }
                    break;
                }
                String feature = menuItem.feature;
                if (feature == null) {
                    break;
                }
                // Use the cached token, or restore it from preferences
                String token = null;
                String cachedToken = AppUtils.authToken;
                if (cachedToken != null && !StringsKt.isBlank(cachedToken)) {
                    token = cachedToken;
                } else {
                    SharedPreferences prefs = AppUtils.prefs;
                    if (prefs != null) {
                        String storedToken = prefs.getString("token", null);
                        if (storedToken != null) {
                            String decodedToken = AppUtils.decryptToken(storedToken);
                            if (decodedToken != null && !StringsKt.isBlank(decodedToken)) {
                                token = decodedToken;
                            }
                            // The cache is overwritten with the decoded token, or with null when
                            // the decoded token is blank or null.
                            AppUtils.authToken = token;
                        }
                    }
                }
                // The "settings" feature opens even without a token; every other feature needs
                // one.
                if ((token != null && !StringsKt.isBlank(token)) || feature.equals("settings")) {
                    String title = context.getString(menuItem.label);
                    Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                    AppUtils.startFeatureActivity(context, feature, title);
                    break;
                }
                AppUtils.showToast(context, "请先登录账号", 0);
                homeFragment.startActivity(new Intent(context, LoginActivity.class));
                break;
            }
            case 3: {
                OrderCreateActivity orderCreateActivity = (OrderCreateActivity) this.target;
                Intrinsics.checkNotNullParameter(orderCreateActivity, "this$0");
                String planName = (String) this.payload;
                Intrinsics.checkNotNullParameter(planName, "\u0024planName");
                // An out-of-range selection gives null, and then the click does nothing.
                PeriodOption periodOption = (PeriodOption) CollectionsKt.getOrNull(orderCreateActivity.periodOptions, orderCreateActivity.selectedIndex);
                if (periodOption != null) {
                    orderCreateActivity.setProgressVisible(true);
                    // The period is handed to TaskRunnable in mode 8 on a new thread while
                    // progress is shown.
                    new Thread(new TaskRunnable(orderCreateActivity, 8, periodOption)).start();
                }
                break;
            }
            case 4: {
                PlanAdapter planAdapter = (PlanAdapter) this.target;
                Intrinsics.checkNotNullParameter(planAdapter, "this$0");
                Plan plan = (Plan) this.payload;
                Intrinsics.checkNotNullParameter(plan, "\u0024plan");
                planAdapter.onPlanSelected.invoke(plan);
                break;
            }
            default: {
                PlanListFragment planListFragment = (PlanListFragment) this.target;
                Intrinsics.checkNotNullParameter(planListFragment, "this$0");
                Context context = planListFragment.requireContext();
                String tradeNo = (String) this.payload;
                Intrinsics.checkNotNullParameter(tradeNo, "tradeNo");
                // The trade number reaches PaymentActivity through the "extra_trade_no" extra.
                context.startActivity(new Intent(context, PaymentActivity.class).putExtra("extra_trade_no", tradeNo));
                break;
            }
        }
    }
}
