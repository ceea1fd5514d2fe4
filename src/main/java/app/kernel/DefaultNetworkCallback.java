/*
 * Each callback first updates the shared physicalNetwork field and then asks NetworkMonitor to
 * recompute and report the default interface, so the report sees the updated field.
 */
package app.kernel;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.Objects;

/**
 * 网络可用/变化/丢失时更新 [NetworkMonitor.physicalNetwork] 并通知默认接口变化。
 */
public final class DefaultNetworkCallback extends ConnectivityManager.NetworkCallback {
    @Override
    public final void onAvailable(Network network) {
        // onAvailable has no capabilities at hand, so null is passed and isPhysicalNetwork queries
        // them itself.
        if (NetworkMonitor.isPhysicalNetwork(network, null)) {
            NetworkMonitor.physicalNetwork = network;
        }
        NetworkMonitor.INSTANCE.updateDefaultInterface();
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities caps) {
        if (NetworkMonitor.isPhysicalNetwork(network, caps)) {
            NetworkMonitor.physicalNetwork = network;
        }
        NetworkMonitor.INSTANCE.updateDefaultInterface();
    }

    @Override
    public final void onLost(Network network) {
        // The field is cleared only when the lost network is the tracked one; losing any other
        // network keeps the current choice.
        if (Objects.equals(NetworkMonitor.physicalNetwork, network)) {
            NetworkMonitor.physicalNetwork = null;
        }
        NetworkMonitor.INSTANCE.updateDefaultInterface();
    }
}
