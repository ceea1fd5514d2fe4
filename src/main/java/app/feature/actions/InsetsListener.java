/*
 * Adjusts padding on the plan screen's header and list when window insets arrive, scaling fixed
 * margins by the display density captured when the fragment set up its view.
 */
package app.feature.actions;

import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import bindings.ShopBinding;
import kotlin.jvm.internal.Intrinsics;

public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final PlanListFragment fragment;
    public final float density;

    public InsetsListener(PlanListFragment planListFragment, float f) {
        this.fragment = planListFragment;
        this.density = f;
    }

    // Pads the header below the status bar and the list above the navigation bar.
    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        PlanListFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(v, "v");
        // The top value comes from inset type 1 and the bottom value from inset type 2.
        int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        int bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        ShopBinding headerBinding = fragment.binding;
        Intrinsics.checkNotNull(headerBinding);
        LinearLayout shopHeader = (LinearLayout) headerBinding.shopHeader;
        Intrinsics.checkNotNullExpressionValue(shopHeader, "shopHeader");
        float f = this.density;
        // Padding is set outright rather than added, so repeated inset passes do not pile up; with
        // density 2.0 and top 48 the header gets top 76 and bottom 20.
        shopHeader.setPadding(shopHeader.getPaddingLeft(), top + ((int) (14 * f)), shopHeader.getPaddingRight(), (int) (10 * f));
        ShopBinding listBinding = fragment.binding;
        Intrinsics.checkNotNull(listBinding);
        RecyclerView planList = (RecyclerView) listBinding.planList;
        Intrinsics.checkNotNullExpressionValue(planList, "planList");
        // The list keeps 100 density-scaled units plus the bottom inset; density 2.0 and bottom 40
        // give 240 pixels.
        planList.setPadding(planList.getPaddingLeft(), planList.getPaddingTop(), planList.getPaddingRight(), ((int) (100 * f)) + bottom);
        return insets;
    }
}
