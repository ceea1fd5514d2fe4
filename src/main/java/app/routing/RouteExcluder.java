/*
 * API 33 route exclusion for the tunnel builder.
 */
package app.routing;

import android.net.IpPrefix;
import android.net.VpnService;

import java.net.InetAddress;

public final class RouteExcluder {
    private RouteExcluder() {
    }

    public static IpPrefix prefixOf(InetAddress address, int prefixLength) {
        return new IpPrefix(address, prefixLength);
    }

    public static void exclude(VpnService.Builder builder, IpPrefix prefix) {
        builder.excludeRoute(prefix);
    }
}
