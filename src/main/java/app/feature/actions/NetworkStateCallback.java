/*
 * Keeps VpnFragment's network-available flag up to date from ConnectivityManager callbacks. A
 * network that appears can only turn the flag on. Capability changes and losses recompute it,
 * checking either this network or all networks through the owner.
 */
package app.feature.actions;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public final VpnFragment owner;
    public final ConnectivityManager connectivityManager;

    public NetworkStateCallback(VpnFragment vpnFragment, ConnectivityManager connectivityManager) {
        this.owner = vpnFragment;
        this.connectivityManager = connectivityManager;
    }

    @Override
    public final void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        // Only a valid network sets the flag, and this callback never clears it.
        if (VpnFragment.isUsableNetwork(this.connectivityManager, network, null)) {
            this.owner.setNetworkAvailable(true);
        }
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        Intrinsics.checkNotNullParameter(network, "network");
        Intrinsics.checkNotNullParameter(networkCapabilities, "caps");
        // The flag stays true if this network is valid or if any other network still is.
        this.owner.setNetworkAvailable(VpnFragment.isUsableNetwork(this.connectivityManager, network, networkCapabilities) || this.owner.hasAnyValidNetwork(this.connectivityManager));
    }

    @Override
    public final void onLost(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        // After a loss, the flag reflects whether any remaining network is valid.
        this.owner.setNetworkAvailable(this.owner.hasAnyValidNetwork(this.connectivityManager));
    }
}
