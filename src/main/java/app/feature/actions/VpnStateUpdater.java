/*
 * Updates the home screen's connection status from a posted Runnable, with mode choosing the job.
 * Mode 0 only repaints the status text and colour, and only while connectState is 2, picking
 * between two resources by start. Any other mode either starts the VPN, asking for permission
 * first when needed, or stops the connection and reports that the core download failed.
 */
package app.feature.actions;

import android.content.Intent;
import android.net.VpnService;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.auth.AppUtils;
import cn.melvetec.lgxw.R;
import databinding.HomeBinding;

public final class VpnStateUpdater implements Runnable {
    public final VpnFragment owner;
    public final boolean start;

    /**
     * Mode 0 is the status repaint; any other value runs the start-or-stop branch, and in both
     * cases start picks the outcome.
     */
    public VpnStateUpdater(VpnFragment owner, boolean z, int i) {
        this.mode = i;
        this.owner = owner;
        this.start = z;
    }

    public final int mode;

    @Override
    public final void run() {
        VpnFragment owner = this.owner;
        switch (this.mode) {
            case 0:
                HomeBinding binding = owner.binding;
                // The guard drops stale posts that arrive after the views are destroyed or after
                // the state has left 2.
                if (binding != null && owner.connectState == 2) {
                    boolean start = this.start;
                    String n = owner.getString(start ? R.string.status_disconnected : R.string.status_no_network);
                    binding.statusText.setText(n);
                    HomeBinding binding1 = owner.binding;
                    int i = ContextCompat.getColor(owner.requireContext(), start ? R.color.text_primary : R.color.error_red);
                    binding1.statusText.setTextColor(i);
                    break;
                }
                break;
            default:
                HomeBinding binding2 = owner.binding;
                if (binding2 != null) {
                    if (this.start) {
                        String n2 = owner.getString(R.string.status_connecting);
                        binding2.statusText.setText(n2);
                        // a non-null intent means the user still has to grant VPN permission
                        Intent prepare = VpnService.prepare(owner.requireContext());
                        if (prepare != null) {
                            // On this path startVpn is not called here; the intent is handed to
                            // the fragment's launcher instead.
                            owner.vpnPrepareLauncher.launch(prepare);
                            break;
                        } else {
                            owner.startVpn();
                            break;
                        }
                    } else {
                        owner.stopConnection();
                        AppUtils.showToast(owner.requireContext(), "内核下载失败，请检查网络后重试", Toast.LENGTH_LONG);
                        break;
                    }
                }
                break;
        }
    }
}
