/*
 * Dialog button listener that reloads its FeatureActivity whenever it is clicked, whichever button
 * fired it; the check-in success dialog uses it for its confirm button.
 */
package app.feature.actions;

import android.content.DialogInterface;

import cn.melvetec.lgxw.ui.FeatureActivity;

public final class FeatureRefreshListener implements DialogInterface.OnClickListener {
    public final FeatureActivity activity;

    public FeatureRefreshListener(FeatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        FeatureActivity featureActivity = this.activity;
        featureActivity.recreate();
    }
}
