/*
 * Applies a plan choice on the order screen. It stores planIndex as the activity's selectedIndex,
 * re-renders the period list for planName, and then shows the price of the period at that index in
 * the total field.
 */
package app.feature.actions;

import android.view.View;
import android.widget.TextView;

import cn.melvetec.lgxw.ui.OrderCreateActivity;

import app.core.FormatUtils;

public final class PlanSelectListener implements View.OnClickListener {
    public final OrderCreateActivity activity;
    public final int planIndex;
    public final String planName;

    public PlanSelectListener(OrderCreateActivity orderCreateActivity, int i, String str) {
        this.activity = orderCreateActivity;
        this.planIndex = i;
        this.planName = str;
    }

    @Override
    public final void onClick(View v) {
        OrderCreateActivity orderCreateActivity = this.activity;
        String str = this.planName;
        orderCreateActivity.selectedIndex = planIndex;
        orderCreateActivity.renderPeriods(str);
        TextView textView = orderCreateActivity.totalText;
        // This relies on periodOptions having an entry at selectedIndex after renderPeriods; that
        // entry's priceFen is formatted by formatPriceYuan.
        textView.setText(FormatUtils.formatPriceYuan(Double.valueOf(((PeriodOption) orderCreateActivity.periodOptions.get(orderCreateActivity.selectedIndex)).priceFen)));
    }
}
