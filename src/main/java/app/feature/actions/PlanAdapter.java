/*
 * Binds a list of Plan objects to item_plan views. getItemCount() reports the list size.
 * onCreateViewHolder() inflates a row, looks up its six required child views and wraps them in a
 * PlanViewHolder. onBindViewHolder() fills a holder: it writes the text fields, rebuilds the feature
 * rows in code and wires the button. Tapping the
 * button passes the row's Plan to onPlanSelected through an ActionClickListener of kind 4.
 */
package app.feature.actions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.databinding.ItemPlanBinding;

import cn.melvetec.lgxw.R;
import cn.melvetec.lgxw.model.Plan;

import com.google.android.material.button.MaterialButton;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

public final class PlanAdapter extends RecyclerView.Adapter {
    /**
     * Receives the Plan whose button was tapped.
     */
    public final Function1 onPlanSelected;
    /**
     * Starts empty; a() and c() read it by position.
     */
    public final ArrayList plans;

    public PlanAdapter(Function1 onPlanSelected) {
        this.onPlanSelected = onPlanSelected;
        this.plans = new ArrayList();
    }

    @Override
    public final int getItemCount() {
        return this.plans.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PlanViewHolder planViewHolder = (PlanViewHolder) viewHolder;
        // The position must be within plans, otherwise get throws.
        Object obj = this.plans.get(position);
        Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
        Plan plan = (Plan) obj;
        ItemPlanBinding binding = planViewHolder.binding;
        binding.planTitle.setText(plan.getName());
        ((TextView) binding.planPrice).setText(plan.getPriceText());
        ((TextView) binding.planTraffic).setText(plan.getTraffic());
        ((TextView) binding.planSpeed).setText(plan.getSpeed());
        LinearLayout featureList = (LinearLayout) binding.planFeatures;
        Intrinsics.checkNotNullExpressionValue(featureList, "planFeatures");
        List<String> features = plan.getFeatures();
        // Clears rows left from any earlier bind of this holder, so features do not pile up across
        // binds.
        featureList.removeAllViews();
        Context context = featureList.getContext();
        Iterator<String> it = features.iterator();
        int index = 0;
        while (it.hasNext()) {
            Object next = it.next();
            int nextIndex = index + 1;
            // The index can only be negative after an int overflow, and in that case the loop
            // throws.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            String featureText = (String) next;
            LinearLayout row = new LinearLayout(context);
            // Orientation 0 is horizontal, which puts the dot and the label side by side.
            row.setOrientation(0);
            View dot = new View(context);
            dot.setBackground(ContextCompat.getDrawable(context, R.drawable.feature_item_dot));
            Intrinsics.checkNotNull(context);
            int dotWidth = PlanViewHolder.dpToPx(context, 5);
            int dotHeight = PlanViewHolder.dpToPx(context, 5);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotWidth, dotHeight);
            // A 7 dp top margin lowers the 5 dp dot.
            dotParams.topMargin = PlanViewHolder.dpToPx(context, 7);
            dot.setLayoutParams(dotParams);
            TextView label = new TextView(context);
            label.setText(featureText);
            label.setTextColor(ContextCompat.getColor(context, R.color.mutedColor));
            // Unit 2 is scaled pixels, so the label is 13 sp.
            label.setTextSize(2, 13.0f);
            label.setIncludeFontPadding(false);
            label.setLineSpacing(PlanViewHolder.dpToPx(context, 3), 1.0f);
            label.setAlpha(0.86f);
            // A width of 0 with weight 1 lets the label fill the width left beside the dot. The
            // height of -2 wraps the content.
            ViewGroup.MarginLayoutParams labelParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
            labelParams.setMarginStart(PlanViewHolder.dpToPx(context, 9));
            row.addView(dot);
            row.addView(label, labelParams);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
            // No gap below the last feature
            rowParams.bottomMargin = index == CollectionsKt.getLastIndex(features) ? 0 : PlanViewHolder.dpToPx(context, 8);
            featureList.addView(row, rowParams);
            index = nextIndex;
        }
        ((MaterialButton) binding.planButton).setOnClickListener(new ActionClickListener(planViewHolder.adapter, 4, plan));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Passing false for attach inflates against the parent's layout values without adding the
        // view to the parent.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_plan, viewGroup, false);
        // missingId is updated before each lookup, so the exception names the first child that was
        // not found.
        int missingId = R.id.plan_button;
        MaterialButton materialButton = (MaterialButton) ViewBindings.findChildViewById(itemView, R.id.plan_button);
        if (materialButton != null) {
            missingId = R.id.plan_features;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(itemView, R.id.plan_features);
            if (linearLayout != null) {
                missingId = R.id.plan_price;
                TextView priceView = (TextView) ViewBindings.findChildViewById(itemView, R.id.plan_price);
                if (priceView != null) {
                    missingId = R.id.plan_speed;
                    TextView speedView = (TextView) ViewBindings.findChildViewById(itemView, R.id.plan_speed);
                    if (speedView != null) {
                        missingId = R.id.plan_traffic;
                        TextView trafficView = (TextView) ViewBindings.findChildViewById(itemView, R.id.plan_traffic);
                        if (trafficView != null) {
                            missingId = R.id.plan_title;
                            TextView titleView = (TextView) ViewBindings.findChildViewById(itemView, R.id.plan_title);
                            if (titleView != null) {
                                return new PlanViewHolder(this, new ItemPlanBinding((FrameLayout) itemView, materialButton, linearLayout, priceView, speedView, trafficView, titleView));
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the six required child views is absent.
        throw new NullPointerException("Missing required view with ID: ".concat(itemView.getResources().getResourceName(missingId)));
    }
}
