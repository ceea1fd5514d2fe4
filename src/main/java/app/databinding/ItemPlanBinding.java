/*
 * View binding for one item_plan row.
 */
package app.databinding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

/**
 * Holds the views of one plan row, all final and set once in the constructor: the FrameLayout
 * root, the button, the column for feature lines and the title, price, speed and traffic texts.
 * Nothing is looked up here, so each field is exactly the view the caller passed, null included.
 */
public final class ItemPlanBinding {
    public final FrameLayout rootView;
    public final MaterialButton planButton;
    public final LinearLayout planFeatures;
    public final TextView planPrice;
    public final TextView planSpeed;
    public final TextView planTraffic;
    public final TextView planTitle;

    public ItemPlanBinding(FrameLayout rootView, MaterialButton planButton, LinearLayout planFeatures, TextView planPrice, TextView planSpeed, TextView planTraffic, TextView planTitle) {
        this.rootView = rootView;
        this.planButton = planButton;
        this.planFeatures = planFeatures;
        this.planPrice = planPrice;
        this.planSpeed = planSpeed;
        this.planTraffic = planTraffic;
        this.planTitle = planTitle;
    }
}
