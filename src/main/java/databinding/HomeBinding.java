/*
 * View binding for the home layout: the connect tab with its location row, the ring button with
 * its layers and power icon, the status text and the subscription plan panel.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * Holds final references to the home layout's views and does no inflation or lookup itself, so
 * each field is exactly the object handed to the constructor, null included.
 */
public final class HomeBinding {
    public final ConstraintLayout root;
    public final LinearLayout locateContainer;
    /**
     * There are two CircularProgressIndicator fields, progress and connectProgress; the type alone
     * does not tell them apart, so code that shows or hides a spinner must pick the right field by
     * name.
     */
    public final CircularProgressIndicator progress;
    public final TextView retryButton;
    public final FrameLayout connectButton;
    public final FrameLayout fabHalo;
    public final TextView statusText;
    public final ImageView powerIcon;
    public final CircularProgressIndicator connectProgress;
    public final FrameLayout warningLayer;
    /**
     * pulseView, outerRing, middleRing, rotatingView, planPanel and planDivider are typed as plain
     * View, so callers get only View methods on them unless they cast.
     */
    public final View pulseView;
    public final TextView locationText;
    public final LinearLayout infoLayout;
    public final FrameLayout bottomLayout;
    public final View outerRing;
    public final View middleRing;
    public final View rotatingView;
    public final View planPanel;
    public final View planDivider;
    public final TextView planStatusText;
    public final TextView planNameText;
    public final TextView trafficText;
    public final LinearLayout locationRow;
    public final TextView regionFlagText;

    /**
     * Takes 24 views in the same order as the fields and stores each one unchanged. Many
     * parameters share a type (View, TextView, FrameLayout, LinearLayout), so passing two of them
     * swapped still compiles but binds the wrong views. When a field is added or moved, keep the
     * argument order at the call site in step with this list.
     */
    public HomeBinding(ConstraintLayout root, LinearLayout locateContainer, CircularProgressIndicator progress, TextView retryButton, FrameLayout connectButton, FrameLayout fabHalo, TextView statusText, ImageView powerIcon, CircularProgressIndicator connectProgress, FrameLayout warningLayer, View pulseView, TextView locationText, LinearLayout infoLayout, FrameLayout bottomLayout, View outerRing, View middleRing, View rotatingView, View planPanel, View planDivider, TextView planStatusText, TextView planNameText, TextView trafficText, LinearLayout locationRow, TextView regionFlagText) {
        this.root = root;
        this.locateContainer = locateContainer;
        this.progress = progress;
        this.retryButton = retryButton;
        this.connectButton = connectButton;
        this.fabHalo = fabHalo;
        this.statusText = statusText;
        this.powerIcon = powerIcon;
        this.connectProgress = connectProgress;
        this.warningLayer = warningLayer;
        this.pulseView = pulseView;
        this.locationText = locationText;
        this.infoLayout = infoLayout;
        this.bottomLayout = bottomLayout;
        this.outerRing = outerRing;
        this.middleRing = middleRing;
        this.rotatingView = rotatingView;
        this.planPanel = planPanel;
        this.planDivider = planDivider;
        this.planStatusText = planStatusText;
        this.planNameText = planNameText;
        this.trafficText = trafficText;
        this.locationRow = locationRow;
        this.regionFlagText = regionFlagText;
    }
}
