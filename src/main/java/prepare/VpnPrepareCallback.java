/*
 * Receives the result of the system VPN consent screen that VpnStateUpdater launches through
 * VpnFragment.vpnPrepareLauncher. RESULT_OK (-1) starts the VPN; a refusal returns the screen to
 * idle and says why.
 */
package prepare;

import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.auth.AppUtils;
import app.feature.actions.VpnFragment;

public final class VpnPrepareCallback implements ActivityResultCallback {
    public final VpnFragment fragment;

    public VpnPrepareCallback(VpnFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(Object obj) {
        VpnFragment fragment = this.fragment;
        // A result arriving after the views are gone is dropped.
        if (fragment.binding == null) {
            return;
        }
        if (((ActivityResult) obj).getResultCode() == -1) {
            fragment.startVpn();
            return;
        }
        fragment.stopConnection();
        AppUtils.showToast(fragment.requireContext(), "需要授予 VPN 权限才能连接", Toast.LENGTH_SHORT);
    }
}
