/*
 * Hands a PlanLoader result to PlanListFragment on the main thread: it ends the spinner, fills the
 * adapter's list, shows the load error or an empty-list message, and updates the unpaid-order
 * banner. Nothing is done once the fragment's view is gone.
 */
package app.feature.actions;

import android.view.View;

import java.util.List;

import kotlin.jvm.internal.Ref;

public final class PlanResultTask implements Runnable {
    public final PlanListFragment fragment;
    public final String tradeNo;
    public final List plans;
    public final Ref.ObjectRef error;

    public PlanResultTask(PlanListFragment fragment, String tradeNo, List plans, Ref.ObjectRef error) {
        this.fragment = fragment;
        this.tradeNo = tradeNo;
        this.plans = plans;
        this.error = error;
    }

    @Override
    public final void run() {
        PlanListFragment fragment = this.fragment;
        if (fragment.binding == null) {
            return;
        }
        fragment.setLoading(false);
        PlanAdapter planAdapter = (PlanAdapter) fragment.adapter.getValue();
        planAdapter.plans.clear();
        planAdapter.plans.addAll(this.plans);
        planAdapter.notifyDataSetChanged();
        String message = (String) this.error.element;
        if (message != null || this.plans.isEmpty()) {
            fragment.binding.messageText.setText(message != null ? message : "暂无可购买的套餐");
            fragment.binding.messageText.setVisibility(View.VISIBLE);
        }
        fragment.showUnpaidOrder(this.tradeNo);
    }
}
