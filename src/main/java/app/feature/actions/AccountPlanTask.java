/*
 * Runs one of two jobs, chosen by the constructor used: it either sends a password reset request
 * for an AuthActivity, or applies a loaded plan list to a PlanListFragment. The five final fields
 * are shared slots whose meaning depends on mode, so each branch of run casts them back to the
 * types its constructor stored. The reset branch does not touch views itself; it hands its outcome
 * to the activity's uiHandler as a posted task. The plan branch changes the fragment's views and
 * adapter directly, so it has to run on the thread that owns those views.
 */
package app.feature.actions;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import app.auth.AppUtils;
import app.core.ApiClient;
import bindings.ShopBinding;

import cn.melvetec.lgxw.ui.AuthActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class AccountPlanTask implements Runnable {
    public final int mode;
    public final String text;
    public final Object target;
    public final Object extra;
    public final Object payload;

    /**
     * Mode 0 layout: text holds the email, target the new password, extra the activity and payload
     * the email code.
     */
    public AccountPlanTask(String email, String password, AuthActivity target, String emailCode) {
        this.mode = 0;
        this.text = email;
        this.target = password;
        this.extra = target;
        this.payload = emailCode;
    }

    /**
     * Mode 1 layout: text holds the value passed to showUnpaidOrder, payload the plan list and
     * extra the error holder, whose element may carry a message.
     */
    public AccountPlanTask(PlanListFragment planFragment, String unpaidOrder, List plans, Ref.ObjectRef error) {
        this.mode = 1;
        this.target = planFragment;
        this.text = unpaidOrder;
        this.payload = plans;
        this.extra = error;
    }

    // mode 0 resets the password, mode 1 shows the loaded plans
    @Override
    public final void run() {
        String email = this.text;
        Object target = this.target;
        Object extra = this.extra;
        Object target2 = this.payload;
        switch (mode) {
            case 0:
                String emailCode = (String) target2;
                AuthActivity authActivity = (AuthActivity) extra;
                Handler handler = authActivity.uiHandler;
                try {
                    JSONObject put = new JSONObject().put("email", email).put("password", (String) target);
                    // The code is added only when the activity asks for one; otherwise the request
                    // body carries just email and password.
                    if (authActivity.emailVerifyEnabled) {
                        put.put("email_code", emailCode);
                    }
                    // Any exception, from building the JSON or from the request, lands in the
                    // catch, so exactly one of the two result tasks is posted.
                    ApiClient.request("/passport/auth/forget", "POST", put);
                    handler.post(new AuthEmailTask(authActivity, email, 2));
                    return;
                } catch (Exception e2) {
                    handler.post(new AuthErrorPoster(authActivity, e2, 2));
                    return;
                }
            default:
                PlanListFragment planFragment = (PlanListFragment) target;
                List plans = (List) target2;
                Ref.ObjectRef error = (Ref.ObjectRef) extra;
                // A null binding means the fragment's views are gone, so the result is dropped
                // without touching the adapter.
                if (planFragment.binding != null) {
                    planFragment.setLoading(false);
                    planFragment.showUnpaidOrder(email);
                    PlanAdapter adapter = (PlanAdapter) planFragment.adapter.getValue();
                    ArrayList list = adapter.plans;
                    // The list is cleared before the new plans are added, so repeating the load
                    // never duplicates rows.
                    list.clear();
                    list.addAll(plans);
                    adapter.notifyDataSetChanged();
                    // Any non-empty result hides the empty-state text (8 is View.GONE), even if an
                    // error message was also reported.
                    if (!plans.isEmpty()) {
                        ShopBinding binding = planFragment.binding;
                        ((TextView) binding.messageText).setVisibility(View.GONE);
                        return;
                    }
                    // With no plans, a non-null message marks a failed load; a null one means the
                    // server simply returned none, which is handled at the end.
                    String errorPlans = (String) error.element;
                    if (errorPlans != null) {
                        ShopBinding binding2 = planFragment.binding;
                        ((TextView) binding2.messageText).setText("套餐加载失败，请检查网络后下拉刷新");
                        ShopBinding binding3 = planFragment.binding;
                        ((TextView) binding3.messageText).setVisibility(View.VISIBLE);
                        Context context = planFragment.requireContext();
                        // When the message is blank, a generic failure text is toasted
                        // instead of the message itself.
                        if (StringsKt.isBlank(errorPlans)) {
                            errorPlans = "套餐加载失败";
                        }
                        AppUtils.showToast(context, errorPlans, 0);
                        return;
                    }
                    ShopBinding binding4 = planFragment.binding;
                    ((TextView) binding4.messageText).setText("暂时没有可售套餐，请稍后再来");
                    ShopBinding binding5 = planFragment.binding;
                    ((TextView) binding5.messageText).setVisibility(View.VISIBLE);
                    return;
                }
                return;
        }
    }
}
