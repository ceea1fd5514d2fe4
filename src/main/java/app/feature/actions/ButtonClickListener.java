/*
 * Click handler for VpnFragment's buttons, chosen by kind. Kind 0 is the ring button: from idle it
 * needs a login, then shows the connecting look and prepares the core on a background thread
 * (TaskRunnable kind 3, which reports through VpnStateUpdater); while connecting it cancels, and
 * while connected it disconnects. Kind 1 is the location retry: when idle it queues a fresh local
 * lookup, otherwise it shows the locating text and runs the locate timeout's lookup at once.
 */
package app.feature.actions;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import app.auth.AppUtils;
import app.kernel.TaskRunnable;
import kotlin.text.StringsKt;

public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final VpnFragment owner;

    public ButtonClickListener(int kind, VpnFragment owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        VpnFragment owner = this.owner;
        if (owner.binding == null) {
            return;
        }
        switch (this.kind) {
            case 0:
                if (owner.connectState == 2) {
                    owner.disconnectVpn();
                    return;
                }
                if (owner.connectState == 1) {
                    // Cancels an attempt in progress; the watchdog is no longer needed.
                    owner.mainHandler.removeCallbacks(owner.connectTimeout);
                    AppUtils.stopVpn(owner.requireContext().getApplicationContext());
                    owner.stopConnection();
                    return;
                }
                // A token in memory or a stored one counts as logged in.
                String token = AppUtils.authToken;
                if (token == null || StringsKt.isBlank(token)) {
                    SharedPreferences prefs = AppUtils.prefs;
                    token = prefs != null ? prefs.getString("token", null) : null;
                }
                if (token == null || StringsKt.isBlank(token)) {
                    owner.promptLogin();
                    return;
                }
                if (!owner.networkOnline) {
                    AppUtils.showToast(owner.requireContext(), owner.getString(cn.melvetec.lgxw.R.string.status_no_network), Toast.LENGTH_SHORT);
                    return;
                }
                owner.showConnectingState();
                new Thread(new TaskRunnable(owner.requireContext().getApplicationContext(), 3, owner)).start();
                return;
            default:
                if (owner.connectState == 0) {
                    owner.scheduleLocate(0L);
                    return;
                }
                owner.showLocating();
                owner.mainHandler.removeCallbacks(owner.locateTimeout);
                owner.mainHandler.post(owner.locateTimeout);
                return;
        }
    }
}
