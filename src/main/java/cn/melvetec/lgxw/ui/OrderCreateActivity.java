/*
 * Runs the order-creation screen. onCreate reads the plan id and name from the intent, shows the
 * progress view and starts an OrderSubmitTask on a new thread. renderPeriods rebuilds the period
 * rows from the shared periodOptions, selectedIndex and periodGroup, and gives each row a
 * PlanSelectListener carrying its position. cancelUnpaidOrders is static and makes blocking calls
 * through ApiClient. addPlanOption filters prices into a PeriodOption list.
 */
package cn.melvetec.lgxw.ui;

import app.feature.actions.OrderCreateClickListener;
import app.feature.actions.OrderCreateInsetsListener;
import app.feature.actions.OrderSubmitTask;
import app.feature.actions.PeriodOption;
import app.feature.actions.PlanSelectListener;
import androidx.appcompat.app.AppCompatActivity;
import bindings.OrderCreateBinding;
import cn.melvetec.lgxw.R;
import app.core.ApiClient;
import app.core.FormatUtils;
import app.auth.AppUtils;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OrderCreateActivity extends AppCompatActivity {

    public OrderCreateBinding binding;
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread whichever thread
     * posts it.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    public List<PeriodOption> periodOptions = CollectionsKt.emptyList();
    /**
     * This is the index into periodOptions of the checked row. It defaults to 0, so the first
     * option is drawn as selected.
     */
    public int selectedIndex;
    /**
     * Must be set before renderPeriods runs, because that method clears and refills it.
     */
    public LinearLayout periodGroup;
    public TextView totalText;
    public EditText couponInput;

    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        binding = OrderCreateBinding.inflate(getLayoutInflater());
        setContentView(binding.root);

        binding.titleText.setText("创建订单");
        ViewCompat.setOnApplyWindowInsetsListener(binding.topBar,
            new OrderCreateInsetsListener(this, 0));
        ViewCompat.setOnApplyWindowInsetsListener(binding.bottomBar,
            new OrderCreateInsetsListener(this, 1));
        View content = binding.contentView;
        int topPadding = dpToPx(6);
        content.setPadding(content.getPaddingLeft(), topPadding, content.getPaddingRight(), content.getPaddingBottom());

        OrderCreateClickListener clickListener = new OrderCreateClickListener(this, 0);
        binding.backButton.setOnClickListener(clickListener);

        final int planId = getIntent().getIntExtra("extra_plan_id", 0);
        String planNameRaw = getIntent().getStringExtra("extra_plan_name");
        if (planNameRaw == null) planNameRaw = "";
        // A missing extra yields plan id 0. A null or blank plan name falls back to "套餐", so the
        // task always receives non-blank text.
        final String planName = StringsKt.isBlank(planNameRaw) ? "套餐" : planNameRaw;
        // The progress view is shown before the background thread starts, so it is already visible
        // when the task begins.
        setProgressVisible(true);
        new Thread(new OrderSubmitTask(this, planId, planName)).start();
    }

    // 取消状态为 0 且套餐、周期与参数相符的订单
    public static void cancelUnpaidOrders(int planId, String period) {
        // Any exception from the fetch is swallowed and treated as a null result, so the method
        // returns without cancelling anything.
        Object raw;
        try {
            raw = ApiClient.getArray("/user/order/fetch");
        } catch (Throwable e) {
            raw = null;
        }
        final JSONArray orders = (JSONArray) raw;
        if (orders == null) return;
        for (int i = 0, total = orders.length(); i < total; i++) {
            JSONObject order = orders.optJSONObject(i);
            if (order == null || order.optInt("status", -1) != 0) continue;
            // The plan filter applies only when planId is positive and the order has plan_id. With
            // planId 3, an order with plan_id 5 is skipped; with planId 0, every status-0 order
            // passes this step.
            if (planId > 0 && order.has("plan_id") && order.optInt("plan_id", 0) != planId) continue;
            String orderPeriod = order.optString("period");
            if (orderPeriod == null) orderPeriod = "";
            // The period filter needs both periods to be non-blank. If either one is blank, the
            // order passes.
            if (!StringsKt.isBlank(orderPeriod) && !StringsKt.isBlank(period) && !orderPeriod.equals(period)) continue;
            final String tradeNo0 = order.optString("trade_no");
            final String tradeNo = (tradeNo0 == null) ? "" : tradeNo0;
            if (StringsKt.isBlank(tradeNo)) continue;
            try {
                // Each cancel is attempted on its own. A failure is ignored and the loop moves on
                // to the next order.
                ApiClient.request("/user/order/cancel", "POST",
                    new JSONObject().put("trade_no", tradeNo));
            } catch (Throwable ignored) {
            }
        }
    }

    // ── 渲染 ──

    public static final void addPlanOption(ArrayList<PeriodOption> options, String period, String label, double priceFen) {
        // Only strictly positive prices become options, so a price of 0.0 or less adds no row.
        if (priceFen > 0.0) options.add(new PeriodOption(period, label, priceFen));
    }

    public final void renderPeriods(String planName) {
        // Clearing first lets the method be called again after the selection changes without
        // duplicating rows.
        periodGroup.removeAllViews();

        int displayIndex = 0;
        for (PeriodOption option : periodOptions) {
            // idx is this row's position, used by its listener and compared with selectedIndex.
            // With selectedIndex 1, only the second row gets the "on" drawable.
            final int idx = displayIndex;
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, dpToPx(14), 0, dpToPx(14));
            row.setClickable(true);
            row.setOnClickListener(new PlanSelectListener(this, idx, planName));

            ImageView indicator = new ImageView(this);
            indicator.setImageResource(idx == selectedIndex ? R.drawable.payment_radio_on : R.drawable.payment_radio_off);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dpToPx(22), dpToPx(22));
            row.addView(indicator, iconParams);

            TextView periodLabel = createTextView(option.label, 15f, R.color.payment_text, false);
            periodLabel.setPadding(dpToPx(14), 0, 0, 0);
            // Width 0 with weight 1 makes the label fill the space left after the indicator and
            // price, which pushes the price to the right edge.
            row.addView(periodLabel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

            row.addView(createTextView(FormatUtils.formatPriceYuan(option.priceFen), 14f, R.color.payment_text, false));

            periodGroup.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            displayIndex++;
        }
    }

    public final TextView createSectionTitle(String text) {
        TextView title = createTextView(text, 15f, R.color.payment_text, true);
        title.setPadding(dpToPx(6), dpToPx(2), 0, dpToPx(10));
        return title;
    }

    // ── 工具方法 ──

    public final TextView createTextView(String text, float sp, int color, boolean bold) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(ContextCompat.getColor(this, color));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setIncludeFontPadding(false);
        if (bold) tv.setTypeface(Typeface.DEFAULT_BOLD);
        return tv;
    }

    public final int dpToPx(int dp) {
        // The product is truncated, not rounded: 6dp at density 2.75 gives 16.5, which returns 16.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public final void setProgressVisible(boolean visible) {
        binding.progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void showToast(String message) {
        AppUtils.showToast(this, message, android.widget.Toast.LENGTH_SHORT);
    }
}
