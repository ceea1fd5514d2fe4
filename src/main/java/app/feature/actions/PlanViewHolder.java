/*
 * Holds the adapter and the item binding for one plan row, and converts dp values to pixels.
 */
package app.feature.actions;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ItemPlanBinding;

public final class PlanViewHolder extends RecyclerView.ViewHolder {
    public final PlanAdapter adapter;
    public final ItemPlanBinding binding;

    public PlanViewHolder(PlanAdapter planAdapter, ItemPlanBinding binding) {
        super((FrameLayout) binding.rootView);
        this.adapter = planAdapter;
        this.binding = binding;
    }

    public static int dpToPx(Context context, int value) {
        // The result is truncated. For example, 5 dp at density 2.75 is 13.75, which becomes 13
        // pixels.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
