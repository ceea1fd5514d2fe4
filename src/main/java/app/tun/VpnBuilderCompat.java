/*
 * API 29 builder settings: the tunnel is not metered by itself, so apps see the underlying
 * network's metering.
 */
package app.tun;

import android.net.VpnService;

public final class VpnBuilderCompat {
    private VpnBuilderCompat() {
    }

    public static void apply(VpnService.Builder builder) {
        builder.setMetered(false);
    }
}
