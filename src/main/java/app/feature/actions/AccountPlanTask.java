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
import android.widget.TextView;

import app.auth.AppUtils;
import app.core.ApiClient;

import cn.melvetec.lgxw.ui.AuthActivity;

import java.util.ArrayList;
import java.util.List;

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
     * extra the error holder, whose field b may carry a message.
     */
    public AccountPlanTask(PlanListFragment planFragment, String unpaidOrder, List plans, k1.k_2 error) {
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
                    if (authActivity.needEmailCode) {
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
                k1.k_2 error = (k1.k_2) extra;
                // A null binding means the fragment's views are gone, so the result is dropped
                // without touching the adapter.
                if (planFragment.binding != null) {
                    planFragment.setLoading(false);
                    planFragment.showUnpaidOrder(email);
                    PlanAdapter adapter = (PlanAdapter) planFragment.adapter.a();
                    ArrayList list = adapter.items;
                    // The list is cleared before the new plans are added, so repeating the load
                    // never duplicates rows.
                    list.clear();
                    list.addAll(plans);
                    adapter.a.b();
                    // Any non-empty result hides the empty-state text (8 is View.GONE), even if an
                    // error message was also reported.
                    if (!plans.isEmpty()) {
                        k.s_2 binding = planFragment.binding;
                        ((TextView) binding.e).setVisibility(8);
                        return;
                    }
                    // With no plans, a non-null message marks a failed load; a null one means the
                    // server simply returned none, which is handled at the end.
                    String errorPlans = (String) error.b;
                    if (errorPlans != null) {
                        k.s_2 binding2 = planFragment.binding;
                        ((TextView) binding2.e).setText("套餐加载失败，请检查网络后下拉刷新");
                        k.s_2 binding3 = planFragment.binding;
                        ((TextView) binding3.e).setVisibility(0);
                        Context context = planFragment.G();
                        // When q1.l_2.B holds for the message, a generic failure text is toasted
                        // instead of the message itself.
                        if (q1.l_2.B(errorPlans)) {
                            errorPlans = "套餐加载失败";
                        }
                        AppUtils.showToast(context, errorPlans, 0);
                        return;
                    }
                    k.s_2 binding4 = planFragment.binding;
                    ((TextView) binding4.e).setText("暂时没有可售套餐，请稍后再来");
                    k.s_2 binding5 = planFragment.binding;
                    ((TextView) binding5.e).setVisibility(0);
                    return;
                }
                return;
        }
    }
}
